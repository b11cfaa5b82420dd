/*
 * Holds one aggregated row made up of a name, a sales total, a count and a gender code. Sales and
 * count are primitives, so they read 0 until set, while name and genderCode read null.
 */
package au.com.alrirex.db.entity;

public class SalesSummary extends BaseEntity {

	private static final long serialVersionUID = 8041557874938027009L;

	private String name;
	private double sales;
	private int count;
	private String genderCode;
	
	public String getGenderCode() {
		return genderCode;
	}
	public double getSales() {
		return sales;
	}
	public void setCount(int count) {
		this.count = count;
	}
	public void setGenderCode(String genderCode) {
		this.genderCode = genderCode;
	}
	public void setName(String name) {
		this.name = name;
	}
	public void setSales(double sales) {
		this.sales = sales;
	}
	public String getName() {
		return name;
	}
	public int getCount() {
		return count;
	}
}
