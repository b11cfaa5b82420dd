package app.dropbox;

import android.app.Activity;

import com.dropbox.core.DbxHost;
import com.dropbox.core.DbxRequestConfig;
import com.dropbox.core.android.Auth;
import com.dropbox.core.json.JsonReadException;
import com.dropbox.core.oauth.DbxCredential;
import com.dropbox.core.v2.DbxClientV2;

import au.com.alrirex.BaseApplication;

import app.util.AppPreferences;
import app.util.FormatUtil;

import net.alrirex.tapbiz.R;

public class DropboxClient {

    private static DbxClientV2 client;
    // set while Dropbox's own login screen is open, so refresh() takes only the credential of that login
    private static boolean authPending;

    /**
     * Returns the client for the stored credential (or the older long-lived token), or null when
     * no account is linked.
     */
    public static synchronized DbxClientV2 getClient() {
        if (client == null && DropboxManager.isLinked()) {
            DbxRequestConfig config = DbxRequestConfig.newBuilder(BaseApplication.getAppContext().getPackageName()).build();
            DbxHost host = getHost();
            try {
                String slt = AppPreferences.getDropboxSltCredential();
                if (FormatUtil.isEmpty(slt)) {
                    client = new DbxClientV2(config, AppPreferences.getDropboxAccessToken(), host);
                } else {
                    DbxCredential credential = DbxCredential.Reader.readFully(slt);
                    // the SDK refreshes a short-lived token by itself only against the default host
                    client = DbxHost.DEFAULT.equals(host) ? new DbxClientV2(config, credential)
                            : new DbxClientV2(config, credential.getAccessToken(), host);
                }
            } catch (JsonReadException e) {
                throw new IllegalStateException(e);
            }
        }
        return client;
    }

    /**
     * The Dropbox servers to use: the "dropbox.host" setting (a DbxHost in JSON, e.g.
     * "\"dropbox.com\""), or the production servers when it is not set.
     */
    static DbxHost getHost() {
        Object json = AppPreferences.getAllPrefs().get("dropbox.host");
        try {
            return json == null ? DbxHost.DEFAULT : DbxHost.Reader.readFully((String) json);
        } catch (JsonReadException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Opens Dropbox's login; refresh() picks up the result when the activity resumes.
     */
    static void authenticate(Activity activity) {
        authPending = true;
        Auth.startOAuth2PKCE(activity, activity.getString(R.string.dropbox_app_key),
                DbxRequestConfig.newBuilder(activity.getPackageName()).build(), getHost());
    }

    /**
     * Called when a screen resumes: stores the credential of a login that has just finished and
     * rebuilds the client from the stored settings on next use.
     */
    public static synchronized void refresh() {
        if (authPending) {
            authPending = false;
            DbxCredential credential = Auth.getDbxCredential();
            if (credential != null) {
                AppPreferences.setDropboxSltCredential(DbxCredential.Writer.writeToString(credential));
            }
        }
        client = null;
    }

    /**
     * Forgets the stored credential and token, which unlinks the account.
     */
    public static synchronized void reset() {
        AppPreferences.setDropboxSltCredential(null);
        AppPreferences.setDropboxAccessToken(null);
        client = null;
    }
}
