/*
 * Keeps a full customer list, sorts it, filters it by a search mode and text, and shows the result
 * in a list view, grouped under letter headers when sorted by name. setAllCustomers stores the
 * list and calls reset, which calls sortBy. sortBy sorts a copy, flips that field's direction and
 * runs the shared SearchFilter with the stored search text. The filter builds the matching list
 * from allCustomers off the UI thread; publishResults swaps it into displayList, and buildSections
 * inserts header entries (customers with a null id) and fills the section maps before
 * notifyDataSetChanged. getView and isEnabled tell header rows from customer rows only by that
 * null id.
 */
package au.com.alrirex.activity.customer;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.SectionIndexer;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatCheckBox;

import app.ui.LazyImageLoader;
import app.util.AppConstants;
import app.util.FormatUtil;
import app.util.ImageUtil;
import app.util.LogUtil;
import app.util.PackageUtil;
import app.util.AppPreferences;

import au.com.alrirex.activity.customer.CustomerSearchActivity.SearchField;
import au.com.alrirex.activity.customer.CustomerSearchActivity.SortField;
import au.com.alrirex.db.entity.Customer;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.alrirex.tapbiz.R;

public class CustomerListAdapter extends BaseAdapter implements SectionIndexer, Filterable {

	private static final String TAG = "CustomerListAdapter";

	/**
	 * Caches the views of one customer row and is stored as the row's tag, so a recycled row skips
	 * the findViewById lookups.
	 */
	static class ViewHolder {
		TextView idText;
		TextView nameText;
		TextView phoneText;
		TextView latestVisitText;
		TextView visitCountText;
		TextView petInfoText;
		CircleImageView photoView;
		AppCompatCheckBox deleteCheckBox;
	};

	/**
	 * Rows the list view shows, which are filtered customers with header entries mixed in when
	 * sorted by name. The list is replaced as a whole on each filter pass, not edited in place.
	 */
	private List<Customer> displayList = new ArrayList<Customer>();
	/**
	 * Sorted source list that every filter pass reads. sortBy replaces it with a sorted copy.
	 */
	private List<Customer> allCustomers = new ArrayList<Customer>();	// all customers
	private Context context;
	SearchField lastSearchMode;
	int lastSearchLength;
	private CustomerSearchActivity.SearchField searchMode;
	private String searchText;
	/**
	 * Shows or hides the selection checkbox on every customer row.
	 */
	boolean deleteMode;
	private CustomerSearchActivity.SortField sortKey = CustomerSearchActivity.SortField.name;	// default sort by name
	private boolean showInactive = false;	// show inactive(deleted) customers in search
	/**
	 * Sign that multiplies the name comparator. sortBy flips it after sorting, so repeated calls
	 * on one field alternate direction: the first call sorts with 1, the next with -1.
	 */
	private int nameOrder = 1;	// 1 is in order, -1 is reverese order
	private int phoneOrder = 1;
	private int petInfoOrder = 1;
	private int lastVisitOrder = 1;
	private int visitsOrder = 1;
	private LayoutInflater inflater;
	private LazyImageLoader imageLoader;
	/**
	 * Maps a displayList index of a customer row to its section index. Header rows have no entry.
	 */
	Map<Integer, Integer> positionToSection;
	/**
	 * Maps a section label to the displayList index of its header row.
	 */
	Map<String, Integer> sectionIndexer;
	String[] sections;
	private boolean isJapanese;
	private SearchFilter searchFilter;

	public CustomerListAdapter(Context context) {
		this.context = context;
		this.inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		imageLoader = new LazyImageLoader(LazyImageLoader.ImageType.ImageTypeCustomer, context);
		// When true, section labels and name sorting use the alias name instead of the name.
		isJapanese = (AppPreferences.getLanguageCode().equals("ja")) ? true :false;
	}


	@Override
	public Customer getItem(int position) {
		return displayList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Header entries have no id and report 0.
		return ((getItem(position).getId() == null) ? 0 : getItem(position).getId());
	}

	@Override
	public int getCount() {
		if (displayList == null) return 0;
		return displayList.size();
	}

