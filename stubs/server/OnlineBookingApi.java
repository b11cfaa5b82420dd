// Stands in for the web service's online booking setup (booking/online_booking_setup.php): keeps the
// online-booking accounts, one <account>.properties each. Form posts carry mode, account, os, pkg:
// 1 name check (2 = free, 3 = taken), 2 create or re-register this device (token, device_id),
// 3 master upload (master_data, salon_name/tel/email, interval_mins), 4 PIN for a new device
// (device_id; 1 = PIN made and kept as "pin" in the account file, 3 = device already on the account,
// 4 = no such account), 5 PIN check (pin), 6 connect a device (pin or "existing", token, device_id),
// 7 rename (original_account, token, device_id), 8 remove this device, deleting the account with its
// last device (device_id), 9 salon info, 10 block slots (block_slot_data). result_code 1 = done, 0 = refused.
package server;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.SecureRandom;
import java.util.Map;
import java.util.Properties;

class OnlineBookingApi {
    private final Path dir;
    private final SecureRandom random = new SecureRandom();

    OnlineBookingApi(Path dir) throws IOException {
        this.dir = Files.createDirectories(dir);
    }

    private Path file(String account) {
        return dir.resolve(Http.fileName(account) + ".properties");
    }

    private Properties load(String account) throws IOException {
        if (account == null || !Files.exists(file(account))) return null;
        Properties a = new Properties();
        try (Reader in = Files.newBufferedReader(file(account))) {
            a.load(in);
        }
        return a;
    }

    private void save(String account, Properties a) throws IOException {
        try (Writer out = Files.newBufferedWriter(file(account))) {
            a.store(out, "online booking account " + account);
        }
    }

    private static boolean hasDevice(Properties a, String device) {
        return device != null && a.containsKey("token." + device);
    }

    void handle(HttpExchange exchange) throws IOException {
        Map<String, String> p = Http.form(exchange);
        String account = p.get("account");
        String device = p.get("device_id");
        Properties a = load(account);
        int result = 0;
        switch (Integer.parseInt(p.getOrDefault("mode", "0"))) {
            case 1:
                result = a == null ? 2 : 3;
                break;
            case 2:
                if (account != null && !account.isEmpty() && device != null && (a == null || hasDevice(a, device))) {
                    if (a == null) a = new Properties();
                    a.setProperty("pkg", p.getOrDefault("pkg", ""));
                    a.setProperty("token." + device, p.getOrDefault("token", ""));
                    save(account, a);
                    result = 1;
                }
                break;
            case 3:
                if (a != null) {
                    for (String key : new String[] {"master_data", "salon_name", "salon_tel", "salon_email", "interval_mins"}) {
                        a.setProperty(key, p.getOrDefault(key, ""));
                    }
                    save(account, a);
                    result = 1;
                }
                break;
            case 4:
                if (a == null) {
                    result = 4;
                } else if (hasDevice(a, device)) {
                    result = 3;
                } else {
                    a.setProperty("pin", String.format("%04d", random.nextInt(10000)));
                    save(account, a);
                    result = 1;
                }
                break;
            case 5:
                result = a != null && a.getProperty("pin") != null && a.getProperty("pin").equals(p.get("pin")) ? 1 : 0;
                break;
            case 6:
                if (a != null && device != null && (hasDevice(a, device) ? "existing".equals(p.get("pin"))
                        : a.getProperty("pin") != null && a.getProperty("pin").equals(p.get("pin")))) {
                    a.remove("pin");
                    a.setProperty("token." + device, p.getOrDefault("token", ""));
                    save(account, a);
                    result = 1;
                }
                break;
            case 7: {
                String original = p.get("original_account");
                Properties old = load(original);
                if (a == null && account != null && !account.isEmpty() && old != null && hasDevice(old, device)) {
                    old.setProperty("token." + device, p.getOrDefault("token", ""));
                    save(account, old);
                    Files.delete(file(original));
                    result = 1;
                }
                break;
            }
            case 8:
                if (a != null && hasDevice(a, device)) {
                    a.remove("token." + device);
                    if (a.stringPropertyNames().stream().anyMatch(k -> k.startsWith("token."))) save(account, a);
                    else Files.delete(file(account));
                    result = 1;
                }
                break;
            case 9:
                if (a != null) {
                    Http.json(exchange, 200, Json.map("result_code", 1, "salon_name", a.getProperty("salon_name", ""),
                            "salon_tel", a.getProperty("salon_tel", ""), "salon_email", a.getProperty("salon_email", "")));
                    return;
                }
                break;
            case 10:
                if (a != null) {
                    Json.parse(p.get("block_slot_data")); // [[stylist id, start, end], ...]; bad JSON fails the request
                    a.setProperty("block_slot_data", p.get("block_slot_data"));
                    save(account, a);
                    result = 1;
                }
                break;
            default:
        }
        Http.json(exchange, 200, Json.map("result_code", result));
    }
}
