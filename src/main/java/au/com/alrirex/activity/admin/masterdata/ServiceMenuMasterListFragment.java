/*
 * Shows the service menu master list grouped under category headers, with a search box that
 * narrows it by name. loadRecords puts either listServiceMenus or listAllServiceMenus into the
 * host MasterDataActivity's items, depending on searchActive. The inner adapter receives those
 * records through setItems, which keeps the full list and builds the grouped rows from it. Typing
 * in the SearchView runs the adapter's filter, and its result is grouped again before it is shown.
 * Dragging a row rewrites the stored view order only within one category, then refreshes online
 * booking data and reloads the list page.
 */
package au.com.alrirex.activity.admin.masterdata;

import android.app.SearchManager;
import android.content.Context;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;

import au.com.alrirex.db.entity.BaseEntity;
import au.com.alrirex.db.entity.ServiceMenuMaster;
import au.com.alrirex.util.widget.ServiceMenuIconView;

import app.db.mgr.ServiceMenuDao;

import app.util.FormatUtil;
import app.util.LabelLookup;
import app.util.LogUtil;
import app.util.OnlineBookingUtil;
import app.util.PackageUtil;

import com.mobeta.android.dslv.DragSortListView;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import net.alrirex.tapbiz.R;

public class ServiceMenuMasterListFragment extends MasterDataCommonListFragment {

    @Override
    protected void loadRecords(boolean searchActive) {
        // The records go into the host activity's items field, so getActivity() must be a
        // MasterDataActivity here; the double cast only retypes the DAO list as a BaseEntity list.
        if (searchActive)
            ((MasterDataActivity) getActivity()).items = (List<BaseEntity>) (List) ServiceMenuDao.listServiceMenus();
        else
            ((MasterDataActivity) getActivity()).items = (List<BaseEntity>) (List) ServiceMenuDao.listAllServiceMenus();
    }

    @Override
    protected void inflateLayout(LayoutInflater inflater, ViewGroup container) {
        rootView = inflater.inflate(R.layout.service_menu_master_list_fragment, container, false);
        listView = (DragSortListView) rootView.findViewById(R.id.list_view);

        // The gender column header is hidden for the groom app, in line with the gender cell that
        // each record row hides in getView.
        if (PackageUtil.isTapGroomApp())
            rootView.findViewById(R.id.header_gender).setVisibility(View.GONE);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this call the onCreateOptionsMenu below is never invoked, so the search item
        // would not be shown.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        MenuItem searchItem = menu.findItem(R.id.action_search).setVisible(true); // search
        SearchManager searchManager = (SearchManager) getActivity().getSystemService(Context.SEARCH_SERVICE);
        if (searchItem != null)
            searchView = (SearchView) searchItem.getActionView();
        // Searchable info and the query listener are attached only when the menu item has an
        // action view; without one the list is never filtered.
        if (searchView != null) {
            searchView.setSearchableInfo(searchManager.getSearchableInfo(getActivity().getComponentName()));
            queryListener = new SearchView.OnQueryTextListener() {
                @Override
                public boolean onQueryTextChange(String newText) {
                    LogUtil.logInfo("onQueryTextChange", newText);
                    ServiceMenuAdapter smAdapter = (ServiceMenuAdapter) adapter;
                    // Every text change re-filters the adapter, which regroups the rows when the
                    // filter publishes its result; the cast relies on initListViews having set a
                    // ServiceMenuAdapter.
                    smAdapter.getFilter().filter(newText);
                    return true;
                }

                @Override
                public boolean onQueryTextSubmit(String query) {
                    LogUtil.logInfo("onQueryTextSubmit", query);
                    // Returning false lets the SearchView carry out its default submit action;
                    // filtering has already run as the text changed.
                    return false;
                }
            };
            searchView.setOnQueryTextListener(queryListener);
        }
    }

    @Override
    protected void onReload() {
        super.onReload();
        // Clears the search text after a reload without submitting it.
        if (searchView != null)
            searchView.setQuery(null, false);
    }

    @Override
    protected void initListViews() {
        adapter = new ServiceMenuAdapter(getActivity());
    }