    // Section indexer
    @Override
    public int getPositionForSection(int sectionIndex) {
		if (sectionIndexer == null) {
			LogUtil.logDebug(TAG, "sectionIndexer == null");
			return 0;
		}
		if (sections == null || sections.length == 0) {
			LogUtil.logDebug(TAG, "sections null or length 0");
			return 0;
		}
		// An index outside the sections array falls back to the top of the list.
		if (sectionIndex < 0 || sectionIndex > sections.length - 1) {
			return 0;
		}
		// Example: with sections ["A","B"] and the B header at index 3, index 1 gives 3.
		Integer position = sectionIndexer.get(sections[sectionIndex]);
		if (position == null) return 0;
		LogUtil.logDebugFormat(TAG, "getPositionForSection section : %d position %d", sectionIndex, position);
		return position;
    }

    @Override
    public int getSectionForPosition(int position) {
		if (positionToSection == null) {
			LogUtil.logDebug(TAG, "sectionIndexer null");
			return 0;
		}
		// Only customer rows are mapped. In [A-header, Amy, B-header, Bob], position 2 is missing
		// and gives 0.
		Integer section = positionToSection.get(position);
		if (section == null) {
			LogUtil.logDebugFormat(TAG, "section for position %d null", position);
			return 0;
		}
		LogUtil.logDebugFormat(TAG, "getSectionForPosition position %d section %d", position, section);
		return section;
    }

    @Override
    public Object[] getSections() {
		// Returns an empty array rather than null when no sections exist, such as when not sorted
		// by name.
		return (sections == null) ? new String[]{} :sections;
    }

	@Override
	public int getViewTypeCount() {
		// Header rows (type 0) and customer rows (type 1) use different layouts, so recycled views
		// are only reused for the same type.
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		if (isSectionHeader(position)) {
			return 0;
		} else {
			return 1;
		}
	}

	@Override
	public boolean isEnabled(int position) {
		// A null id marks a header entry, so headers cannot be clicked. A customer without an id
		// would also be treated as a header.
		return (getItem(position).getId() != null);
	}

