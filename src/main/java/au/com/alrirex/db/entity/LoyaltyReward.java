/*
 * A reward a customer holds from loyalty points: either a goods item, or a discount given as a
 * rate or a fixed value. It also holds the dates it was acquired and redeemed and the payment it
 * was used in. getRewardItemString turns it into display text from app string resources.
 * isAvailable combines the redeem date with isExpired, which applies the expiry months preference.
 */
package au.com.alrirex.db.entity;

import android.content.Context;

import au.com.alrirex.BaseApplication;

import app.db.mgr.GoodsMasterMgr;
import app.util.FormatUtil;
import app.util.LogUtil;
import app.util.AppPreferences;

import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import net.alrirex.tapbiz.R;

public class LoyaltyReward extends BaseEntity{

	String goodsName;
	
	Double discountRate;

	Double discountValue;

	Date acquireDate;

	Date redeemDate;

	Integer paymentId;
	
	Integer goodsId;
	
	Integer customerId;

	Customer customer;
	
	Integer point;

	public LoyaltyReward() {}
	
	/**
	 * Checks goods id first, then discount rate, then discount value, and returns null when none
	 * is set. A goods reward shows goodsName if preset, else the name looked up through
	 * GoodsMasterMgr, or the not-available string when no goods is found.
	 */
	public String getRewardItemString() {
		LogUtil.logDebugFormat("LoyaltyReward", "getRewardItemString %d %f %f", getGoodsId(), discountRate, discountValue);
		String result = null;
		Context context = BaseApplication.getAppContext();
		if (getGoodsId() != null) {
			// The looked-up name is not stored in goodsName, so each call repeats the lookup.
			if(goodsName == null){
				Goods goods = GoodsMasterMgr.findById(goodsId);
				result = (goods == null) ? context.getString(R.string.not_available) : goods.getName();
			}else{
				result = goodsName;
			}
		}
		else if (getDiscountRate() != null) {
			result = String.format(Locale.getDefault(), "%s %s", context.getString(R.string.discount), FormatUtil.formatPercent(getDiscountRate()));
		}
		else if (getDiscountValue() != null) {
			result = String.format(Locale.getDefault(), "%s %s", context.getString(R.string.discount), FormatUtil.formatNumber(getDiscountValue(), true));
		}
		return result;
	}

	public boolean isExpired() {
		int month = AppPreferences.getLoyaltyPointExpiry();
		// An expiry of 0 months means rewards never expire, and a reward with no acquire date
		// never expires.
		if (month == 0 || acquireDate == null) {
			return false;
		}
		// E.g. with 12 months, expiry falls 12 months after acquireDate, and the reward is expired
		// once the current time is past it.
		Calendar exp = Calendar.getInstance();
		exp.setTime(getAcquireDate());
		exp.add(Calendar.MONTH, month);
		Date today = new Date();
		return today.after(exp.getTime());
	}

	public Integer getCustomerId() {
		return customerId;
	}

	public Double getDiscountRate() {
		return discountRate;
	}

	public Double getDiscountValue() {
		return discountValue;
	}

	public Integer getGoodsId() {
		return goodsId;
	}

	public Integer getPaymentId() {
		return paymentId;
	}

	public Integer getPoint() {
		return point;
	}

	public Date getRedeemDate() {
		return redeemDate;
	}

	public boolean isAvailable() {
		return getRedeemDate() == null && !isExpired();
	}

	public void setAcquireDate(Date acquireDate) {
		this.acquireDate = acquireDate;
	}

	public void setCustomerId(Integer customerId) {
		this.customerId = customerId;
	}

	public void setDiscountRate(Double discountRate) {
		this.discountRate = discountRate;
	}

	public void setDiscountValue(Double discountValue) {
		this.discountValue = discountValue;
	}

	public void setGoodsId(Integer goodsId) {
		this.goodsId = goodsId;
	}

	public void setGoodsName(String goodsName) {
		this.goodsName = goodsName;
	}
	
	public void setPaymentId(Integer paymentId) {
		this.paymentId = paymentId;
	}

	public void setPoint(Integer point) {
		this.point = point;
	}

	public void setRedeemDate(Date redeemDate) {
		this.redeemDate = redeemDate;
	}

	public Date getAcquireDate() {
		return acquireDate;
	}
}
