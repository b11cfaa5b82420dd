/*
 * Shows goods in an ExpandableListView with one group per category. The constructor groups the
 * given list into a TreeMap ordered by groupComparator. Every group position is resolved by
 * turning the map's key set into an array and indexing into it. Child rows reuse a ViewHolder and
 * are drawn with price, stock, thumbnail and a gray background for deleted goods. ItemFilter
 * always filters from the original list, regroups the result, refreshes the view and expands every
 * group.
 */
package app.ui.stylist;

import org.apache.commons.lang3.ObjectUtils;
import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import au.com.alrirex.BaseApplication;
import au.com.alrirex.db.entity.BaseEntity;
import au.com.alrirex.db.entity.Category;
import au.com.alrirex.db.entity.Goods;

import app.ui.LazyImageLoader;
import app.util.AppConstants;
import app.util.LogUtil;
import app.util.FormatUtil;
import app.util.ImageUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.SortedMap;
import java.util.TreeMap;

import net.alrirex.tapbiz.R;

/**
 * Expandable adapter listing goods grouped by category
 */


public class GoodsExpandableAdapter extends BaseExpandableListAdapter implements Filterable {

	private List<Goods> items;
	private SortedMap<Category, List<Goods>> groupedItems;
	private ExpandableListView listView;
	private int thumbnailSize;
	private LazyImageLoader imageLoader;
	private Context context;
	private ItemFilter itemFilter;

	/**
	 * Groups are ordered by view order, then by id. A category without one sorts before any with
	 * one.
	 */
	Comparator<Category> groupComparator = new Comparator<Category>(){
		@Override
		public int compare(Category lhs, Category rhs) {
			// Null categories sort first, so goods without a category form the first group.
			// Example: view orders (null, 2) give -1, so the null one comes first; view orders (1,
			// 1) with ids 5 and 3 fall back to the ids, so id 3 comes first.
			if(lhs == null && rhs == null){
				return 0;
			}
			if(lhs == null){
				return -1;
			}else if(rhs == null){
				return 1;
			}
			if(lhs.getViewOrder() == null && rhs.getViewOrder() == null){
				// ObjectUtils.compare places a null id before any non-null id.
				return ObjectUtils.compare(lhs.getId(), rhs.getId());
			}
			if(rhs.getViewOrder() == null){
				return 1;
			}else if(lhs.getViewOrder() == null){
				return -1;
			}else if(rhs.getViewOrder().equals(lhs.getViewOrder())){
				return ObjectUtils.compare(lhs.getId(), rhs.getId());
			}
			return lhs.getViewOrder().compareTo(rhs.getViewOrder());
		}};

	public GoodsExpandableAdapter(Context context, List<Goods> items, ExpandableListView lv) {
		this.context = context;
		this.items = items;
		// The TreeMap treats a comparator result of 0 as the same key, so categories with equal view
		// order and id share one group, keyed by the first inserted.
		groupedItems = new TreeMap<Category,List<Goods>>(groupComparator);
		this.listView = lv;
		groupItems(items);
		thumbnailSize = context.getResources().getDimensionPixelSize(R.dimen.goods_photo_thumbnail_size);
		imageLoader = new LazyImageLoader(LazyImageLoader.ImageType.ImageTypeGoodsMaster, context);		
		itemFilter= new ItemFilter();
	}

	/**
	 * Rebuilds the groups from scratch. Inside a group, goods keep the order of the input list.
	 */
	private void groupItems(List<Goods> items){
		groupedItems.clear();
		for(Goods item : items){
			List<Goods> list = groupedItems.get(item.getCategory());
			if(list == null){
				list = new ArrayList<Goods>();
				groupedItems.put(item.getCategory(), list);
			}
			list.add(item);
		}
	}

	static class ViewHolder {
		TextView barcodeView;
		TextView goodsNameView;
		TextView taxView;
		TextView priceView;
		TextView stockView;
		ImageView imageView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
			ViewGroup parent) {
		ViewHolder holder;

		if (convertView == null){
			LayoutInflater inflater = LayoutInflater.from(context);
			convertView = inflater.inflate(R.layout.goods_master_list_record, null);
			holder = new ViewHolder();
			holder.barcodeView = (TextView) convertView.findViewById(R.id.barcode);
			// Text size is reduced only when the view is first inflated, so recycled rows keep the
			// size they were given then.
			if(!BaseApplication.tablet){ // reduce text size if phone
				holder.barcodeView.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.smaller_text_size));
			}
			holder.goodsNameView = (TextView) convertView.findViewById(R.id.goods_name);
			holder.taxView = (TextView) convertView.findViewById(R.id.tax);
			holder.stockView = (TextView) convertView.findViewById(R.id.stock);
			holder.priceView = (TextView) convertView.findViewById(R.id.price);
			// This image id comes from a different package's R class than the other views.
			holder.imageView = (ImageView) convertView.findViewById(com.fenvevo.identity.R.id.image);

