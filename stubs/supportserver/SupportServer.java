// Stand-in for the support server (the real one can't be had here), on this machine's loopback:
// answers the module's version check and sign-in, renders a small page for a sign-in code or for a
// signed V1 address, and serves a file to download.
// By hand: SupportServer PORT [PROJECT_ID_WITH_V2 ...]
package supportserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import ru.pelraro.mrgservice.MRGS;

public class SupportServer {
    public static final String FILE_PATH = "/files/support-log.txt";

    private final Set<String> v2Projects;
    /** Sign-in code to the auth request that got it. */
    private final Map<String, JSONObject> signIns = new ConcurrentHashMap<>();
    private final HttpServer server;

    private SupportServer(int port, Set<String> v2Projects) throws IOException {
        this.v2Projects = v2Projects;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", exchange -> {
            try {
                handle(exchange);
            } catch (JSONException e) {
                replyError(exchange, 400, e.getMessage());
            } finally {
                exchange.close();
            }
        });
        server.start();
    }

    /** Starts on the port (0: any free one); V2 is on for the given project ids only. */
    public static SupportServer start(int port, String... v2Projects) throws IOException {
        return new SupportServer(port, new HashSet<>(Arrays.asList(v2Projects)));
    }

    public static void main(String[] args) throws IOException {
        SupportServer server = start(Integer.parseInt(args[0]), Arrays.copyOfRange(args, 1, args.length));
        System.out.println("Support server stand-in at " + server.url());
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException, JSONException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
        if (path.equals("/api/version")) {
            JSONObject request = new JSONObject(read(exchange.getRequestBody()));
            boolean v2 = v2Projects.contains(request.getString("project_id"));
            reply(exchange, 200, "application/json", new JSONObject().put("data", v2).toString());
        } else if (path.equals("/api/auth")) {
            JSONObject request = new JSONObject(read(exchange.getRequestBody()));
            if (request.optString("user_id").isEmpty()) {
                replyError(exchange, 400, "user_id is empty");
                return;
            }
            String code = UUID.randomUUID().toString();
            signIns.put(code, request);
            reply(exchange, 200, "application/json",
                    new JSONObject().put("data", new JSONObject().put("code", code)).toString());
        } else if (path.equals(FILE_PATH)) {
            reply(exchange, 200, "text/plain", "support log\n");
        } else if (path.equals("/v1")) {
            // MD5 over project, game, user, timestamp and today's UTC date (ddMMyyyy, Latin digits).
            SimpleDateFormat day = new SimpleDateFormat("ddMMyyyy", Locale.US);
            day.setTimeZone(TimeZone.getTimeZone("UTC"));
            String sign = MRGS.md5(query.get("project") + query.get("game") + query.get("user") + query.get("timestamp")
                    + day.format(new Date()));
            if (!sign.equals(query.get("sign"))) {
                replyError(exchange, 403, "wrong signature");
                return;
            }
            page(exchange, query.get("user"), null, query.get("language"), query.get("category"), null);
        } else if (path.equals("/") || path.startsWith("/category/")) {
            JSONObject signIn = signIns.get(String.valueOf(query.get("code")));
            if (signIn == null) {
                replyError(exchange, 403, "unknown code");
                return;
            }
            String category = path.equals("/") ? null : path.substring("/category/".length());
            page(exchange, signIn.getString("user_id"), signIn.optString("theme"), signIn.optString("language"), category,
                    String.valueOf(signIn.getJSONArray("credentials").length()));
        } else {
            replyError(exchange, 404, "not found");
        }
    }

    private void page(HttpExchange exchange, String user, String theme, String language, String category,
                      String credentials) throws IOException {
        Map<String, String> fields = new LinkedHashMap<>();
        fields.put("user", user);
        fields.put("theme", theme);
        fields.put("language", language);
        fields.put("category", category);
        fields.put("credentials", credentials);
        fields.put("branch", exchange.getRequestHeaders().getFirst("X-Support-Branch"));
        StringBuilder html = new StringBuilder("<html><body>");
        for (Map.Entry<String, String> field : fields.entrySet()) {
            if (field.getValue() != null) {
                html.append("<p>").append(field.getKey()).append(": ").append(escape(field.getValue())).append("</p>");
            }
        }
        html.append("<input type=\"file\"><a href=\"").append(FILE_PATH).append("\">Download</a></body></html>");
        reply(exchange, 200, "text/html", html.toString());
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private static Map<String, String> query(String rawQuery) {
        Map<String, String> query = new HashMap<>();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                String[] parts = pair.split("=", 2);
                query.put(URLDecoder.decode(parts[0], StandardCharsets.UTF_8),
                        parts.length > 1 ? URLDecoder.decode(parts[1], StandardCharsets.UTF_8) : "");
            }
        }
        return query;
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        in.transferTo(bytes);
        return bytes.toString(StandardCharsets.UTF_8);
    }

    private static void replyError(HttpExchange exchange, int status, String message) throws IOException {
        reply(exchange, status, "application/json", "{\"error\": " + JSONObject.quote(message) + "}");
    }

    private static void reply(HttpExchange exchange, int status, String type, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
