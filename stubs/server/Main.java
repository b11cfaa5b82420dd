// Starts the stand-ins for the servers the app talks to, on this machine: the app's web service,
// Dropbox, Gmail's send call and NTP. Arguments (all optional): web=PORT gmail=PORT ntp=PORT
// dropbox=PORT dir=FOLDER ntp-offset-days=N; defaults 8480, 8481, 8123 (UDP), 443 (the Dropbox SDK
// reaches no other port) and target/servers. It prints the app settings that point at them.
package server;

import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;

public class Main {
    public static void main(String[] args) throws Exception {
        Map<String, String> a = new HashMap<>();
        for (String arg : args) {
            int eq = arg.indexOf('=');
            if (eq < 0) throw new IllegalArgumentException("expected NAME=VALUE: " + arg);
            a.put(arg.substring(0, eq), arg.substring(eq + 1));
        }
        Path dir = Path.of(a.getOrDefault("dir", "target/servers")).toAbsolutePath();
        WebServiceServer web = new WebServiceServer(Integer.parseInt(a.getOrDefault("web", "8480")), dir.resolve("web"));
        GmailServer gmail = new GmailServer(Integer.parseInt(a.getOrDefault("gmail", "8481")), dir.resolve("gmail"));
        NtpServer ntp = new NtpServer(Integer.parseInt(a.getOrDefault("ntp", "8123")),
                Long.parseLong(a.getOrDefault("ntp-offset-days", "0")) * 24L * 60 * 60 * 1000);
        DropboxServer dropbox = new DropboxServer(Integer.parseInt(a.getOrDefault("dropbox", "443")), dir.resolve("dropbox"));
        System.out.println("state in " + dir);
        System.out.println("settings (shared preferences pref_alrirex):");
        System.out.println("  web.service.base.url = http://localhost:" + web.port() + "/");
        System.out.println("  gmail.root.url = http://localhost:" + gmail.port() + "/");
        System.out.println("  ntp.host = localhost:" + ntp.port());
        System.out.println("  dropbox.host = {\"api\":\"localhost\",\"content\":\"localhost\",\"web\":\"localhost\",\"notify\":\"localhost\"}");
        System.out.println("  (Dropbox SDK trust: put " + dir.resolve("dropbox/tls") + " first on the class path)");
    }
}
