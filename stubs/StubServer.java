/*
 * Stand-in for the feedback server (core.example) and the password-recovery
 * server (recovery.example) that the app posts to; not the real services.
 *
 * Run: java stubs/StubServer.java [dataDir]   (default dataDir: target/stub-server)
 * Both are served over TLS. Properties: -Dhttps.port (443),
 *             -Dstub.keystore (stubs/recovery.p12, PKCS12, password "changeit").
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Accepts form-encoded POSTs over HTTPS on the loopback address and records each one as a numbered
 * text file under the data directory instead of acting on it. Feedback posts to /communication
 * become key=value lines for six fixed fields, with missing fields left blank. Posts to
 * /password_recovery become a plain mail addressed to the form's email, carrying its name and its
 * password value as the unlock code. Both handlers answer {"status":"ok"} whatever the form holds,
 * and each request line is printed to standard output.
 */
public class StubServer {
    static final char[] PASS = "changeit".toCharArray();
    static Path feedbackDir, outboxDir;
    static final AtomicInteger feedbackCount = new AtomicInteger(), mailCount = new AtomicInteger();

    public static void main(String[] args) throws Exception {
        Path data = Paths.get(args.length > 0 ? args[0] : "target/stub-server").toAbsolutePath();
        feedbackDir = Files.createDirectories(data.resolve("feedback"));
        outboxDir = Files.createDirectories(data.resolve("outbox"));
        feedbackCount.set(count(feedbackDir));
        mailCount.set(count(outboxDir));

        int httpsPort = Integer.getInteger("https.port", 443);
        String keystore = System.getProperty("stub.keystore", "stubs/recovery.p12");

        HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", httpsPort), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(sslContext(keystore)));
        https.createContext("/", route("/password_recovery", StubServer::recovery));
        https.createContext("/communication", route("/communication", StubServer::feedback));

        https.start();
        System.out.println("stub server ready (https 127.0.0.1:" + httpsPort + ", data " + data + ")");
    }

    interface FormHandler { String handle(Map<String, String> form) throws IOException; }

    // Only an exact POST to the given path reaches the handler; 404/405 otherwise.
    static HttpHandler route(String path, FormHandler h) {
        return ex -> {
            try (ex) {
                String method = ex.getRequestMethod(), uri = ex.getRequestURI().getPath();
                System.out.println(method + " " + ex.getRequestURI() + " from " + ex.getRemoteAddress());
                if (!uri.equals(path)) { reply(ex, 404, "not found"); return; }
                if (!method.equals("POST")) {
                    ex.getResponseHeaders().set("Allow", "POST");
                    reply(ex, 405, "method not allowed");
                    return;
                }
                String body;
                try (InputStream in = ex.getRequestBody()) {
                    body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
                }
                reply(ex, 200, h.handle(parseForm(body)));
            } catch (Exception e) {
                e.printStackTrace();
            }
        };
    }

    static String feedback(Map<String, String> form) throws IOException {
        StringBuilder sb = new StringBuilder();
        for (String k : new String[] {"application_name", "feedback", "author", "android", "device", "version"})
            sb.append(k).append('=').append(form.getOrDefault(k, "")).append('\n');
        Path f = feedbackDir.resolve("feedback-" + feedbackCount.incrementAndGet() + ".txt");
        Files.writeString(f, sb.toString());
        System.out.println("  stored " + f);
        return "{\"status\":\"ok\"}";
    }

    static String recovery(Map<String, String> form) throws IOException {
        String name = form.getOrDefault("name", ""), email = form.getOrDefault("email", "");
        String code = form.getOrDefault("password", "");
        String mail = "To: " + email + "\n"
                + "Name: " + name + "\n"
                + "Subject: Your unlock code\n"
                + "\n"
                + "Hello " + name + ", your unlock code is: " + code + "\n";
        Path f = outboxDir.resolve("mail-" + mailCount.incrementAndGet() + ".txt");
        Files.writeString(f, mail);
        System.out.println("  mailed code to " + email + " -> " + f);
        return "{\"status\":\"ok\"}";
    }

    static Map<String, String> parseForm(String body) {
        Map<String, String> m = new LinkedHashMap<>();
        for (String pair : body.split("&")) {
            if (pair.isEmpty()) continue;
            int i = pair.indexOf('=');
            String k = i < 0 ? pair : pair.substring(0, i), v = i < 0 ? "" : pair.substring(i + 1);
            m.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
        return m;
    }

    static void reply(HttpExchange ex, int status, String text) throws IOException {
        byte[] b = text.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type",
                (text.startsWith("{") ? "application/json" : "text/plain") + "; charset=utf-8");
        ex.sendResponseHeaders(status, b.length);
        try (OutputStream out = ex.getResponseBody()) { out.write(b); }
    }

    static SSLContext sslContext(String keystore) throws Exception {
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keystore)) { ks.load(in, PASS); }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, PASS);
        SSLContext ctx = SSLContext.getInstance("TLS");
        ctx.init(kmf.getKeyManagers(), null, null);
        return ctx;
    }

    // Continue numbering after files left by an earlier run.
    static int count(Path dir) throws IOException {
        try (var s = Files.list(dir)) { return (int) s.count(); }
    }
}
