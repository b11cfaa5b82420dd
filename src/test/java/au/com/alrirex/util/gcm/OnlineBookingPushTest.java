package au.com.alrirex.util.gcm;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.google.firebase.messaging.RemoteMessage;

import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import app.db.mgr.OnlineBookingMgr;
import app.util.EntityCache;
import au.com.alrirex.AppFlow;
import au.com.alrirex.AppTestRunner;
import net.alrirex.tapbiz.R;

/** Job O4: pushes as Firebase delivers them, and dismissing the notification. */
@RunWith(AppTestRunner.class)
public class OnlineBookingPushTest {

    static RemoteMessage request(String name) {
        return new RemoteMessage.Builder("1234@fcm.googleapis.com")
                .addData("stylist_id", String.valueOf(EntityCache.getItems().get(0).getId()))
                .addData("name", name).addData("tel", "0400000000").addData("email", "a@example.com")
                .addData("service_menu_ids", "[]").addData("memo", "")
                .addData("date", "2030-01-02").addData("time", "10:00")
                .addData("request_datetime", "2026-12-18 09:00").build();
    }

    static String text(int id) {
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        Notification n = shadowOf(nm).getNotification(id);
        return n.extras.getCharSequence(Notification.EXTRA_TEXT).toString();
    }

    @Test
    public void o4_pinAndRequestsAreNotifiedAndDismissingResetsTheCount() {
        AppFlow.home();
        OnlineBookingGcmListenerService service = Robolectric.setupService(OnlineBookingGcmListenerService.class);
        service.onMessageReceived(new RemoteMessage.Builder("1234@fcm.googleapis.com").addData("message", "PIN 4321").build());
        assertTrue(text(0).contains("4321"));

        service.onMessageReceived(request("Ann"));
        assertTrue(text(888).startsWith("Ann"));
        service.onMessageReceived(request("Bea"));
        assertEquals(service.getString(R.string.msg_received_x_online_booking, 2), text(888));
        assertEquals(2, OnlineBookingMgr.findByRequestDate(new Date(0), new Date(2000000000000L)).size());

        new NotificationDeleteReceiver().onReceive(service, new Intent("net.alrirex.NOTIFICATION_DELETED"));
        service.onMessageReceived(request("Cat"));
        assertTrue(text(888).startsWith("Cat"));
    }
}
