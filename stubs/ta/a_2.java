// Stand-in for the Socket Mobile Capture SDK's ConnectionStateEvent (scrambled name ta.a_2):
// a = getState.
package ta;

public class a_2 {

    private final ConnectionState state;

    public a_2(ConnectionState state) {
        this.state = state;
    }

    public ConnectionState a() {
        return state;
    }
}
