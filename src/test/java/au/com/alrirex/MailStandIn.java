package au.com.alrirex;

import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;

import org.robolectric.RuntimeEnvironment;

import server.GmailServer;
import server.WebServiceServer;

/** The Gmail and web-service replacements of stubs/server, and a Google account in Robolectric's account manager. */
public final class MailStandIn {
    public static final String SCOPE = "oauth2:https://www.googleapis.com/auth/gmail.send";

    private MailStandIn() {
    }

    private static Path dir(String name) {
        return Paths.get("target/mail-test", name + System.nanoTime()).toAbsolutePath();
    }

    private static void setting(String key, String value) {
        RuntimeEnvironment.getApplication().getSharedPreferences("pref_alrirex", Context.MODE_MULTI_PROCESS)
                .edit().putString(key, value).commit();
    }

    private static Path gmailDir;

    /** The Gmail replacement, with the app pointed at it. */
    public static GmailServer gmail() throws IOException {
        gmailDir = dir("gmail");
        GmailServer gmail = new GmailServer(0, gmailDir);
        setting("gmail.root.url", "http://localhost:" + gmail.port() + "/");
        return gmail;
    }

    /** The web-service replacement (SMS credits), with the app pointed at it. */
    public static WebServiceServer webService() throws IOException {
        WebServiceServer web = new WebServiceServer(0, dir("web"));
        setting("web.service.base.url", "http://localhost:" + web.port() + "/");
        return web;
    }

    /**
     * A Google account whose account manager hands out the given token (none when null). Robolectric keeps a
     * separate account manager per context, so it goes on the one of the context the app asks (an activity).
     */
    public static Account googleAccount(Context context, String name, String token) {
        AccountManager am = AccountManager.get(context);
        Account account = new Account(name, "com.google");
        shadowOf(am).addAccount(account);
        if (token != null) am.setAuthToken(account, SCOPE, token);
        return account;
    }

    /** The MIME messages the last Gmail replacement has sent. */
    public static List<String> outbox() throws IOException {
        Path outbox = gmailDir.resolve("outbox");
        List<String> mails = new ArrayList<>();
        try (Stream<Path> s = Files.list(outbox)) {
            s.sorted().forEach(p -> {
                try {
                    mails.add(new String(Files.readAllBytes(p), StandardCharsets.UTF_8));
                } catch (IOException e) {
                    throw new AssertionError(e);
                }
            });
        }
        return mails;
    }
}
