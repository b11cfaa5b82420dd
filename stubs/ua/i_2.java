// Stand-in for the Socket Mobile Capture SDK's DeviceStateEvent (scrambled name ua.i_2):
// a = getDevice, b = getState.
package ua;

public class i_2 {

    private final f_2 device;
    private final h_2 state;

    public i_2(f_2 device, h_2 state) {
        this.device = device;
        this.state = state;
    }

    public f_2 a() {
        return device;
    }

    public h_2 b() {
        return state;
    }
}
