// Stand-in for the app's remote servers: the HTTP/1.1 plumbing (requests, replies, forms and
// multipart bodies) shared by its handlers. Plain JDK, no framework.
package standin;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;

import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;
import java.nio.charset.CodingErrorAction;
import java.nio.charset.StandardCharsets;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

final class Http {

    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    static final String JSON = "application/json; charset=utf-8";
    static final String HTML = "text/html; charset=utf-8";

    private Http() {
    }

    /** One part of a multipart/form-data body. */
    static final class Part {
        final String name;
        final String filename;
        final String contentType;
        final byte[] data;

        Part(String name, String filename, String contentType, byte[] data) {
            this.name = name;
            this.filename = filename;
            this.contentType = contentType;
            this.data = data;
        }

        String text() {
            return decodeText(data);
        }
    }

    /** A parsed request. The host is the one the client meant (Host header, absolute URI or CONNECT). */
    static final class Request {
        final String method;
        final String host;
        final String path;
        final List<String> segments;
        final Map<String, List<String>> query;
        final Map<String, String> headers;
        final byte[] body;
        private Map<String, List<String>> form;
        private List<Part> parts;

        Request(String method, String host, String path, String rawQuery, Map<String, String> headers, byte[] body) {
            this.method = method;
            this.host = host;
            this.path = path;
            this.headers = headers;
            this.body = body;
            this.query = parseUrlEncoded(rawQuery, StandardCharsets.UTF_8);
            List<String> segs = new ArrayList<>();
            for (String s : path.split("/")) {
                if (!s.isEmpty()) {
                    segs.add(s);
                }
            }
            this.segments = segs;
        }

        String header(String name) {
            return headers.get(name.toLowerCase(Locale.ROOT));
        }

        String q(String name) {
            List<String> v = query.get(name);
            return v == null || v.isEmpty() ? null : v.get(0);
        }

        int qInt(String name, int def) {
            try {
                String v = q(name);
                return v == null || v.trim().isEmpty() ? def : Integer.parseInt(v.trim());
            } catch (NumberFormatException e) {
                return def;
            }
        }

        boolean isGet() {
            return method.equals("GET") || method.equals("HEAD");
        }

        String contentType() {
            String ct = header("content-type");
            return ct == null ? "" : ct;
        }

        /** Form fields of a url-encoded or multipart body (text parts only). */
        Map<String, List<String>> form() {
            if (form == null) {
                String ct = contentType().toLowerCase(Locale.ROOT);
                if (ct.startsWith("multipart/")) {
                    form = new LinkedHashMap<>();
                    for (Part p : parts()) {
                        if (p.filename == null) {
                            form.computeIfAbsent(p.name, k -> new ArrayList<>()).add(p.text());
                        }
                    }
                } else {
                    Charset cs = charsetOf(ct, StandardCharsets.UTF_8);
                    form = parseUrlEncoded(new String(body, StandardCharsets.ISO_8859_1), cs);
                }
            }
            return form;
        }

        String f(String name) {
            List<String> v = form().get(name);
            return v == null || v.isEmpty() ? null : v.get(0);
        }

        List<Part> parts() {
            if (parts == null) {
                parts = parseMultipart(contentType(), body);
            }
            return parts;
        }

        /** The file parts of a multipart body. */
        List<Part> files() {
            List<Part> out = new ArrayList<>();
            for (Part p : parts()) {
                if (p.filename != null) {
                    out.add(p);
                }
            }
            return out;
        }

        String bodyText() {
            return new String(body, charsetOf(contentType(), StandardCharsets.UTF_8));
        }
    }

    /** A reply. */
    static final class Response {
        final int status;
        final String contentType;
        final byte[] body;
        final Map<String, String> headers = new LinkedHashMap<>();

        Response(int status, String contentType, byte[] body) {
            this.status = status;
            this.contentType = contentType;
            this.body = body;
        }

        Response header(String name, String value) {
            headers.put(name, value);
            return this;
        }
    }

    static Response json(Object value) {
        return json(200, value);
    }

    static Response json(int status, Object value) {
        String text = value instanceof JsonElement ? GSON.toJson((JsonElement) value) : GSON.toJson(value);
        return new Response(status, JSON, text.getBytes(StandardCharsets.UTF_8));
    }

    static Response text(int status, String contentType, String text) {
        return new Response(status, contentType, text.getBytes(StandardCharsets.UTF_8));
    }

