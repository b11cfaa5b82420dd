package au.com.alrirex;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;

import app.db.mgr.GoodsMasterMgr;
import au.com.alrirex.activity.MenuActivity;
import au.com.alrirex.activity.admin.AdminPreferenceActivity;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import net.alrirex.tapbiz.R;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemClock;

/** Drives the app from its launcher the way a user does: home screen, settings hub, screens. */
public final class AppFlow {
    private AppFlow() {
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void waitFor(BooleanSupplier done) {
        for (int i = 0; i < 1200 && !done.getAsBoolean(); i++) {
            idle();
            SystemClock.sleep(0);
            try {
                Thread.sleep(25);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        if (!done.getAsBoolean()) throw new AssertionError("timed out");
    }

    /** The launcher activity of a fresh install; waits for the demo data it seeds. */
    public static MenuActivity home() {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        MenuActivity home = Robolectric.buildActivity(MenuActivity.class, main).setup().get();
        idle();
        waitFor(() -> GoodsMasterMgr.findAllIncludingDeleted().size() == 3);
        return home;
    }

    /** The settings hub, opened with the cog of the home screen. */
    public static AdminPreferenceActivity settings(MenuActivity home) {
        // the cog ignores a second tap within a second of the clock's start
        ShadowSystemClock.advanceBy(Duration.ofSeconds(2));
        home.findViewById(R.id.menu_admin).performClick();
        return next(home);
    }

    public static Preference entry(AdminPreferenceActivity hub, int keyRes) {
        PreferenceFragmentCompat f = (PreferenceFragmentCompat) hub.getSupportFragmentManager()
                .findFragmentById(R.id.fragment_container);
        return f.findPreference(hub.getString(keyRes));
    }

    /** Taps a settings entry and opens the screen it starts. */
    public static <T extends Activity> T open(AdminPreferenceActivity hub, int keyRes) {
        entry(hub, keyRes).performClick();
        idle();
        return next(hub);
    }

    /** Opens the activity that {@code from} started last. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T next(Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("no activity started", intent);
        try {
            Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            T a = (T) Robolectric.buildActivity(cls, intent).setup().get();
            idle();
            return a;
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    public static void type(View root, int id, String text) {
        ((TextView) root.findViewById(id)).setText(text);
    }

    public static void click(View root, int id) {
        root.findViewById(id).performClick();
        idle();
    }

    /** The first view under root showing exactly this text. */
    public static View findText(View root, String text) {
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) return root;
        if (root instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) root;
            for (int i = 0; i < g.getChildCount(); i++) {
                View v = findText(g.getChildAt(i), text);
                if (v != null) return v;
            }
        }
        return null;
    }
}
