// Stand-in for the Socket Mobile Capture SDK's CaptureError (scrambled name ra.b_2): b = getMessage.
package ra;

public class b_2 {

    private final String message;

    public b_2(String message) {
        this.message = message;
    }

    public String b() {
        return message;
    }
}
