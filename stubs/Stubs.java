/*
 * Stand-ins for the gateway's outside hosts, for local runs only. From the project root:
 * `java stubs/Stubs.java [users file]`.
 * - localhost:8081/mellophone: a plain stand-in for the Mellophone sign-in server (login,
 *   isauthenticated, logout); users.txt lines are "login password employeeId", sessions in memory.
 * - localhost:8082/employees/bySid: the IASBP employee directory; answers the users.txt employees
 *   whose login is the posted sid.
 * - localhost:8083: a routed service; answers any request with its request headers as JSON.
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

public class Stubs {

    static List<String[]> users;
    static final Map<String, String> SESSIONS = new ConcurrentHashMap<>();

    public static void main(String[] args) throws IOException {
        users = Files.readAllLines(Path.of(args.length > 0 ? args[0] : "stubs/users.txt")).stream().map(line -> line.split(" ")).toList();
        start(8081, "/mellophone", Stubs::mellophone);
        start(8082, "/employees/bySid", Stubs::iasbp);
        start(8083, "/", exchange -> send(exchange, 200, exchange.getRequestHeaders().entrySet().stream()
                .map(h -> json(h.getKey()) + ":" + json(String.join(",", h.getValue())))
                .collect(Collectors.joining(",", "{", "}"))));
    }

    static void start(int port, String path, HttpHandler handler) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext(path, handler);
        server.start();
    }

    static void send(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        exchange.getResponseBody().write(bytes);
        exchange.close();
    }

    static void mellophone(HttpExchange exchange) throws IOException {
        Map<String, String> query = new HashMap<>();
        for (String pair : String.valueOf(exchange.getRequestURI().getRawQuery()).split("&")) {
            String[] keyValue = pair.split("=", 2);
            query.put(keyValue[0], URLDecoder.decode(keyValue.length > 1 ? keyValue[1] : "", StandardCharsets.UTF_8));
        }
        String sesid = query.get("sesid");
        String path = exchange.getRequestURI().getPath();
        if (path.endsWith("/login")) {
            boolean known = users.stream().anyMatch(u -> u[0].equals(query.get("login")) && u[1].equals(query.get("pwd")));
            if (known) {
                SESSIONS.put(sesid, query.get("login"));
            }
            send(exchange, known ? 200 : 403, "");
        } else if (path.endsWith("/isauthenticated")) {
            String login = SESSIONS.get(sesid);
            send(exchange, login == null ? 403 : 200, login == null ? "" : "<user login=\"" + login + "\"/>");
        } else if (path.endsWith("/logout")) {
            SESSIONS.remove(sesid);
            send(exchange, 200, "");
        } else {
            send(exchange, 404, "");
        }
    }

    static void iasbp(HttpExchange exchange) throws IOException {
        Matcher sid = Pattern.compile("\"sid\"\\s*:\\s*\"([^\"]*)\"").matcher(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        String wanted = sid.find() ? sid.group(1) : null;
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        send(exchange, 200, users.stream().filter(u -> u[0].equals(wanted))
                .map(u -> "{\"id\":" + json(u[2]) + ",\"sid\":" + json(u[0]) + "}").collect(Collectors.joining(",", "[", "]")));
    }

    static String json(String text) {
        return "\"" + text.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }
}
