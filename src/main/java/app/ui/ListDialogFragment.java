/*
 * Shows rows of text columns under a header in a dialog, each row with a check box, and returns
 * the check state of every row. newInstance stores the rows, headers, optional column weights,
 * title and listener in fields and seeds checkedRows. onCreateDialog builds the views, and each
 * row click flips that row's entry. OK hands checkedRows to the listener, while Cancel, back or a
 * touch outside call onSelectionCancelled. The state lives only in fields, not in the arguments
 * bundle, so a fragment the system recreates closes itself.
 */
package app.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import au.com.alrirex.BaseApplication;

import java.util.Arrays;
import java.util.List;

import net.alrirex.tapbiz.R;

public class ListDialogFragment extends DialogFragment {

	/**
	 * Package-private fields set only by newInstance. They are not saved when the fragment is
	 * recreated.
	 */
	List<List<String>> rows;
	String[] headers;
	float[] weights;
	int titleRes;
	/**
	 * Keyed by row position, and a position with no entry reads as false. The listener receives
	 * this same object.
	 */
	final SparseBooleanArray checkedRows = new SparseBooleanArray();
	ListSelectionListener listener;

	public static ListDialogFragment newInstance(List<List<String>> rows, String[] headers, int titleRes, boolean checkAll, ListSelectionListener listener) {
		return newInstance(rows, headers, null, titleRes, checkAll, listener);
	}

	public static ListDialogFragment newInstance(List<List<String>> rows, String[] headers, float[] weights, int titleRes, boolean checkAll, ListSelectionListener listener) {
		// One entry per row, all set to checkAll. For example, 3 rows with true give {true, true,
		// true}.
		boolean[] initialSelection = new boolean[rows.size()];
		Arrays.fill(initialSelection, checkAll);
		return newInstance(rows, headers, weights, titleRes, initialSelection, listener);
	}

	// without weights every column gets the same width
	public static ListDialogFragment newInstance(List<List<String>> rows, String[] headers, float[] weights, int titleRes, boolean[] initialSelection, ListSelectionListener listener) {
		ListDialogFragment fragment = new ListDialogFragment();
		fragment.rows = rows;
		fragment.headers = headers;
		fragment.weights = weights;
		fragment.titleRes = titleRes;
		fragment.listener = listener;
		// Missing entries read as false. Extra entries are stored for positions that no row has.
		for (int i = 0; i < initialSelection.length; i++) {
			fragment.checkedRows.put(i, initialSelection[i]);
		}
		return fragment;
	}

	// a dialog the system recreates has no rows or listener, and closes
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// After recreation rows is null. setShowsDialog(false) keeps onCreateDialog from running
		// with empty fields, and the fragment removes itself.
		if (rows == null) {
			setShowsDialog(false);
			dismiss();
		}
	}

	private LinearLayout createRow(Context context, List<String> columns) {
		LinearLayout row = new LinearLayout(context);
		// 8 dp in pixels, on every side.
		int padding = (int) (8 * BaseApplication.density);
		row.setPadding(padding, padding, padding, padding);
		CheckBox checkBox = new CheckBox(context);
		// the row takes the clicks
		checkBox.setClickable(false);
		// Not focusable either, so the ListView still gets the item click for the row.
		checkBox.setFocusable(false);
		row.addView(checkBox);
		for (int i = 0; i < columns.size(); i++) {
			TextView text = new TextView(context);
			text.setText(columns.get(i));
			// Width 0 with a weight shares the row's free width by weight. weights[i] is read for
			// each column, so weights needs an entry for every column of the header and of each
			// row.
			row.addView(text, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, weights == null ? 1f : weights[i]));
		}
		return row;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		final Context context = requireActivity();
		LinearLayout content = new LinearLayout(context);
		content.setOrientation(LinearLayout.VERTICAL);
		// the header's check box is hidden and only keeps the columns in line with the rows
		LinearLayout header = createRow(context, Arrays.asList(headers));
		header.getChildAt(0).setVisibility(View.INVISIBLE);
		content.addView(header);

		ListView listView = new ListView(context);
		listView.setAdapter(new BaseAdapter() {
			@Override
			public int getCount() {
				return rows.size();
			}

			@Override
			public Object getItem(int position) {
				return rows.get(position);
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// Builds a new row view on each call instead of reusing convertView. The check box
				// is set from checkedRows, so scrolling keeps each row's state.
				LinearLayout row = createRow(context, rows.get(position));
				((CheckBox) row.getChildAt(0)).setChecked(checkedRows.get(position));
				return row;
			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Flips the stored state first and then copies it to the clicked row's check box.
				// The stored state is what OK reports.
				checkedRows.put(position, !checkedRows.get(position));
				((CheckBox) ((LinearLayout) view).getChildAt(0)).setChecked(checkedRows.get(position));
			}
		});
		content.addView(listView);

		AlertDialogBuilder builder = new AlertDialogBuilder(context);
		builder.setTitle(titleRes);
		builder.setView(content);
		// The listener gets the fragment's own array, not a copy.
		builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// the check state of every row, keyed by row position
				listener.onItemsSelected(checkedRows);
			}
		});
		builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The dialog's own Cancel button does not trigger onCancel, so the listener hears
				// of the cancel only once.
				listener.onSelectionCancelled();
			}
		});
		return builder.create();
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		super.onCancel(dialog);
		// Reached through back or a touch outside the dialog.
		listener.onSelectionCancelled();
	}

	public interface ListSelectionListener {
		void onItemsSelected(SparseBooleanArray checkedRows);

		void onSelectionCancelled();
	}
}
