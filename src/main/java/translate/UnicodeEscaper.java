package translate;

import java.io.IOException;
import java.io.Writer;

public class UnicodeEscaper extends CodePointEscaper {

    private final int below;
    private final int above;
    private final boolean between;

    /**
     * <p>
     * Constructs a <code>UnicodeEscaper</code> for the specified range. The
     * <code>below</code> and <code>above</code> boundaries are inclusive when
     * <code>between</code> is <code>true</code> and exclusive when it is
     * <code>false</code>.
     * </p>
     *
     * @param below
     *            int value of the lower bound of the range
     * @param above
     *            int value of the upper bound of the range
     * @param between
     *            whether to escape between the bounds or outside them
     */
    protected UnicodeEscaper(final int below, final int above, final boolean between) {
        this.below = below;
        this.above = above;
        this.between = between;
    }

    /**
     * Writes a unicode escape for code points in the configured range.
     */
    @Override
    public boolean escapeCodePoint(final int codePoint, final Writer out) throws IOException {
        boolean outsideOfBounds = false;
        // "outsideOfBounds" means "leave unescaped". With below=32, above=126 and between false,
        // 31 and 127 are escaped but 65 is not.
        if ((codePoint < below || codePoint > above) && between) {
            outsideOfBounds = true;
        } else if (!between && codePoint >= below && codePoint <= above) {
            outsideOfBounds = true;
        }

        if (!outsideOfBounds) {
            // Values above 0xFFFF need more than four hex digits.
            if (codePoint > 0xffff) {
                out.write(toSurrogateEscape(codePoint));
            } else {
                out.write("\\u");
                out.write(HEX_DIGITS[codePoint >> 12 & 15]);
                out.write(HEX_DIGITS[codePoint >> 8 & 15]);
                out.write(HEX_DIGITS[codePoint >> 4 & 15]);
                out.write(HEX_DIGITS[codePoint & 15]);
            }
            // True only when an escape was written.
            return true;
        }
        return false;
    }

    // Escaping code points above U+FFFF is not supported here.
    protected String toSurrogateEscape(final int codePoint) {
        // Throwing null raises a NullPointerException for any code point above 0xFFFF that is in
        // range.
        throw null;
    }
}
