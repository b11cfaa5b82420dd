package au.com.alrirex.activity.admin;

import android.content.Context;
import android.content.Intent;

import com.dropbox.core.android.AuthActivity;

import java.io.IOException;
import java.net.BindException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.Comparator;
import java.util.stream.Stream;

import org.robolectric.RuntimeEnvironment;

import server.DropboxServer;

/** The Dropbox replacement of stubs/server for a test class: one start, the app pointed at it per test. */
public final class LocalDropbox {
    public final Path dir;
    private final DropboxServer server;

    /** Starts the server on port 443 (waiting while another test run holds the port) and makes the SDK trust it. */
    public LocalDropbox(String name) throws Exception {
        dir = Paths.get("target/servers-" + name).toAbsolutePath();
        DropboxServer s = null;
        for (int i = 0; s == null; i++) {
            try {
                s = new DropboxServer(443, dir);
            } catch (BindException e) {
                if (i > 120) throw e;
                Thread.sleep(500);
            }
        }
        server = s;
        Path trust = Paths.get("target/test-classes/com/dropbox/core/trusted-certs.raw");
        Files.createDirectories(trust.getParent());
        Files.copy(dir.resolve("tls/com/dropbox/core/trusted-certs.raw"), trust, StandardCopyOption.REPLACE_EXISTING);
    }

    public void stop() {
        server.stop();
    }

    /** Empties the Dropbox folder and points this test's app at the server (the README's setting). */
    public void use() throws IOException {
        Path files = dir.resolve("files");
        if (Files.exists(files)) {
            try (Stream<Path> s = Files.walk(files)) {
                s.sorted(Comparator.reverseOrder()).filter(p -> !p.equals(files)).forEach(p -> p.toFile().delete());
            }
        }
        RuntimeEnvironment.getApplication().getSharedPreferences("pref_alrirex", Context.MODE_MULTI_PROCESS).edit()
                .putString("dropbox.host", "{\"api\":\"localhost\",\"content\":\"localhost\",\"web\":\"localhost\",\"notify\":\"localhost\"}")
                .commit();
    }

    /** What Dropbox's login screen leaves for the SDK when the user allows access. */
    public static void loginAllowed() {
        AuthActivity.result = new Intent().putExtra("ACCESS_TOKEN", "oauth2:").putExtra("ACCESS_SECRET", "local-token")
                .putExtra("UID", "local-uid").putExtra("CONSUMER_KEY", "local-app-key")
                .putExtra("REFRESH_TOKEN", "local-refresh").putExtra("EXPIRES_AT", System.currentTimeMillis() + 14_400_000L);
    }

    public Path file(String remote) {
        return dir.resolve("files").resolve(remote);
    }

    /** The names in a Dropbox folder ("" is the root). */
    public String[] list(String folder) {
        String[] names = dir.resolve("files").resolve(folder).toFile().list();
        if (names == null) return new String[0];
        java.util.Arrays.sort(names);
        return names;
    }
}
