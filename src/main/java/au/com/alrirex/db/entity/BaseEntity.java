/*
 * Base for the entity classes: an Integer id, null until set, and register, update and delete
 * timestamps. A record counts as active until a delete timestamp is set.
 */
package au.com.alrirex.db.entity;

import java.io.Serializable;
import java.util.Date;

public class BaseEntity implements Serializable, Cloneable {
	protected Integer id;

	protected Date registerTstamp;
	protected Date updateTstamp;
	protected Date deleteTstamp;

	public Date getDeleteTstamp() {
		return deleteTstamp;
	}
	public Integer getId() {
		return id;
	}
	public Date getRegisterTstamp() {
		return registerTstamp;
	}
	public Date getUpdateTstamp() {
		return updateTstamp;
	}
	/**
	 * Active means deleteTstamp is null; setting any delete time, past or future, makes this
	 * false.
	 */
	public boolean isActive() {
		return deleteTstamp == null;
	}
	public void setDeleteTstamp(Date deleteTstamp) {
		this.deleteTstamp = deleteTstamp;
	}
	public void setId(Integer id) {
		this.id = id;
	}
	public void setRegisterTstamp(Date registerTstamp) {
		this.registerTstamp = registerTstamp;
	}
	public void setUpdateTstamp(Date updateTstamp) {
		this.updateTstamp = updateTstamp;
	}
}
