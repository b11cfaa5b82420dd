// Stand-in for the Socket Mobile Capture SDK's client builder, under the name the application class
// uses: with = builder(Context), setDebug = enableLogging, initialize = build (see sa.a_2).
package sdk;

import android.content.Context;

public class SumUpClient {

    private final Context context;
    private boolean debug;

    private SumUpClient(Context context) {
        this.context = context;
    }

    public static SumUpClient with(Context context) {
        return new SumUpClient(context);
    }

    public SumUpClient setDebug(boolean debug) {
        this.debug = debug;
        return this;
    }

    public void initialize() {
        sa.a_2.l(context).c(debug).a();
    }
}
