package translate;

import java.io.IOException;
import java.io.Writer;

/**
 * Base of the translators: translate consumes text at an index and writes its translation.
 */
public abstract class CharSequenceTranslator {

    static final char[] HEX_DIGITS = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'};

    /**
     * Translates the text at index into out.
     * @return the number of chars consumed, 0 when nothing at index is translated
     */
    public abstract int translate(CharSequence input, int index, Writer out) throws IOException;
}