    private class ServiceMenuAdapter extends MasterDataListAdapter implements Filterable {

        /**
         * Set only in setItems; the filter always searches this list and never the grouped rows,
         * so headers never take part in matching.
         */
        List<BaseEntity> allItems; // full list, narrowed via filter

        public ServiceMenuAdapter(Context context) {
            super(context);
        }

        /**
         * Rebuilds the inherited items as display rows, inserting a header before index 0 and
         * before each item whose non-null category id differs from the previous one. For
         * categories [null, 1, 1, 2] that gives the not-classified header, item, header, item,
         * item, header, item: seven rows. A null-category item after the first row opens no header
         * and sits under the previous one, and empty input leaves no rows.
         */
        private void buildGroupedList(List<BaseEntity> items) {
            this.items.clear();
            Integer oldCategoryId = null;
            for (int i = 0; i < items.size(); i++) {
                ServiceMenuMaster item = (ServiceMenuMaster) items.get(i);
                if (i == 0 || (item.getCategoryId() != null && !item.getCategoryId().equals(oldCategoryId))) {
                    // section header
                    ServiceMenuMaster sectionSM = new ServiceMenuMaster();
                    if (item.getCategoryId() == null) {
                        sectionSM.setMenu(context.getString(R.string.not_classified));
                    } else {
                        sectionSM.setMenu(item.getCategory().getCategoryName());
                    }
                    // The header entity is never given an id; isEnabled treats a row with a null
                    // id as a header, so record rows must carry ids.
                    this.items.add(sectionSM);
                }
                this.items.add(item);
                oldCategoryId = item.getCategoryId();
            }
            LogUtil.logDebug("ServiceMenuMasterListFragment", "gropedGMList.size " + this.items.size());
            // Redraws the ListView with the new row count after both setItems and filtering.
            notifyDataSetChanged();
        }

        @Override
        public void setItems(List<BaseEntity> items) {
            allItems = items;
            buildGroupedList(items);
        }

        @Override
        public void moveItem(int from, int to) {
            if (from == to)
                return;

            // Row 0 is always a header whenever the list has rows, so a drop there is refused
            // before the target row is checked.
            if (to == 0)
                return; // onto the first header, not allowed
            // The target must be a record row with a non-null id in the same category as the
            // dragged row; Objects.equals also matches two null categories. A drop onto any other
            // header therefore always shows the message, since headers have no id.
            if (getItem(to).getId() != null && Objects.equals(getItem(from).getCategoryId(), getItem(to).getCategoryId())) {
                ServiceMenuDao.moveViewOrder(getItem(from), getItem(to));
                OnlineBookingUtil.refreshMasterIfNeeded();
                // Only the stored order changes here; reloading the list page rebuilds the rows in
                // the new order.
                callback.showListPage();
            } else {
                showMessage(getString(R.string.msg_can_not_move_item_to_different_category));
            }
        }

        @Override
        public boolean areAllItemsEnabled() {
            // Returning false tells the ListView that some rows, the headers, can't be clicked or
            // selected.
            return false;
        }

