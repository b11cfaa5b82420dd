// Helpers shared by the HTTP stand-ins (web service, Dropbox, Gmail): form and body reading, replies,
// and a handler wrapper that logs each request and turns a failure into a 500 reply.
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.zip.GZIPInputStream;

final class Http {
    private Http() {
    }

    interface Handler {
        void handle(HttpExchange exchange) throws Exception;
    }

    static HttpHandler logged(String name, Handler handler) {
        return exchange -> {
            try {
                handler.handle(exchange);
            } catch (Exception e) {
                e.printStackTrace();
                reply(exchange, 500, "text/plain", String.valueOf(e));
            } finally {
                System.out.println(name + ": " + exchange.getRequestMethod() + " " + exchange.getRequestURI()
                        + " -> " + exchange.getResponseCode());
                exchange.close();
            }
        };
    }

    /** The request body; a gzip one (the Google client sends its JSON so) is unpacked. */
    static byte[] body(HttpExchange exchange) throws IOException {
        InputStream in = exchange.getRequestBody();
        if ("gzip".equalsIgnoreCase(exchange.getRequestHeaders().getFirst("Content-Encoding"))) in = new GZIPInputStream(in);
        return in.readAllBytes();
    }

    /** Parses a query string or a form body (application/x-www-form-urlencoded). */
    static Map<String, String> form(String encoded) {
        Map<String, String> params = new LinkedHashMap<>();
        if (encoded == null || encoded.isEmpty()) return params;
        for (String pair : encoded.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            params.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return params;
    }

    static Map<String, String> form(HttpExchange exchange) throws IOException {
        return form(new String(body(exchange), StandardCharsets.UTF_8));
    }

    static void reply(HttpExchange exchange, int status, String contentType, String text) throws IOException {
        reply(exchange, status, contentType, text.getBytes(StandardCharsets.UTF_8));
    }

    static void reply(HttpExchange exchange, int status, String contentType, byte[] bytes) throws IOException {
        if (exchange.getResponseCode() != -1) return; // already answered
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    static void json(HttpExchange exchange, int status, Object value) throws IOException {
        reply(exchange, status, "application/json; charset=utf-8", Json.write(value));
    }

    /** A name that is safe as a file name for any account or path segment. */
    static String fileName(String name) {
        return URLEncoder.encode(name, StandardCharsets.UTF_8);
    }
}
