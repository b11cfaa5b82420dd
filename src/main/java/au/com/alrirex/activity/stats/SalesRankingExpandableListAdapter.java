/*
 * Shows two ranked groups in an expandable list, group 0 for services and group 1 for goods, each
 * ordered by sales from highest to lowest. The constructor sorts the caller's two lists in place
 * with salesComparator, so each child position equals a rank, and getChildView prints
 * childPosition + 1 as that rank. Group headers are plain section labels, or empty frames when
 * PackageUtil.isTapPosOrTrial() is true.
 */
package au.com.alrirex.activity.stats;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.FrameLayout;
import android.widget.TextView;

import au.com.alrirex.BaseApplication;
import au.com.alrirex.activity.stats.SalesRankingFragment.SalesRankingItem;

import app.util.LogUtil;
import app.util.FormatUtil;
import app.util.PackageUtil;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import net.alrirex.tapbiz.R;

public class SalesRankingExpandableListAdapter extends BaseExpandableListAdapter {

	/**
	 * Orders items by descending sales and returns 0 for equal sales, so Collections.sort, which
	 * is stable, keeps tied items in their incoming order; each comparison also writes a debug log
	 * line.
	 */
	Comparator<SalesRankingItem> salesComparator = new Comparator<SalesRankingFragment.SalesRankingItem>() {
		@Override
		public int compare(SalesRankingItem o1, SalesRankingItem o2) {
			LogUtil.logDebugFormat(TAG, "salesComparator %f : %f", o1.getSales(), o2.getSales());
			if (o1.getSales() > o2.getSales()) {
				return -1;
			} else if (o1.getSales() < o2.getSales()) {
				return 1;
			}
			return 0;
		}
	};

	private static final String TAG = "SalesRankingExpandableListAdapter";

	private Context context;
	List<SalesRankingItem> serviceRanking;
	List<SalesRankingItem> goodsRanking;

	public SalesRankingExpandableListAdapter(Context context, List<SalesRankingItem> serviceRanking, List<SalesRankingItem> goodsRanking) {
		super();
		this.context = context;
		// The lists are kept by reference, so the sorts below reorder the same lists the caller
		// holds.
		this.serviceRanking = serviceRanking;
		this.goodsRanking = goodsRanking;
		Collections.sort(serviceRanking, salesComparator);
		Collections.sort(goodsRanking, salesComparator);
	}

	@Override
	public int getGroupCount() {
		return 2;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// Any group position other than 0 is treated as the goods group; getChild follows the same
		// rule.
		return groupPosition == 0 ? serviceRanking.size() : goodsRanking.size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		// not used
		return null;
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return groupPosition == 0 ? serviceRanking.get(childPosition) : goodsRanking.get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		// not used
		return 0;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// not used
		return 0;
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		// TapPos doesn't show section header
		if(PackageUtil.isTapPosOrTrial()) {
			// A fresh empty frame stands in for the header, so nothing visible is drawn above
			// either group.
			return new FrameLayout(context);
		} 
		
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.listview_section_header, null);
		}
		TextView text = (TextView) convertView.findViewById(R.id.section_name);
		// 32 density-independent pixels converted to pixels with the stored display density;
		// density 2.0 gives 64 px.
		int padding = (int) (32 * BaseApplication.density);
		text.setPadding(padding, 0, 0, 0);
		text.setText(groupPosition == 0 ? context.getString(R.string.service) : context.getString(R.string.goods));
		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		// A new row is inflated on every call and convertView is not reused; passing parent with
		// false applies the row's layout params without attaching the row.
		convertView = LayoutInflater.from(context).inflate(R.layout.sales_ranking_list_record, parent, false);

		// display values
		SalesRankingItem item = (SalesRankingItem) getChild(groupPosition, childPosition);
		((TextView) convertView.findViewById(R.id.rank)).setText(Integer.toString(childPosition + 1));
		((TextView) convertView.findViewById(R.id.sales)).setText(FormatUtil.formatNumberPlain(item.getSales()));
		((TextView) convertView.findViewById(R.id.qty)).setText(Integer.toString(item.getQuantity()));
		((TextView) convertView.findViewById(R.id.name)).setText(item.getName());
		((TextView) convertView.findViewById(R.id.category)).setText(item.getCategory());

		// return view
		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}
}
