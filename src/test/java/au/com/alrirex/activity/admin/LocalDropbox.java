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

    /**
     * Starts the server on port 443 (waiting while another test run holds the port) and makes the SDK trust it.
     * Every test uses the folder of ServerReplacementsTest, so one certificate serves the whole run: the SDK reads
     * its trusted certificates once.
     */
    public LocalDropbox() throws Exception {
        dir = Paths.get("target/servers-test/dropbox").toAbsolutePath();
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

    /**
     * Makes the app's data paths fixed at class load (AppConstants, taken from the first application of this
     * JVM) lead to this test's application, as they would in a new process: each of their folders becomes a
     * link to this application's folder.
     */
    public static void samePaths() throws IOException {
        Path fixed = Paths.get(app.util.AppConstants.DATABASE_DIR).getParent();
        Path now = Paths.get(RuntimeEnvironment.getApplication().getApplicationInfo().dataDir);
        if (fixed.equals(now)) return;
        for (String folder : new String[] {"databases", "shared_prefs", "files"}) {
            Path link = fixed.resolve(folder);
            Files.createDirectories(now.resolve(folder));
            if (Files.exists(link, java.nio.file.LinkOption.NOFOLLOW_LINKS)) {
                try (Stream<Path> s = Files.walk(link)) {
                    s.sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
                }
                Files.deleteIfExists(link);
            }
            Files.createDirectories(fixed);
            Files.createSymbolicLink(link, now.resolve(folder));
        }
        // the photo folders the application's start made under the fixed paths
        for (String dir : new String[] {app.util.AppConstants.CUSTOMER_DIR, app.util.AppConstants.CATALOG_DIR,
                app.util.AppConstants.DRAWING_DIR, app.util.AppConstants.GOODS_DIR, app.util.AppConstants.EXPENSE_DIR}) {
            new java.io.File(dir).mkdirs();
        }
    }

    /** Waits until the app's background backup, sync and image transfers have ended. */
    public static void quiet() {
        au.com.alrirex.AppFlow.waitFor(() -> !au.com.alrirex.BaseApplication.importing && !au.com.alrirex.BaseApplication.exporting
                && !au.com.alrirex.BaseApplication.isSessionRecent());
    }

    /** Empties the Dropbox folder and points this test's app at the server (the README's setting). */
    public void use() throws IOException {
        samePaths();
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
