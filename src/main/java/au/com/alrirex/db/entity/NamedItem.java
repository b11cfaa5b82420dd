/*
 * Common view of entities shown by display name and sort order.
 */
package au.com.alrirex.db.entity;

public interface NamedItem {
	String getName();
	
	Integer getViewOrder();
}
