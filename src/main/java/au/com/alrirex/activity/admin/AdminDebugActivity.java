/*
 * Copies the app database file into a debug folder under the files directory as soon as the
 * activity is set up, then finishes, so the screen never stays open. A toast confirms success. Any
 * exception is printed and the toast is skipped.
 */
package au.com.alrirex.activity.admin;

import android.widget.Toast;

import app.util.AppConstants;

import au.com.alrirex.activity.BaseActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.channels.FileChannel;

public class AdminDebugActivity extends BaseActivity {

    @Override
    protected void setupContent() {
        // copy db
        try {
            File debugDir = new File(AppConstants.FILES_DIR + "/debug/");
            debugDir.mkdirs();
            FileChannel src = new FileInputStream(AppConstants.DATABASE_FILE).getChannel();
            FileChannel dst = null;
            try {
                dst = new FileOutputStream(new File(debugDir, "alrirex.db")).getChannel();
                // A single transferTo call from position 0 for src.size() bytes; an existing
                // alrirex.db is overwritten, because FileOutputStream truncates it.
                src.transferTo(0, src.size(), dst);
            } finally {
                src.close();
                if (dst != null) {
                    dst.close();
                }
            }
            // The toast shows only when the copy completed without an error.
            Toast.makeText(this, "db copied", Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            e.printStackTrace();
        }
        finish();
    }
}
