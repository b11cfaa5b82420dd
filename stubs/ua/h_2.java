// Stand-in for the Socket Mobile Capture SDK's DeviceState (scrambled name ua.h_2): a = intValue.
package ua;

public class h_2 {

    private final int value;

    public h_2(int value) {
        this.value = value;
    }

    public int a() {
        return value;
    }
}
