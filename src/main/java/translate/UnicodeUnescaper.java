package translate;

import java.io.IOException;
import java.io.Writer;

public class UnicodeUnescaper extends CharSequenceTranslator {

    /**
     * Translate implementation.
     *
     * @see CharSequenceTranslator#translate(java.lang.CharSequence, int,
     *      java.io.Writer)
     */
    @Override
    public int translate(final CharSequence input, final int index, final Writer out) throws IOException {
        // Must be 1 or more u, then four characters hex
        if (input.charAt(index) == '\\' && index + 1 < input.length()) {
            if (input.charAt(index + 1) == 'u') {
                //   u is mandatory before the four-digit hexadecimal value
                int i = 2;
                // Optional number of additional "u"
                while (index + i < input.length() && input.charAt(index + i) == 'u') {
                    ++i;
                }
                // A plus sign is allowed before the four-digit hexadecimal value
                if (index + i < input.length() && input.charAt(index + i) == '+') {
                    ++i;
                }
                // .. so the current index is index + i

                if (index + i + 4 <= input.length()) { // Enough space for the hexadecimal value,
                    final CharSequence unicode = input.subSequence(index + i, index + i + 4);
                    try {
                        final int value = Integer.parseInt(unicode.toString(), 16);
                        // Four hex digits give at most 0xFFFF, which fits in a char.
                        out.write((char) value);
                    } catch (final NumberFormatException nfe) {
                        throw new IllegalArgumentException("Unable to parse unicode value: " + unicode, nfe);
                    }
                    // Return the number of consumed characters
                    return i + 4;
                }
                throw new IllegalArgumentException("Less than 4 hex digits in unicode value: '" + input.subSequence(index, input.length())
                        + "' due to end of CharSequence");
            }
        }
        // A backslash not followed by 'u', or one at the end, consumes nothing.
        return 0;
    }

}
