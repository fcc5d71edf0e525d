/*
 * Stand-in for a forum module's forum server: a small JDK-only HTTP server over forum.properties
 * beside this folder. It answers the forum's config, checks sign-ins against the users' passwords,
 * remembers who is signed in, signs them out and serves their avatar pictures.
 * Alone: java stubs/forum-server/forumserver/ForumServer.java [port]
 */
package forumserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.StringJoiner;
import java.util.concurrent.ConcurrentHashMap;

import static java.nio.charset.StandardCharsets.UTF_8;

public final class ForumServer {
    private static final Path DIR = Paths.get("stubs/forum-server");
    public final Properties data = new Properties();
    public final Set<String> signedIn = ConcurrentHashMap.newKeySet();
    private final HttpServer server;

    public ForumServer(int port) throws IOException {
        try (Reader in = Files.newBufferedReader(DIR.resolve("forum.properties"))) {
            data.load(in);
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public static void main(String[] args) throws IOException {
        ForumServer server = new ForumServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Forum server on http://localhost:" + server.port() + "/");
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> form = form(new String(exchange.getRequestBody().readAllBytes(), UTF_8));
        String user = form.get("userName");
        String password = data.getProperty("user." + user + ".password");
        boolean valid = password != null && password.equals(form.get("password"));
        Path avatar = DIR.resolve(path.substring(1)).normalize();

        if (path.equals("/config")) {
            StringJoiner json = new StringJoiner(",", "{", "}");
            for (String key : data.stringPropertyNames()) {
                if (key.startsWith("config.")) {
                    json.add("\"" + key.substring(7) + "\":\"" + data.getProperty(key) + "\"");
                }
            }
            send(exchange, 200, "application/json", json.toString());
        } else if (path.equals("/signin") && valid) {
            signedIn.add(user);
            send(exchange, 200, "application/json", "{\"userId\":" + data.getProperty("user." + user + ".id")
                    + ",\"userName\":\"" + user + "\",\"avatarUrl\":\"http://" + exchange.getRequestHeaders().getFirst("Host")
                    + "/avatars/" + data.getProperty("user." + user + ".avatar") + "\"}");
        } else if (path.equals("/signout") && valid && signedIn.remove(user)) {
            send(exchange, 200, "application/json", "{\"ok\":true}");
        } else if (avatar.startsWith(DIR.resolve("avatars")) && Files.isRegularFile(avatar)) {
            send(exchange, 200, "image/png", Files.readAllBytes(avatar));
        } else {
            send(exchange, path.equals("/signin") || path.equals("/signout") ? 401 : 404, "text/plain", "no");
        }
    }

    private static Map<String, String> form(String body) {
        Map<String, String> form = new HashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), UTF_8), URLDecoder.decode(pair.substring(eq + 1), UTF_8));
            }
        }
        return form;
    }

    private static void send(HttpExchange exchange, int status, String type, String body) throws IOException {
        send(exchange, status, type, body.getBytes(UTF_8));
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        exchange.getResponseBody().write(body);
        exchange.close();
    }
}
