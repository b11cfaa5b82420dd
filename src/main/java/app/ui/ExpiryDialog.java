/*
 * Asks for consent to data collection and reports the answer to an optional callback. OK saves the
 * approval in the preferences and then calls onApproved. Cancel, back or a touch outside the
 * dialog only call onCancel and store nothing.
 */
package app.ui;

import android.app.Activity;
import android.content.DialogInterface;

import app.util.AppPreferences;

import net.alrirex.tapbiz.R;

public class ExpiryDialog {

	private final Activity activity;
	/**
	 * May stay null, so each button handler checks it first.
	 */
	private PrerequisiteCallback callback;

	public ExpiryDialog(Activity activity) {
		this.activity = activity;
	}

	public void setCallback(PrerequisiteCallback callback) {
		this.callback = callback;
	}

	// asks for data-collection consent; OK stores the approval
	public void show() {
		AlertDialogBuilder builder = new AlertDialogBuilder(activity);
		builder.setTitle(R.string.confirmation);
		builder.setMessage(R.string.msg_data_collection_consent);
		builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Saved before the callback runs, so the callback already sees the approval in the
				// preferences.
				AppPreferences.setDataCollectionApproved(true);
				if (callback != null) callback.onApproved();
			}
		});
		builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (callback != null) callback.onCancel();
			}
		});
		// Back or a touch outside closes the dialog without a button and is reported the same way
		// as Cancel.
		builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				if (callback != null) callback.onCancel();
			}
		});
		builder.create().show();
	}

	public interface PrerequisiteCallback {
		void onApproved();

		void onCancel();
	}
}