    static Response error(int status, String mensagem) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("status", false);
        m.put("erro", mensagem);
        return json(status, m);
    }

    static Response notFound() {
        return error(404, "Recurso não encontrado");
    }

    // ---------------------------------------------------------------- reading and writing

    /** Reads one request head line (ISO-8859-1), or null at end of stream. */
    static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream buf = new ByteArrayOutputStream(128);
        int c;
        while ((c = in.read()) != -1) {
            if (c == '\n') {
                break;
            }
            if (c != '\r') {
                buf.write(c);
            }
            if (buf.size() > 65536) {
                throw new IOException("linha longa demais");
            }
        }
        if (c == -1 && buf.size() == 0) {
            return null;
        }
        return buf.toString("ISO-8859-1");
    }

    static Map<String, String> readHeaders(InputStream in) throws IOException {
        Map<String, String> headers = new TreeMap<>();
        String line;
        while ((line = readLine(in)) != null && !line.isEmpty()) {
            int i = line.indexOf(':');
            if (i > 0) {
                headers.put(line.substring(0, i).trim().toLowerCase(Locale.ROOT), line.substring(i + 1).trim());
            }
        }
        return headers;
    }

    static byte[] readBody(InputStream in, Map<String, String> headers) throws IOException {
        String te = headers.get("transfer-encoding");
        if (te != null && te.toLowerCase(Locale.ROOT).contains("chunked")) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            while (true) {
                String sizeLine = readLine(in);
                if (sizeLine == null) {
                    throw new EOFException();
                }
                int semi = sizeLine.indexOf(';');
                int size = Integer.parseInt((semi >= 0 ? sizeLine.substring(0, semi) : sizeLine).trim(), 16);
                if (size == 0) {
                    readHeaders(in); // trailers
                    return out.toByteArray();
                }
                out.write(readFully(in, size));
                readLine(in);
            }
        }
        String cl = headers.get("content-length");
        if (cl == null) {
            return new byte[0];
        }
        return readFully(in, Integer.parseInt(cl.trim()));
    }

    static byte[] readFully(InputStream in, int n) throws IOException {
        byte[] b = new byte[n];
        int off = 0;
        while (off < n) {
            int r = in.read(b, off, n - off);
            if (r < 0) {
                throw new EOFException();
            }
            off += r;
        }
        return b;
    }

    static void write(OutputStream out, Response r, boolean head, boolean keepAlive) throws IOException {
        StringBuilder sb = new StringBuilder();
        sb.append("HTTP/1.1 ").append(r.status).append(' ').append(reason(r.status)).append("\r\n");
        if (r.contentType != null) {
            sb.append("Content-Type: ").append(r.contentType).append("\r\n");
        }
        sb.append("Content-Length: ").append(r.body.length).append("\r\n");
        for (Map.Entry<String, String> h : r.headers.entrySet()) {
            sb.append(h.getKey()).append(": ").append(h.getValue()).append("\r\n");
        }
        sb.append("Connection: ").append(keepAlive ? "keep-alive" : "close").append("\r\n\r\n");
        out.write(sb.toString().getBytes(StandardCharsets.ISO_8859_1));
        if (!head) {
            out.write(r.body);
        }
        out.flush();
    }

    static String reason(int status) {
        switch (status) {
            case 200: return "OK";
            case 201: return "Created";
            case 204: return "No Content";
            case 400: return "Bad Request";
            case 401: return "Unauthorized";
            case 403: return "Forbidden";
            case 404: return "Not Found";
            case 405: return "Method Not Allowed";
            case 409: return "Conflict";
            case 502: return "Bad Gateway";
            default: return status >= 500 ? "Server Error" : "Status";
        }
    }

    /** Splits a request target into host (may be null), path and raw query. */
    static String[] splitTarget(String target) {
        String host = null;
        String rest = target;
        if (target.startsWith("http://") || target.startsWith("https://")) {
            URI u = URI.create(target.replace(" ", "%20"));
            host = u.getHost();
            rest = u.getRawPath() == null || u.getRawPath().isEmpty() ? "/" : u.getRawPath();
            if (u.getRawQuery() != null) {
                rest += "?" + u.getRawQuery();
            }
        }
        int hash = rest.indexOf('#');
        if (hash >= 0) {
            rest = rest.substring(0, hash);
        }
        int q = rest.indexOf('?');
        String rawPath = q >= 0 ? rest.substring(0, q) : rest;
        String rawQuery = q >= 0 ? rest.substring(q + 1) : "";
        return new String[]{host, decodePath(rawPath), rawQuery};
    }

    static String decodePath(String raw) {
        try {
            return URLDecoder.decode(raw.replace("+", "%2B"), "UTF-8");
        } catch (Exception e) {
            return raw;
        }
    }

    static Map<String, List<String>> parseUrlEncoded(String raw, Charset cs) {
        Map<String, List<String>> m = new LinkedHashMap<>();
        if (raw == null || raw.isEmpty()) {
            return m;
        }
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int i = pair.indexOf('=');
            String k = i >= 0 ? pair.substring(0, i) : pair;
            String v = i >= 0 ? pair.substring(i + 1) : "";
            m.computeIfAbsent(urlDecode(k, cs), x -> new ArrayList<>()).add(urlDecode(v, cs));
        }
        return m;
    }

    private static String urlDecode(String s, Charset cs) {
        try {
            return URLDecoder.decode(s, cs.name());
        } catch (Exception e) {
            return s;
        }
    }

    static Charset charsetOf(String contentType, Charset def) {
        for (String p : contentType.split(";")) {
            p = p.trim();
            if (p.toLowerCase(Locale.ROOT).startsWith("charset=")) {
                try {
                    return Charset.forName(p.substring(8).replace("\"", "").trim());
                } catch (Exception e) {
                    return def;
                }
            }
        }
        return def;
    }

    static String paramOf(String header, String name) {
        if (header == null) {
            return null;
        }
        for (String p : header.split(";")) {
            p = p.trim();
            int i = p.indexOf('=');
            if (i > 0 && p.substring(0, i).trim().equalsIgnoreCase(name)) {
                String v = p.substring(i + 1).trim();
                if (v.length() >= 2 && v.startsWith("\"") && v.endsWith("\"")) {
                    v = v.substring(1, v.length() - 1);
                }
                return v;
            }
        }
        return null;
    }

    static List<Part> parseMultipart(String contentType, byte[] body) {
        List<Part> parts = new ArrayList<>();
        String boundary = paramOf(contentType, "boundary");
        if (boundary == null) {
            return parts;
        }
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
                break;
            }
            start = skipCrlf(body, start);
            int next = indexOf(body, delim, start);
            if (next < 0) {
                break;
            }
            int end = next;
            if (end >= 2 && body[end - 2] == '\r' && body[end - 1] == '\n') {
                end -= 2;
            } else if (end >= 1 && body[end - 1] == '\n') {
                end -= 1;
            }
            int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            int sep = 4;
            if (headEnd < 0 || headEnd > end) {
                headEnd = indexOf(body, "\n\n".getBytes(StandardCharsets.ISO_8859_1), start);
                sep = 2;
            }
            if (headEnd >= 0 && headEnd <= end) {
                String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
                String name = null;
                String filename = null;
                String ct = null;
                for (String line : head.split("\r?\n")) {
                    int i = line.indexOf(':');
                    if (i <= 0) {
                        continue;
                    }
                    String k = line.substring(0, i).trim();
                    String v = line.substring(i + 1).trim();
                    if (k.equalsIgnoreCase("content-disposition")) {
                        name = paramOf(v, "name");
                        filename = paramOf(v, "filename");
                    } else if (k.equalsIgnoreCase("content-type")) {
                        ct = v;
                    }
                }
                byte[] data = Arrays.copyOfRange(body, headEnd + sep, Math.max(headEnd + sep, end));
                parts.add(new Part(name, filename, ct, data));
            }
            pos = next;
        }
        return parts;
    }

    private static int skipCrlf(byte[] b, int i) {
        if (i < b.length && b[i] == '\r') {
            i++;
        }
        if (i < b.length && b[i] == '\n') {
            i++;
        }
        return i;
    }

    static int indexOf(byte[] hay, byte[] needle, int from) {
        outer:
        for (int i = Math.max(0, from); i <= hay.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) {
                if (hay[i + j] != needle[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    /**
     * Text of a form part. The app may send UTF-8 bytes that were turned into ISO-8859-1 chars and
     * encoded again; such doubly encoded text is brought back to what the user typed.
     */
    static String decodeText(byte[] data) {
        String s = new String(data, StandardCharsets.UTF_8);
        if (s.indexOf('\uFFFD') >= 0) {
            s = new String(data, StandardCharsets.ISO_8859_1);
        }
        for (int round = 0; round < 2 && looksDoubleEncoded(s); round++) {
            try {
                s = StandardCharsets.UTF_8.newDecoder()
                        .onMalformedInput(CodingErrorAction.REPORT)
                        .decode(ByteBuffer.wrap(s.getBytes(StandardCharsets.ISO_8859_1))).toString();
            } catch (CharacterCodingException e) {
                break;
            }
        }
        return s;
    }

    private static boolean looksDoubleEncoded(String s) {
        for (int i = 0; i + 1 < s.length(); i++) {
            char a = s.charAt(i);
            char b = s.charAt(i + 1);
            if (a >= 0xC2 && a <= 0xDF && b >= 0x80 && b <= 0xBF) {
                for (int k = 0; k < s.length(); k++) {
                    if (s.charAt(k) > 0xFF) {
                        return false;
                    }
                }
                return true;
            }
        }
        return false;
    }
}
