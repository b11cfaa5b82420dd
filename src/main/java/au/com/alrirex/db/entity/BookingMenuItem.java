package au.com.alrirex.db.entity;

/**
 * One menu item of a booking with its chosen option, as shown in a message.
 */
public class BookingMenuItem extends BaseEntity {
	private static final long serialVersionUID = 1L;

	private String name;

	private Integer menuItemId;

	private MenuItemOption option;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public Integer getMenuItemId() {
		return menuItemId;
	}

	public MenuItemOption getOption() {
		return option;
	}

	public void setOption(MenuItemOption option) {
		this.option = option;
	}
}
