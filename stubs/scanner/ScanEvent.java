// Stand-in for the Socket Mobile Capture SDK's decoded-data event, under the name the checkout
// screen uses: getResult().getData() is the scanned text, getResult().getSource().getName() the
// symbology. With no scanner attached, nothing posts it.
package scanner;

public class ScanEvent {

    private final Result result;

    public ScanEvent(String data, String sourceName) {
        result = new Result(data, new Source(sourceName));
    }

    public Result getResult() {
        return result;
    }

    public static class Result {
        private final String data;
        private final Source source;

        Result(String data, Source source) {
            this.data = data;
            this.source = source;
        }

        public String getData() {
            return data;
        }

        public Source getSource() {
            return source;
        }
    }

    public static class Source {
        private final String name;

        Source(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }
    }
}
