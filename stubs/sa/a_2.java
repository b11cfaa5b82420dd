// Stand-in for the Socket Mobile Capture SDK's Capture client, under the scrambled name the code
// uses (sa.a_2). No companion service or scanner is attached: a built client reports the service
// connection as disconnected through EventBus (sticky ta.a_2), and no device or scan event follows.
// l = builder(Context), q = open the companion app's store page, s = not restarted recently,
// t = restart(Context).
package sa;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.util.Log;

import org.greenrobot.eventbus.EventBus;

import ta.ConnectionState;

public class a_2 {

    private static final long RESTART_INTERVAL_MS = 60000;
    private static Long restartedAt;

    a_2(boolean logging) {
        ta.a_2 event = new ta.a_2(new ConnectionState(true));
        if (logging) {
            Log.d("Capture", "service connection disconnected");
        }
        EventBus.getDefault().postSticky(event);
    }

    public static Builder l(Context context) {
        return new Builder();
    }

    public static void q(Activity activity) {
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.socketmobile.companion")));
    }

    public static boolean s() {
        return restartedAt == null || SystemClock.elapsedRealtime() - restartedAt > RESTART_INTERVAL_MS;
    }

    public static void t(Context context) {
        restartedAt = SystemClock.elapsedRealtime();
        l(context).a();
    }

    // c = enableLogging, a = build
    public static class Builder {
        private boolean logging;

        public Builder c(boolean logging) {
            this.logging = logging;
            return this;
        }

        public a_2 a() {
            return new a_2(logging);
        }
    }
}
