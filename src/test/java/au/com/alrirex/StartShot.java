/*
 * Starts the activity the package manager resolves for MAIN/LAUNCHER in the app's package, draws
 * its whole window into a bitmap under native graphics and saves it as target/start.png, printing
 * the class and size. It asserts nothing: it fails only if start-up, drawing or the file write
 * throws.
 */
package au.com.alrirex;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import org.robolectric.RuntimeEnvironment;
import java.io.FileOutputStream;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartShot {
  @Test public void start() throws Exception {
    android.content.Context c = RuntimeEnvironment.getApplication();
    Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(c.getPackageName());
    ResolveInfo ri = c.getPackageManager().queryIntentActivities(main, 0).get(0);
    Class<? extends Activity> cls = Class.forName(ri.activityInfo.name).asSubclass(Activity.class);
    Activity a = Robolectric.buildActivity(cls, main).setup().get();
    View root = a.getWindow().getDecorView();
    // Bitmap.createBitmap rejects a zero width or height, so this relies on setup() having laid
    // out the decor view.
    Bitmap b = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
    root.draw(new Canvas(b));
    try (FileOutputStream o = new FileOutputStream("target/start.png")) { b.compress(Bitmap.CompressFormat.PNG, 100, o); }
    System.out.println("started " + cls.getName() + ", screen in target/start.png " + root.getWidth() + "x" + root.getHeight());
  }
}
