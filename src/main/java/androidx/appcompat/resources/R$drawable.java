/*
 * Holds one drawable resource ID, which the static block sets when the class initializes.
 */
package androidx.appcompat.resources;

public final class R$drawable {
    public static final int abc_vector_test;

    static {
        abc_vector_test = 2131230953;
    }

    private R$drawable() {
    }
}
