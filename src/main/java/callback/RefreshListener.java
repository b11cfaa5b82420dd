/*
 * A single no-argument, no-result callback for implementers to run.
 */
package callback;

public interface RefreshListener {
    void onRefresh();
}
