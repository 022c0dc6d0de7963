// Stand-in for the app's remote servers: the data it holds. It starts from a plain JSON file
// (stubs/server/data.json or one a run names), keeps what the app posts in memory, and answers
// from that. Callers lock on the store while they read or change it.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

final class Store {

    /** Written in the data file where a URL names this server; replaced by http://localhost:PORT. */
    static final String BASE = "{{base}}";

    final JsonObject root;
    final String base;
    final Path dataDir;
    /** Files the app uploaded, by path under /files/. */
    final Map<String, Upload> uploads = new ConcurrentHashMap<>();
    private final java.util.concurrent.atomic.AtomicInteger uploadCount = new java.util.concurrent.atomic.AtomicInteger();

    static final class Upload {
        final String contentType;
        final byte[] data;

        Upload(String contentType, byte[] data) {
            this.contentType = contentType;
            this.data = data;
        }
    }

    Store(Path dataFile, String base) throws IOException {
        String text = new String(Files.readAllBytes(dataFile), StandardCharsets.UTF_8);
        this.root = JsonParser.parseString(datas(text.replace(BASE, base))).getAsJsonObject();
        this.base = base;
        this.dataDir = dataFile.toAbsolutePath().getParent();
    }

    /** Days written as {{hoje}}, {{hoje+3}} or {{hoje-2}} become yyyy-MM-dd dates counted from today. */
    static String datas(String text) {
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("\\{\\{hoje([+-]\\d+)?\\}\\}").matcher(text);
        StringBuffer sb = new StringBuffer();
        while (m.find()) {
            int n = m.group(1) == null ? 0 : Integer.parseInt(m.group(1).replace("+", ""));
            m.appendReplacement(sb, java.time.LocalDate.now().plusDays(n).toString());
        }
        m.appendTail(sb);
        return diasDaSemana(sb.toString());
    }

    /** {{diaDaSemana}} or {{diaDaSemana+1}} becomes today's (or a later) day of the week, Sunday = 0. */
    static String diasDaSemana(String text) {
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("\\{\\{diaDaSemana(\\+\\d+)?\\}\\}").matcher(text);
        StringBuffer sb = new StringBuffer();
        while (m.find()) {
            int n = m.group(1) == null ? 0 : Integer.parseInt(m.group(1).substring(1));
            m.appendReplacement(sb, String.valueOf((java.time.LocalDate.now().getDayOfWeek().getValue() + n) % 7));
        }
        m.appendTail(sb);
        return sb.toString();
    }

    /** The object under a top-level key (created empty when the data has none). */
    JsonObject obj(String key) {
        JsonElement e = root.get(key);
        if (e == null || !e.isJsonObject()) {
            e = new JsonObject();
            root.add(key, e);
        }
        return e.getAsJsonObject();
    }

    /** The array under a key of an object (created empty when missing). */
    static JsonArray arr(JsonObject o, String key) {
        JsonElement e = o.get(key);
        if (e == null || !e.isJsonArray()) {
            e = new JsonArray();
            o.add(key, e);
        }
        return e.getAsJsonArray();
    }

    JsonArray arr(String key) {
        return arr(root, key);
    }

    static List<JsonObject> objects(JsonArray a) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : a) {
            if (e.isJsonObject()) {
                out.add(e.getAsJsonObject());
            }
        }
        return out;
    }

    /** The first object of the array whose field equals the value (compared as text). */
    static JsonObject find(JsonArray a, String field, Object value) {
        if (value == null) {
            return null;
        }
        String v = String.valueOf(value).trim();
        for (JsonObject o : objects(a)) {
            if (v.equals(str(o, field))) {
                return o;
            }
        }
        return null;
    }

    static String str(JsonObject o, String field) {
        JsonElement e = o == null ? null : o.get(field);
        if (e == null || e.isJsonNull()) {
            return null;
        }
        if (e.isJsonPrimitive()) {
            JsonPrimitive p = e.getAsJsonPrimitive();
            if (p.isNumber()) {
                double d = p.getAsDouble();
                if (d == Math.rint(d) && Math.abs(d) < 1e15) {
                    return String.valueOf((long) d);
                }
            }
            return p.getAsString();
        }
        return e.toString();
    }

    static int integer(JsonObject o, String field, int def) {
        try {
            String s = str(o, field);
            return s == null ? def : (int) Double.parseDouble(s);
        } catch (NumberFormatException e) {
            return def;
        }
    }

    static double dbl(JsonObject o, String field, double def) {
        try {
            String s = str(o, field);
            return s == null ? def : Double.parseDouble(s);
        } catch (NumberFormatException e) {
            return def;
        }
    }

    static boolean bool(JsonObject o, String field, boolean def) {
        JsonElement e = o == null ? null : o.get(field);
        if (e == null || e.isJsonNull()) {
            return def;
        }
        return e.isJsonPrimitive() && e.getAsJsonPrimitive().isBoolean() ? e.getAsBoolean() : Boolean.parseBoolean(e.getAsString());
    }

    /** One more than the largest numeric "id" in the array. */
    static int nextId(JsonArray a, String field) {
        int max = 0;
        for (JsonObject o : objects(a)) {
            max = Math.max(max, integer(o, field, 0));
        }
        return max + 1;
    }

    /** Keeps an uploaded file and gives the URL that serves it back. */
    String keepUpload(String folder, String filename, String contentType, byte[] data) {
        String safe = filename == null || filename.isEmpty() ? "arquivo" : filename.replaceAll("[^A-Za-z0-9._-]", "_");
        String path = folder + "/" + uploadCount.incrementAndGet() + "-" + safe;
        uploads.put(path, new Upload(contentType == null ? Media.typeOf(safe) : contentType, data));
        return base + "/files/" + path;
    }
}
