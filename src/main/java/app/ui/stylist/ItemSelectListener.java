package app.ui.stylist;

import au.com.alrirex.db.entity.BaseEntity;

/**
 * clearFields in the edit fragment calls showListPage on this listener.
 */
public interface ItemSelectListener {
	
	public void onEntrySelected(BaseEntity entity);
	public void showListPage();
	
}
