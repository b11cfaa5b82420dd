package au.com.alrirex.db.entity;

/**
 * An option of a menu item, tied to the item by menuItemId.
 */
public class MenuItemOption extends BaseEntity {
	private static final long serialVersionUID = 1L;

	private Integer menuItemId;

	public void setMenuItemId(Integer menuItemId) {
		this.menuItemId = menuItemId;
	}
}
