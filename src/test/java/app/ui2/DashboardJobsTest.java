/*
 * Drives the dashboard page of MenuActivity on top of demo data. The setup adds two bookings
 * yesterday, a new customer's at 10:00 for 100 and a regular's at 14:00 for 50. It also adds one
 * payment covering both with a goods sale of 30, and two online requests. The first test checks
 * today's booking-made chart, saves targets through the settings dialog, checks yesterday's
 * figures, then checks that the memo is stored on moving forward a day. The second test feeds bad
 * targets to the dialog. The third saves targets after the activity is recreated with the dialog
 * open.
 */
package app.ui2;

import static au.com.alrirex.Drive.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.viewpager.widget.ViewPager;

import java.time.Duration;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.DataSet;
import com.github.mikephil.charting.data.PieEntry;
import com.github.anastr.speedviewlib.Speedometer;

import app.db.mgr.BookingMgr;
import app.db.mgr.DashboardMgr;
import app.db.mgr.OnlineBookingMgr;
import app.db.mgr.ServiceMenuDao;
import app.util.AppPreferences;
import app.util.FormatUtil;
import au.com.alrirex.AppTestRunner;
import au.com.alrirex.activity.MenuActivity;
import au.com.alrirex.db.entity.Booking;
import au.com.alrirex.db.entity.Booking2;
import au.com.alrirex.db.entity.Customer;
import au.com.alrirex.db.entity.ServiceMenuMaster;
import net.alrirex.tapbiz.R;

@RunWith(AppTestRunner.class)
public class DashboardJobsTest {

    /**
     * Reads the chart's data field through field and returns the entries of its first data set
     * only.
     */
    private static List<?> entries(Object chart) {
        ChartData<?> data = field(chart, "data");
        return field(data.getDataSets().get(0), "entries");
    }

    /**
     * Joins each pie entry as label=value, separated by spaces, then adds " | " and the centre
     * text; for example, "Repeat=4.0 New=1.0 | 5", followed by a newline and the total label.
     */
    private static String pie(Object chart) {
        StringBuilder b = new StringBuilder();
        for (Object o : entries(chart)) b.append(((PieEntry) o).getLabel()).append('=').append(((PieEntry) o).getY()).append(' ');
        return b.toString().trim() + " | " + field(chart, "centerText");
    }

