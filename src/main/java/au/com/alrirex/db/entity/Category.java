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
		// non-Category argument or null is never equal.
		// hashCode is derived from the id to match.
		if (!(object instanceof Category)) {
			return false;
		}
		Category item = (Category) object;
		return item.getId() == null ? this.getId() == null : item.getId().equals(this.getId());
	}

	@Override
	public int hashCode() {
		return this.getId() == null ? 0 : this.getId().hashCode();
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
