/*
 * Checked exception that only carries a message string.
 */
package app.util;

public class SystemTimeException extends Exception {

	private static final long serialVersionUID = 1L;

	public SystemTimeException(String message) {
		super(message);
	}
}
