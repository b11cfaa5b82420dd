package au.com.alrirex.activity.customer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import java.time.Duration;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import app.db.mgr.GoodsMasterMgr;
import app.db.mgr.PetDao;
import app.db.mgr.ServicedPetMgr;
import au.com.alrirex.activity.MenuActivity;
import net.alrirex.tapbiz.R;

/** Starts the app from the launcher on a fresh install and follows the screens it opens. */
final class FreshInstall {

	private FreshInstall() {
	}

	/** The home screen, once the first-launch demo data is in (the grooming flavour adds pets). */
	static MenuActivity home() {
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		MenuActivity home = Robolectric.buildActivity(MenuActivity.class, main).setup().get();
		waitFor(() -> GoodsMasterMgr.findAllIncludingDeleted().size() == 3
				&& (!app.util.PackageUtil.isTapGroomApp() || PetDao.listAllPetsByCustomer(3).size() == 1
				&& ServicedPetMgr.findByPet(PetDao.listAllPetsByCustomer(3).get(0).getId()).size() == 1));
		idle(Duration.ofSeconds(2));
		return home;
	}

	static void waitFor(Callable<Boolean> done) {
		try {
			for (int i = 0; i < 1500 && !done.call(); i++) {
				Thread.sleep(20);
				shadowOf(Looper.getMainLooper()).idle();
			}
			shadowOf(Looper.getMainLooper()).idle();
			if (!done.call()) throw new AssertionError("timed out");
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	static void idle(Duration d) {
		shadowOf(Looper.getMainLooper()).idleFor(d);
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Clicks the view and opens the activity the click started. */
	static <T extends Activity> T open(Activity from, View clicked, Class<T> expected) {
		clicked.performClick();
		idle();
		return open(from, expected);
	}

	/** Home, the Customer tile, then the customer on the given row of the list (row 0 is a section header). */
	static CustomerInfoActivity customer(MenuActivity home, int row) {
		CustomerSearchActivity search = open(home, home.findViewById(R.id.menu_customer), CustomerSearchActivity.class);
		ListView list = search.findViewById(R.id.customer_search_list);
		waitFor(() -> list.getAdapter().getCount() > 0);
		list.performItemClick(null, row, list.getAdapter().getItemId(row));
		return open(search, CustomerInfoActivity.class);
	}

	/** The first fragment of the class among the activity's fragments and theirs. */
	static <F extends Fragment> F fragment(FragmentManager fm, Class<F> cls) {
		for (Fragment f : fm.getFragments()) {
			if (cls.isInstance(f)) return cls.cast(f);
			F child = f.isAdded() ? fragment(f.getChildFragmentManager(), cls) : null;
			if (child != null) return child;
		}
		return null;
	}

	/** Presses a button of the dialog shown last. */
	static void press(int button) {
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
		idle();
	}

	/** The message of the dialog shown last. */
	static String dialogMessage() {
		return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
	}

	/** Opens the activity the screen started last. */
	static <T extends Activity> T open(Activity from, Class<T> expected) {
		Intent next = shadowOf(from).getNextStartedActivity();
		assertEquals(expected.getName(), next.getComponent().getClassName());
		T a = Robolectric.buildActivity(expected, next).setup().windowFocusChanged(true).get();
		idle();
		return a;
	}
}
