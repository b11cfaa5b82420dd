/*
 * Finishes connecting this device to an existing booking page. The background step links the
 * device using the token and PIN, then downloads the salon details. The result step saves the
 * account name on success and, either way, refills the fragment's salon fields and controls. The
 * fragment reaches it through TokenSuccessListener as a strong reference.
 */
package app.booking;

import android.os.AsyncTask;

import app.util.AppPreferences;
import app.util.OnlineBookingUtil;
import app.util.SystemUtil;

import net.alrirex.tapbiz.R;

class WebBookingSetupTask extends AsyncTask<Void, Void, Boolean> {

    final TokenSuccessListener listener;
    final String token;

    WebBookingSetupTask(TokenSuccessListener listener, String token) {
        this.listener = listener;
        this.token = token;
    }

    @Override
    protected Boolean doInBackground(Void... voids) {
        boolean ret = OnlineBookingUtil.connectDeviceWithPin(token, listener.url, SystemUtil.getAndroidId(listener.fragment.getActivity()), listener.name);
        // Salon details are downloaded only after a successful connect, and a failed download does
        // not change the result.
        if (ret) {
            OnlineBookingUtil.downloadSalonInfo(listener.url);
        }
        return ret;
    }

    @Override
    protected void onPostExecute(Boolean ret) {
        if (ret) {
            AppPreferences.setOnlineBookingAccountName(listener.url);

            listener.fragment.setToolbarTitle(R.string.msg_online_booking_web_setup_complete);
        } else {
            listener.fragment.showMessageRes(R.string.error);
        }

        // refresh settings
        listener.fragment.salonNameEdit.setText(AppPreferences.getOnlineBookingSalonName());
        listener.fragment.telEdit.setText(AppPreferences.getOnlineBookingSalonTel());
        listener.fragment.emailEdit.setText(AppPreferences.getOnlineBookingSalonEmail());

        listener.fragment.reloadData();
    }
}
