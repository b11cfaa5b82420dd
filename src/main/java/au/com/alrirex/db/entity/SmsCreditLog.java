package au.com.alrirex.db.entity;

import java.util.Date;

public class SmsCreditLog extends BaseEntity {
	
	private String memo;
	private Date dateTime;
	private int delta;
	private int balance;
	private int failedCount;
	
	/**
	 * When any sends failed, the memo gets the failure count in front. For example, 3 failures
	 * give "Failed : 3 msg. " followed by the memo.
	 */
	public String getDisplayMemo() {
		if(failedCount > 0) {
			return String.format("Failed : %d msg. %s", failedCount, memo);
		}
		return memo;
	}
	/**
	 * A positive delta is a credit and a negative one a debit. Delta -5 gives credit 0 and debit
	 * 5, and delta 0 gives 0 for both.
	 */
	public int getCredit() {
		return getDelta() > 0 ? getDelta() : 0;
	}
	/**
	 * @return the dateTime
	 */
	public Date getDateTime() {
		return dateTime;
	}
	/**
	 * @return the delta
	 */
	public int getDelta() {
		return delta;
	}
	public int getDebit() {
		return getDelta() < 0 ? getDelta() * -1 : 0;
	}
	public void setBalance(int balance) {
		this.balance = balance;
	}
	/**
	 * @param dateTime the dateTime to set
	 */
	public void setDateTime(Date dateTime) {
		this.dateTime = dateTime;
	}
	/**
	 * @param delta the delta to set
	 */
	public void setDelta(int delta) {
		this.delta = delta;
	}
	/**
	 * @param failedCount the failedCount to set
	 */
	public void setFailedCount(int failedCount) {
		this.failedCount = failedCount;
	}
	/**
	 * @return the balance
	 */
	public int getBalance() {
		return balance;
	}
}
