/*
 * Builds dialogs in the app's AlertDialogCustom style and makes a plain TextView to use as a
 * custom dialog title.
 */
package app.ui;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import au.com.alrirex.BaseApplication;

import net.alrirex.tapbiz.R;

public class AlertDialogBuilder extends AlertDialog.Builder {

	// tag of the TextView that shows the title in a view from createTitleView
	public static final Object titleTag = "title";

	public AlertDialogBuilder(Context context) {
		super(context, R.style.AlertDialogCustom);
	}

	public static View createTitleView(Context context) {
		TextView titleText = new TextView(context);
		titleText.setTag(titleTag);
		// 20 dp converted to pixels with the app's screen density. The bottom gets no padding.
		int padding = (int) (20 * BaseApplication.density);
		titleText.setPadding(padding, padding, padding, 0);
		// Sized in scaled pixels, so it follows the user's font-size setting.
		titleText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
		return titleText;
	}
}
