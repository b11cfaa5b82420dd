/*
 * Supplies the expandable list behind the service picker. applyFilter narrows the services from
 * EntityCache to a visible set, groupByCategory sorts them into category groups using
 * groupComparator, and ServiceFilter can narrow them again by name. Group and child positions are
 * indexes into that sorted map and its lists, so each regrouping is followed by
 * notifyDataSetChanged. In multiple mode each row shows how many times its id occurs in
 * selectedIds, and the plus and minus buttons add or remove one occurrence. In highlight mode the
 * quantity controls are hidden and the current service's row is tinted. The groups stay empty
 * until setFilter or the search filter first runs.
 */
package au.com.alrirex.activity.service;

import org.apache.commons.lang3.ObjectUtils;
import android.content.Context;
import android.graphics.Typeface;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import au.com.alrirex.BaseApplication;
import au.com.alrirex.db.entity.Category;
import au.com.alrirex.db.entity.ServiceMenuMaster;
import au.com.alrirex.util.widget.ServiceMenuIconView;

import app.util.LogUtil;
import app.util.EntityCache;
import app.util.FontAwesomeDrawable;
import app.util.FormatUtil;
import app.util.LabelLookup;
import app.util.PackageUtil;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.SortedMap;
import java.util.TreeMap;

import net.alrirex.tapbiz.R;

class ServiceMenuSelectListAdapter extends BaseExpandableListAdapter implements Filterable {
	
	private LayoutInflater inflater;
    private Context context;
    /**
     * True gives rows quantity buttons. False outside highlight mode makes applyFilter list only
     * the selected ids.
     */
    private boolean multiple;
    
    /**
     * Works as a multiset: a service chosen twice appears twice. The row buttons edit this list in
     * place.
     */
    private List<Integer> selectedIds; // which one should have the number selected
    private FontAwesomeDrawable plusIcon;
	private FontAwesomeDrawable minusIcon;
    
    /**
     * Taken from the parent in getChildView or getGroupView. ServiceFilter uses it to re-expand
     * groups, so it depends on a row having been drawn first.
     */
    private ExpandableListView listView;

    /**
     * The base set that every gender and favorite filter starts from.
     */
    private final List<ServiceMenuMaster> allServices = EntityCache.getServiceMenus(); // all data
    /**
     * Result of the last applyFilter. The search narrows this list without replacing it, so
     * clearing the query returns to it.
     */
    private List<ServiceMenuMaster> visibleServices;

    private ServiceFilter filter;
    
	/**
	 * Sorts by view order and then by id. A category with no view order sorts before any that has
	 * one, and ObjectUtils.compare puts a null id first. For example, (order null, id 9), (1, id
	 * 4), (1, id 2) and (3, id 1) sort as id 9, id 2, id 4, id 1.
	 */
	Comparator<Category> groupComparator = new Comparator<Category>() {
		@Override
		public int compare(Category lhs, Category rhs) {
			if(lhs == null && rhs == null) {
				return 0;
			}
			if(lhs.getViewOrder() == null && rhs.getViewOrder() == null) {
				return ObjectUtils.compare(lhs.getId(), rhs.getId());
			}
			
			if(rhs.getViewOrder() == null) {
				return 1;
			}
			else if (lhs.getViewOrder() == null) {
				return -1;
			}
			if(rhs.getViewOrder().equals(lhs.getViewOrder())) return ObjectUtils.compare(lhs.getId(), rhs.getId());
			return lhs.getViewOrder().compareTo(rhs.getViewOrder());
		}
	};

    // categorized service menu
	private final SortedMap<Category, List<ServiceMenuMaster>> groups;
	
	private boolean highlightMode = false;
	private int highlightedId = -1;

	// single selection mode constructor: highlights the given service
	public ServiceMenuSelectListAdapter(Context context, int highlightedId) {
		// Single mode passes an empty selected list, so every row counts 0 and applyFilter takes
		// the gender/favorite path.
		this(context, new ArrayList<Integer>(), false);
		this.highlightedId = highlightedId;
		this.highlightMode = true;
	}
	
