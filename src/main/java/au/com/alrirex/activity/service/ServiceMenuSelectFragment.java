/*
 * Shows a dialog for picking services from the cached service menu. In single mode it is built
 * with the current service id; in multiple mode it is built with an id list that the adapter edits
 * in place. onCreateDialog connects a gender/favorite toggle, a search box and an expandable list
 * to ServiceMenuSelectListAdapter: the toggle calls setFilter to rebuild the category groups, and
 * typed text narrows those groups by name. Results go back through ServiceMenuListener, and in
 * multiple mode the caller reads its changed id list after onConfirm. A static flag stops a second
 * dialog from opening while one is showing.
 */
package au.com.alrirex.activity.service;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ExpandableListView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import au.com.alrirex.db.entity.Customer;
import au.com.alrirex.db.entity.ServiceMenuMaster;

import com.google.android.material.button.MaterialButtonToggleGroup;

import app.util.LogUtil;
import app.util.PackageUtil;
import app.util.AppPreferences;

import java.util.List;

import net.alrirex.tapbiz.R;

public class ServiceMenuSelectFragment extends DialogFragment{
	
	/**
	 * Shared by every instance; set in show and cleared in onDismiss.
	 */
	static private boolean isShowing = false;
	
	enum SelectionMode {
		multiple, single
	}
	
	ServiceMenuListener listener;
	SelectionMode mode;
	boolean editable;

	/**
	 * Stays -1 unless the single-mode constructor sets it. A click on a service with this id
	 * dismisses the dialog without reporting a selection.
	 */
	int selectedServiceId = -1;
	/**
	 * Handed to the adapter, whose plus and minus buttons add and remove ids in this same list, so
	 * the caller sees the edits through its own reference.
	 */
	List<Integer> selectedIds;
	
	/**
	 * Used only to preselect the gender toggle from the customer's gender code.
	 */
	Customer currentSelection;

	/**
	 * Used by the system when it recreates the fragment. Such an instance has no listener and is
	 * closed in onCreate.
	 */
	public ServiceMenuSelectFragment() {
	}

