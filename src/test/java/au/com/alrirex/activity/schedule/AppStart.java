package au.com.alrirex.activity.schedule;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.preference.PreferenceFragmentCompat;

import java.time.Duration;
import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import app.db.mgr.BookingMgr;
import au.com.alrirex.activity.MenuActivity;
import au.com.alrirex.activity.admin.AdminPreferenceActivity;
import au.com.alrirex.activity.admin.SchedulePreferenceActivity;
import net.alrirex.tapbiz.R;

/** Starts the app from its launcher screen and follows the screens it opens, for the schedule and booking tests. */
public final class AppStart {
    private static final Map<Activity, ActivityController<?>> CONTROLLERS = new IdentityHashMap<>();

    private AppStart() {
    }

    /** The home screen of a fresh install, once the demo data the app seeds on its first start is in. */
    public static MenuActivity home() throws InterruptedException {
        MenuActivity menu = Robolectric.buildActivity(MenuActivity.class, new Intent(Intent.ACTION_MAIN)).setup().get();
        for (int i = 0; i < 200 && BookingMgr.getCount() < 3; i++) {
            Thread.sleep(50);
        }
        // the menu drops taps within a second of the last one
        idle(Duration.ofSeconds(2));
        return menu;
    }

    /** Home, then the schedule tile. */
    public static ScheduleActivity schedule() throws InterruptedException {
        MenuActivity menu = home();
        click(menu, R.id.menu_schedule);
        return follow(menu, ScheduleActivity.class);
    }

    /** Home, the settings icon, then "Schedule/Booking" in the settings list. */
    public static SchedulePreferenceActivity schedulePreferences(MenuActivity menu) {
        click(menu, R.id.menu_admin);
        AdminPreferenceActivity settings = follow(menu, AdminPreferenceActivity.class);
        PreferenceFragmentCompat list = (PreferenceFragmentCompat) settings.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        list.findPreference(settings.getString(R.string.schedule_booking)).performClick();
        SchedulePreferenceActivity prefs = follow(settings, SchedulePreferenceActivity.class);
        idle(Duration.ofSeconds(2));
        return prefs;
    }

    /** The screen as the schedule opens it for a booking (ScheduleActivity.openBooking). */
    public static AppointmentActivity bookingScreen(au.com.alrirex.db.entity.Booking booking) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AppointmentActivity.class)
                .putExtra("booking", booking).putExtra("fromCheckoutFlg", false);
        AppointmentActivity activity = Robolectric.buildActivity(AppointmentActivity.class, intent).setup().get();
        idle();
        return activity;
    }

    public static void click(Activity a, int id) {
        click(a.getWindow().getDecorView(), id);
    }

    public static void click(View root, int id) {
        root.findViewById(id).performClick();
        idle();
    }

    public static void type(Activity a, int id, CharSequence text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    public static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    public static void grant(String... permissions) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permissions);
    }

    /** Turns the number picker of the latest dialog to {@code value} and presses OK. */
    public static void pick(int value) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        find(dialog.getWindow().getDecorView(), NumberPicker.class).get(0).setValue(value);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    /** Presses a button of the latest dialog. */
    public static void press(int which) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(which).performClick();
        idle();
    }

    public static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    /** What the latest dialog shows. */
    public static List<String> dialogTexts() {
        return texts(dialog().getWindow().getDecorView());
    }

    public static void idle(Duration d) {
        shadowOf(Looper.getMainLooper()).idleFor(d);
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Opens the activity that {@code from} has just started, as Android would. */
    public static <T extends Activity> T follow(Activity from, Class<T> cls) {
        Intent next = shadowOf(from).getNextStartedActivity();
        if (next == null || next.getComponent() == null || !cls.getName().equals(next.getComponent().getClassName())) {
            throw new AssertionError("expected " + cls.getSimpleName() + " to start, got " + next);
        }
        ActivityController<T> controller = Robolectric.buildActivity(cls, next).setup();
        CONTROLLERS.put(controller.get(), controller);
        idle();
        return controller.get();
    }

    /** Gives {@code asker} the result of the screen it started for one, as Android does when that screen finishes. */
    public static void answer(Activity asker, Activity answering) {
        Intent request = shadowOf(asker).getNextStartedActivityForResult().intent;
        shadowOf(asker).receiveResult(request, shadowOf(answering).getResultCode(), shadowOf(answering).getResultIntent());
        idle();
    }

    /** The user comes back to {@code activity} from the screen above it. */
    public static void comeBack(Activity activity) {
        CONTROLLERS.get(activity).pause().resume();
        idle();
    }

    public static void doubleTap(View v) {
        doubleTap(v, v.getHeight() / 2f);
    }

    /** A double tap {@code y} pixels below the top of the view. */
    public static void doubleTap(View v, float y) {
        long t = SystemClock.uptimeMillis();
        float x = v.getWidth() / 2f;
        for (long at : new long[] {t, t + 100}) {
            v.dispatchTouchEvent(MotionEvent.obtain(at, at, MotionEvent.ACTION_DOWN, x, y, 0));
            v.dispatchTouchEvent(MotionEvent.obtain(at, at + 50, MotionEvent.ACTION_UP, x, y, 0));
        }
    }

    /** Presses the view until it lifts, moves it down by {@code dy} pixels and lets it go. */
    public static void drag(View v, int dy) {
        long t = SystemClock.uptimeMillis();
        float x = v.getWidth() / 2f, y = v.getHeight() / 2f;
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        idle(Duration.ofMillis(300));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 400, MotionEvent.ACTION_MOVE, x, y + dy, 0));
        idle(Duration.ofMillis(100));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 500, MotionEvent.ACTION_UP, x, y + dy, 0));
        idle();
    }

    public static <V extends View> List<V> find(View root, Class<V> cls) {
        List<V> found = new ArrayList<>();
        if (cls.isInstance(root)) {
            found.add(cls.cast(root));
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                found.addAll(find(((ViewGroup) root).getChildAt(i), cls));
            }
        }
        return found;
    }

    /** Every text shown under {@code root}. */
    public static List<String> texts(View root) {
        List<String> texts = new ArrayList<>();
        for (TextView t : find(root, TextView.class)) {
            texts.add(t.getText().toString());
        }
        return texts;
    }

    public static List<String> texts(Activity a, int id) {
        return texts(a.findViewById(id));
    }

    /** The grid cell that shows {@code text}, or the unsaved new booking's cell for null. */
    public static BookingCell cell(ScheduleActivity schedule, String text) {
        for (BookingCell cell : find(schedule.findViewById(R.id.baseScrollView), BookingCell.class)) {
            if (text == null ? cell.getOriginalBooking().getId() == null : texts(cell).contains(text)) {
                return cell;
            }
        }
        return null;
    }

    /** The height of one time slot of the schedule's grid. */
    public static int slot(ScheduleActivity schedule) {
        return find(schedule.findViewById(R.id.baseScrollView), GridView2.class).get(0).getCellHeight();
    }
}
