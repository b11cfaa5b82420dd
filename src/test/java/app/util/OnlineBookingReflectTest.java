package app.util;

import static org.junit.Assert.*;

import android.content.Context;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import au.com.alrirex.AppFlow;
import au.com.alrirex.AppTestRunner;
import au.com.alrirex.BaseApplication;
import server.WebServiceServer;

/** Job O5: the periodic reflection of booked slots to the online page, against the web-service replacement. */
@RunWith(AppTestRunner.class)
public class OnlineBookingReflectTest {

    @Test
    public void o5_bookedSlotsAreReflectedWhenSubscribedAndBookingsChanged() throws Exception {
        AppFlow.home();
        Path dir = Files.createTempDirectory("o5");
        WebServiceServer web = new WebServiceServer(0, dir);
        try {
            RuntimeEnvironment.getApplication().getSharedPreferences("pref_alrirex", Context.MODE_MULTI_PROCESS)
                    .edit().putString("web.service.base.url", "http://localhost:" + web.port() + "/").commit();
            Path account = Files.createDirectories(dir.resolve("booking")).resolve("mysalon.properties");
            Files.writeString(account, "token.dev1=t\n");
            // the paid state, set by the test alone (the licence server replacement always refuses)
            long day = 86400000L;
            AppPreferences.setStoredSpd(new Date(System.currentTimeMillis() - 60 * day));
            AppPreferences.setStoredEdDate(new Date(System.currentTimeMillis() + 30 * day));
            AppPreferences.setStoredPsCounter(1);
            AppPreferences.setIrFlag(true);
            AppPreferences.setOnlineBookingAccountName("mysalon");
            AppPreferences.setOnlineBookingReflected(true);
            AppPreferences.setOnlineBookingLastReflectCount(-1);

            BaseApplication application = (BaseApplication) RuntimeEnvironment.getApplication();
            application.scheduleBookingReflect();
            AppFlow.waitFor(() -> {
                try {
                    return Files.readString(account).contains("block_slot_data");
                } catch (java.io.IOException e) {
                    throw new AssertionError(e);
                }
            });
            int booked = (int) app.db.mgr.BookingMgr.getUpdateStats()[1];
            AppFlow.waitFor(() -> AppPreferences.getOnlineBookingLastReflectCount() == booked);
            application.cancelBookingReflect();
            assertTrue(Files.readString(account).contains("block_slot_data=[["));
        } finally {
            web.stop();
        }
    }
}
