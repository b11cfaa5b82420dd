package app.csv;

import java.io.IOException;
import java.io.Writer;
import java.util.List;

/**
 * Writes rows as CSV: a field holding a comma, a double quote or a line break is put in double
 * quotes, with its quotes doubled; null fields are written empty.
 */
public class CsvWriter {

    private final Writer writer;

    public CsvWriter(Writer writer) {
        this.writer = writer;
    }

    public void writeAll(List<String[]> rows) throws IOException {
        for (String[] row : rows) {
            for (int i = 0; i < row.length; i++) {
                if (i > 0) writer.write(',');
                String field = row[i] == null ? "" : row[i];
                if (field.indexOf(',') >= 0 || field.indexOf('"') >= 0 || field.indexOf('\n') >= 0 || field.indexOf('\r') >= 0) {
                    field = '"' + field.replace("\"", "\"\"") + '"';
                }
                writer.write(field);
            }
            writer.write('\n');
        }
    }

    public void close() throws IOException {
        writer.close();
    }
}
