/*
 * Asks the user to pick one reward from a single-choice list and reports the pick or a
 * cancellation to a listener, either the one passed in or the hosting activity. The chosen index
 * lives in checkedItem, which is updated on every tap and read only when the positive button is
 * pressed.
 */
package app.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import net.alrirex.tapbiz.R;

public class RewardPickerDialog extends DialogFragment {

	String[] items;
	int checkedItem;
	String title;
	OnRewardSelectedListener listener;
	String positiveLabel;

	/**
	 * Empty constructor for the framework; an instance made this way has no items set.
	 */
	public RewardPickerDialog() {
	}

	/**
	 * With a null listener the dialog reports to the activity it is attached to.
	 */
	public RewardPickerDialog(String[] items, int checkedItem, String title, OnRewardSelectedListener listener, String positiveLabel) {
		this.items = items;
		this.checkedItem = checkedItem;
		this.title = title;
		this.listener = listener;
		this.positiveLabel = positiveLabel;
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		// A host that does not implement the listener interface makes this cast throw
		// ClassCastException.
		if (listener == null) listener = (OnRewardSelectedListener) context;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		AlertDialogBuilder builder = new AlertDialogBuilder(requireActivity());
		builder.setTitle(title);
		builder.setSingleChoiceItems(items, checkedItem, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Tapping a choice only records it; nothing is reported until the positive button
				// is pressed.
				checkedItem = which;
			}
		});
		builder.setPositiveButton(positiveLabel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				listener.selectLoyaltyReward(checkedItem);
			}
		});
		builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				listener.onCancelled();
			}
		});
		return builder.create();
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		super.onCancel(dialog);
		// Cancelling with back or an outside touch arrives here, while the cancel button reports
		// through its own handler.
		listener.onCancelled();
	}

	public interface OnRewardSelectedListener {
		void selectLoyaltyReward(int which);

		void onCancelled();
	}
}
