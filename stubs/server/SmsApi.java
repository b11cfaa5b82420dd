// Stands in for the web service's SMS API (sms/sms_api.php): an SMS-credit ledger per account.
// Form posts carry "mode" and "account": 1 credit (credit, token: each purchase token counts once),
// 2 send and debit (messages: JSON [{phone, message}], refused whole when the balance is short),
// 3 monthly history (month yyyy-MM), 4 balance, 7 mail (messages: JSON [{to, message}], subject,
// reply_to; the forgot-password mail, not debited). Answers are JSON with result_code 1 on success.
// Files: <account>.tsv (ledger: date, delta, failed count, kind, reference), sent/<account>.txt
// (the SMS sent), mail/*.txt (the mails).
package server;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

class SmsApi {
    private final Path dir;

    SmsApi(Path dir) throws IOException {
        this.dir = Files.createDirectories(dir);
    }

    void handle(HttpExchange exchange) throws IOException {
        Map<String, String> p = Http.form(exchange);
        String account = p.get("account");
        int mode = Integer.parseInt(p.getOrDefault("mode", "0"));
        if (account == null || account.isEmpty()) {
            Http.json(exchange, 200, Json.map("result_code", 0));
            return;
        }
        Path ledger = dir.resolve(Http.fileName(account) + ".tsv");
        List<String[]> entries = read(ledger);
        int balance = 0;
        for (String[] e : entries) balance += Integer.parseInt(e[1]);
        switch (mode) {
            case 1: {
                int credit = Integer.parseInt(p.get("credit"));
                String token = p.get("token");
                boolean used = false;
                for (String[] e : entries) used |= e[3].equals("credit") && e[4].equals(token);
                boolean ok = credit > 0 && token != null && !token.isEmpty() && !used;
                if (ok) append(ledger, credit, 0, "credit", token);
                Http.json(exchange, 200, Json.map("result_code", ok ? 1 : 0));
                return;
            }
            case 2: {
                List<?> messages = (List<?>) Json.parse(p.get("messages"));
                if (messages.isEmpty() || messages.size() > balance) {
                    Http.json(exchange, 200, Json.map("result_code", 0, "balance", balance));
                    return;
                }
                StringBuilder sent = new StringBuilder();
                for (Object o : messages) {
                    Map<?, ?> m = (Map<?, ?>) o;
                    sent.append(stamp()).append('\t').append(m.get("phone")).append('\t')
                            .append(String.valueOf(m.get("message")).replace("\n", "\\n")).append('\n');
                }
                Path sentFile = Files.createDirectories(dir.resolve("sent")).resolve(Http.fileName(account) + ".txt");
                Files.write(sentFile, sent.toString().getBytes(StandardCharsets.UTF_8), StandardOpenOption.CREATE, StandardOpenOption.APPEND);
                append(ledger, -messages.size(), 0, "send", messages.size() + " sms");
                Http.json(exchange, 200, Json.map("result_code", 1, "balance", balance - messages.size()));
                return;
            }
            case 3: {
                String month = p.get("month");
                int opening = 0;
                List<Object> history = new ArrayList<>();
                for (String[] e : entries) {
                    if (e[0].compareTo(month) < 0) opening += Integer.parseInt(e[1]);
                    else if (e[0].startsWith(month)) history.add(Json.map("delta", Long.parseLong(e[1]),
                            "failed_count", Long.parseLong(e[2]), "date_time", e[0]));
                }
                Http.json(exchange, 200, Json.map("result_code", 1, "opening_balance", opening, "history", history));
                return;
            }
            case 4:
                Http.json(exchange, 200, Json.map("result_code", 1, "balance", balance));
                return;
            case 7: {
                List<?> messages = (List<?>) Json.parse(p.get("messages"));
                Path mailDir = Files.createDirectories(dir.resolve("mail"));
                for (Object o : messages) {
                    Map<?, ?> m = (Map<?, ?>) o;
                    String mail = "To: " + m.get("to") + "\nReply-To: " + p.get("reply_to") + "\nSubject: " + p.get("subject")
                            + "\nDate: " + stamp() + "\n\n" + m.get("message") + "\n";
                    Files.write(mailDir.resolve(System.nanoTime() + ".txt"), mail.getBytes(StandardCharsets.UTF_8));
                }
                Http.json(exchange, 200, Json.map("result_code", messages.isEmpty() ? 0 : 1));
                return;
            }
            default:
                Http.json(exchange, 200, Json.map("result_code", 0));
        }
    }

    private static String stamp() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).format(new Date());
    }

    private static List<String[]> read(Path ledger) throws IOException {
        List<String[]> entries = new ArrayList<>();
        if (Files.exists(ledger)) {
            for (String line : Files.readAllLines(ledger, StandardCharsets.UTF_8)) {
                if (!line.isEmpty()) entries.add(line.split("\t", -1));
            }
        }
        return entries;
    }

    private static void append(Path ledger, int delta, int failed, String kind, String ref) throws IOException {
        String line = stamp() + "\t" + delta + "\t" + failed + "\t" + kind + "\t" + ref.replace('\t', ' ').replace('\n', ' ') + "\n";
        Files.write(ledger, line.getBytes(StandardCharsets.UTF_8), StandardOpenOption.CREATE, StandardOpenOption.APPEND);
    }
}
