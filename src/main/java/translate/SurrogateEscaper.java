package translate;

import java.io.IOException;
import java.io.Writer;

public class SurrogateEscaper extends CodePointEscaper {
	
    // Surrogate code points are reported as handled without writing anything.
    @Override
    public boolean escapeCodePoint(final int codePoint, final Writer out) throws IOException {
       // The range U+D800 to U+DFFF covers both high and low surrogates.
       return codePoint >= Character.MIN_SURROGATE && codePoint <= Character.MAX_SURROGATE;
    }
}