			// hide the fields which are not used for record view
			(convertView.findViewById(R.id.tax_text)).setVisibility(View.GONE);
			(convertView.findViewById(R.id.drag_handle)).setVisibility(View.GONE);
			(convertView.findViewById(R.id.value)).setVisibility(View.GONE);
			(convertView.findViewById(R.id.commission_rate)).setVisibility(View.GONE);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}

		final Goods item = (Goods) getChild(groupPosition, childPosition);
		holder.barcodeView.setText(item.getBarcode());
		holder.goodsNameView.setText(item.getName());
		holder.priceView.setText(FormatUtil.formatNumberPlain(item.getPrice()));
		holder.stockView.setText(FormatUtil.integerToString(item.getStock()));

		// The thumbnail is loaded by file name only, while the click opens a zoom dialog on the
		// full path under GOODS_DIR.
		if(!FormatUtil.isEmpty(item.getPhotoFile())){
			final File photoFile = new File(AppConstants.GOODS_DIR, item.getPhotoFile());
			imageLoader.loadImage(photoFile.getName(), holder.imageView);
			holder.imageView.setOnClickListener(new OnClickListener(){
				@Override
				public void onClick(View v) {
					ImageUtil.createZoomDialog(context, photoFile).show();
				}});
		}else{
			imageLoader.loadImage(null, holder.imageView);
		}

		// show deleted item in gray background
		int color = Color.TRANSPARENT;
		if (item.getDeleteTstamp() != null){
			color = Color.LTGRAY;
		}
		convertView.setBackgroundColor(color);

		return convertView;
	}

	@Override
	public Filter getFilter() {
		// The constructor already creates the filter, so this branch only runs if itemFilter has
		// been set to null.
		if(itemFilter == null){
			itemFilter = new ItemFilter();
		}
		return itemFilter;
	}

	@Override
	public long getGroupId(int groupPosition) {
		// A missing category or id maps to 0. Other ids are narrowed with intValue before being
		// widened back to long.
		final BaseEntity e = groupedItems.keySet().toArray(new Category[0]) [groupPosition];
		if(e == null || e.getId() == null){
			return 0;
		}
		return e.getId().intValue();
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		// With a single group no header is wanted, so a zero-height view is returned and the list
		// looks flat.
		if(getGroupCount() == 1 ){ // no header
			View tinyView = new View(context);
			tinyView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.FILL_PARENT, 0));
			return tinyView;
		}else{
			LayoutInflater inflater = LayoutInflater.from(context);
			// A new header is inflated on every call, and convertView is not reused.
			convertView = inflater.inflate(R.layout.listview_section_header, null);
		}
		final TextView sectionName = (TextView) convertView.findViewById(R.id.section_name);
		LogUtil.logDebugFormat("GoodsMasterExpandableListAdapter", "sectionName null ? %b", sectionName == null);
		// The left indent is 32 scaled by the screen density.
		sectionName.setPadding((int)(BaseApplication.density * 32), 0, 0, 0);
		final Category category = groupedItems.keySet().toArray(new Category[0])[groupPosition];
		// in case category is not found(null id), show 'not classified'
		sectionName.setText(category == null || category.getId() == null ? context.getString(R.string.not_classified) : category.getCategoryName());
		return convertView;
	}

	@Override
	public void notifyDataSetChanged() {
		// Clears the image cache before each refresh, so thumbnails load again after data changes.
		imageLoader.clearCache();
		super.notifyDataSetChanged();
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		// Uses getGroup to find the category key, then indexes into that category's list.
		return groupedItems.get(getGroup(groupPosition)).get(childPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		final Goods item = (Goods) getChild(groupPosition, childPosition);
		return item.getId().intValue();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return groupedItems.get(groupedItems.keySet().toArray(new Category[0])[groupPosition]).size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return groupedItems.keySet().toArray(new Category[0])[groupPosition];
	}

	@Override
	public int getGroupCount() {
		return groupedItems.size();
	}

	@Override
	public boolean hasStableIds() {
		// Stable ids rely on category and goods ids. Goods ids are narrowed to int by getChildId.
		return true;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	public class ItemFilter extends Filter {
		/**
		 * When true, only goods whose isFavorite is true pass the filter.
		 */
		boolean commissionOnly = false;

		public void setCommissionOnly(Boolean onlyFavorites){
			commissionOnly = onlyFavorites;
			// Reruns the filter with a null constraint, so any name text already typed is dropped
			// and only the flag applies.
			filter(null);
		}
		@Override
		protected FilterResults performFiltering(CharSequence constraint) {
			LogUtil.logDebugFormat("GoodsMasterExpandableListAdapter", "filtering with %s %b", constraint, commissionOnly);
			FilterResults results = new FilterResults();
			// The match is a case-insensitive substring of the name. For example, "sha" matches
			// "Shampoo". The favorite condition is added when the flag is set.
			if(constraint != null && constraint.length() != 0){
				List<Goods> list = new ArrayList<Goods>();
				// search through the item list
				for (Goods item : items) {
					if (item.getName().toLowerCase().contains(constraint.toString().toLowerCase()) && (!commissionOnly || item.isFavorite())){
						LogUtil.logDebugFormat("GoodsMasterExpandableListAdapter", "filter hit : %s", item.getName());
						list.add(item);
					}
				}
				results.values = list;
			}else{
				LogUtil.logDebug("GoodsMasterExpandableListAdapter", "filter with empty");
				// empty constraint
				if(commissionOnly){
					List<Goods> list = new ArrayList<Goods>();
					for(Goods item : items){
						if(item.isFavorite()){
							list.add(item);
						LogUtil.logDebugFormat("GoodsMasterExpandableListAdapter", "filter hit : %s", item.getName());
						}
					}
					results.values = list;
				}else{
					// With no constraint and no flag, the original list itself is returned, so
					// every item is shown again.
					results.values = items;
				}
			}
			return results;
		}
		
		@Override
		protected void publishResults(CharSequence constraint, FilterResults results) {
			// Filter runs performFiltering on a worker thread and this method on the UI thread, so
			// regrouping and notifying happen on the UI thread.
			groupItems((List<Goods>) results.values);
			notifyDataSetChanged();
			// Group positions shift after regrouping, so every group is expanded again.
			for(int i=0 ; i < getGroupCount(); i++){
				listView.expandGroup(i);
			}
		}
	}

}