	// made again by the system with the empty constructor, the dialog has no listener, and closes
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (listener == null) {
			setShowsDialog(false);
			dismiss();
		}
	}

	@Override
	public android.app.Dialog onCreateDialog(Bundle savedInstanceState) {
		Context ctx = requireContext();
		LayoutInflater inflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated without a parent because the AlertDialog hosts this view.
		View content = inflater.inflate(R.layout.service_menu_select, null);
		
		Toolbar mActionBarToolbar = content.findViewById(R.id.toolbar);
		mActionBarToolbar.inflateMenu(R.menu.search_menu);
		
		Menu m = mActionBarToolbar.getMenu();
		
	    final SearchView searchView = (SearchView) m.findItem(R.id.action_search).getActionView();
		
		View genderHeader = content.findViewById(R.id.header_gender);

	    if(PackageUtil.isTapGroomApp()) {
	    	// groom app
	    	genderHeader.setVisibility(View.GONE);

	    } else {
	    	genderHeader.setVisibility(View.VISIBLE);

	    }
		
		// segmentedButtonGroup for gender setting
		MaterialButtonToggleGroup segment = content.findViewById(R.id.type_segment);
		// service menu list
		final ExpandableListView listView = content.findViewById(R.id.serviceMenuListView);
				
		// change visibility according to mode selection
		if(!editable && mode == SelectionMode.multiple) segment.setVisibility(View.GONE);		
		// The toggle group reports both checking and unchecking, and only the newly checked button
		// is handled. The listener is added before the adapter is set, but the first check happens
		// after listView.setAdapter, so the cast adapter exists when this runs.
		segment.addOnButtonCheckedListener(new MaterialButtonToggleGroup.OnButtonCheckedListener() {
			
			@Override
			public void onButtonChecked(MaterialButtonToggleGroup group, int checkedId, boolean isChecked) {
				if (isChecked == false) {
					return;
				}
				LogUtil.logDebug("ServiceMenuSelectFragment", "service type changed");
				// Clearing the query drops any name filter, so the newly chosen gender or favorite
				// set is shown in full.
				searchView.setQuery(null, false); // reset the filter
				ServiceMenuSelectListAdapter adapter = (ServiceMenuSelectListAdapter) listView.getExpandableListAdapter();
			    String genderCode = null;
				// Ladies maps to "11" and mens to "12", the same codes read from the customer
				// below. Any other button leaves genderCode null. For example, checking "any"
				// stores false as the favorite preference and calls setFilter(null, false), which
				// lists all services.
				if(checkedId == R.id.ladies) {
					genderCode = "11";
				} else if (checkedId == R.id.mens) {
					genderCode = "12";
				} else {
					// set the preference on favorite for next time
					AppPreferences.setServiceDefaultFavorite(checkedId == R.id.favorite);
				}
				adapter.setFilter(genderCode, checkedId == R.id.favorite);
				// expand all group
				for(int pos = 0; pos < adapter.getGroupCount(); pos++) {
					listView.expandGroup(pos);
				}
			}
		});
		
		// create adapter
		final ServiceMenuSelectListAdapter listAdapter;
		if(mode == SelectionMode.multiple) {
		    // The editable flag becomes the adapter's multiple flag. When it is false, the adapter
		    // lists only the services already selected and ignores the toggle's filter.
		    listAdapter = new ServiceMenuSelectListAdapter(getActivity(), selectedIds, editable);
		} else {
			// In single mode the adapter highlights the current service and hides the quantity
			// controls.
			listAdapter = new ServiceMenuSelectListAdapter(getActivity(), selectedServiceId);
		}
		listView.setAdapter(listAdapter);
		
		final Button maleButton = content.findViewById(R.id.mens);
		final Button femaleButton = content.findViewById(R.id.ladies);
				
		if(!PackageUtil.isTapGroomApp()) {
			// preselect the segmented button by the customer's gender
			if(currentSelection != null && "12".equals(currentSelection.getGenderCode())) {
				segment.check(R.id.mens);
			}
			else if(currentSelection != null && "11".equals(currentSelection.getGenderCode())) {
				segment.check(R.id.ladies);
			}
		} else {
			// groom app doesn't use gender
			maleButton.setVisibility(View.GONE);
			femaleButton.setVisibility(View.GONE);
		}
		
		// When no gender button was checked (no customer, another gender code, or the groom app),
		// the saved preference picks favorite or any. This check fires the listener, which fills
		// the adapter's groups; they are empty until then.
		if(segment.getCheckedButtonId() != R.id.mens && segment.getCheckedButtonId() != R.id.ladies) {
			// preference set the favorite as the default menu to show
			segment.check(AppPreferences.isServiceDefaultFavorite() ? R.id.favorite : R.id.any);		
		}
		
		// expand all group
		for(int pos = 0; pos < listAdapter.getGroupCount(); pos++) {
			listView.expandGroup(pos);
		}
		
		// search function
		searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {		
			@Override
			public boolean onQueryTextSubmit(String newText) {
				// Returning false leaves submission to the SearchView's default handling;
				// filtering is driven by onQueryTextChange instead.
				return false;
			}		
			@Override
			public boolean onQueryTextChange(String newText) {
				LogUtil.logDebugFormat("ServiceMenuSelectFragment", "filter newText enter : %s", newText);
				// Filtering runs asynchronously, and the adapter's publishResults regroups the
				// list and re-expands it.
				listAdapter.getFilter().filter(newText);
				LogUtil.logDebugFormat("ServiceMenuSelectFragment", "filter expand list # %d ", newText.length());
				return true;
			}
		});
		
		// dialog creation
		AlertDialog.Builder builder = new AlertDialog.Builder(requireActivity(), R.style.AlertDialogCustom);
		builder.setView(content);
		builder.setCancelable(true);
		
		if(mode == SelectionMode.single) {
			// choose an option
			listView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
				@Override
				public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition,long id) {
					// The child is looked up from the adapter's current grouping, which matches
					// the rows on screen.
					ServiceMenuMaster service = (ServiceMenuMaster) parent.getExpandableListAdapter().getChild(groupPosition, childPosition);
					LogUtil.logDebugFormat("ServiceMenuSelectFragment","selected : %d %s", service.getId(), service.getMenu());
					
					// A service is reported only when it differs from the current one, and the
					// dialog closes either way.
					if(service.getId() != selectedServiceId) {
						listener.onServiceSelected(service);
					} else {
						LogUtil.logDebug("ServiceMenuSelectFragment", "same service selected, do nothing");
					}
					ServiceMenuSelectFragment.this.dismiss();
					return false;
				}
			});
			
			// "Clear" button
			builder.setNeutralButton(R.string.clear, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Tells the caller to clear the current service, then closes the dialog.
					listener.onClear();					
					dialog.dismiss();
				}
			});
			
		} else if(mode == SelectionMode.multiple) {
			// "OK" button
			builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// The positive button closes the dialog by default after this call, so
					// onConfirm runs with selectedIds as the rows left it.
					listener.onConfirm();
				}
			});
		}
		// "Cancel" button
		builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Hides the keyboard that the search box may have opened before the dialog closes.
				InputMethodManager imm = (InputMethodManager) requireActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(searchView.getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);
				dialog.dismiss();
			}
		});
		Dialog dialog = builder.create();
		return dialog;
	}
	
	// multi selection mode
	public ServiceMenuSelectFragment(Customer currentSelection, boolean editable, List<Integer> selectedIds, ServiceMenuListener listener) {
		this.currentSelection = currentSelection;
		this.editable = editable;
		this.selectedIds = selectedIds;
		this.listener = listener;
		this.mode = SelectionMode.multiple;
	}
	
	// single selection mode
	public ServiceMenuSelectFragment(int selectedServiceId, ServiceMenuListener listener) {
		this.selectedServiceId = selectedServiceId;
		this.listener = listener;
		this.mode = SelectionMode.single;
	}
		
	public interface ServiceMenuListener {
		void onServiceSelected(ServiceMenuMaster selected);
		void onClear();
		void onConfirm();
	}
	
	@Override
	public void onDismiss(DialogInterface dialog) {
        // Clears the flag so the next show call can open a dialog again.
        isShowing = false;
        super.onDismiss(dialog);
    }
	
	@Override
	public void show(FragmentManager fm, String tag) {
        // A call made while any instance is showing is ignored, so repeated taps open only one
        // dialog.
        if (isShowing) return;
        super.show(fm, tag);
        isShowing = true;
    }
}
