/*
 * Fills the about screen once, in setupContent. The installed package's version name goes into the
 * version label, and the bundled EULA text has every @@app_name@@ marker replaced with the
 * app_name string. The third-party license text is shown as read. The privacy-policy label gets a
 * web address whose host part is chosen by two package checks. readRawText supplies both raw
 * texts.
 */
package au.com.alrirex.activity.admin;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.widget.TextView;

import app.util.PackageUtil;

import au.com.alrirex.activity.BaseActivity;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import net.alrirex.tapbiz.R;

public class AboutInfoActivity extends BaseActivity {

    @Override
    protected void setupContent() {
        setContentView(R.layout.about_info);

        // version
        try {
            PackageInfo pi = getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_META_DATA);
            TextView tv = findViewById(R.id.version);
            tv.setText("V " + pi.versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // eula
        String eula = readRawText(R.raw.eula);
        // replace app name
        String appName = getString(R.string.app_name);
        // String.replace swaps every occurrence, not only the first, so the marker may appear any
        // number of times in the raw file.
        eula = eula.replace("@@app_name@@", appName);
        TextView tvEula = findViewById(R.id.eula);
        tvEula.setText(eula);
        // Both long text views are made non-focusable, so they are not given input focus.
        tvEula.setFocusable(false);

        // third party
        String license = readRawText(R.raw.third_party_software_license);
        TextView tv = findViewById(R.id.third_party_license);
        tv.setText(license);
        tv.setFocusable(false);

        // privacy policy
        String appLink = !PackageUtil.isTapPosOrTrial() && !PackageUtil.isAuAlriRexApp() ? getString(R.string.app_name).toLowerCase() : "acme";
        tv = findViewById(R.id.privacy_policy_link);
        tv.setText(String.format("https://www.%s.example/privacy.php", appLink));
    }

    /**
     * Reads a raw resource line by line and appends '\n' after each line, so any line ending is
     * written as '\n' and non-empty text ends with one. Decoding uses the platform default
     * charset. An IOException while reading makes it return null.
     */
    private String readRawText(int resource) {
        InputStream inputStream = getResources().openRawResource(resource);
        InputStreamReader inputreader = new InputStreamReader(inputStream);
        BufferedReader buffreader = new BufferedReader(inputreader);
        StringBuilder sb = new StringBuilder();
        String line;

        try {
            while ((line = buffreader.readLine()) != null) {
                sb.append(line);
                sb.append('\n');
            }
        } catch (IOException e) {
            return null;
        } finally {
            // All three are closed, even though closing the outer reader also closes the inner
            // ones; closeQuietly swallows any IOException from the repeated closes.
            closeQuietly(inputStream);
            closeQuietly(inputreader);
            closeQuietly(buffreader);
        }
        return sb.toString();
    }

    // closes the given object, ignoring null and any IOException
    private static void closeQuietly(final Closeable closeable) {
        try {
            if (closeable != null) {
                closeable.close();
            }
        } catch (final IOException ioe) {
            // ignore
        }
    }
}
