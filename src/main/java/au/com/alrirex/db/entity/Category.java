package au.com.alrirex.db.entity;

public class Category extends BaseEntity implements NamedItem {
	private static final long serialVersionUID = -238267261195581410L;
	
	private String categoryName;
    
    private Integer viewOrder;
	
	public void setCategoryName(String categoryName) {
		this.categoryName = categoryName;
	}

	public void setViewOrder(Integer viewOrder) {
		this.viewOrder = viewOrder;
	}


	@Override
	public boolean equals(Object object) {
		// Equality is by id only, and two unsaved categories with null ids are equal. A
		// non-Category argument throws ClassCastException, and null throws NullPointerException.
		// hashCode is not overridden to match.
		Category item = (Category) object;
		return item.getId() == null ? this.getId() == null : item.getId().equals(this.getId());
	}

	@Override
	public String getName() {
		return categoryName;
	}

	@Override
	public Integer getViewOrder() {
		return viewOrder;
	}
	
	@Override
	public String toString() {
		return this.categoryName;
	}
	
	public String getCategoryName() {
		return categoryName;
	}
}
