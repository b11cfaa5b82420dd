package translate;

import java.io.IOException;
import java.io.Writer;

/**
 * Translator that escapes one code point at a time.
 */
public abstract class CodePointEscaper extends CharSequenceTranslator {

    @Override
    public final int translate(final CharSequence input, final int index, final Writer out) throws IOException {
        final int codePoint = Character.codePointAt(input, index);
        return escapeCodePoint(codePoint, out) ? Character.charCount(codePoint) : 0;
    }

    /**
     * Writes the escape of the code point, if it is one this escaper handles.
     * @return true when the code point was handled
     */
    public abstract boolean escapeCodePoint(int codePoint, Writer out) throws IOException;
}
