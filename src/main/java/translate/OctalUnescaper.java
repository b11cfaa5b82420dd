package translate;

import java.io.IOException;
import java.io.Writer;

/**
 * Turns a backslash and one to three octal digits into one character, e.g. "\101" becomes 'A'
 * (65).
 */
public class OctalUnescaper extends CharSequenceTranslator {

	/**
     * Checks whether the character is an octal digit.
     */
	private boolean isOctalDigit(final char ch) {
        return ch >= '0' && ch <= '7';
    }

    /**
     * Checks whether the character is an octal digit between 0 and 3.
     */
    private boolean isOctalDigitUpTo3(final char ch) {
        return ch >= '0' && ch <= '3';
    }
    
	@Override
	public int translate(CharSequence input, int index, Writer out)
			throws IOException {

		// Number of characters after the backslash
        final int remaining = input.length() - index - 1; 
        final StringBuilder builder = new StringBuilder();

        if (input.charAt(index) == '\\' && remaining > 0 && isOctalDigit(input.charAt(index + 1))) {
            final int next = index + 1;
            final int next2 = index + 2;
            final int next3 = index + 3;

            // We are parsing one, two, or three consecutive octals.
            // Be careful due to StringIndexOutOfBoundsExceptions.
            builder.append(input.charAt(next));

            // A second digit is read only while input remains.
            if (remaining > 1 && isOctalDigit(input.charAt(next2))) {
                builder.append(input.charAt(next2));

                // For three octal digits, the first one must be between 0 and 3.
                if (remaining > 2 && isOctalDigitUpTo3(input.charAt(next)) && isOctalDigit(input.charAt(next3))) {
                    // A third digit is allowed only after a leading 0-3, keeping the value at most
                    // octal 377 (255); "\400" consumes only "\40" (32).
                    builder.append(input.charAt(next3));
                }
            }
            out.write(Integer.parseInt(builder.toString(), 8));
            // The count includes the backslash, so "\12" returns 3.
            return 1 + builder.length();
        }
        // Zero means nothing was consumed at this index.
        return 0;
    }
   
}
