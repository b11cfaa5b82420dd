package au.com.alrirex.db.entity;

import java.util.Date;

/**
 * Holds tip settlement data for subclasses such as Booking. The accessors are final, so subclasses
 * cannot override them, and clone is made public here.
 */
public class TipSettlement extends BaseEntity {
	
	private int tipType;
	private Date tipSettleDate;

	/**
	 * @return the tipType
	 */
	public final int getTipType() {
		return tipType;
	}
	/**
	 * @param tipSettleDate the tipSettleDate to set
	 */
	public final void setTipSettleDate(Date tipSettleDate) {
		this.tipSettleDate = tipSettleDate;
	}
	/**
	 * @param tipType the tipType to set
	 */
	public final void setTipType(int tipType) {
		this.tipType = tipType;
	}
	
	@Override 
	public Object clone() throws CloneNotSupportedException {
		return super.clone();
	}
	/**
	 * @return the tipSettleDate
	 */
	public final Date getTipSettleDate() {
		return tipSettleDate;
	}
}
