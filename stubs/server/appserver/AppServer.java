// Stand-in for the app's own server (login, register, goal report), which these machines can't
// reach. Start: java stubs/server/appserver/AppServer.java [port] [accounts file]
// It speaks what URLConnHelper speaks: form fields POSTed, JSON answered; 200 accepts, 403 refuses.
// Accounts (account, password, user id) come from accounts.txt beside it.
package appserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class AppServer {
    private final Map<String, String> passwords = new HashMap<>();
    private final Map<String, String> userIds = new HashMap<>();
    private final List<String> goalReports = new ArrayList<>();

    public static HttpServer start(int port, Path accountsFile) throws IOException {
        AppServer app = new AppServer();
        for (String line : Files.readAllLines(accountsFile)) {
            String[] fields = line.trim().split("\\s+");
            if (fields.length == 3 && !fields[0].startsWith("#")) {
                app.passwords.put(fields[0], fields[1]);
                app.userIds.put(fields[2], fields[0]);
            }
        }
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", app::handle);
        server.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        start(port, Path.of(args.length > 1 ? args[1] : "stubs/server/appserver/accounts.txt"));
        System.out.println("App server stand-in at http://127.0.0.1:" + port);
    }

    private void handle(HttpExchange exchange) throws IOException {
        Map<String, String> form = new HashMap<>();
        for (String pair : new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
            String[] keyValue = pair.split("=", 2);
            if (keyValue.length == 2)
                form.put(keyValue[0], URLDecoder.decode(keyValue[1], StandardCharsets.UTF_8));
        }
        String path = exchange.getRequestURI().getPath();
        String answer = answer(path, form, exchange);
        System.out.println(path + " " + form.getOrDefault("id", form.getOrDefault("user_id", "")) + " -> "
                + (answer == null ? "refused" : "accepted"));
        byte[] body = (answer == null ? "{\"message\":\"refused\"}" : answer).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(answer == null ? 403 : 200, body.length);
        exchange.getResponseBody().write(body);
        exchange.close();
    }

    /** The JSON answer, or null when the request is refused. */
    private synchronized String answer(String path, Map<String, String> form, HttpExchange exchange) {
        switch (path) {
            case "/":
                return "{}";
            case "/login": {
                String account = form.getOrDefault("id", "");
                if (!passwords.containsKey(account) || !passwords.get(account).equals(form.get("password")))
                    return null;
                exchange.getResponseHeaders().set("Set-Cookie", "session=" + freshCode() + "; Path=/");
                return "{\"username\":\"" + account.replace("\\", "\\\\").replace("\"", "\\\"")
                        + "\",\"check_code\":\"" + freshCode() + "\"}";
            }
            case "/fb_login":
            case "/line_login":
                if (form.getOrDefault("token", "").isEmpty() || form.getOrDefault("user_id", "").isEmpty())
                    return null;
                return "{\"check_code\":\"" + freshCode() + "\"}";
            case "/register":
                return "{\"register_code\":\"" + freshCode() + "\"}";
            case "/change_history":
                if (!userIds.containsKey(form.get("user_id")))
                    return null;
                goalReports.add(form.get("user_id") + "/" + form.get("child_id") + "/" + form.get("todo_id"));
                return "{\"reports\":" + goalReports.size() + "}";
            default:
                return null;
        }
    }

    private static String freshCode() {
        return UUID.randomUUID().toString().replace("-", "");
    }
}