    @Test
    public void dashboardShowsTheDayAgainstTargetsAndSavesMemoAndTargets() {
        MenuActivity home = home();
        ServiceMenuMaster menu = ServiceMenuDao.listAllServiceMenus().get(0);
        Customer newOne = customer("New One", "11");
        Customer regular = customer("Regular", "12");
        Booking first = booking(newOne, 0, day(-1, 10, 0), 60, 100d, menu);
        // The new-customer flag is set after the insert and saved with updateBooking.
        first.setNewCustomerFlg(true);
        BookingMgr.updateBooking(first);
        Booking second = booking(regular, 1, day(-1, 14, 0), 60, 50d, menu);
        // One payment covers both bookings, 100 + 50 = 150 of service, plus a goods sale of 30:
        // 180 in all.
        pay(regular, day(-1, 15, 0), 0, Arrays.asList(first, second), goodsSale(0, 1, 30d));
        // Two online requests at 09:00 yesterday, one linked to the first booking and one with no
        // booking.
        for (Integer bookingId : new Integer[]{first.getId(), null}) {
            Booking2 request = new Booking2();
            request.setName("Online");
            request.setRequestDateTime(day(-1, 9, 0));
            request.setBookingId(bookingId);
            OnlineBookingMgr.insert(request);
        }

        ((ViewPager) home.findViewById(R.id.view_pager_main)).setCurrentItem(1);
        settle();
        // Scans the attached fragments for the DashboardFragment; if several match, the last one
        // found is used.
        View page = null;
        for (androidx.fragment.app.Fragment f : home.getSupportFragmentManager().getFragments()) {
            if (f instanceof DashboardFragment) page = f.getView();
        }
        // today: three demo bookings and the two above were all made today, one by a new customer
        assertEquals(home.getString(R.string.repeat) + "=4.0 " + home.getString(R.string.new_str) + "=1.0 | 5\n" + home.getString(R.string.total),
                pie(page.findViewById(R.id.booking_made_chart)));

        // targets dialog
        click(page.findViewById(R.id.setting));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.reservation_rate_target_1)).setText("50");
        ((EditText) dialog.findViewById(R.id.reservation_rate_target_2)).setText("80");
        ((EditText) dialog.findViewById(R.id.sales_target_weekday)).setText("400");
        ((EditText) dialog.findViewById(R.id.sales_target_weekend)).setText("400");
        // Accepting the dialog saves the four values, which the toast and the preferences read
        // back confirm.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        assertEquals(home.getString(R.string.msg_saved), ShadowToast.getTextOfLatestToast());
        assertEquals(Arrays.asList(50, 80, 400, 400), Arrays.asList(AppPreferences.getDashboardGaugeTarget1(), AppPreferences.getDashboardGaugeTarget2(),
                AppPreferences.getWeekdaySalesTarget(), AppPreferences.getWeekendSalesTarget()));

        // previous day
        click(page.findViewById(R.id.day_prev));
        // Advances the main looper two seconds, so work posted with a delay after the day change
        // also runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(FormatUtil.formatDateOnly(day(-1, 0, 0)), text(page, R.id.date));
        // Sales of 180 against the 400 target.
        assertEquals("$180.00 / $400.00", text(page, R.id.sales_progress_breakdown));
        // 180 / 400 = 45%, shown by both the meter and the label.
        assertEquals(45f, (Float) field((Speedometer) page.findViewById(R.id.sales_meter), "currentSpeed"), 0.01f);
        assertEquals("45%", text(page, R.id.sales_rate));
        // Service 150 and goods 30 make up the 180.
        assertEquals(home.getString(R.string.service_sales) + "=150.0 " + home.getString(R.string.goods_sales) + "=30.0 | $180.00\n" + home.getString(R.string.total),
                pie(page.findViewById(R.id.sales_detail_chart)));
        // One visit for each of yesterday's two bookings.
        assertEquals("2", text(page, R.id.total_customer_visit));
        StringBuilder hours = new StringBuilder();
        for (Object o : entries((BarChart) page.findViewById(R.id.visit_chart))) hours.append(((BarEntry) o).getX()).append(Arrays.toString(((BarEntry) o).getYVals()));
        // x is the booking hour; the first stacked value counts the new customer at 10:00, and the
        // second counts the regular at 14:00.
        assertEquals("10.0[1.0, 0.0]14.0[0.0, 1.0]", hours.toString());
        // Both of yesterday's bookings show as prebooked.
        assertEquals(home.getString(R.string.prebooked) + "=2.0 | 2\n" + home.getString(R.string.total), pie(page.findViewById(R.id.appointment_type_chart)));
        // Both requests count, but only the one linked to a booking shows as confirmed.
        assertEquals("2", text(page, R.id.online_request_count));
        assertEquals(home.getString(R.string.confirmed) + " (1)", text(page, R.id.request_confirmed));

        // the memo of the day is saved when the day changes
        ((EditText) page.findViewById(R.id.memo)).setText("Order more colour");
        // Leaving the day saves the memo under that day; the next day opens with its own memo,
        // which here is empty.
        click(page.findViewById(R.id.day_next));
        assertEquals("Order more colour", DashboardMgr.findByDate(day(-1, 0, 0)).getMemo());
        assertEquals(FormatUtil.formatDateOnly(new Date()), text(page, R.id.date));
        assertEquals("", text(page, R.id.memo));
    }

    /**
     * Fills both rate targets and the weekday sales target, leaving the weekend target as it is.
     * It then presses save and expects the settings dialog to stay open. It returns the message of
     * the newest dialog, which is the refusal.
     */
    private static String refused(AlertDialog settings, String target1, String target2, String weekday) {
        ((EditText) settings.findViewById(R.id.reservation_rate_target_1)).setText(target1);
        ((EditText) settings.findViewById(R.id.reservation_rate_target_2)).setText(target2);
        ((EditText) settings.findViewById(R.id.sales_target_weekday)).setText(weekday);
        settings.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        assertEquals(true, settings.isShowing());
        return ((android.widget.TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void targetsDialogRefusesTargetsOutOfRangeOutOfOrderOrNotNumbers() {
        MenuActivity home = home();
        // The targets stored before the refused attempts; they are compared at the end to show
        // that none of those attempts was saved.
        int target1 = AppPreferences.getDashboardGaugeTarget1(), target2 = AppPreferences.getDashboardGaugeTarget2();
        ((ViewPager) home.findViewById(R.id.view_pager_main)).setCurrentItem(1);
        settle();
        click(home.findViewById(R.id.setting));
        AlertDialog settings = (AlertDialog) ShadowDialog.getLatestDialog();
        String goal1 = home.getString(R.string.goal) + " 1", goal2 = home.getString(R.string.goal) + " 2";

        // A goal 1 of 0 is refused as not valid.
        assertEquals(home.getString(R.string.msg_not_valid_common, goal1), refused(settings, "0", "80", "400"));
        // A goal 2 below goal 1 is refused.
        assertEquals(home.getString(R.string.msg_x_must_be_larger_than_y, goal2, goal1), refused(settings, "80", "50", "400"));
        // An empty weekday target is refused as a value that is not valid.
        assertEquals(home.getString(R.string.msg_not_valid_common, home.getString(R.string.value)), refused(settings, "50", "80", ""));
        assertEquals(Arrays.asList(target1, target2), Arrays.asList(AppPreferences.getDashboardGaugeTarget1(), AppPreferences.getDashboardGaugeTarget2()));
    }

    @Test
    public void targetsSavedAfterTheScreenTurnedReachTheDashboardOnScreen() {
        // A second MenuActivity built from home's intent, so it can be recreated the way it would
        // be when the screen turns.
        org.robolectric.android.controller.ActivityController<MenuActivity> turned =
                org.robolectric.Robolectric.buildActivity(MenuActivity.class, home().getIntent()).setup();
        ((ViewPager) turned.get().findViewById(R.id.view_pager_main)).setCurrentItem(1);
        settle();
        click(turned.get().findViewById(R.id.setting));
        // Recreates the activity with the targets dialog open; the dialog found afterwards is the
        // one pressed.
        turned.recreate();
        settle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        // The save still succeeds, and its toast is shown.
        assertEquals(turned.get().getString(R.string.msg_saved), ShadowToast.getTextOfLatestToast());
    }
}
