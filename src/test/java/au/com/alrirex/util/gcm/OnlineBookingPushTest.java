/*
 * Feeds FCM data messages straight into OnlineBookingGcmListenerService and checks what it posts
 * and stores. A plain message becomes notification 0. Booking requests share notification 888,
 * whose text switches from the requester's name to a count once a second request arrives, until
 * the delete broadcast resets it. The second test opens the requests screen from that
 * notification's intent. It links an unlinked request to a customer by saving a booking from the
 * schedule, opens the linked request's booking, and deletes the other request through its swipe
 * layer.
 */
package au.com.alrirex.util.gcm;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.google.firebase.messaging.RemoteMessage;

import java.util.Date;

import static au.com.alrirex.activity.schedule.AppStart.*;

import java.util.List;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import app.db.mgr.BookingMgr;
import au.com.alrirex.activity.customer.CustomerSearchActivity;
import au.com.alrirex.activity.schedule.AppointmentActivity;
import au.com.alrirex.activity.schedule.ScheduleActivity;
import au.com.alrirex.db.entity.Booking;
import au.com.alrirex.db.entity.Booking2;
import au.com.alrirex.db.entity.Customer;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import app.db.mgr.OnlineBookingMgr;
import app.util.EntityCache;
import au.com.alrirex.AppFlow;
import au.com.alrirex.AppTestRunner;
import net.alrirex.tapbiz.R;

/** Pushes as Firebase delivers them, and dismissing the notification. */
@RunWith(AppTestRunner.class)
public class OnlineBookingPushTest {

