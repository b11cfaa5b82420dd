/*
 * Shows goods records grouped under category section headers, with a total stock value and a
 * search box that filters by name. loadRecords writes the activity's shared items list, either
 * active only or including deleted records. The adapter's setItems keeps that full list in
 * allItems and rebuilds the displayed items, inserting a header row whenever the category changes.
 * Header rows are goods with no id; that null id disables them, gives them their own view type and
 * blocks drops onto them. Search text runs through GoodsFilter, which regroups the matches, so the
 * total covers only the rows shown.
 */
package au.com.alrirex.activity.admin.masterdata;

import android.app.SearchManager;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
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
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;

import au.com.alrirex.BaseApplication;
import au.com.alrirex.db.entity.BaseEntity;
import au.com.alrirex.db.entity.Goods;

import com.mobeta.android.dslv.DragSortListView;

import app.ui.LazyImageLoader;

import app.db.mgr.GoodsMasterMgr;

import app.util.AppConstants;
import app.util.AppPreferences;
import app.util.LogUtil;
import app.util.FormatUtil;
import app.util.ImageUtil;
import app.util.PackageUtil;
import app.util.TaxCalculator;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import net.alrirex.tapbiz.R;

public class GoodsMasterListFragment extends MasterDataCommonListFragment {

	SearchView searchView;
	private SearchView.OnQueryTextListener queryListener;

	@Override
	public void onAttach(Context ctx) {
		super.onAttach(ctx);
		// Keeps this instance across configuration changes, so the searchView and adapter fields
		// survive rotation; onCreate sets it as well.
		setRetainInstance(true);
	}

	@Override
	protected void loadRecords(boolean activeOnly) {
		// The cast through List<?> is needed because the generic list type the manager returns
		// cannot be assigned to List<BaseEntity> directly.
		if (activeOnly)
			((MasterDataActivity) getActivity()).items = (List<BaseEntity>) (List<?>) GoodsMasterMgr.findAll();
		else
			((MasterDataActivity) getActivity()).items = (List<BaseEntity>) (List<?>) GoodsMasterMgr
					.findAllIncludingDeleted();
	}

	@Override
	protected void inflateLayout(LayoutInflater inflater, ViewGroup container) {
		rootView = inflater.inflate(R.layout.goods_master_list_fragment, container, false);
		listView = (DragSortListView) rootView.findViewById(R.id.GoodsListView);
		// Phones hide the barcode header, and getView hides the barcode cell under the same test,
		// so header and row columns stay aligned.
		if (!BaseApplication.tablet) {
			// barcode column on tablet only
			rootView.findViewById(R.id.header_barcode).setVisibility(View.GONE);
		}
		if (PackageUtil.isTapPosOrTrial()) {
			// commission rate not shown in basic edition
			rootView.findViewById(R.id.commission_header_label).setVisibility(View.GONE);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
		setRetainInstance(true);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);

		// search menu
		MenuItem searchItem = menu.findItem(R.id.action_search).setVisible(true);
		SearchManager searchManager = (SearchManager) getActivity().getSystemService(Context.SEARCH_SERVICE);
		if (searchItem != null) {
			// The SearchView comes from the search menu item's action view, and its searchable
			// info is tied to this activity's component.
			searchView = (SearchView) searchItem.getActionView();
		}
		if (searchView != null) {
			searchView.setSearchableInfo(searchManager.getSearchableInfo(getActivity().getComponentName()));

			queryListener = new SearchView.OnQueryTextListener() {

				@Override
				public boolean onQueryTextSubmit(String query) {
					LogUtil.logInfo("onQueryTextSubmit", query);
					// Returning false leaves submit to SearchView's default handling, since
					// filtering already happens as the user types.
					return false;
				}

				@Override
				public boolean onQueryTextChange(String newText) {
					LogUtil.logInfo("onQueryTextChange", newText);
					((GoodsListAdapter) adapter).getFilter().filter(newText);
					return true;
				}
			};
			searchView.setOnQueryTextListener(queryListener);

		}
	}

	@Override protected void onReload() {
		super.onReload();
		if (searchView != null) {
			// Clears the search text without submitting it (false), so the box does not show a
			// query from before the reload.
			searchView.setQuery(null, Boolean.FALSE.booleanValue());
		}
	}

	@Override
	protected void initListViews() {
		// The query listener casts adapter to GoodsListAdapter, which holds only because it is
		// created here.
		adapter = new GoodsListAdapter(getActivity());
	}

	void showTotal(double value) {
		((TextView) rootView.findViewById(R.id.total_value)).setText(FormatUtil.formatNumberPlain(value));
	}

	private class GoodsListAdapter extends MasterDataListAdapter implements Filterable {

		/**
		 * Unfiltered source list that the filter searches, while items holds the displayed rows
		 * with headers mixed in.
		 */
		List<BaseEntity> allItems;
		private LazyImageLoader imageLoader;
		private int photoIndex;

		@Override
		public void setItems(List<BaseEntity> items) {
			// The list is kept by reference, not copied, so the filter reads whatever list was
			// last set here.
			this.allItems = items;
			groupItems(allItems);
		}

