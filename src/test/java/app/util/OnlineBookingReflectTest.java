package app.util;

import static org.junit.Assert.*;

import android.app.Dialog;
import android.content.Context;
import android.widget.CheckBox;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Date;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import au.com.alrirex.AppFlow;
import au.com.alrirex.AppTestRunner;
import au.com.alrirex.BaseApplication;
import au.com.alrirex.activity.admin.SchedulePreferenceActivity;
import au.com.alrirex.activity.schedule.AppStart;
import net.alrirex.tapbiz.R;
import server.WebServiceServer;

/** Jobs O5 and O6: the periodic reflection of booked slots and the master refresh, against the web-service replacement. */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class OnlineBookingReflectTest {

    private WebServiceServer web;

    /** Points the app at a web-service replacement holding the account "mysalon", in the paid state. */
    private Path subscribedAccount() throws Exception {
        Path dir = Files.createTempDirectory("online");
        web = new WebServiceServer(0, dir);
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
        return account;
    }

    private static void waitForText(Path file, String text) throws InterruptedException {
        AppFlow.waitFor(() -> {
            try {
                return Files.readString(file).contains(text);
            } catch (java.io.IOException e) {
                throw new AssertionError(e);
            }
        });
    }

    @After
    public void stopServer() {
        if (web != null) {
            web.stop();
        }
    }

    @Test
    public void o5_bookedSlotsAreReflectedWhenSubscribedAndBookingsChanged() throws Exception {
        AppFlow.home();
        Path account = subscribedAccount();
        AppPreferences.setOnlineBookingReflected(true);
        AppPreferences.setOnlineBookingLastReflectCount(-1);

        BaseApplication application = (BaseApplication) RuntimeEnvironment.getApplication();
        application.scheduleBookingReflect();
        waitForText(account, "block_slot_data");
        int booked = (int) app.db.mgr.BookingMgr.getUpdateStats()[1];
        AppFlow.waitFor(() -> AppPreferences.getOnlineBookingLastReflectCount() == booked);
        application.cancelBookingReflect();
        assertTrue(Files.readString(account).contains("block_slot_data=[["));
    }

    @Test
    public void o6_masterIsRefreshedWhenTheBusinessHoursChange() throws Exception {
        SchedulePreferenceActivity prefs = AppStart.schedulePreferences(AppStart.home());
        Path account = subscribedAccount();
        // the salon details the page setup stores
        AppPreferences.setOnlineBookingSalonName("My Salon");
        AppPreferences.setOnlineBookingSalonTel("0123");
        AppPreferences.setOnlineBookingSalonEmail("salon@example.com");

        AppStart.click(prefs, R.id.business_day_hour);
        Dialog hours = AppStart.dialog();
        ((CheckBox) hours.findViewById(R.id.mon)).setChecked(false);
        waitForText(account, "master_data");
        assertTrue(Files.readString(account).contains("interval_mins"));
    }
}
