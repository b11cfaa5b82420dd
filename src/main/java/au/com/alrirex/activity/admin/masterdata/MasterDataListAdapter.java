package au.com.alrirex.activity.admin.masterdata;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.BaseAdapter;

import au.com.alrirex.db.entity.BaseEntity;

import app.ui.stylist.ItemSelectListener;

import java.util.ArrayList;
import java.util.List;

import net.alrirex.tapbiz.R;

public abstract class MasterDataListAdapter extends BaseAdapter {

	protected Context context;
	protected LayoutInflater inflater;
	protected List<BaseEntity> items;

	// the hosting MasterDataActivity, set by MasterDataCommonListFragment
	protected ItemSelectListener callback;

	public MasterDataListAdapter(Context context) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		this.items = new ArrayList<BaseEntity>();
	}

	public abstract void setItems(List<BaseEntity> items);

	/**
	 * Called when a row is dropped at another position of the drag-sort list.
	 */
	public abstract void moveItem(int from, int to);

	@Override
	public BaseEntity getItem(int position) {
		return items.get(position);
	}

	/**
	 * Deactivated records stay in the list, shown on a grey background.
	 */
	protected void setRowBackground(View view, BaseEntity entity) {
		if (entity.isActive())
			view.setBackgroundColor(context.getResources().getColor(R.color.transparent));
		else
			view.setBackgroundColor(context.getResources().getColor(R.color.light_gray));
	}
}
