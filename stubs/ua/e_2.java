// Stand-in for the Socket Mobile Capture SDK's DataDecodedEvent (scrambled name ua.e_2):
// a = getDecodedData, b = getDevice.
package ua;

public class e_2 {

    private final DecodedData decodedData;
    private final f_2 device;

    public e_2(DecodedData decodedData, f_2 device) {
        this.decodedData = decodedData;
        this.device = device;
    }

    public DecodedData a() {
        return decodedData;
    }

    public f_2 b() {
        return device;
    }
}