	@Override
	public boolean areAllItemsEnabled() {
		// False because header rows are disabled.
		return false;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		ViewHolder holder;
		int type = getItemViewType(position);
		Customer cust = displayList.get(position);
		if (type == 0) {
			// A header entry's name holds its section label.
			if (view == null) view = inflater.inflate(R.layout.listview_section_header, parent, false);
			((TextView)view.findViewById(R.id.section_name)).setText(getItem(position).getName());
		} else {
			if (view == null) {
				view = inflater.inflate(R.layout.customer_list_record, parent, false);
				holder = new ViewHolder();
				holder.idText = (TextView)view.findViewById(R.id.customer_id);
				holder.idText.setVisibility(View.GONE);
				holder.nameText = (TextView)view.findViewById(R.id.name);
				holder.phoneText = (TextView)view.findViewById(R.id.phone);
				holder.latestVisitText = (TextView)view.findViewById(R.id.latest_visit);
				holder.visitCountText = (TextView)view.findViewById(R.id.visit_count);
				holder.petInfoText = (TextView)view.findViewById(R.id.pet_info);
				holder.photoView =(CircleImageView)view.findViewById(R.id.photo);
				holder.deleteCheckBox = (AppCompatCheckBox) view.findViewById(R.id.cb_delete);
				// Attached once when the row is inflated. It reads the row position from the
				// checkbox tag, which is set on every bind, so it always updates the customer
				// currently shown.
				holder.deleteCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
						int pos = (Integer)buttonView.getTag();
						displayList.get(pos).setSelected(isChecked);
					}
				});
				view.setTag(holder);
			} else {
				holder = (ViewHolder)view.getTag();
			}
			String name = cust.getName();
			// An alert icon and a birthday icon are each appended to the same builder, so a name
			// can carry both.
			if (!FormatUtil.isEmpty(cust.getAlert()) || cust.isBirthdayNear(new Date())) {
				SpannableStringBuilder sb = new SpannableStringBuilder(name);
				if (!FormatUtil.isEmpty(cust.getAlert())) {
					FormatUtil.appendIconSpan(sb, " \uf06a", context.getResources().getColor(R.color.orange_a700));
					holder.nameText.setText(sb);
				}
				if (cust.isBirthdayNear(new Date())) {
					FormatUtil.appendIconSpan(sb, " \uf1fd", context.getResources().getColor(R.color.pink_a400));
					holder.nameText.setText(sb);
				}
			} else {
				holder.nameText.setText(name);
			}
			// Customer rows always have an id here, because null-id entries take the header
			// branch.
			holder.idText.setText(cust.getId().toString());
			holder.phoneText.setText(cust.getPhoneNumber());
			holder.latestVisitText.setText(FormatUtil.formatDateOnly(cust.getLatestVisitDate()));
			// The visit count is shown only when the latest visit date formats to non-empty text.
			if (!FormatUtil.isEmptyTextView(holder.latestVisitText)) {
				holder.visitCountText.setText(Integer.toString(cust.getVisitCount()));
			} else {
				holder.visitCountText.setText("");
			}
			// Pet info is visible only when PackageUtil.isTapGroomApp() is true, but its text is
			// always set.
			holder.petInfoText.setVisibility((PackageUtil.isTapGroomApp()) ? View.VISIBLE :View.GONE);
			holder.petInfoText.setText(cust.getPetNameForSearch());
			// set photo
			if (cust.getLatestPhoto() != null) {
				LogUtil.logDebugFormat(TAG, "Set photo %s", cust.getLatestPhoto());
				final File photoFile = new File(AppConstants.CUSTOMER_DIR, cust.getLatestPhoto());
				// The loader is given only the file name. A click on the photo opens a zoom dialog
				// with the full path under CUSTOMER_DIR.
				imageLoader.loadImage(photoFile.getName(), holder.photoView);
				holder.photoView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						ImageUtil.createZoomDialog(CustomerListAdapter.this.context, photoFile).show();
					}
				});
			} else {
				imageLoader.loadImage(null, holder.photoView);
			}
			// The tag must be set before setChecked. Otherwise a listener fired on a recycled view
			// would read the previous row's position and change that customer's selection.
			holder.deleteCheckBox.setTag(position);
			holder.deleteCheckBox.setChecked(cust.isSelected());
			holder.deleteCheckBox.setVisibility(deleteMode ? View.VISIBLE :View.GONE);
			// show deleted customers in different background
			if (cust.getDeleteTstamp() != null) {
				view.setBackgroundColor(context.getResources().getColor(R.color.lighter_gray));
			} else {
				view.setBackgroundColor(context.getResources().getColor(R.color.transparent));
			}
		}

		return view;
	} 

	/**
	 * Only customers in displayList are cleared. Customers hidden by the current filter keep their
	 * flag.
	 */
	public void clearSelection() {
		for (Customer cust : displayList) {
			cust.setSelected(false);
		}
		notifyDataSetChanged();
	}

	/**
	 * The mode and text are stored so later sortBy and setShowInactive calls filter again with
	 * them. The result arrives later through publishResults.
	 */
	public void search(SearchField mode, String text) {
		searchText = text;
		searchMode = mode;
		LogUtil.logDebugFormat(TAG, "searchtext %s mode %s", text, mode);
		getFilter().filter(text);
	}

	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
		// Every data change also clears the image loader's cache.
		imageLoader.clearCache();
	}

	public List<Customer> getSelected() {
		List<Customer> selected = new ArrayList<Customer>();
		for (Customer cust : displayList) {
			// Header entries are left out by the id check.
			if (cust.getId() != null && cust.isSelected()) {
				selected.add(cust);
			}
		}
		return selected;
	}

	// reset sort and search conditions
	// set sort name 
	public void reset() {
		// nameOrder is reset to 1 so that the sortBy call below sorts ascending and leaves it at
		// -1.
		searchMode = SearchField.name;
		sortKey = SortField.name;
		nameOrder = 1;
		searchText = "";
		sortBy(sortKey);
	}

	public void selectAll() {
		for (Customer cust : displayList) {
			if (cust.getId() != null) {
				cust.setSelected(true);
			}
		}
		notifyDataSetChanged();
	}

	public void setDeleteMode(boolean f) {
		deleteMode = f;
		notifyDataSetChanged();
	}

	public void setAllCustomers(List<Customer> custList) {
		// The list is reset to name order, an empty search and name mode. The displayed rows
		// update only once the filter publishes.
		allCustomers = custList;
		reset();
	}

	/**
	 * Turns the flat filtered displayList into one with a header entry before each run of equal
	 * first letters. Nothing is done unless the sort is by name.
	 */
	public void buildSections() {
		List<Customer> separatedCustList = new ArrayList<Customer>();
		List<String> sectionArray = new ArrayList<String>();
		String preLabel = "";
		String label;

		// only sort by name is supported
		if (sortKey != SortField.name) {
			sectionIndexer = null;
			positionToSection = null;    	
			sections = null;
			return;
		}

        sectionIndexer = new HashMap<String, Integer>();
        positionToSection = new HashMap<Integer, Integer>();      
        for (int i = 0; i < displayList.size(); i++) {
        	Customer cust = displayList.get(i);
			if (isJapanese) {
				// An empty alias gives an empty label.
				label = (FormatUtil.isEmpty(cust.getAliasName())) ? "" : cust.getAliasName().toUpperCase().substring(0, 1);
			} else {
				label = cust.getName().toUpperCase().substring(0, 1);
			}
        	// A header is added whenever the label differs from the previous one. preLabel starts
        	// as "", so leading rows with an empty label get no header and map to section -1.
        	// Example: Amy, Bob, Ben give [A, Amy, B, Bob, Ben], sectionIndexer {A:0, B:2} and
        	// positionToSection {1:0, 3:1, 4:1}.
        	if ((i == 0 && label.length() != 0) || (!label.equals(preLabel))) {
        		// first list position of this section
        		sectionIndexer.put(label, separatedCustList.size());
        		// add section header entry to list
        		Customer section = new Customer();
        		// The header entry gets no id, which is how isEnabled and getView recognise it.
        		section.setName(label);
        		separatedCustList.add(section);
			    sectionArray.add(label);
        	}
        	separatedCustList.add(cust);
        	// save index, associate section id
        	positionToSection.put(separatedCustList.size() - 1, sectionArray.size() - 1);    	
        	preLabel = label;
        }

        LogUtil.logDebug(TAG, "separatedCustList.size " + separatedCustList.size());

        // convert to an array.
        sections = sectionArray.toArray(new String[0]);
        // Replaced only after the maps are complete, so the maps and the list match.
        displayList = separatedCustList;
	}

	public boolean isSectionHeader(int position) {
		return !isEnabled(position);
	}

	public void setShowInactive(boolean f) {
		// Filters again at once, using the stored search text.
		showInactive = f;
		getFilter().filter(searchText);
	}

	public void sortBy(final CustomerSearchActivity.SortField sortField) {
		sortKey = sortField;
		// Sorts a copy, so the list passed to setAllCustomers keeps its own order.
		final List<Customer> sorted = new ArrayList<Customer>(allCustomers);
		Collections.sort(sorted, new Comparator<Customer>() {
			@Override
			public int compare(Customer cust1, Customer cust2) {
				if (sortField == SortField.name) {
					if (!isJapanese) {
						// A null name orders before a present one, in the current direction; two
						// null names compare equal.
						return ((cust1.getName() == null || cust2.getName() == null)) ? ((cust1.getName() == null ? 0 : 1) - (cust2.getName() == null ? 0 : 1)) * nameOrder
								:nameOrder * cust1.getName().toLowerCase().compareTo(cust2.getName().toLowerCase());
					} else {
						// Aliases compare case-sensitively, unlike names. A null alias sorts first
						// when nameOrder is 1 and last when it is -1.
						return (cust1.getAliasName() == null) ? ((cust2.getAliasName() == null) ? 0 : -1 * nameOrder)
								:((cust2.getAliasName() == null) ? nameOrder :nameOrder * cust1.getAliasName().compareTo(cust2.getAliasName()));
					}
				} else if (sortField == SortField.phone) {
					// A null phone sorts first in ascending order, and the order flips with
					// phoneOrder.
					return (cust1.getPhoneNumber() == null) ? ((cust2.getPhoneNumber() == null) ? 0 : -1 * phoneOrder)
							:((cust2.getPhoneNumber() == null) ? phoneOrder :phoneOrder * cust1.getPhoneNumber().compareTo(cust2.getPhoneNumber()));
				} else if (sortField == SortField.petInfo) {
					// Same null rule written from cust2's side: when only cust2 is null, the
					// result is petInfoOrder, so nulls come first when it is 1.
					return (cust2.getPetNameForSearch() == null) ? ((cust1.getPetNameForSearch() == null) ? 0 : petInfoOrder)
							:((cust1.getPetNameForSearch() == null) ? -1 * petInfoOrder : petInfoOrder * cust1.getPetNameForSearch().compareTo(cust2.getPetNameForSearch()));
				} else if (sortField == SortField.lastVisit) {
					// Missing visit dates sort first when lastVisitOrder is 1.
					return (cust2.getLatestVisitDate() == null) ? ((cust1.getLatestVisitDate() == null) ? 0 : lastVisitOrder)
							:((cust1.getLatestVisitDate() == null) ? -1 * lastVisitOrder : lastVisitOrder * cust1.getLatestVisitDate().compareTo(cust2.getLatestVisitDate()));
				} else if (sortField == SortField.visits) {
					// With visitsOrder 1, larger counts come first. For counts 5 and 2, 5 < 2 is
					// false, giving -1, so 5 sorts before 2.
					return (cust1.getVisitCount() == cust2.getVisitCount()) ? 0 : visitsOrder * ((cust1.getVisitCount() < cust2.getVisitCount()) ? 1 : -1);
				}
				// Other fields compare equal, and Collections.sort is stable, so the existing
				// order is kept.
				return 0;
			}
		});
		allCustomers = sorted;

		// revert order
		if (sortField == SortField.name) nameOrder *= -1;
		else if (sortField == SortField.phone) phoneOrder *= -1;
		else if (sortField == SortField.petInfo) petInfoOrder *= -1;
		else if (sortField == SortField.lastVisit) lastVisitOrder *= -1;
		else if (sortField == SortField.visits) visitsOrder *= -1;

		// Filtering the newly sorted list also rebuilds the sections in publishResults.
		getFilter().filter(searchText);
	}

	public Filter getFilter() {
		// One Filter is shared by all calls, so requests from different calls are coalesced
		// into one filter.
		if (searchFilter == null) searchFilter = new SearchFilter();
		return searchFilter;
	}

	/**
	 * performFiltering runs on a worker thread and reads the adapter fields directly.
	 * publishResults runs on the UI thread.
	 */
	class SearchFilter extends Filter {
		@Override
		protected FilterResults performFiltering(final CharSequence constraint) {

			String filterStr;
			if (constraint == null) filterStr = "";
			else filterStr = constraint.toString();
			LogUtil.logDebugFormat(TAG, "filtering with %s", filterStr);

			FilterResults results = new FilterResults();

			// An empty search with inactive customers shown publishes allCustomers itself, not a
			// copy.
			if (filterStr.length() == 0 && showInactive) {
				LogUtil.logDebug(TAG, "filter with empty");
				results.values = allCustomers;
			} else {
				final List<Customer> nlist = new ArrayList<Customer>();
				for (Customer cust : allCustomers) {
					// unless showInactive is on, skip deleted customers
					if (!showInactive && cust.getDeleteTstamp() != null) {
						continue;
					}
					// && binds tighter than ||, so each mode clause is a separate alternative, and
					// an empty filter keeps every customer not skipped above. Phone mode compares
					// digits only against either phone number. Birthday mode compares the parsed
					// text by day. Id mode compares the parsed integer.
					if (filterStr.length() == 0
							|| (searchMode == SearchField.name)
							&& (cust.getId() != null)
							&& cust.getName().toLowerCase().contains(filterStr.toLowerCase())
							|| (searchMode == SearchField.phone)
							&& ((!FormatUtil.isEmpty(cust.getPhoneNumber())
							&& FormatUtil.digitsOnly(cust.getPhoneNumber()).contains(FormatUtil.digitsOnly(filterStr))) ||
							(!FormatUtil.isEmpty(cust.getPhoneNumber2())
									&& FormatUtil.digitsOnly(cust.getPhoneNumber2()).contains(FormatUtil.digitsOnly(filterStr))))
							|| (searchMode == SearchField.birthday)
							&& FormatUtil.isSameDay(cust.getBirthday(), FormatUtil.parseBirthday(filterStr))
							|| (searchMode == SearchField.aliasName)
							&& (cust.getAliasName() != null)
							&& cust.getAliasName().toLowerCase().contains(filterStr.toLowerCase())
							|| (searchMode == SearchField.memo)
							&& (cust.getMemo() != null)
							&& cust.getMemo().toLowerCase().contains(filterStr.toLowerCase())
							|| (searchMode == SearchField.petInfo)
							&& (cust.getPetNameForSearch() != null)
							&& cust.getPetNameForSearch().toLowerCase().contains(filterStr.toLowerCase())
							|| (searchMode == SearchField.id)
							&& (cust.getId() != null)
							&& (cust.getId().equals(FormatUtil.parseInteger(filterStr.toLowerCase())))
							) {
						nlist.add(cust);
					}
				}
				results.values = nlist;
			}
			// Records the length and mode of the search just run.
			lastSearchLength = filterStr.length();
			lastSearchMode = searchMode;

			return results;
		}

		@Override
		protected void publishResults(CharSequence constraint, FilterResults results) {
			// Replaces the whole display list with the filter's result.
			displayList = (List<Customer>)results.values;
			// rebuild section index for the filtered list
			if (displayList != null) {
				// Sections are built before notifying, so getView sees header entries and the
				// section maps together.
				buildSections();
				notifyDataSetChanged();
			}
		}
	}
}
