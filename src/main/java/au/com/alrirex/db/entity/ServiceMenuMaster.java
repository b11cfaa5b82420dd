/*
 * Describes one service menu entry: its name, price, default length, category, icon, display
 * order, flags and gender code. Identity rests on the id alone, because equals and hashCode ignore
 * every other field. Two instances with the same id therefore collapse into one key in hash maps,
 * which is how Booking.getServiceMenuText counts repeated menus. getName and toString both return
 * the menu text.
 */
package au.com.alrirex.db.entity;

import app.util.LogUtil;

public class ServiceMenuMaster extends BaseEntity implements NamedItem {
	
	private static final long serialVersionUID = -2065875408887433143L;
	
	private String menu;
	private Double defaultLength;
	private Double price;
	private Integer categoryId;
	private Category category;
	private Integer iconColor;
	private String icon;
	private Integer viewOrder;
	private boolean favoriteFlg;
	private boolean showShortcutFlg;
	private String genderCode;
	
	@Override
	public boolean equals(Object o) {
		if(o == null) {
			return false;
		}
		
		if(o instanceof ServiceMenuMaster) {
			return this.getId().intValue() == ((ServiceMenuMaster)o).getId().intValue();
		} else {
			return false;
		}
	}
	
	@Override
	public int hashCode() {
		LogUtil.logDebugFormat("ServiceMenuMaster", "id at hash: %d", this.getId());
		return this.getId().hashCode();
	}
	
	public Integer getCategoryId() {
		return categoryId;
	}
	public Double getDefaultLength() {
		return defaultLength;
	}
	public String getGenderCode() {
		return genderCode;
	}
	public String getIcon() {
		return icon;
	}
	public Integer getIconColor() {
		return iconColor;
	}
	public String getMenu() {
		return menu;
	}
	public boolean isFavoriteFlg() {
		return favoriteFlg;
	}
	public boolean isShowShortcutFlg() {
		return showShortcutFlg;
	}
	public void setCategory(Category category) {
		this.category = category;
	}
	public void setCategoryId(Integer categoryId) {
		this.categoryId = categoryId;
	}
	public void setDefaultLength(Double defaultLength) {
		this.defaultLength = defaultLength;
	}
	public void setFavoriteFlg(boolean favoriteFlg) {
		this.favoriteFlg = favoriteFlg;
	}
	public void setGenderCode(String genderCode) {
		this.genderCode = genderCode;
	}
	public void setIcon(String icon) {
		this.icon = icon;
	}
	public void setIconColor(Integer Color) {
		this.iconColor = Color;
	}
	public void setMenu(String menu) {
		this.menu = menu;
	}
	public void setShowShortcutFlg(boolean showShortcutFlg) {
		this.showShortcutFlg = showShortcutFlg;
	}
	public void setViewOrder(Integer viewOrder) {
		this.viewOrder = viewOrder;
	}
	public Double getPrice() {
		return price;
	}
	public void setPrice(Double price) {
		this.price = price;
	}
	@Override
	public String getName() {
		return menu;
	}
	@Override
	public Integer getViewOrder() {
		return viewOrder;
	}
	
	@Override
	public String toString() {
		return menu;
	}

	/**
	 * @return the category
	 */
	public Category getCategory() {
		return category;
	}
}