    /**
     * Stamps the request with the current minute, in the same yyyy-MM-dd HH:mm pattern that the
     * two-argument form receives.
     */
    static RemoteMessage request(String name) {
        return request(name, new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm", java.util.Locale.US).format(new Date()));
    }

    /**
     * Builds a data-only message for the first cached stylist, with fixed contact details, an
     * empty service menu list and a fixed booking date and time. Only the name and the request
     * time vary, and the second test relies on the request time for ordering.
     */
    static RemoteMessage request(String name, String requested) {
        return new RemoteMessage.Builder("1234@fcm.googleapis.com")
                .addData("stylist_id", String.valueOf(EntityCache.getStylists().get(0).getId()))
                .addData("name", name).addData("tel", "0400000000").addData("email", "a@example.com")
                .addData("service_menu_ids", "[]").addData("memo", "")
                .addData("date", "2030-01-02").addData("time", "10:00")
                .addData("request_datetime", requested).build();
    }

    /**
     * Looks up a posted notification by id through the shadow manager; an id with nothing posted
     * fails when the text is read.
     */
    static String text(int id) {
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        Notification n = shadowOf(nm).getNotification(id);
        return n.extras.getCharSequence(Notification.EXTRA_TEXT).toString();
    }

    @Test
    public void pinAndRequestsAreNotifiedAndDismissingResetsTheCount() {
        AppFlow.home();
        OnlineBookingGcmListenerService service = Robolectric.setupService(OnlineBookingGcmListenerService.class);
        // A message carrying only a message field is posted under id 0 with that text.
        service.onMessageReceived(new RemoteMessage.Builder("1234@fcm.googleapis.com").addData("message", "PIN 4321").build());
        assertTrue(text(0).contains("4321"));

        service.onMessageReceived(request("Ann"));
        assertTrue(text(888).startsWith("Ann"));
        // The second request turns the shared notification's text into the count, 2, and both
        // requests are stored. The query range runs from the epoch to a bound well after the
        // request times.
        service.onMessageReceived(request("Bea"));
        assertEquals(service.getString(R.string.msg_received_x_online_booking, 2), text(888));
        assertEquals(2, OnlineBookingMgr.findByRequestDate(new Date(0), new Date(2000000000000L)).size());

        // The deletion broadcast resets the count, so the next request shows its name again
        // instead of a count of 3.
        new NotificationDeleteReceiver().onReceive(service, new Intent("net.alrirex.NOTIFICATION_DELETED"));
        service.onMessageReceived(request("Cat"));
        assertTrue(text(888).startsWith("Cat"));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void requestsNewestFirstLinkToACustomerAndBookingOpenInTheScheduleAndSwipeAway() throws Exception {
        AppFlow.home();
        OnlineBookingGcmListenerService service = Robolectric.setupService(OnlineBookingGcmListenerService.class);
        java.text.SimpleDateFormat f = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm", java.util.Locale.US);
        // The request times are two days and one day back, so a newest-first list puts the one
        // named after a demo customer on top.
        service.onMessageReceived(request("Early", f.format(new Date(System.currentTimeMillis() - 2 * 86400000L))));
        service.onMessageReceived(request("Demo Customer 3", f.format(new Date(System.currentTimeMillis() - 86400000L))));
        NotificationManager nm = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
        // Building the activity from the notification's saved content intent reproduces a tap on
        // the notification.
        Intent open = shadowOf(shadowOf(nm).getNotification(888).contentIntent).getSavedIntent();
        au.com.alrirex.activity.admin.OnlineBookingActivity screen =
                Robolectric.buildActivity(au.com.alrirex.activity.admin.OnlineBookingActivity.class, open).setup().get();
        // idle lets the screen finish loading before the pager and list are read.
        AppFlow.idle();
        assertEquals(1, ((androidx.viewpager.widget.ViewPager) screen.findViewById(R.id.view_pager_main)).getCurrentItem());
        android.widget.ListView list = screen.findViewById(R.id.booking_request_list);
        assertEquals("Demo Customer 3", ((au.com.alrirex.db.entity.Booking2) list.getAdapter().getItem(0)).getName());
        assertEquals("Early", ((au.com.alrirex.db.entity.Booking2) list.getAdapter().getItem(1)).getName());

        // the unlinked request: its customer is searched by name, picked, and the booking saved in the schedule
        list.getAdapter().getView(0, null, list).findViewById(R.id.surface).performClick();
        // Tapping the unlinked row's surface starts the customer search. Rows are reached through
        // fresh views from the adapter rather than the list's children.
        CustomerSearchActivity search = follow(screen, CustomerSearchActivity.class);
        // The search results fill in later, so the test waits until more than one row exists,
        // clicks position 1 and reads that same item to compare ids afterwards.
        AppFlow.waitFor(() -> ((android.widget.ListView) search.findViewById(R.id.customer_search_list)).getAdapter().getCount() > 1);
        shadowOf((android.widget.ListView) search.findViewById(R.id.customer_search_list)).performItemClick(1);
        Customer customer = (Customer) ((android.widget.ListView) search.findViewById(R.id.customer_search_list)).getAdapter().getItem(1);
        ScheduleActivity schedule = follow(search, ScheduleActivity.class);
        // cell(schedule, null) picks the cell whose double tap opens AppointmentActivity. Saving
        // there creates the booking the request then points to.
        doubleTap(cell(schedule, null));
        click(follow(schedule, AppointmentActivity.class), R.id.button_save);
        // The first result of the query is the newest request, which now carries the id of the
        // saved booking. That booking is flagged as online and belongs to the picked customer.
        Booking2 linked = OnlineBookingMgr.findByRequestDate(new Date(0), new Date()).get(0);
        assertEquals("Demo Customer 3", linked.getName());
        Booking booking = BookingMgr.getBookingById(linked.getBookingId());
        assertTrue(booking.isOnlineBookingFlg());
        assertEquals(customer.getId(), booking.getCustomerId());

        // the linked one opens its booking in the schedule
        screen = Robolectric.buildActivity(au.com.alrirex.activity.admin.OnlineBookingActivity.class, open).setup().get();
        AppFlow.idle();
        list = screen.findViewById(R.id.booking_request_list);
        // The screen was rebuilt from the same intent, so its list reflects the link. Tapping the
        // linked row starts the schedule, which in turn starts a screen for result with the
        // booking in the serializable extra named booking.
        list.getAdapter().getView(0, null, list).findViewById(R.id.surface).performClick();
        schedule = follow(screen, ScheduleActivity.class);
        Intent opened = shadowOf(schedule).getNextStartedActivityForResult().intent;
        assertEquals(booking.getId(), ((Booking) opened.getSerializableExtra("booking")).getId());

        // swipe and tap the delete layer
        list.getAdapter().getView(1, null, list).findViewById(com.fenvevo.identity.R.id.bottom).performClick();
        // The bottom layer comes from the swipe layout's own resource ids, and clicking it deleted
        // the older request. Both the adapter and the stored requests are now down to the linked
        // one.
        assertEquals(1, list.getAdapter().getCount());
        assertEquals(List.of("Demo Customer 3"), OnlineBookingMgr.findByRequestDate(new Date(0), new Date()).stream().map(Booking2::getName).toList());
    }
}
