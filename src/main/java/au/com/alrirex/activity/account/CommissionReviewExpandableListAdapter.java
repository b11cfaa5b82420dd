/*
 * Backs an expandable list with two fixed groups: group 0 holds the service items and group 1 the
 * goods items. Each row shows the date, name, commission and rate. sortBy sorts both lists in
 * place by the same key, then flips that key's direction flag, so each call alternates between
 * ascending and descending for that key. The lists are held by reference, so sorting also reorders
 * the caller's lists.
 */
package au.com.alrirex.activity.account;

import org.apache.commons.lang3.ObjectUtils;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import au.com.alrirex.BaseApplication;
import au.com.alrirex.db.entity.SalesItem;

import app.util.LogUtil;
import app.util.FormatUtil;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import net.alrirex.tapbiz.R;

public class CommissionReviewExpandableListAdapter extends BaseExpandableListAdapter {

	// inner class
	enum SortKey {
		Date, Rate, Commission, Name;
	}

	LayoutInflater inflater;
	List<SalesItem> goodsRecords;
	List<SalesItem> serviceRecords;
	Context context;
	String[] sectionNames;
	/**
	 * Direction multipliers, one per sort key: 1 means the next sort is ascending and -1 means
	 * descending.
	 */
	int dateOrder = 1;
	int rateOrder = 1;
	int commissionOrder = 1;
	int nameOrder = 1;

	CommissionReviewExpandableListAdapter(Context context, List<SalesItem> serviceRecords, List<SalesItem> goodsRecords) {
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.serviceRecords = serviceRecords;
		this.goodsRecords = goodsRecords;
		this.context = context;
		// Group titles are indexed by group position; getGroupCount is fixed at 2 to match.
		sectionNames = new String[] { context.getString(R.string.service), context.getString(R.string.goods) };
	}

	/**
	 * For example, the first Rate sort uses rateOrder 1 and so sorts ascending; rateOrder then
	 * becomes -1, so the next Rate sort is descending. The other keys' directions are untouched.
	 */
	public void sortBy(SortKey key) {
		sortList(serviceRecords, key, true);
		sortList(goodsRecords, key, false);

		if (key == SortKey.Date)
			dateOrder *= -1;
		else if (key == SortKey.Rate)
			rateOrder *= -1;
		else if (key == SortKey.Commission)
			commissionOrder *= -1;
		else if (key == SortKey.Name)
			nameOrder *= -1;

		// Redraws the rows in their new order.
		notifyDataSetChanged();
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		// Any group position other than 0 is treated as goods.
		if (groupPosition == 0)
			return serviceRecords.get(childPosition);
		else
			return goodsRecords.get(childPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Ids are just positions; hasStableIds returns false, so the list does not rely on them
		// after a sort.
		return childPosition;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		if (convertView == null)
			convertView = inflater.inflate(R.layout.commission_review_detail_list_record, parent, false);

		// The item comes from the group's list by position. Its rate shows as 0% when it is null.
		SalesItem item = null;

		if (groupPosition == 0)
			item = serviceRecords.get(childPosition);
		else
			item = goodsRecords.get(childPosition);

		((TextView) (convertView.findViewById(R.id.date))).setText(FormatUtil.formatDateOnly(item.getPaymentDateTime()));
		TextView nameTxt = ((TextView) (convertView.findViewById(R.id.name)));
		// Goods rows show the name with its quantity; service rows show the walk-in label when the
		// name is empty.
		if (groupPosition == 1) {
			nameTxt.setText(nameWithCount(item));
		} else if (groupPosition == 0) {
			nameTxt.setText(displayName(item));
		}

		((TextView) (convertView.findViewById(R.id.commission))).setText(FormatUtil.formatNumberPlain(item.getCommissionAmount()));
		((TextView) (convertView.findViewById(R.id.rate))).setText(item.getCommissionRate() == null ? "0%" : (item.getCommissionRate().toString()
				+ "%"));
		return convertView;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		if (groupPosition == 0)
			return serviceRecords.size();
		else
			return goodsRecords.size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return sectionNames[groupPosition];
	}

	@Override
	public int getGroupCount() {
		return 2;
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		if (convertView == null)
			convertView = inflater.inflate(R.layout.listview_section_header, null);

		TextView tv = (TextView) (convertView.findViewById(R.id.section_name));
		// The 32-unit indent is scaled by the app's density factor, so a density of 2.0 gives 64
		// pixels.
		tv.setPadding((int) (32 * BaseApplication.density), 0, 0, 0);

		tv.setText(sectionNames[groupPosition]);
		return convertView;
	}

	@Override
	public boolean hasStableIds() {
		// False because sorting moves items while their ids stay equal to their positions.
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return false;
	}

	/**
	 * Date is compared with compareTo, so every item needs a non-null date. A missing rate or
	 * commission counts as the lowest value.
	 */
	private void sortList(List<SalesItem> list, final SortKey key, final boolean isService) {
		Collections.sort(list, new Comparator<SalesItem>() {

			@Override
			public int compare(SalesItem val1, SalesItem val2) {
				int result = 0;
				// If the key matches no branch, result stays 0 and the stable Collections.sort
				// leaves the order unchanged.
				int order = -1;
				if (key == SortKey.Date) {
					result = val1.getPaymentDateTime().compareTo(val2.getPaymentDateTime());
					order = dateOrder;
				} else if (key == SortKey.Rate) {
					result = ObjectUtils.compare(val1.getCommissionRate(), val2.getCommissionRate());
					order = rateOrder;
				} else if (key == SortKey.Commission) {
					result = ObjectUtils.compare(val1.getCommissionAmount(), val2.getCommissionAmount());
					order = commissionOrder;
				} else if (key == SortKey.Name) {
					// Names compare as the same text shown on screen. For goods this means "Wax
					// (10)" sorts before "Wax (2)", because "1" comes before "2" as a character.
					if (isService) {
						LogUtil.logDebug("CommissionReviewExpandableListAdapter", "sort by name : %s %s %d");
						result = displayName(val1).compareTo(displayName(val2));
						order = nameOrder;
					} else {
						result = nameWithCount(val1).compareTo(nameWithCount(val2));
						order = nameOrder;
					}
				}
				// Multiplying by the order flips the sign for descending; for example, result 1
				// with order -1 gives -1 and swaps the pair.
				return result * order;
			}
		});
	}

	private String displayName(SalesItem item) {
		return FormatUtil.isEmpty(item.getItemName()) ? context.getString(R.string.walk_in) : item.getItemName();
	}

	private String nameWithCount(SalesItem item) {
		// For example, the name "Wax" with quantity 3 gives "Wax (3)".
		return String.format("%s (%d)", item.getItemName(), item.getQty());
	}
}
