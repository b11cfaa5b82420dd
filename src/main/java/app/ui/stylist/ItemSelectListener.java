package app.ui.stylist;

import au.com.alrirex.db.entity.BaseEntity;

/**
 * clearFields in the edit fragment calls onSelectionCleared on this listener.
 */
public interface ItemSelectListener {
	
	public void onItemSelected(BaseEntity entity);
	public void onSelectionCleared();
	
}
