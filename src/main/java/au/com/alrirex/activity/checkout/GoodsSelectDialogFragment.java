/*
 * Shows goods in an expandable list with an all/favourites toggle, and the chosen toggle is kept
 * in AppPreferences. The list and listener arrive only through the constructor. When the fragment
 * is recreated without them, onCreate dismisses it before any dialog is built. onCreateDialog
 * wires up the adapter, filter, group expansion, child taps and cancel button, then wraps the
 * content in an AlertDialog.
 */
package au.com.alrirex.activity.checkout;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.ExpandableListView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import au.com.alrirex.db.entity.Goods;

import com.google.android.material.button.MaterialButtonToggleGroup;

import app.ui.stylist.GoodsExpandableAdapter;
import app.util.AppPreferences;

import java.util.List;

import net.alrirex.tapbiz.R;

/**
 * Goods picker: the given goods grouped by category, all or favourites only. A tapped goods item
 * goes to the listener and closes the dialog; without a listener the dialog only lists the goods.
 */
public class GoodsSelectDialogFragment extends DialogFragment {

	/**
	 * Null only after the no-argument constructor.
	 */
	private final List<Goods> goodsList;
	private final OnGoodsSelectedListener listener;

	public GoodsSelectDialogFragment(List<Goods> goodsList, OnGoodsSelectedListener listener) {
		this.goodsList = goodsList;
		this.listener = listener;
	}

	// the system recreates the dialog with this one; without its goods it closes
	public GoodsSelectDialogFragment() {
		this(null, null);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (goodsList == null) {
			// With no dialog to show, onCreateDialog is not run, so the adapter is never built on
			// a null list.
			setShowsDialog(false);
			dismiss();
		}
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		View content = requireActivity().getLayoutInflater().inflate(R.layout.goods_master_list, null);

		final ExpandableListView listView = (ExpandableListView) content.findViewById(R.id.GoodsListView);
		final GoodsExpandableAdapter adapter = new GoodsExpandableAdapter(requireActivity(), goodsList, listView);
		listView.setAdapter(adapter);

		MaterialButtonToggleGroup filterSegment = (MaterialButtonToggleGroup) content.findViewById(R.id.filter_segment);
		filterSegment.addOnButtonCheckedListener(new MaterialButtonToggleGroup.OnButtonCheckedListener() {
			@Override
			public void onButtonChecked(MaterialButtonToggleGroup group, int checkedId, boolean isChecked) {
				// The toggle also reports the button that becomes unchecked. Only the newly
				// checked button applies the filter and is saved for the next opening.
				if (isChecked) {
					((GoodsExpandableAdapter.ItemFilter) adapter.getFilter()).setCommissionOnly(checkedId == R.id.filter_favorite);
					AppPreferences.setGoodsDefaultFavorite(checkedId == R.id.filter_favorite);
				}
			}
		});
		// checking fires the listener above, which applies the saved choice
		filterSegment.check(AppPreferences.isGoodsDefaultFavorite() ? R.id.filter_favorite : R.id.filter_all);

		// Opens all groups after the filter is applied, so every goods item shows without tapping
		// a category.
		for (int i = 0; i < adapter.getGroupCount(); i++) {
			listView.expandGroup(i);
		}

		listView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			@Override
			public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
				if (listener != null) {
					listener.onItemSelected((Goods) adapter.getChild(groupPosition, childPosition));
					dismiss();
				}
				// The click is not consumed in either case.
				return false;
			}
		});

		content.findViewById(R.id.button_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});

		// The content, with its own cancel button, becomes the dialog's view; the builder adds no
		// buttons.
		AlertDialog.Builder builder = new AlertDialog.Builder(requireActivity(), R.style.AlertDialogCustom);
		builder.setTitle(R.string.goods);
		builder.setView(content);
		return builder.create();
	}

	/**
	 * Receives the goods item picked; the dialog closes right after the call.
	 */
	public interface OnGoodsSelectedListener {
		void onItemSelected(Goods goods);
	}
}
