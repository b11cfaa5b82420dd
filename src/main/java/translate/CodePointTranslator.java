package translate;

import java.io.IOException;
import java.io.Writer;

/**
 * <p>Translator that handles the whole input {@code CharSequence} in a single call,
 * starting at index 0.</p>
 */
abstract class CodePointTranslator extends CharSequenceTranslator {

    /**
     * Extract the name of this class without it's package name
     * @return String of the classname of this class
     */
    private String className(){
        final Class<?> clazz = this.getClass();
        // Anonymous classes have an empty simple name, so their full name is used.
        return clazz.isAnonymousClass() ? clazz.getName() : clazz.getSimpleName();
    }

    /**
     * Translates the whole input at once; only index 0 is accepted.
     * @see CharSequenceTranslator#translate(CharSequence, int, java.io.Writer)
     */
    @Override
    public int translate(final CharSequence input, final int index, final Writer out) throws IOException {
        // The whole input is handled in one call, so any non-zero index is rejected instead of
        // translating part of it.
        if(index != 0) {
            throw new IllegalArgumentException(className() + ".translate(final CharSequence input, final int index, final Writer out) can not handle a non-zero index.");
        }
        // The return counts code points, not chars; "a" plus one surrogate pair returns 2 for a
        // length of 3.
        translateCodePoints(input, out);
        // Return number of independent code points that was translated
        return Character.codePointCount(input, index, input.length());
    }

    /**
     * Translates the whole input into the writer.
     * @param input the input to translate
     * @param out output writer for escaped products
     * @throws IOException when we are unable to write
     */
    abstract void translateCodePoints(final CharSequence input, final Writer out) throws IOException;

}
