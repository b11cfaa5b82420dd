// Stands in for the app's own web service (base URL from AppConstants.SERVER_SCHEME/HOST/PATH; the app takes
// it from the "web.service.base.url" setting): the licence server android/subscription_check.php,
// which always refuses, server_info.php, which answers the versions kept in server_info.properties,
// and the SMS API and online booking setup scripts (SmsApi, OnlineBookingApi). State lives in dir.
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;

public class WebServiceServer {
    private final HttpServer http;
    private final Path dir;

    public WebServiceServer(int port, Path dir) throws IOException {
        this.dir = Files.createDirectories(dir);
        SmsApi sms = new SmsApi(dir.resolve("sms"));
        OnlineBookingApi booking = new OnlineBookingApi(dir.resolve("booking"));
        http = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        http.createContext("/android/subscription_check.php", Http.logged("licence", this::subscriptionCheck));
        http.createContext("/server_info.php", Http.logged("server_info", this::serverInfo));
        http.createContext("/sms/sms_api.php", Http.logged("sms", sms::handle));
        http.createContext("/booking/online_booking_setup.php", Http.logged("booking", booking::handle));
        http.start();
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    private static long now() {
        return System.currentTimeMillis() / 1000L;
    }

    /** No subscription is ever confirmed here: code 4 tells the app to clear what it has stored. */
    private void subscriptionCheck(HttpExchange exchange) throws IOException {
        Http.reply(exchange, 200, "text/xml; charset=utf-8", "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
                + "<subscription><code>4</code><current_time>" + now() + "</current_time></subscription>\n");
    }

    /** The versions come from server_info.properties (written with 0 = "not set" when missing). */
    private void serverInfo(HttpExchange exchange) throws IOException {
        Path file = dir.resolve("server_info.properties");
        Properties info = new Properties();
        if (!Files.exists(file)) {
            info.setProperty("must_version", "0");
            info.setProperty("recommend_version", "0");
            try (Writer out = Files.newBufferedWriter(file)) {
                info.store(out, "versions answered by server_info.php");
            }
        }
        try (Reader in = Files.newBufferedReader(file)) {
            info.load(in);
        }
        Http.reply(exchange, 200, "text/xml; charset=utf-8", "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<server_info>"
                + "<must_version>" + Integer.parseInt(info.getProperty("must_version", "0").trim()) + "</must_version>"
                + "<recommend_version>" + Integer.parseInt(info.getProperty("recommend_version", "0").trim()) + "</recommend_version>"
                + "<current_time>" + now() + "</current_time></server_info>\n");
    }
}