		public GoodsListAdapter(Context context) {
			super(context);
			imageLoader = new LazyImageLoader(LazyImageLoader.ImageType.ImageTypeGoodsMaster, getActivity());
		}

		private void groupItems(List<BaseEntity> items) {
			// Regrouping always starts from an empty display list, so repeated calls never
			// duplicate rows.
			this.items.clear();
			double value = 0;
			Integer prevCategoryId = null;
			for (int i = 0; i < items.size(); i++) {
				Goods g = (Goods) items.get(i);

				// add section
				if (i == 0 || (g.getCategoryId() != null && !g.getCategoryId().equals(prevCategoryId))) {
					// The header is a Goods that carries only a name and a null id; the null id is
					// what isEnabled uses to recognise header rows.
					Goods g2 = new Goods();
					if (g.getCategoryId() == null) {
						g2.setName(context.getString(R.string.not_classified));
					}
					else {
						g2.setName(g.getCategory().getCategoryName());
					}
					this.items.add(g2);
				}

				this.items.add(g);
				prevCategoryId = g.getCategoryId();

				// record total
				if (g.getStock() != null && g.getPrice() != null) {
					// Adds stock times price, skipping items where either is null; stock 3 at
					// price 2.5 adds 7.5.
					value += (g.getStock() * g.getPrice());
				}
			}
			LogUtil.logDebug("GoodsMasterListFragment", "gropedGMList.size " + this.items.size());

			// show total value
			showTotal(value);

			// This goes through the override below, so the image cache is cleared before the list
			// redraws.
			this.notifyDataSetChanged();
		}

		@Override
		public Goods getItem(int location) {
			return (Goods) items.get(location);
		}

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public long getItemId(int location) {
			// Header rows have no id and report 0.
			return getItem(location).getId() == null ? 0 : getItem(location).getId();
		}

		@Override
		public void notifyDataSetChanged() {
			imageLoader.clearCache();
			super.notifyDataSetChanged();
		}

		@Override
		public int getViewTypeCount() {
			// Type 0 is a header and type 1 a goods row, so ListView only hands getView a recycled
			// view of the same type as the row being drawn.
			return 2;
		}

		@Override
		public int getItemViewType(int position) {
			return isSectionHeader(position) ? 0 : 1;
		}

		@Override
		public boolean areAllItemsEnabled() {
			return false;
		}

		public boolean isSectionHeader(int position) {
			return !isEnabled(position);
		}

		@Override
		public boolean isEnabled(int position) {
			// A row is enabled exactly when its id is non-null, which leaves headers unclickable.
			return getItem(position).getId() != null;
		}

