/*
 * Holds a recommended version number, a required version number and a server timestamp.
 */
package au.com.alrirex.db.entity;

import java.util.Date;

public class AppVersionInfo extends BaseEntity {
	private static final long serialVersionUID = -6386464594487246286L;

	private int recommendVersion;
	private int mustVersion;
	private long serverTime;

	public int getRecommendVersion(){
		return recommendVersion;
	}
	/**
	 * Builds a new Date on each call from serverTime, read as milliseconds since the epoch as
	 * java.util.Date requires, so an unset time of 0 gives the epoch itself.
	 */
	public Date getServerDate(){
		return new Date(getServerTime());
	}
	public long getServerTime() {
		return serverTime;
	}
	public void setMustVersion(int i){
		this.mustVersion = i;
	}
	public void setRecommendVersion(int i){
		this.recommendVersion = i;
	}
	public void setServerTime(long l){
		this.serverTime = l;
	}
	public int getMustVersion(){
		return this.mustVersion;
	}

}