	// multiple selection mode constructor
    public ServiceMenuSelectListAdapter(Context context, List<Integer> selectedIds, boolean multiple) {
        this.context = context;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // The icons are created only when rows will show quantity buttons.
        if(multiple) {
			this.plusIcon = new FontAwesomeDrawable("fa-plus", 24, context.getResources().getColor(R.color.cyan_500), context);
    		this.minusIcon = new FontAwesomeDrawable("fa-minus", 24, context.getResources().getColor(R.color.cyan_500), context);
        }
        this.selectedIds = selectedIds;
        this.multiple = multiple; 
        groups = new TreeMap<Category, List<ServiceMenuMaster>>(groupComparator);
        // Starts as all services, but groups stays empty until a filter is applied.
        visibleServices = allServices;
    }
    
	/**
	 * Within each category, services keep their order from the given list.
	 */
	private void groupByCategory(List<ServiceMenuMaster> services) {
		// empty groups
		groups.clear();
		for (ServiceMenuMaster s : services) {
			// The TreeMap keys on the comparator, so categories with equal view order and id fall
			// into the same group.
			List<ServiceMenuMaster> group = groups.get(s.getCategory());
			if (group == null) {
				group = new ArrayList<ServiceMenuMaster>();
				groups.put(s.getCategory(), group);
			}
			group.add(s);
		}
	}
	
	void applyFilter(String genderCode, boolean favoritesOnly) {
		// Runs only when the adapter is neither multiple nor highlighting, and it ignores both
		// arguments. For example, selectedIds [5, 5, 7] gives services 5 and 7, each once, in the
		// order they first appear.
		if(!multiple && !highlightMode) {
			// show only the selected services, each once
			visibleServices = new ArrayList<ServiceMenuMaster>();
			List<Integer> latest = new ArrayList<Integer>();
			for(Integer selected : selectedIds) {
				if(!latest.contains(selected)) {
					ServiceMenuMaster service = EntityCache.findServiceMenuById(selected);
					visibleServices.add(service);
					latest.add(selected);
				}
			}
		} else {
			// favorite or gender filter
		
			if(favoritesOnly) {
				// favorite menu
				visibleServices = new ArrayList<ServiceMenuMaster>();
				for(ServiceMenuMaster service : allServices) {
					if(service.isFavoriteFlg()) {
						visibleServices.add(service);
						LogUtil.logDebugFormat("ServiceMenuSelectListAdapter", "filter hit : %s", service.getName());
					}
				}
			} else {
				// gender filter
				if(FormatUtil.isEmpty(genderCode)) {
					// any
					visibleServices = allServices;
				}
				else if("11".equals(genderCode)){
					visibleServices = new ArrayList<ServiceMenuMaster>();
					for(ServiceMenuMaster service : allServices) {
						if(!"12".equals(service.getGenderCode())) {
							visibleServices.add(service);
						}
					}
				}
				else if("12".equals(genderCode)){
					visibleServices = new ArrayList<ServiceMenuMaster>();
					for(ServiceMenuMaster service : allServices) {
						if(!"11".equals(service.getGenderCode())) {
							visibleServices.add(service);
						}
					}
				}
				else {
					// Any other code leaves no services visible.
					visibleServices = new ArrayList<ServiceMenuMaster>();
				}
			}
		}
		
		groupByCategory(visibleServices);
	}
	
	public void setFilter(String genderCode, boolean favoritesOnly) {
		// The current search text is not reapplied, which is why the fragment clears the query
		// first.
		applyFilter(genderCode, favoritesOnly);
		notifyDataSetChanged();
	}

