/*
 * Receives the Firebase messaging token for the connect flow and starts WebBookingSetupTask, which
 * reads this listener's url, name and fragment; name carries either the PIN or the literal
 * "existing".
 */
package app.booking;

import com.google.android.gms.tasks.OnSuccessListener;

class TokenSuccessListener implements OnSuccessListener<String> {

    final String url;
    final String name;
    final OnlineBookingSettingFragment fragment;

    TokenSuccessListener(OnlineBookingSettingFragment fragment, String url, String name) {
        this.fragment = fragment;
        this.url = url;
        this.name = name;
    }

    @Override
    public void onSuccess(String token) {
        WebBookingSetupTask setupTask = new WebBookingSetupTask(this, token);
        setupTask.execute();
    }
}
