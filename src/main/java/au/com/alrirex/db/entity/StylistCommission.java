/*
 * Holds a commission setup for one stylist: a name, an end date, three rates and two thresholds,
 * plus the stylist's id, name and delete timestamp kept alongside. It serves as a NamedItem but
 * has no view order.
 */
package au.com.alrirex.db.entity;

import android.content.Context;

import java.util.Date;

public class StylistCommission extends BaseEntity implements NamedItem {
	private Context context;
	private String name;
	private Date endDate;
	/**
	 * The three rates and two thresholds are stored as given; no method here relates them or
	 * checks their order or range.
	 */
	private Double primaryRate1;
	private Double primaryRate2;
	private Double primaryRate3;
	private Double rateChangeThreshold1;
	private Double rateChangeThreshold2;
	/**
	 * The stylist fields are separate from the inherited id and deleteTstamp, which belong to the
	 * commission record itself.
	 */
	private Date stylistDeleteTstamp;
	private Integer stylistId;
	private String stylistName;

	public Double getPrimaryRate1() {
		return primaryRate1;
	}

	public Double getPrimaryRate2() {
		return primaryRate2;
	}

	public Double getPrimaryRate3() {
		return primaryRate3;
	}

	public Double getRateChangeThreshold1() {
		return rateChangeThreshold1;
	}
	public Double getRateChangeThreshold2() {
		return rateChangeThreshold2;
	}

	public Integer getStylistId() {
		return stylistId;
	}
	public String getStylistName() {
		return stylistName;
	}

	public void setEndDate(Date endDate) {
		this.endDate = endDate;
	}
	public void setName(String name) {
		this.name = name;
	}

	public void setPrimaryRate1(Double primaryRate1) {
		this.primaryRate1 = primaryRate1;
	}

	public void setPrimaryRate2(Double primaryRate2) {
		this.primaryRate2 = primaryRate2;
	}

	public void setPrimaryRate3(Double primaryRate3) {
		this.primaryRate3 = primaryRate3;
	}

	public void setRateChangeThreshold1(Double rateChangeThreshold1) {
		this.rateChangeThreshold1 = rateChangeThreshold1;
	}

	public void setRateChangeThreshold2(Double rateChangeThreshold2) {
		this.rateChangeThreshold2 = rateChangeThreshold2;
	}
	public void setStylistDeleteTstamp(Date stylistDeleteTstamp) {
		this.stylistDeleteTstamp = stylistDeleteTstamp;
	}
	public void setStylistId(Integer stylistId) {
		this.stylistId = stylistId;
	}
	public void setStylistName(String stylistName) {
		this.stylistName = stylistName;
	}
	@Override
	public String getName() {
		return name;
	}
	public Date getEndDate() {
		return endDate;
	}
	/**
	 * Always null, so any sorting of NamedItem values by view order must cope with null for these
	 * entries.
	 */
	@Override
	public Integer getViewOrder() {
		// there is no view number
		return null;
	}
}