	// adapter for child
	@Override
	public View getChildView(final int groupPosition, final int childPosition,boolean isLastChild, View reuse, final ViewGroup parent) {
		// expandable listview
		if(listView == null) listView = (ExpandableListView) parent;
		final ServiceMenuMaster service = (ServiceMenuMaster) getChild(groupPosition, childPosition);

		final ServiceViewHolder viewHolder;
		// create view
		if (reuse == null) {
			reuse = inflater.inflate(R.layout.service_menu_select_list_record, parent, false);
			viewHolder = new ServiceViewHolder();
			viewHolder.qtyView = reuse.findViewById(R.id.qty);
			viewHolder.iconView = reuse.findViewById(R.id.icon);
			viewHolder.nameView = reuse.findViewById(R.id.name);
			viewHolder.genderView = reuse.findViewById(R.id.gender);
			viewHolder.lengthView = reuse.findViewById(R.id.length);
			viewHolder.feeView = reuse.findViewById(R.id.fee);
			viewHolder.plusButton = reuse.findViewById(R.id.qty_plus);
			viewHolder.minusButton = reuse.findViewById(R.id.qty_minus);	
			if(multiple) {
				// add text change listener to qty field
				viewHolder.qtyView.addTextChangedListener(new TextWatcher() {
					@Override
					public void onTextChanged(CharSequence s, int start, int before, int count) {}			
					@Override
					public void beforeTextChanged(CharSequence s, int start, int count, int after) {}				
					@Override
					public void afterTextChanged(Editable s) {
						// The text is always an integer string set by this adapter. Values above
						// zero are shown orange and bold; otherwise the length field's text color
						// is used as the default.
						if(Integer.parseInt(s.toString()) > 0) {
							// indicate the qty is selected
							viewHolder.qtyView.setTextColor(context.getResources().getColor(R.color.orange_a700));
							viewHolder.qtyView.setTypeface(null, Typeface.BOLD);
						} else {
							// 0 or less is default
							viewHolder.qtyView.setTextColor(viewHolder.lengthView.getCurrentTextColor());
							viewHolder.qtyView.setTypeface(Typeface.DEFAULT);
						}				
					}
				});
				// set up plus and minus fontawesome icon
				viewHolder.plusButton.setImageDrawable(plusIcon);
				viewHolder.minusButton.setImageDrawable(minusIcon);
			} 
			// When not multiple, plus becomes INVISIBLE and keeps its space, while minus becomes
			// GONE.
			viewHolder.plusButton.setVisibility(multiple ? View.VISIBLE : View.INVISIBLE);
			viewHolder.minusButton.setVisibility(multiple ? View.VISIBLE: View.GONE);
			
			// hide gender for groom
			if(PackageUtil.isTapGroomApp()) viewHolder.genderView.setVisibility(View.GONE);
			
			// in highlight mode, hide plus and minus buttons and qty
			if(highlightMode) {
				viewHolder.plusButton.setVisibility(View.GONE);
				viewHolder.minusButton.setVisibility(View.GONE);
				viewHolder.qtyView.setVisibility(View.GONE);
			}
			reuse.setTag(viewHolder);
		}
		// reuse view
		else {
			viewHolder = (ServiceViewHolder) reuse.getTag();
		}
		
		// get the number of selected for this service ID
		int selected = 0;
		for(Integer id : selectedIds) {
			if(service.getId().equals(id)) selected++;
		}
		
		viewHolder.qtyView.setText(Integer.toString(selected));
		viewHolder.iconView.setImage(service);
		viewHolder.nameView.setText(service.getMenu());
		viewHolder.genderView.setText(LabelLookup.labelForCode(service.getGenderCode()));
		viewHolder.feeView.setText(FormatUtil.formatNumber(service.getPrice(), true));
		viewHolder.lengthView.setText(FormatUtil.formatHours(service.getDefaultLength().doubleValue(), context));
		
		// set up event handler for plus and minus button
		final ServiceViewHolder rowHolder = viewHolder;
		viewHolder.plusButton.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				int qty = Integer.parseInt(rowHolder.qtyView.getText().toString()) + 1;
				rowHolder.qtyView.setText(Integer.toString(qty));
				// Each tap appends one more occurrence, matching the incremented count.
				selectedIds.add(service.getId()); // new instance is added to selectedIds
			}
		});
		viewHolder.minusButton.setOnClickListener(new View.OnClickListener() {	
			@Override
			public void onClick(View v) {
				int qty = Integer.parseInt(rowHolder.qtyView.getText().toString()) - 1;
				// The displayed count never goes below 0.
				if(qty <= 0) {
					rowHolder.qtyView.setText("0");
				} else {
					rowHolder.qtyView.setText(Integer.toString(qty));
				}
				// getId returns an Integer, so this removes one matching occurrence by value, not
				// by index. If no occurrence is left, the list is unchanged.
				selectedIds.remove(service.getId());
			}
		});
		
		// highlight the row specified by the highlightedId
		if(highlightMode) {
			// The background is set on every bind in highlight mode, so a recycled row that was
			// tinted is cleared.
			if(service.getId() == highlightedId) {
				reuse.setBackgroundColor(context.getResources().getColor(R.color.cyan_50));
			} else {
				reuse.setBackgroundColor(context.getResources().getColor(R.color.transparent));
			}
		}
		
		return reuse;
	}

	//filter
	@Override
	public Filter getFilter() {
		if (filter == null) {
			filter = new ServiceFilter();
		}
		return filter;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return ((ServiceMenuMaster) getChild(groupPosition, childPosition)).getId();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// A position maps to a key in the map's sorted order; the key set is copied into an array
		// on each call.
		Category key = groups.keySet().toArray(new Category[0])[groupPosition];
		return groups.get(key).size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		Category c = groups.keySet().toArray(new Category[0])[groupPosition];
		// A null category or null id reports 0.
		return c != null && c.getId() != null ? c.getId() : 0;
	}

	@Override
	public boolean hasStableIds() {
		// Child ids are service ids and group ids are category ids, so they stay the same across
		// regrouping.
		return true;
	}

	// adapter for group
	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,View reuse, ViewGroup parent) {
		if(listView == null) listView = (ExpandableListView) parent;
		
		if(reuse == null) {
			reuse = LayoutInflater.from(context).inflate(R.layout.listview_section_header,parent, false);
		}
		TextView view = reuse.findViewById(R.id.section_name);
		// A 32 dp left indent, converted to pixels with the screen density.
		view.setPadding((int)(32*BaseApplication.density),0, 0,0);
		Category c = groups.keySet().toArray(new Category[0])[groupPosition];
		// A category with no id is shown under the not-classified label.
		view.setText(c.getId() == null ? context.getString(R.string.not_classified) : c.getCategoryName());
		return reuse;
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		// Resolves the category for the group position, then indexes into that category's list.
		return groups.get(getGroup(groupPosition)).get(childPosition);
	}

	@Override
	public Object getGroup(int groupPosition) {
		return groups.keySet().toArray(new Category[0])[groupPosition];
	}

	@Override
	public int getGroupCount() {
		return groups.size();
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	// holder for each row
	static class ServiceViewHolder {
		TextView qtyView;
		ServiceMenuIconView iconView;
		TextView nameView;
		TextView genderView;
		TextView lengthView;
		TextView feeView;
		ImageView plusButton;
		ImageView minusButton;
	}
	
	// data filter for select menu
	public class ServiceFilter extends Filter {
		@Override
		protected FilterResults performFiltering(CharSequence filterString) {
			// Runs off the UI thread; only publishResults touches groups.
			LogUtil.logDebugFormat("ServiceMenuSelectListAdapter", "filtering with %s", filterString);
			FilterResults result = new FilterResults();	
		
			// An empty query returns the current visibleServices unchanged, undoing any earlier
			// name filtering.
			if (filterString == null || filterString.length() == 0) {
				// no filter, show all
				LogUtil.logDebug("ServiceMenuSelectListAdapter", "filter with empty");
				result.values = visibleServices;
			} else {
				// filter with the string
				List<ServiceMenuMaster> list = new ArrayList<ServiceMenuMaster>();
				for (ServiceMenuMaster s : visibleServices) {
					// A case-insensitive substring match on getName; for example, the query "CUT"
					// matches "Haircut".
					if (s.getName().toLowerCase().contains(filterString.toString().toLowerCase())) {
						LogUtil.logDebugFormat("ServiceMenuSelectListAdapter","filter hit : %s", s.getName());
						list.add(s);
					}
				}
				result.values = list;
			}
			return result;
		}

		@Override
		protected void publishResults(CharSequence constraint, FilterResults results) {
			// regroup the list according to the filtered result
			groupByCategory((List<ServiceMenuMaster>) results.values);			
			LogUtil.logDebugFormat("ServiceMenuSelectListAdapter", "publishing result : %d", ((List<ServiceMenuMaster>) results.values).size());
			// since the listData is updated, notifyDataSetChanged() is called
			notifyDataSetChanged(); 
			
			// expand all group
			for(int pos = 0; pos < getGroupCount(); pos++) {
				// Expands every group through the listView captured when rows were drawn.
				listView.expandGroup(pos);
			}
		}			
	}

}
