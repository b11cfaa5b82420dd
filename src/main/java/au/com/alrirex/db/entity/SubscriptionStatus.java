/*
 * Carries the outcome of a subscription check: order, times, payment and renewal state, and any
 * error raised during the check. Times are kept as epoch milliseconds and turned into Date objects
 * on read. describe renders every field except the error as multi-line text.
 */
package au.com.alrirex.db.entity;

import java.util.Date;

/**
 * for subscriptionServerCheck result
 *
 */
public class SubscriptionStatus extends BaseEntity {
	private static final long serialVersionUID = 8018588721177342454L;
	
	/**
	 * Each long time is in milliseconds since the epoch, as passed to new Date(long).
	 */
	private long autoResumeTime;
	private int cancelReason;
	private String code;
	private long expireTime;
	private String orderId;
	private int paymentState;
	private long purchaseTime;
	private boolean renewing;
	/**
	 * Holds an exception from the check as given; describe does not include it.
	 */
	private Exception serverError;
	private long serverTime;
	

	public Date getAutoResumeDate() {
		// A zero or negative time means there is no resume time, so this returns null. The expire
		// and purchase getters have no such check and return the epoch start for 0.
		if(autoResumeTime <= 0) {
			return null;
		}
		return new Date(autoResumeTime);
	}
	public String describe() {
		// Unlike getAutoResumeDate, this always builds a Date from autoResumeTime, so an unset
		// value prints as the epoch start. serverTime appears only here, because it has no getter.
		return new StringBuffer("Subscription Server Check: ").append("\n")
				.append("code      \u2202       - ").append(code).append("\n")
				.append("orderId    \t\t - ").append(orderId).append("\n")
				.append("PurchaseDate     - ").append(new Date(purchaseTime)).append("\n")
				.append("expireTime       - ").append(expireTime).append("\n")
				.append("expireDate       - ").append(new Date(expireTime)).append("\n")
				.append("autoResumeTime   - ").append(autoResumeTime).append("\n")
				.append("autoResumeDate   - ").append(new Date(autoResumeTime)).append("\n")
				.append("serverTime       - ").append(serverTime).append("\n")
				.append("serverDate       - ").append(new Date(serverTime)).append("\n")
				.append("renewing         - ").append(renewing).append("\n")
				.append("paymentState     - ").append(paymentState).append("\n")
				.append("cancelReason     - ").append(cancelReason).append("\n").toString();
	}
	public int getCancelReason() {
		return cancelReason;
	}
	public String getCode() {
		return code;
	}
	public Date getExpireDate() {
		return new Date(expireTime);
	}
	public String getOrderId() {
		return orderId;
	}
	public int getPaymentState() {
		return paymentState;
	}
	public Date getPurchaseDate() {
		return new Date(purchaseTime);
	}
	public Exception getServerError() {
		return serverError;
	}
	public boolean isRenewing() {
		return renewing;
	}
	public void setAutoResumeTime(long autoResumeTime) {
		this.autoResumeTime = autoResumeTime;
	}
	public void setCancelReason(int cancelReason) {
		this.cancelReason = cancelReason;
	}
	public void setCode(String code) {
		this.code = code;
	}
	public void setExpireTime(long expireTime) {
		this.expireTime = expireTime;
	}
	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}
	public void setPaymentState(int paymentState) {
		this.paymentState = paymentState;
	}
	public void setPurchaseTime(long purchaseTime) {
		this.purchaseTime = purchaseTime;
	}
	public void setRenewing(boolean renewing) {
		this.renewing = renewing;
	}
	public void setServerError(Exception serverError) {
		this.serverError = serverError;
	}
	public void setServerTime(long serverTime) {
		this.serverTime = serverTime;
	}
}
