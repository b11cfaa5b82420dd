/*
 * A named rate entry with a view order, served through NamedItem, which can be flagged as the
 * default for services, for goods, or both.
 */
package au.com.alrirex.db.entity;

import app.util.FormatUtil;

public class PriceItem extends BaseEntity implements NamedItem {

	private String name;
	private Integer viewOrder;
	private Double rate;
	/**
	 * The two default flags are independent; nothing here stops several items from carrying the
	 * same flag.
	 */
	private boolean serviceDefaultFlg;
	private boolean goodsDefaultFlg;
	
	@Override
	public String toString() {
		// An empty name, as FormatUtil.isEmpty judges it, shows only the percentage; otherwise the
		// name and percentage are joined by two spaces, a colon and two spaces.
		if(FormatUtil.isEmpty(name)) {
			return FormatUtil.formatPercent(rate);			
		}
		return String.format("%s  :  %s", name, FormatUtil.formatPercent(rate));
	}
	
	public boolean isGoodsDefaultFlg() {
		return goodsDefaultFlg;
	}
	public boolean isServiceDefaultFlg() {
		return serviceDefaultFlg;
	}
	public void setGoodsDefaultFlg(boolean goodsDefaultFlg) {
		this.goodsDefaultFlg = goodsDefaultFlg;
	}
	public void setName(String name) {
		this.name = name;
	}
	public void setRate(Double rate) {
		this.rate = rate;
	}
	public void setServiceDefaultFlg(boolean serviceDefaultFlg) {
		this.serviceDefaultFlg = serviceDefaultFlg;
	}
	public void setViewOrder(Integer viewOrder) {
		this.viewOrder = viewOrder;
	}
	@Override
	public String getName() {
		return name;
	}
	@Override
	public Integer getViewOrder() {
		return viewOrder;
	}
	public Double getRate() {
		return rate;
	}
}
