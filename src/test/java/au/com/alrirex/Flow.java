package au.com.alrirex;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.Parcel;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;

import app.db.mgr.GoodsMasterMgr;
import au.com.alrirex.activity.MenuActivity;

/** Test steps: the home screen of a fresh install, and following the screens it opens. */
public final class Flow {

    private Flow() {
    }

    /** The launcher screen, once its background thread has seeded the demo data. */
    public static MenuActivity home() throws InterruptedException {
        MenuActivity menu = Robolectric.buildActivity(MenuActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
        for (int i = 0; i < 200 && GoodsMasterMgr.findAll().size() < 3; i++) {
            Thread.sleep(25);
        }
        idle();
        // a device has been up longer than the home screen's double-tap guard
        ShadowSystemClock.advanceBy(Duration.ofSeconds(2));
        return menu;
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    /** The screen the activity started last, opened with the intent the app built. */
    public static <T extends Activity> T follow(Activity from, Class<T> cls) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, parcelled(intent)).setup().get();
    }

    /** A copy of the intent as another screen receives it: through a parcel, extras serialized. */
    public static Intent parcelled(Intent intent) {
        if (intent == null) {
            return null;
        }
        Parcel parcel = Parcel.obtain();
        try {
            intent.writeToParcel(parcel, 0);
            parcel.setDataPosition(0);
            return Intent.CREATOR.createFromParcel(parcel);
        } finally {
            parcel.recycle();
        }
    }

    /** Hands the finished screen's result back to the screen that started it. */
    public static void back(Activity caller, Activity finished) {
        shadowOf(caller).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(), parcelled(shadowOf(finished).getResultIntent()));
        idle();
    }

    /** The user allows what the screen asked for last: the permissions are granted and the answer goes back to it. */
    public static void allowRequested(Activity activity) {
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        shadowOf(activity.getApplication()).grantPermissions(request.requestedPermissions);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[request.requestedPermissions.length]);
        idle();
    }
}
