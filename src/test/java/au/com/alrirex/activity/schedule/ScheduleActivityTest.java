package au.com.alrirex.activity.schedule;

import static au.com.alrirex.activity.schedule.AppStart.cell;
import static au.com.alrirex.activity.schedule.AppStart.doubleTap;
import static au.com.alrirex.activity.schedule.AppStart.find;
import static au.com.alrirex.activity.schedule.AppStart.follow;
import static au.com.alrirex.activity.schedule.AppStart.idle;
import static au.com.alrirex.activity.schedule.AppStart.press;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.db.mgr.BookingMgr;
import app.db.mgr.StylistDao;
import app.util.EntityCache;
import app.util.FormatUtil;
import au.com.alrirex.AppTestRunner;
import au.com.alrirex.db.entity.Booking;
import au.com.alrirex.db.entity.WeeklySchedule;
import net.alrirex.tapbiz.R;

/** The schedule's branches: overlapping cells, a cancelled move, a rebook, the month view's days and no stylists. */
@RunWith(AppTestRunner.class)
public class ScheduleActivityTest {

    private static int cellHeight(ScheduleActivity schedule) {
        return find(schedule.findViewById(R.id.baseScrollView), GridView2.class).get(0).getCellHeight();
    }

    @Test
    public void overlappingBookingsAreChosenFromAList() throws Exception {
        ScheduleActivity schedule = AppStart.schedule();
        // 12:00 lies in Demo Customer 1 (11:00 to 12:15) and Demo Customer 2 (from 11:45), both Emma's
        doubleTap(cell(schedule, "Demo Customer 1"), 4 * cellHeight(schedule));
        AlertDialog choices = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView items = choices.getListView();
        assertEquals(2, items.getAdapter().getCount());
        assertTrue(items.getAdapter().getItem(1).toString().endsWith("Demo Customer 2"));
        shadowOf(items).performItemClick(1);
        Booking opened = (Booking) shadowOf(schedule).getNextStartedActivity().getSerializableExtra("booking");
        assertEquals(Integer.valueOf(2), opened.getId());
    }

    @Test
    public void aCancelledMoveLeavesTheBookingWhereItWas() throws Exception {
        ScheduleActivity schedule = AppStart.schedule();
        Booking before = BookingMgr.getBookingById(3);
        BookingCell cell = cell(schedule, "Demo Customer 3");
        int top = ((android.widget.FrameLayout.LayoutParams) cell.getLayoutParams()).topMargin;
        AppStart.drag(cell, 8 * cellHeight(schedule));
        press(DialogInterface.BUTTON_NEGATIVE);

        assertEquals(before.getStartDateTime(), BookingMgr.getBookingById(3).getStartDateTime());
        assertEquals(before.getStartDateTime(), cell.getBookingFromPosition().getStartDateTime());
        assertEquals(top, ((android.widget.FrameLayout.LayoutParams) cell.getLayoutParams()).topMargin);
    }

    @Test
    public void aRebookTakesTheCustomerServicesAndTimeOfTheLastBooking() throws Exception {
        AppStart.home();
        Booking base = BookingMgr.getBookingById(3);
        // as the customer screen's booking button asks for it
        Intent rebook = new Intent(RuntimeEnvironment.getApplication(), ScheduleActivity.class)
                .putExtra("rebookFlg", true).putExtra("intent.rebook.base", 3);
        ScheduleActivity schedule = Robolectric.buildActivity(ScheduleActivity.class, rebook).setup().get();
        idle();
        Booking fresh = cell(schedule, null).getOriginalBooking();
        assertEquals(base.getStartDateTime(), fresh.getStartDateTime());
        assertEquals(base.getEndDateTime(), fresh.getEndDateTime());
        assertEquals(Integer.valueOf(3), fresh.getRebookBookingId());

        doubleTap(cell(schedule, null));
        AppointmentActivity booking = follow(schedule, AppointmentActivity.class);
        assertEquals("Demo Customer 3", ((TextView) booking.findViewById(R.id.name)).getText().toString());
        assertEquals(3, ((android.view.ViewGroup) booking.findViewById(R.id.service_layout)).getChildCount());
    }

    @Test
    public void aDayTappedInTheMonthIsShownAsADay() throws Exception {
        ScheduleActivity schedule = AppStart.schedule();
        ((CheckBox) schedule.findViewById(R.id.monthly)).setChecked(true);
        idle();
        View month = schedule.findViewById(R.id.monthly_view_base);
        for (TextView day : find(month, TextView.class)) {
            if (day.getId() == R.id.date && day.getText().toString().equals("1") && day.getCurrentTextColor() != schedule.getResources().getColor(R.color.light_gray)) {
                ((View) day.getParent().getParent()).performClick();
                break;
            }
        }
        idle();
        Calendar first = Calendar.getInstance();
        first.set(Calendar.DAY_OF_MONTH, 1);
        assertEquals(View.GONE, month.getVisibility());
        assertEquals(FormatUtil.formatDateWithWeekday(first.getTime()), ((TextView) schedule.findViewById(R.id.schedule_date)).getText().toString());
    }

    @Test
    public void withoutStylistsTheScheduleAsksForOne() throws Exception {
        au.com.alrirex.activity.MenuActivity menu = AppStart.home();
        for (WeeklySchedule stylist : new java.util.ArrayList<>(EntityCache.getItems())) {
            StylistDao.delete(stylist);
        }
        menu.findViewById(R.id.menu_schedule).performClick();
        // Android goes on from a finish in onCreate straight to onDestroy
        ScheduleActivity schedule = Robolectric.buildActivity(ScheduleActivity.class, shadowOf(menu).getNextStartedActivity()).create().get();
        assertTrue(schedule.isFinishing());
        assertEquals(schedule.getString(R.string.msg_mandate_register_common, schedule.getString(R.string.stylist)), ShadowToast.getTextOfLatestToast());
        assertNull(schedule.findViewById(R.id.baseScrollView));
    }
}
