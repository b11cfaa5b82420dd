// Stand-in for the Socket Mobile Capture SDK's DecodedData (its name is never written in the code):
// d = getString, c = getDataSource.
package ua;

public class DecodedData {

    private final String string;
    private final DataSource dataSource;

    public DecodedData(String string, DataSource dataSource) {
        this.string = string;
        this.dataSource = dataSource;
    }

    public String d() {
        return string;
    }

    public DataSource c() {
        return dataSource;
    }
}
