/*
 * Lists the categories of one type as id and name rows in a drag-sortable list. The type given at
 * construction goes with every reorder, so order changes stay within that type. setItems replaces
 * the whole list, and a completed drag writes the new order through CategoryRepository before
 * asking for the list page to be shown again.
 */
package au.com.alrirex.activity.admin.masterdata;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import au.com.alrirex.db.entity.BaseEntity;
import au.com.alrirex.db.entity.Category;

import app.db.mgr.CategoryRepository;

import java.util.List;

import net.alrirex.tapbiz.R;

public class ExpenseCategoryListAdapter extends MasterDataListAdapter {
	private final String tag = "ExpenseCategoryListAdapter";

	/**
	 * Passed on every moveViewOrder call, so the repository reorders only categories of this type.
	 */
	int categoryType;

	public ExpenseCategoryListAdapter(Context context, int categoryType) {
		super(context);
		this.categoryType = categoryType;
	}

	@Override
	public void setItems(List<BaseEntity> items) {
		this.items = items;
		notifyDataSetChanged();
	}

	@Override
	public void moveItem(int from, int to) {
		// A drop onto the same row does nothing, which skips a needless write and reload.
		if (from != to) {
			CategoryRepository.moveViewOrder(getItem(from), getItem(to), categoryType);
			// The list page reload re-reads the order from storage rather than moving rows in
			// memory.
			callback.showListPage();
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view;
		if (convertView == null) {
			view = inflater.inflate(R.layout.item_category_list_record, parent, false);
		}
		else {
			view = convertView;
		}

		// Every entry in items is cast to Category, so the list must hold only categories.
		Category category = (Category) items.get(position);

		((TextView) view.findViewById(R.id.id)).setText(category.getId().toString());
		((TextView) view.findViewById(R.id.name)).setText(category.getCategoryName());

		setRowBackground(view, category);

		return view;
	}

	@Override
	public Category getItem(int location) {
		return (Category) items.get(location);
	}

	@Override
	public long getItemId(int location) {
		return items.get(location).getId();
	}

	@Override
	public int getCount() {
		return items.size();
	}
}
