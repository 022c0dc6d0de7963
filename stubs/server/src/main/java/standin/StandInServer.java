// Stand-in for the app's remote servers. One listener on localhost answers the app's roots that
// are settings (ws_url, social_ws, onibus_ws, ws_agendamento_url, beacon_ws_url, static_map_url,
// the public Wi-Fi hotspot) and also acts as the JVM's HTTP proxy for the hosts written in the
// code: plain requests for http hosts, CONNECT plus TLS (with a certificate of its own) for the
// https ones. Nothing leaves this machine. A GreenMail SMTP server receives the app's e-mail.
//
// Start alone: java -cp <classes>:gson.jar:greenmail.jar:jakarta.mail.jar:slf4j-api.jar \
//     standin.StandInServer [--port 8089] [--smtp-port 3025] [--data stubs/server/data.json]
package standin;

import com.icegreen.greenmail.configuration.GreenMailConfiguration;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetup;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import javax.mail.BodyPart;
import javax.mail.Multipart;
import javax.mail.Part;
import javax.mail.internet.MimeMessage;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManagerFactory;

public final class StandInServer {

    public static final int DEFAULT_PORT = 8089;
    public static final int DEFAULT_SMTP_PORT = 3025;
    /** The data file that ships beside this folder, relative to the project root. */
    public static final String DEFAULT_DATA = "stubs/server/data.json";

    /** Hosts written in the app's code that this server answers for through the proxy. */
    static final List<String> HOSTS = Collections.unmodifiableList(java.util.Arrays.asList(
            "www.vitoria.es.gov.br", "dados.vitoria.es.gov.br", "arquivos.vitoria.es.gov.br",
            "proxygis.vitoria.es.gov.br", "www.googleapis.com", "ws.api.example"));
    private static final Set<String> LOCAL = new java.util.HashSet<>(java.util.Arrays.asList(
            "localhost", "127.0.0.1", "::1", "[::1]", ""));

    private static final char[] PASS = "standin".toCharArray();
    private static Path keyStore;
    private static Path trustStore;

    private final int port;
    private final int smtpPort;
    final Store store;
    private final ServerSocket listener;
    private final ExecutorService pool;
    private final SSLContext serverTls;
    private final GreenMail mail;
    private final CityHandler city;
    private final VitoriaHandler vitoria;
    private final AgendamentoHandler agendamento;
    private final Set<Socket> open = java.util.concurrent.ConcurrentHashMap.newKeySet();
    private volatile boolean running = true;

