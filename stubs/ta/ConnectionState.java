// Stand-in for the Socket Mobile Capture SDK's ConnectionState (its name is never written in the
// code): c = isDisconnected.
package ta;

public class ConnectionState {

    private final boolean disconnected;

    public ConnectionState(boolean disconnected) {
        this.disconnected = disconnected;
    }

    public boolean c() {
        return disconnected;
    }
}
