/*
 * Checks two activity result contracts. GetContentContract passes its input intent through
 * unchanged and wraps the code and data in an ActivityResult. RequestMultiplePermissions turns
 * granted results into a map and answers synchronously only when every requested permission is
 * already held.
 */
package contract;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import androidx.activity.result.ActivityResult;
import au.com.alrirex.AppTestRunner;
import java.util.Collections;
import java.util.Map;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

@RunWith(AppTestRunner.class)
public class ContractsTest {
	private static final String CAMERA = Manifest.permission.CAMERA;
	private static final String CONTACTS = Manifest.permission.READ_CONTACTS;

	@Test
	public void getContentPassesTheIntentThroughAndWrapsTheResult() {
		Intent pick = new Intent(Intent.ACTION_GET_CONTENT);
		GetContentContract c = new GetContentContract();
		assertSame(pick, c.createIntent(RuntimeEnvironment.getApplication(), pick));
		ActivityResult r = c.parseResult(Activity.RESULT_CANCELED, pick);
		assertEquals(Activity.RESULT_CANCELED, r.getResultCode());
		assertSame(pick, r.getData());
	}

	@Test
	public void permissionsResultMapsGrantsAndDropsUnmatched() {
		RequestMultiplePermissions c = new RequestMultiplePermissions();
		Intent request = c.createIntent(RuntimeEnvironment.getApplication(), new String[] {CAMERA, CONTACTS});
		// The result intent copies the request's extras, which carry the permission names, and
		// adds a grant array with a single entry. Only CAMERA is paired with it, so CONTACTS is
		// left out of the map rather than reported as false.
		Intent result = new Intent().putExtras(request)
				.putExtra("androidx.activity.result.contract.extra.PERMISSION_GRANT_RESULTS",
						new int[] {PackageManager.PERMISSION_GRANTED});
		assertEquals(Collections.singletonMap(CAMERA, true), c.parseResult(Activity.RESULT_OK, result));
		// A non-OK result code, or an intent without the request extras, gives an empty map.
		assertEquals(Collections.emptyMap(), c.parseResult(Activity.RESULT_CANCELED, result));
		assertEquals(Collections.emptyMap(), c.parseResult(Activity.RESULT_OK, new Intent()));
	}

	@Test
	public void permissionsAnswerAtOnceOnlyWhenAllAreGranted() {
		Application app = RuntimeEnvironment.getApplication();
		RequestMultiplePermissions c = new RequestMultiplePermissions();
		shadowOf(app).grantPermissions(CAMERA);
		// With CONTACTS not granted there is no synchronous answer. With only CAMERA requested the
		// answer is ready at once, and an empty request yields an empty map.
		assertNull(c.getSynchronousResult(app, new String[] {CAMERA, CONTACTS}));
		Map<String, Boolean> all = c.getSynchronousResult(app, new String[] {CAMERA}).getValue();
		assertEquals(Collections.singletonMap(CAMERA, true), all);
		assertEquals(Collections.emptyMap(), c.getSynchronousResult(app, new String[0]).getValue());
	}
}