		@Override
		public void moveItem(int from, int to) {
			if (from != to) {
				// Position 0 is always the first header, so a drop there is ignored without a
				// message.
				if (to == 0)
					return;
				// A drop onto a header, or onto an item of another category, is refused with a
				// message. Moving from a category-5 item to a category-7 item shows the warning,
				// while two category-5 items get reordered through GoodsMasterMgr.
				if ((getItem(to).getId() == null)
						|| !Objects.equals(getItem(from).getCategoryId(), getItem(to).getCategoryId())) {
					showMessage(getString(R.string.msg_can_not_move_item_to_different_category));
				}
				else {
					GoodsMasterMgr.moveViewOrder(getItem(from), getItem(to));
					callback.showListPage();
				}
			}
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			if (getItemViewType(position) == 0) {
				if (convertView == null) {
					convertView = inflater.inflate(R.layout.listview_section_header, null);
				}
				((TextView) convertView.findViewById(R.id.section_name)).setText(getItem(position).getName());
			}
			else {
				ViewHolder holder;
				if (convertView == null) {
					convertView = inflater.inflate(R.layout.goods_master_list_record, parent, false);

					holder = new ViewHolder();
					holder.barcodeView = (TextView) convertView.findViewById(R.id.barcode);
					holder.goodsNameView = (TextView) convertView.findViewById(R.id.goods_name);
					holder.taxView = (TextView) convertView.findViewById(R.id.tax);
					holder.stockView = (TextView) convertView.findViewById(R.id.stock);
					holder.priceView = (TextView) convertView.findViewById(R.id.price);
					holder.valueView = (TextView) convertView.findViewById(R.id.value);
					holder.commissionView = (TextView) convertView.findViewById(R.id.commission_rate);
					holder.imageView = (ImageView) convertView.findViewById(com.fenvevo.identity.R.id.image);
					// Mirrors the header hiding in inflateLayout so the row cells line up with the
					// column headings.
					if (!BaseApplication.tablet)
						holder.barcodeView.setVisibility(View.GONE);
					if (PackageUtil.isTapPosOrTrial()) {
						// commission rate not shown in basic edition
						holder.commissionView.setVisibility(View.GONE);
					}
					convertView.setTag(holder);
				}
				else {
					holder = (ViewHolder) convertView.getTag();
				}
				Goods item = getItem(position);
				holder.barcodeView.setText(item.getBarcode());
				if (item.isFavorite()) {
					SpannableStringBuilder ssb = new SpannableStringBuilder(item.getName());
					// Favorites get an orange icon span appended after their name.
					FormatUtil.appendIconSpan(ssb, " \uf005", context.getResources().getColor(R.color.orange_a200));
					holder.goodsNameView.setText(ssb);
				}
				else {
					holder.goodsNameView.setText(item.getName());
				}
				holder.priceView.setText(FormatUtil.formatNumberPlain(item.getPrice()));
				double tax = 0d;
				// Prices that include tax have the tax extracted from them; otherwise the tax is
				// the rate's percentage of the price.
				if (AppPreferences.isTaxInclusive()) {
					tax = TaxCalculator.extractTax(item.getPrice(), item.getTaxRate().getRate()).doubleValue();
				}
				else {
					tax = TaxCalculator.percentOf(item.getPrice(), item.getTaxRate().getRate()).doubleValue();
				}
				holder.taxView.setText(FormatUtil.formatNumberPlain(tax));
				holder.stockView.setText(FormatUtil.integerToString(item.getStock()));

				// Stock below the replenish point is shown red and bold. The else branch resets
				// colour and typeface because recycled views would otherwise keep the red styling
				// on other rows.
				if (item.getReplenishPoint() != null && item.getStock() != null
						&& item.getReplenishPoint() > item.getStock()) {
					// below replenish point
					holder.stockView.setTextColor(Color.RED);
					holder.stockView.setTypeface(null, Typeface.BOLD);
				}
				else {
					// The price view's colour serves as the default text colour for the row.
					holder.stockView.setTextColor(holder.priceView.getCurrentTextColor());
					holder.stockView.setTypeface(Typeface.DEFAULT);
				}

				if (item.getStock() != null && item.getPrice() != null) {
					holder.valueView.setText(FormatUtil.formatNumberPlain(item.getStock() * item.getPrice()));
				}
				else {
					holder.valueView.setText("");
				}
				// A null or zero commission shows the not-available text; 5.0 shows as "5.0%".
				if (item.getCommissionRate() == null || item.getCommissionRate() == 0) {
					holder.commissionView.setText(context.getString(R.string.not_available));
				}
				else {
					holder.commissionView.setText(Double.toString(item.getCommissionRate()) + "%");
				}
				setRowBackground(convertView, item);
				// image
				final File photoFile;
				// The click listener is set or cleared on every bind, because a recycled view
				// could otherwise keep the zoom action for another item's photo.
				if (!FormatUtil.isEmpty(item.getPhotoFile())) {
					LogUtil.logDebugFormat("GoodsMasterListFragment", "Set photo %s %d", item.getPhotoFile(),
							photoIndex);
					// photoFile is final so the click listener can capture it; the loader is given
					// only the file name.
					photoFile = new File(AppConstants.GOODS_DIR, item.getPhotoFile());
					imageLoader.loadImage(photoFile.getName(), holder.imageView);
					holder.imageView.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							ImageUtil.createZoomDialog(getActivity(), photoFile).show();
						}
					});
				}
				else {
					imageLoader.loadImage(null, holder.imageView);
					holder.imageView.setOnClickListener(null);
				}
			}
			return convertView;
		}

		@Override
		public Filter getFilter() {
			return new GoodsFilter();
		}

		/**
		 * Case-insensitive substring match on the name against the unfiltered list kept in allItems.
		 * An empty or null query restores the full list. The result is regrouped, so the total
		 * reflects only the matches.
		 */
		public class GoodsFilter extends Filter {

			@Override
			protected FilterResults performFiltering(CharSequence constraint) {
				LogUtil.logDebugFormat("GoodsMasterListFragment", "filtering with %s", constraint);
				FilterResults results = new FilterResults();
				// An empty or null query returns allItems itself, so regrouping shows the full
				// list and full total again.
				if (constraint == null || constraint.length() == 0) {
					LogUtil.logDebug("GoodsMasterListFragment", "filter with empty");
					results.values = GoodsListAdapter.this.allItems;
				}
				else {
					List<Goods> filtered = new ArrayList<Goods>();
					for (BaseEntity item : GoodsListAdapter.this.allItems) {
						Goods g = (Goods) item;
						// Both sides are lowercased before the substring test, so "Tea" matches a
						// query of "tEA".
						if (g.getName().toLowerCase().contains(constraint.toString().toLowerCase())) {
							LogUtil.logDebugFormat("GoodsMasterListFragment", "filter hit : %s", g.getName());
							filtered.add(g);
						}
					}
					results.values = filtered;
				}
				return results;
			}

			@Override
			protected void publishResults(CharSequence constraint, FilterResults results) {
				// Regrouping also recomputes the total and notifies the list, so the visible rows
				// and total change together.
				GoodsListAdapter.this.groupItems((List<BaseEntity>) results.values);
			}
		}

		/**
		 * Caches the row's child views in the row's tag, so recycled rows skip repeated
		 * findViewById lookups.
		 */
		class ViewHolder {
			TextView barcodeView;
			TextView goodsNameView;
			TextView taxView;
			TextView stockView;
			TextView priceView;
			TextView valueView;
			TextView commissionView;
			ImageView imageView;
		}
	}
}
