// Stands in for the Gmail API's users.messages.send (POST {root}gmail/v1/users/{userId}/messages/send
// with a JSON Message whose "raw" is the base64url MIME message), for the real Gmail API client whose
// root URL the app takes from the "gmail.root.url" setting (http://localhost:PORT/). A request without
// a bearer token gets Google's 401 JSON error; a sent message is kept as <dir>/outbox/<id>.eml.
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Base64;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class GmailServer {
    private static final Pattern SEND = Pattern.compile("/gmail/v1/users/([^/]+)/messages/send");
    private final HttpServer http;
    private final Path outbox;

    public GmailServer(int port, Path dir) throws IOException {
        outbox = Files.createDirectories(dir.resolve("outbox"));
        http = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        http.createContext("/gmail/v1/users/", Http.logged("gmail", this::handle));
        http.start();
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    private static void fail(HttpExchange exchange, int code, String status, String message) throws IOException {
        Http.json(exchange, code, Json.map("error", Json.map("code", code, "message", message,
                "errors", List.of(Json.map("message", message, "domain", "global", "reason", status)), "status", status)));
    }

    private void handle(HttpExchange exchange) throws IOException {
        Matcher m = SEND.matcher(exchange.getRequestURI().getPath());
        if (!m.matches() || !exchange.getRequestMethod().equals("POST")) {
            fail(exchange, 404, "NOT_FOUND", "Not found: " + exchange.getRequestURI().getPath());
            return;
        }
        String auth = exchange.getRequestHeaders().getFirst("Authorization");
        // Any token after "Bearer " passes, where Google would check it.
        if (auth == null || !auth.startsWith("Bearer ") || auth.length() == 7) {
            fail(exchange, 401, "UNAUTHENTICATED", "Request is missing required authentication credential.");
            return;
        }
        Object raw = Json.object(new String(Http.body(exchange), StandardCharsets.UTF_8)).get("raw");
        if (!(raw instanceof String) || ((String) raw).isEmpty()) {
            fail(exchange, 400, "INVALID_ARGUMENT", "'raw' RFC822 payload message string or uploading message via /upload/* URL required");
            return;
        }
        byte[] mime = Base64.getUrlDecoder().decode(((String) raw).replace('+', '-').replace('/', '_'));
        String id = Long.toHexString(System.nanoTime());
        // The message is only stored under this id and is never delivered, and the userId in the
        // path is not checked.
        Files.write(outbox.resolve(id + ".eml"), mime);
        Http.json(exchange, 200, Json.map("id", id, "threadId", id, "labelIds", List.of("SENT")));
    }
}
