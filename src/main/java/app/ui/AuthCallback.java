/*
 * A callback with two outcomes: onSuccess or onFailure.
 */
package app.ui;

public interface AuthCallback {
	void onSuccess();

	void onFailure();
}
