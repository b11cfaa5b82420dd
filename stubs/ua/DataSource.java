// Stand-in for the Socket Mobile Capture SDK's DataSource (its name is never written in the code):
// d = getName.
package ua;

public class DataSource {

    private final String name;

    public DataSource(String name) {
        this.name = name;
    }

    public String d() {
        return name;
    }
}
