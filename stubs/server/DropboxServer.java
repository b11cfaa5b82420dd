// Stands in for the Dropbox API v2 servers (api and content hosts) for the real Dropbox SDK, on a local
// folder (<dir>/files): files/upload, files/download, files/list_folder (+ /continue),
// files/get_metadata, files/delete_v2, files/move_v2, files/create_folder_v2 and
// users/get_current_account, with the SDK's JSON shapes and its 409 errors; any non-empty bearer
// token is accepted. The SDK builds every URL as https://HOST/2/... (a DbxHost cannot carry a port),
// so this serves TLS on port 443 of localhost; the app's "dropbox.host" setting is then
// {"api":"localhost","content":"localhost","web":"localhost","notify":"localhost"}. The SDK trusts only
// the roots in its resource com/dropbox/core/trusted-certs.raw, so this writes a self-signed
// certificate (made with the JDK's keytool) in that format under <dir>/tls/; put that folder first on
// the class path of the program that uses the SDK.
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.security.KeyStore;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.stream.Stream;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class DropboxServer {
    private static final char[] PASSWORD = "stand-in".toCharArray();
    private final HttpsServer https;
    private final Path root;

    public DropboxServer(int port, Path dir) throws Exception {
        root = Files.createDirectories(dir.resolve("files"));
        https = HttpsServer.create(new InetSocketAddress("localhost", port), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(sslContext(Files.createDirectories(dir.resolve("tls")))));
        https.createContext("/2/", Http.logged("dropbox", this::handle));
        https.start();
    }

    public int port() {
        return https.getAddress().getPort();
    }

    public void stop() {
        https.stop(0);
    }

    /** Makes (once) a key pair for localhost and the SDK-format trust file holding its certificate. */
    private static SSLContext sslContext(Path tls) throws Exception {
        Path store = tls.resolve("server.p12");
        if (!Files.exists(store)) {
            Process keytool = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "keytool").toString(),
                    "-genkeypair", "-alias", "localhost", "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650",
                    "-dname", "CN=localhost", "-ext", "san=dns:localhost", "-storetype", "PKCS12",
                    "-keystore", store.toString(), "-storepass", new String(PASSWORD)).inheritIO().start();
            if (keytool.waitFor() != 0) throw new IOException("keytool failed");
        }
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(store)) {
            keys.load(in, PASSWORD);
        }
        // trusted-certs.raw: each certificate as a 2-byte length and its DER bytes, then a 0 length
        Path trust = Files.createDirectories(tls.resolve("com/dropbox/core")).resolve("trusted-certs.raw");
        try (DataOutputStream out = new DataOutputStream(Files.newOutputStream(trust))) {
            byte[] der = keys.getCertificate("localhost").getEncoded();
            out.writeShort(der.length);
            out.write(der);
            out.writeShort(0);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, PASSWORD);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(kmf.getKeyManagers(), null, null);
        return context;
    }

    private Path local(String path) {
        Path p = root.resolve(path.startsWith("/") ? path.substring(1) : path).normalize();
        if (!p.startsWith(root)) throw new IllegalArgumentException("path outside the folder: " + path);
        return p;
    }

    private String remote(Path p) {
        return "/" + root.relativize(p).toString().replace('\\', '/');
    }

    private static String time(long millis) {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f.format(new Date(millis));
    }

    private Map<String, Object> metadata(Path p) throws IOException {
        String path = remote(p);
        // The id is "id:" plus the hex hash of the lowercased path, so a moved or renamed entry
        // gets a new id, whereas Dropbox keeps a file's id across moves; the rev is taken from the
        // modification time.
        Map<String, Object> m = Json.map(".tag", Files.isDirectory(p) ? "folder" : "file", "name", p.getFileName().toString(),
                "id", "id:" + Integer.toHexString(path.toLowerCase(Locale.ROOT).hashCode()),
                "path_lower", path.toLowerCase(Locale.ROOT), "path_display", path);
        if (!Files.isDirectory(p)) {
            long modified = Files.getLastModifiedTime(p).toMillis();
            // client_modified is the file's time on disk; a client_modified given in the upload
            // argument is ignored, where Dropbox would report the client's value.
            m.put("client_modified", time(modified));
            m.put("server_modified", time(modified));
            m.put("rev", String.format("%016x", modified));
            m.put("size", Files.size(p));
        }
        return m;
    }

    /** A 409 reply in the SDK's error shape, e.g. tag "path" + reason "not_found". */
    private static void error(HttpExchange exchange, String tag, String reason) throws IOException {
        Http.json(exchange, 409, Json.map("error_summary", tag + "/" + reason + "/",
                "error", Json.map(".tag", tag, tag, Json.map(".tag", reason))));
    }

    private void handle(HttpExchange exchange) throws Exception {
        String auth = exchange.getRequestHeaders().getFirst("Authorization");
        if (auth == null || !auth.startsWith("Bearer ") || auth.length() == 7) {
            Http.json(exchange, 401, Json.map("error_summary", "invalid_access_token/", "error", Json.map(".tag", "invalid_access_token")));
            return;
        }
        String route = exchange.getRequestURI().getPath().substring("/2/".length());
        String header = exchange.getRequestHeaders().getFirst("Dropbox-API-Arg");
        if (route.equals("files/upload")) {
            Path p = local((String) Json.object(header).get("path"));
            Files.createDirectories(p.getParent());
            try (InputStream in = exchange.getRequestBody()) {
                // The upload argument's mode and autorename are ignored: an existing file is
                // always overwritten, while Dropbox's default mode, add, gives a conflict error
                // when a different file is already at the path.
                Files.copy(in, p, StandardCopyOption.REPLACE_EXISTING);
            }
            Http.json(exchange, 200, metadata(p));
            return;
        }
        if (route.equals("files/download")) {
            Path p = local((String) Json.object(header).get("path"));
            if (!Files.isRegularFile(p)) {
                error(exchange, "path", "not_found");
                return;
            }
            exchange.getResponseHeaders().set("Dropbox-API-Result", Json.write(metadata(p)));
            exchange.getResponseHeaders().set("Content-Type", "application/octet-stream");
            exchange.sendResponseHeaders(200, Files.size(p) == 0 ? -1 : Files.size(p));
            try (OutputStream out = exchange.getResponseBody()) {
                Files.copy(p, out);
            }
            return;
        }
        String body = new String(Http.body(exchange), StandardCharsets.UTF_8).trim();
        Map<String, Object> arg = body.isEmpty() || body.equals("null") ? Json.map() : Json.object(body);
        switch (route) {
            case "files/list_folder": {
                Path p = local((String) arg.get("path"));
                if (!Files.exists(p)) {
                    error(exchange, "path", "not_found");
                    return;
                }
                if (!Files.isDirectory(p)) {
                    error(exchange, "path", "not_folder");
                    return;
                }
                // Every entry comes back in this one reply with has_more false, and any limit
                // argument is ignored; Dropbox may split a large listing over several pages.
                List<Object> entries = new ArrayList<>();
                try (Stream<Path> s = Boolean.TRUE.equals(arg.get("recursive")) ? Files.walk(p).skip(1) : Files.list(p)) {
                    for (Path e : (Iterable<Path>) s.sorted()::iterator) entries.add(metadata(e));
                }
                Http.json(exchange, 200, Json.map("entries", entries, "cursor", "end:" + remote(p), "has_more", false));
                return;
            }
            case "files/list_folder/continue":
                // The cursor is only echoed back with no entries, so changes made after the first
                // listing never show up, unlike Dropbox, which reports them here.
                Http.json(exchange, 200, Json.map("entries", new ArrayList<>(), "cursor", arg.get("cursor"), "has_more", false));
                return;
            case "files/get_metadata": {
                Path p = local((String) arg.get("path"));
                if (Files.exists(p)) Http.json(exchange, 200, metadata(p));
                else error(exchange, "path", "not_found");
                return;
            }
            case "files/delete_v2": {
                Path p = local((String) arg.get("path"));
                if (!Files.exists(p) || p.equals(root)) {
                    error(exchange, "path_lookup", "not_found");
                    return;
                }
                Map<String, Object> m = metadata(p);
                try (Stream<Path> s = Files.walk(p)) {
                    for (Path e : (Iterable<Path>) s.sorted((a, b) -> b.compareTo(a))::iterator) Files.delete(e);
                }
                Http.json(exchange, 200, Json.map("metadata", m));
                return;
            }
            case "files/move_v2": {
                Path from = local((String) arg.get("from_path"));
                Path to = local((String) arg.get("to_path"));
                if (!Files.exists(from)) {
                    error(exchange, "from_lookup", "not_found");
                    return;
                }
                // An existing target always gives conflict/file, even when it is a folder, for
                // which Dropbox would report conflict/folder; autorename is ignored.
                if (Files.exists(to)) {
                    Http.json(exchange, 409, Json.map("error_summary", "to/conflict/file/", "error",
                            Json.map(".tag", "to", "to", Json.map(".tag", "conflict", "conflict", Json.map(".tag", "file")))));
                    return;
                }
                Files.createDirectories(to.getParent());
                Files.move(from, to);
                Http.json(exchange, 200, Json.map("metadata", metadata(to)));
                return;
            }
            case "files/create_folder_v2": {
                Path p = local((String) arg.get("path"));
                // Any existing entry gives conflict/folder, even a file, for which Dropbox would
                // report conflict/file; autorename is ignored.
                if (Files.exists(p)) {
                    Http.json(exchange, 409, Json.map("error_summary", "path/conflict/folder/", "error",
                            Json.map(".tag", "path", "path", Json.map(".tag", "conflict", "conflict", Json.map(".tag", "folder")))));
                    return;
                }
                Files.createDirectories(p);
                Http.json(exchange, 200, Json.map("metadata", metadata(p)));
                return;
            }
            case "users/get_current_account":
                Http.json(exchange, 200, Json.map("account_id", "dbid:local-stand-in-account-000000000000",
                        "name", Json.map("given_name", "Local", "surname", "User", "familiar_name", "Local",
                                "display_name", "Local User", "abbreviated_name", "LU"),
                        "email", "dropbox-user@localhost", "email_verified", true, "disabled", false, "locale", "en",
                        "referral_link", "https://localhost/referrals", "is_paired", false,
                        "account_type", Json.map(".tag", "basic"),
                        "root_info", Json.map(".tag", "user", "root_namespace_id", "1", "home_namespace_id", "1")));
                return;
            default:
                Http.reply(exchange, 400, "text/plain", "Error in call to API function \"" + route + "\": unknown route");
        }
    }
}
