// Stand-in for the Socket Mobile Capture SDK's Property (scrambled name ra.e_2): b = create(id),
// i = getId, j = getInt, k = getString.
package ra;

public class e_2 {

    private final int id;
    private final int intValue;
    private final String stringValue;

    public e_2(int id, int intValue, String stringValue) {
        this.id = id;
        this.intValue = intValue;
        this.stringValue = stringValue;
    }

    public static e_2 b(int id) {
        return new e_2(id, 0, null);
    }

    public int i() {
        return id;
    }

    public int j() {
        return intValue;
    }

    public String k() {
        return stringValue;
    }
}