    private StandInServer(int port, Path dataFile, int smtpPort) throws Exception {
        this.serverTls = serverContext();
        this.listener = listen(port);
        this.port = listener.getLocalPort();
        this.smtpPort = smtpPort;
        try {
            this.store = new Store(dataFile, "http://localhost:" + this.port);
            if (smtpPort > 0) {
                mail = new GreenMail(new ServerSetup(smtpPort, "127.0.0.1", ServerSetup.PROTOCOL_SMTP));
                mail.withConfiguration(GreenMailConfiguration.aConfig().withDisabledAuthentication());
                mail.start();
            } else {
                mail = null;
            }
        } catch (Exception | Error e) {
            listener.close();
            throw e;
        }
        this.city = new CityHandler(this);
        this.vitoria = new VitoriaHandler(store);
        this.agendamento = new AgendamentoHandler(store);
        this.pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "standin-" + this.port);
            t.setDaemon(true);
            return t;
        });
        pool.execute(this::acceptLoop);
    }

    /** Binds localhost:port; a port just freed by a stopped server may take a moment to come back. */
    private static ServerSocket listen(int port) throws IOException {
        long deadline = System.nanoTime() + TimeUnit.SECONDS.toNanos(10);
        while (true) {
            ServerSocket ss = new ServerSocket();
            try {
                ss.setReuseAddress(true);
                ss.bind(new java.net.InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 64);
                return ss;
            } catch (java.net.BindException e) {
                ss.close();
                if (port == 0 || System.nanoTime() > deadline) {
                    throw e;
                }
                try {
                    Thread.sleep(200);
                } catch (InterruptedException ie) {
                    Thread.currentThread().interrupt();
                    throw e;
                }
            }
        }
    }

    /** Starts the server on the port (0 picks a free one) with the data file and SMTP on 3025. */
    public static StandInServer start(int port, Path dataFile) throws Exception {
        return start(port, dataFile, DEFAULT_SMTP_PORT);
    }

    /** Starts the server; smtpPort 0 or less starts no SMTP server. */
    public static StandInServer start(int port, Path dataFile, int smtpPort) throws Exception {
        return new StandInServer(port, dataFile, smtpPort);
    }

    public int port() {
        return port;
    }

    public int smtpPort() {
        return smtpPort;
    }

    /** http://localhost:PORT, the base of every root the app's settings name. */
    public String url() {
        return store.base;
    }

    public void stop() {
        running = false;
        try {
            listener.close();
        } catch (IOException ignored) {
        }
        for (Socket s : open) {
            try {
                s.close();
            } catch (IOException ignored) {
            }
        }
        pool.shutdownNow();
        if (mail != null) {
            mail.stop();
        }
    }

    /**
     * Points this JVM at the server: HTTP and HTTPS proxy on localhost:port (localhost itself is
     * reached directly), a trust store holding the server's certificate, and the SMTP settings
     * that the app's mail sender reads.
     */
    public static void configureJvm(int port, int smtpPort) throws Exception {
        System.setProperty("http.proxyHost", "localhost");
        System.setProperty("http.proxyPort", String.valueOf(port));
        System.setProperty("https.proxyHost", "localhost");
        System.setProperty("https.proxyPort", String.valueOf(port));
        System.setProperty("http.nonProxyHosts", "localhost|127.*|[::1]");
        System.setProperty("mail.smtp.host", "localhost");
        System.setProperty("mail.smtp.port", String.valueOf(smtpPort));
        trustThisServer();
    }

    /** The same as configureJvm with this server's ports. */
    public void configureJvm() throws Exception {
        configureJvm(port, smtpPort);
    }

    /**
     * Makes this JVM trust the server's certificate (as well as the JDK's usual authorities):
     * sets javax.net.ssl.trustStore and friends, the default SSLContext and the default
     * HttpsURLConnection socket factory.
     */
    public static synchronized void trustThisServer() throws Exception {
        ensureStores();
        System.setProperty("javax.net.ssl.trustStore", trustStore.toString());
        System.setProperty("javax.net.ssl.trustStorePassword", new String(PASS));
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
        KeyStore ts = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(trustStore)) {
            ts.load(in, PASS);
        }
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        tmf.init(ts);
        SSLContext ctx = SSLContext.getInstance("TLS");
        ctx.init(null, tmf.getTrustManagers(), null);
        SSLContext.setDefault(ctx);
        HttpsURLConnection.setDefaultSSLSocketFactory(ctx.getSocketFactory());
    }

    /** Path of the trust store (PKCS12, password "standin") that holds the server's certificate. */
    public static synchronized Path trustStorePath() throws Exception {
        ensureStores();
        return trustStore;
    }

    /** The data under a top-level key, as JSON, as the server holds it now; null when absent. */
    public String data(String key) {
        synchronized (store) {
            com.google.gson.JsonElement e = store.root.get(key);
            return e == null ? null : e.toString();
        }
    }

    /** What the SMTP server received, oldest first: from, to, subject, date, body, attachments. */
    public List<Map<String, Object>> receivedMails() {
        List<Map<String, Object>> out = new ArrayList<>();
        if (mail == null) {
            return out;
        }
        Set<String> vistos = new java.util.HashSet<>();
        for (MimeMessage m : mail.getReceivedMessages()) {
            Map<String, Object> e = new LinkedHashMap<>();
            try {
                // GreenMail keeps one copy per recipient; a message is listed once.
                if (m.getMessageID() != null && !vistos.add(m.getMessageID())) {
                    continue;
                }
                e.put("from", GreenMailUtil.getAddressList(m.getFrom()));
                e.put("to", GreenMailUtil.getAddressList(m.getAllRecipients()));
                e.put("subject", m.getSubject());
                e.put("date", m.getSentDate() == null ? null : m.getSentDate().toInstant().toString());
                List<Map<String, Object>> attachments = new ArrayList<>();
                StringBuilder body = new StringBuilder();
                walk(m, body, attachments);
                e.put("body", body.toString());
                e.put("attachments", attachments);
            } catch (Exception ex) {
                e.put("error", ex.toString());
            }
            out.add(e);
        }
        return out;
    }

    private static void walk(Part p, StringBuilder body, List<Map<String, Object>> attachments) throws Exception {
        if (p.isMimeType("multipart/*")) {
            Multipart mp = (Multipart) p.getContent();
            for (int i = 0; i < mp.getCount(); i++) {
                BodyPart bp = mp.getBodyPart(i);
                walk(bp, body, attachments);
            }
        } else if (p.getFileName() == null && p.isMimeType("text/*")) {
            if (body.length() > 0) {
                body.append("\n");
            }
            body.append(p.getContent().toString());
        } else {
            Map<String, Object> a = new LinkedHashMap<>();
            a.put("name", p.getFileName());
            a.put("contentType", p.getContentType());
            try (InputStream in = p.getInputStream()) {
                a.put("size", in.readAllBytes().length);
            }
            attachments.add(a);
        }
    }

    /** Sends a message into the SMTP server (used by the password reminder). */
    void sendMail(String to, String subject, String text) {
        if (mail == null) {
            return;
        }
        try {
            GreenMailUtil.sendTextEmail(to, "naoresponda@vitoria.es.gov.br", subject, text,
                    new ServerSetup(smtpPort, "127.0.0.1", ServerSetup.PROTOCOL_SMTP));
        } catch (RuntimeException e) {
            System.err.println("standin: e-mail não enviado: " + e);
        }
    }

    // ---------------------------------------------------------------- connections

    private void acceptLoop() {
        while (running) {
            try {
                Socket s = listener.accept();
                pool.execute(() -> serve(s));
            } catch (IOException e) {
                if (!running) {
                    return;
                }
            }
        }
    }

    private void serve(Socket socket) {
        open.add(socket);
        try (Socket s = socket) {
            s.setSoTimeout(120_000);
            serveRequests(s, null);
        } catch (SocketTimeoutException | SocketException | javax.net.ssl.SSLException ignored) {
        } catch (Exception e) {
            if (running) {
                System.err.println("standin: " + e);
            }
        } finally {
            open.remove(socket);
        }
    }

    /** Answers requests on one connection until it closes; tunnelHost is set inside a CONNECT. */
    private void serveRequests(Socket s, String tunnelHost) throws Exception {
        InputStream in = new BufferedInputStream(s.getInputStream());
        OutputStream out = new BufferedOutputStream(s.getOutputStream());
        while (running) {
            String line = Http.readLine(in);
            if (line == null) {
                return;
            }
            if (line.isEmpty()) {
                continue;
            }
            String[] rl = line.split(" ");
            if (rl.length < 3) {
                Http.write(out, Http.error(400, "Requisição inválida"), false, false);
                return;
            }
            String method = rl[0].toUpperCase(Locale.ROOT);
            Map<String, String> headers = Http.readHeaders(in);
            if (method.equals("CONNECT")) {
                String host = rl[1].contains(":") ? rl[1].substring(0, rl[1].lastIndexOf(':')) : rl[1];
                // Unlike a general HTTP proxy, which would open a tunnel to any host, this one
                // answers 502 and ends the connection for a CONNECT to a host outside HOSTS, or
                // for a second CONNECT inside a tunnel.
                if (tunnelHost != null || !HOSTS.contains(host.toLowerCase(Locale.ROOT))) {
                    Http.write(out, Http.error(502, "Host fora do servidor substituto: " + host), false, false);
                    return;
                }
                out.write("HTTP/1.1 200 Connection Established\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
                out.flush();
                // The client gets this server's own certificate from ensureStores, not the real
                // host's, so the TLS handshake succeeds only in a JVM that trusts the store that
                // trustThisServer installs.
                SSLSocket tls = (SSLSocket) serverTls.getSocketFactory().createSocket(s, host, s.getPort(), false);
                tls.setUseClientMode(false);
                tls.startHandshake();
                serveRequests(tls, host.toLowerCase(Locale.ROOT));
                return;
            }
            if ("100-continue".equalsIgnoreCase(headers.get("expect"))) {
                out.write("HTTP/1.1 100 Continue\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
                out.flush();
            }
            byte[] body = Http.readBody(in, headers);
            String[] target = Http.splitTarget(rl[1]);
            String host = target[0];
            if (host == null) {
                host = tunnelHost;
            }
            if (host == null) {
                String h = headers.getOrDefault("host", "");
                host = h.startsWith("[") ? h.substring(0, h.indexOf(']') + 1)
                        : (h.contains(":") ? h.substring(0, h.indexOf(':')) : h);
            }
            Http.Request req = new Http.Request(method, host.toLowerCase(Locale.ROOT), target[1], target[2], headers, body);
            Http.Response resp;
            try {
                resp = route(req);
            } catch (Exception e) {
                e.printStackTrace();
                resp = Http.error(500, "Erro no servidor substituto: " + e);
            }
            // An HTTP/1.0 request always ends the connection here, even when it sends Connection:
            // keep-alive.
            boolean keepAlive = !"close".equalsIgnoreCase(headers.get("connection")) && !rl[2].equals("HTTP/1.0");
            Http.write(out, resp, method.equals("HEAD"), keepAlive);
            if (!keepAlive) {
                return;
            }
        }
    }

    Http.Response route(Http.Request r) throws Exception {
        Http.Response resp = null;
        if (LOCAL.contains(r.host)) {
            String first = r.segments.isEmpty() ? "" : r.segments.get(0);
            List<String> rest = r.segments.isEmpty() ? r.segments : r.segments.subList(1, r.segments.size());
            switch (first) {
                case "ws": resp = city.ws(r, rest); break;
                case "hotspot": resp = city.hotspot(r, rest); break;
                case "social": resp = city.social(r, rest); break;
                case "beacon": resp = city.beacon(r, rest); break;
                case "onibus": resp = vitoria.onibus(r, rest); break;
                case "agendamento": resp = agendamento.handle(r, rest); break;
                case "staticmap": resp = Media.staticMap(r); break;
                case "files": resp = Media.file(store, String.join("/", rest)); break;
                case "mail": resp = Http.json(receivedMails()); break;
                case "": resp = Http.text(200, Http.HTML, "<html><body><h1>Servidor substituto</h1><p>"
                        + "Este servidor local substitui os servidores remotos do aplicativo.</p></body></html>");
                    break;
                default: break;
            }
            if (resp == null) {
                resp = pagina(r);
            }
        } else {
            switch (r.host) {
                case "www.vitoria.es.gov.br": resp = city.turismo(r); break;
                case "www.googleapis.com": resp = city.youtube(r); break;
                case "ws.api.example": resp = city.beacon(r, r.segments); break;
                case "dados.vitoria.es.gov.br":
                case "arquivos.vitoria.es.gov.br": resp = vitoria.handle(r); break;
                case "proxygis.vitoria.es.gov.br": resp = vitoria.bike(r); break;
                // A plain proxied request for any other host gets a 502 here and is not forwarded.
                default:
                    return Http.error(502, "Host fora do servidor substituto: " + r.host);
            }
        }
        return resp == null ? Http.notFound() : resp;
    }

    /** A plain web page the data lists under "paginas" (caminho, or a prefix ending in *). */
    private Http.Response pagina(Http.Request r) {
        if (!r.isGet()) {
            return null;
        }
        synchronized (store) {
            for (com.google.gson.JsonObject pg : Store.objects(store.arr("paginas"))) {
                String caminho = String.valueOf(Store.str(pg, "caminho"));
                boolean ok = caminho.endsWith("*") ? r.path.startsWith(caminho.substring(0, caminho.length() - 1))
                        : r.path.equals(caminho);
                if (ok) {
                    String titulo = esc(Store.str(pg, "titulo"));
                    String resto = caminho.endsWith("*") ? esc(r.path.substring(caminho.length() - 1)) : "";
                    return Http.text(200, Http.HTML, "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + titulo
                            + "</title></head><body><h1>" + titulo + (resto.isEmpty() ? "" : " " + resto) + "</h1><p>"
                            + esc(Store.str(pg, "texto")) + "</p></body></html>");
                }
            }
        }
        return null;
    }

    private static String esc(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    // ---------------------------------------------------------------- certificates

    private static SSLContext serverContext() throws Exception {
        Path ks;
        synchronized (StandInServer.class) {
            ensureStores();
            ks = keyStore;
        }
        KeyStore k = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(ks)) {
            k.load(in, PASS);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(k, PASS);
        SSLContext ctx = SSLContext.getInstance("TLS");
        ctx.init(kmf.getKeyManagers(), null, null);
        return ctx;
    }

    /** Makes, once per JVM, a key pair for the hosts (keytool) and a trust store holding it. */
    private static void ensureStores() throws Exception {
        if (keyStore != null) {
            return;
        }
        // Made once per JVM even when several class loaders (e.g. Robolectric's) load this class.
        String made = System.getProperty("standin.tls.dir");
        if (made != null && Files.isRegularFile(Paths.get(made, "servidor.p12")) && Files.isRegularFile(Paths.get(made, "confianca.p12"))) {
            keyStore = Paths.get(made, "servidor.p12");
            trustStore = Paths.get(made, "confianca.p12");
            return;
        }
        Path dir = Files.createTempDirectory("standin-tls");
        Path ks = dir.resolve("servidor.p12");
        StringBuilder san = new StringBuilder("SAN=dns:localhost,ip:127.0.0.1");
        for (String h : HOSTS) {
            san.append(",dns:").append(h);
        }
        String keytool = Paths.get(System.getProperty("java.home"), "bin", "keytool").toString();
        Process p = new ProcessBuilder(keytool, "-genkeypair", "-alias", "standin", "-keyalg", "RSA",
                "-keysize", "2048", "-validity", "3650", "-dname", "CN=Servidor substituto, O=Stand-in, C=BR",
                "-ext", san.toString(), "-storetype", "PKCS12", "-keystore", ks.toString(),
                "-storepass", new String(PASS), "-keypass", new String(PASS))
                .redirectErrorStream(true).start();
        byte[] log = p.getInputStream().readAllBytes();
        if (!p.waitFor(60, TimeUnit.SECONDS) || p.exitValue() != 0) {
            throw new IOException("keytool falhou: " + new String(log, StandardCharsets.UTF_8));
        }
        KeyStore k = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(ks)) {
            k.load(in, PASS);
        }
        Certificate cert = k.getCertificate("standin");
        KeyStore ts = KeyStore.getInstance("PKCS12");
        ts.load(null, PASS);
        File cacerts = Paths.get(System.getProperty("java.home"), "lib", "security", "cacerts").toFile();
        if (cacerts.isFile()) {
            try (InputStream in = Files.newInputStream(cacerts.toPath())) {
                KeyStore jdk = KeyStore.getInstance(KeyStore.getDefaultType());
                jdk.load(in, null);
                for (String alias : Collections.list(jdk.aliases())) {
                    if (jdk.isCertificateEntry(alias)) {
                        ts.setCertificateEntry(alias, jdk.getCertificate(alias));
                    }
                }
            } catch (Exception e) {
                System.err.println("standin: cacerts não lido: " + e);
            }
        }
        ts.setCertificateEntry("standin", cert);
        Path tsPath = dir.resolve("confianca.p12");
        try (OutputStream out = Files.newOutputStream(tsPath)) {
            ts.store(out, PASS);
        }
        dir.toFile().deleteOnExit();
        ks.toFile().deleteOnExit();
        tsPath.toFile().deleteOnExit();
        keyStore = ks;
        trustStore = tsPath;
        System.setProperty("standin.tls.dir", dir.toString());
    }

    // ---------------------------------------------------------------- command line

    public static void main(String[] args) throws Exception {
        int port = DEFAULT_PORT;
        int smtp = DEFAULT_SMTP_PORT;
        Path data = Paths.get(DEFAULT_DATA);
        for (int i = 0; i < args.length; i++) {
            switch (args[i]) {
                case "--port": port = Integer.parseInt(args[++i]); break;
                case "--smtp-port": smtp = Integer.parseInt(args[++i]); break;
                case "--data": data = Paths.get(args[++i]); break;
                default:
                    System.err.println("uso: standin.StandInServer [--port 8089] [--smtp-port 3025] [--data arquivo.json]");
                    System.exit(2);
            }
        }
        StandInServer s = start(port, data, smtp);
        Runtime.getRuntime().addShutdownHook(new Thread(s::stop));
        System.out.println("Servidor substituto em " + s.url() + " (proxy HTTP/HTTPS na mesma porta"
                + (smtp > 0 ? ", SMTP em localhost:" + smtp : "") + "), dados de " + data.toAbsolutePath());
        System.out.println("Certificado confiável em " + trustStorePath() + " (PKCS12, senha standin)");
        Thread.currentThread().join();
    }
}