        public boolean isSectionHeader(int position) {
            return !isEnabled(position);
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Filter getFilter() {
            return new ServiceMenuFilter();
        }

        @Override
        public long getItemId(int position) {
            // Header rows report id 0 because they have no id.
            return getItem(position).getId() == null ? 0 : getItem(position).getId();
        }

        @Override
        public ServiceMenuMaster getItem(int position) {
            return (ServiceMenuMaster) items.get(position);
        }

        @Override
        public int getViewTypeCount() {
            // Two view types keep recycled header and record views apart, so a header view never
            // reaches the record branch that reads a view holder from the tag.
            return 2;
        }

        @Override
        public int getItemViewType(int position) {
            if (isSectionHeader(position))
                return 0;
            else
                return 1;
        }

        @Override
        public boolean isEnabled(int position) {
            return getItem(position).getId() != null;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View v = convertView;

            if (getItemViewType(position) == 0) {
                if (v == null) {
                    // The header's title comes from getName().
                    v = inflater.inflate(R.layout.listview_section_header, null);
                }
                ((TextView) v.findViewById(R.id.section_name)).setText(getItem(position).getName());
            } else {
                // The holder caches a row's child views once when it is inflated; a recycled view
                // returns its holder through its tag.
                ServiceMenuViewHolder viewHolder;
                if (v == null) {
                    v = inflater.inflate(R.layout.service_menu_master_list_record, parent, false);
                    viewHolder = new ServiceMenuViewHolder();
                    viewHolder.menuView = (TextView) v.findViewById(R.id.menu);
                    viewHolder.genderView = (TextView) v.findViewById(R.id.gender);
                    if (PackageUtil.isTapGroomApp())
                        viewHolder.genderView.setVisibility(View.GONE);
                    viewHolder.priceView = (TextView) v.findViewById(R.id.price);
                    viewHolder.lengthView = (TextView) v.findViewById(R.id.length);
                    viewHolder.priceView = (TextView) v.findViewById(R.id.price);
                    viewHolder.iconView = (ServiceMenuIconView) v.findViewById(R.id.icon);
                    v.setTag(viewHolder);
                } else {
                    viewHolder = (ServiceMenuViewHolder) v.getTag();
                }

                ServiceMenuMaster sm = (ServiceMenuMaster) items.get(position);
                // Favourite items get an icon span appended to the menu text, coloured with the
                // orange_a200 resource.
                if (sm.isFavoriteFlg()) {
                    SpannableStringBuilder sb = new SpannableStringBuilder(sm.getMenu());
                    FormatUtil.appendIconSpan(sb, " \uf005", context.getResources().getColor(R.color.orange_a200));
                    viewHolder.menuView.setText(sb);
                } else {
                    viewHolder.menuView.setText(sm.getMenu());
                }
                viewHolder.genderView.setText(LabelLookup.labelForCode(sm.getGenderCode()));
                viewHolder.priceView.setText(FormatUtil.formatNumberPlain(sm.getPrice()));
                LogUtil.logDebugFormat("ServiceMenuMasterListFragment", "length %s", FormatUtil.formatHours(sm.getDefaultLength(), context));
                viewHolder.lengthView.setText(FormatUtil.formatHours(sm.getDefaultLength(), context));

                viewHolder.iconView.setImage(sm);

                setRowBackground(v, sm);
            }

            return v;
        }

        class ServiceMenuViewHolder {
            TextView menuView;
            TextView genderView;
            TextView lengthView;
            TextView priceView;
            ServiceMenuIconView iconView;
        }

        public class ServiceMenuFilter extends Filter {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                LogUtil.logDebugFormat("ServiceMenuMasterListFragment", "filtering with %s", constraint);
                FilterResults results = new FilterResults();

                // An empty or null query returns the full list, so clearing the search box brings
                // back every row.
                if (constraint == null || constraint.length() == 0) {
                    LogUtil.logDebug("ServiceMenuMasterListFragment", "filter with empty");
                    results.values = allItems;
                } else {
                    List<BaseEntity> filtered = new ArrayList<>();
                    // The match is a case-insensitive substring test on getName(): for the query
                    // "CUT", an item named "Haircut" matches. allItems must already be set by
                    // setItems before any filtering.
                    for (BaseEntity baseItem : allItems) {
                        ServiceMenuMaster item = (ServiceMenuMaster) baseItem;
                        if (item.getName().toLowerCase().contains(constraint.toString().toLowerCase())) {
                            LogUtil.logDebugFormat("ServiceMenuMasterListFragment", "filter hit : %s", item.getName());
                            filtered.add(item);
                        }
                    }
                    results.values = filtered;
                }
                return results;
            }
            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // publishResults runs on the UI thread while performFiltering runs on a worker
                // thread, so the rows are rebuilt here; headers come back only for categories that
                // still have matches.
                buildGroupedList((List<BaseEntity>) results.values);
            }
        }
    }

    /**
     * Kept so that onReload can clear the query; it stays null until the options menu has been
     * created with an action view.
     */
    SearchView searchView;
    private SearchView.OnQueryTextListener queryListener;
}
