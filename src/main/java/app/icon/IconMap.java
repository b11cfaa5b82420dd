/*
 * Maps Font Awesome icon class names, including the "fa-" prefix, to the single characters that
 * draw them in the icon font. The static initializer fills the table once, when the class loads.
 * Callers read it through getIcons(), and there is no other way to change it here.
 */
package app.icon;

import java.util.HashMap;
import java.util.Map;

/**
 * Font Awesome 4.7 icon names (the ones the app draws) mapped to their glyphs in
 * assets/fontawesome-webfont.ttf.
 */
public class IconMap {

    /**
     * A HashMap, so lookups go by name and the entries have no order. Keys are unique, so a second
     * put with the same name would replace the first value.
     */
    private static final Map<String, String> icons = new HashMap<>();

    static {
        // Each value is one character in the Unicode private use area. It shows as an icon only
        // when the text is drawn in the Font Awesome typeface. In other fonts it usually renders
        // as a blank or a box.
        icons.put("fa-address-card-o", "\uf2bc");
        icons.put("fa-bar-chart-o", "\uf080");
        icons.put("fa-barcode", "\uf02a");
        icons.put("fa-book", "\uf02d");
        icons.put("fa-calendar", "\uf073");
        icons.put("fa-calendar-minus-o", "\uf272");
        icons.put("fa-camera", "\uf030");
        icons.put("fa-caret-square-o-left", "\uf191");
        icons.put("fa-caret-square-o-right", "\uf152");
        icons.put("fa-check", "\uf00c");
        icons.put("fa-check-circle-o", "\uf05d");
        icons.put("fa-chevron-circle-left", "\uf137");
        icons.put("fa-chevron-circle-right", "\uf138");
        icons.put("fa-child", "\uf1ae");
        icons.put("fa-circle-o", "\uf10c");
        icons.put("fa-clock-o", "\uf017");
        icons.put("fa-cloud-upload", "\uf0ee");
        icons.put("fa-cog", "\uf013");
        icons.put("fa-credit-card", "\uf09d");
        icons.put("fa-credit-card-alt", "\uf283");
        icons.put("fa-envelope", "\uf0e0");
        icons.put("fa-envelope-o", "\uf003");
        icons.put("fa-eraser", "\uf12d");
        icons.put("fa-exchange", "\uf0ec");
        icons.put("fa-external-link", "\uf08e");
        icons.put("fa-eye", "\uf06e");
        icons.put("fa-file-text-o", "\uf0f6");
        icons.put("fa-film", "\uf008");
        icons.put("fa-floppy-o", "\uf0c7");
        icons.put("fa-folder-o", "\uf114");
        icons.put("fa-gift", "\uf06b");
        icons.put("fa-group", "\uf0c0");
        icons.put("fa-handshake-o", "\uf2b5");
        icons.put("fa-heart", "\uf004");
        icons.put("fa-heart-o", "\uf08a");
        icons.put("fa-history", "\uf1da");
        icons.put("fa-home", "\uf015");
        icons.put("fa-info-circle", "\uf05a");
        icons.put("fa-lightbulb-o", "\uf0eb");
        icons.put("fa-list-ol", "\uf0cb");
        icons.put("fa-mars", "\uf222");
        icons.put("fa-medkit", "\uf0fa");
        icons.put("fa-minus", "\uf068");
        icons.put("fa-minus-square-o", "\uf147");
        icons.put("fa-mobile", "\uf10b");
        icons.put("fa-money", "\uf0d6");
        icons.put("fa-paper-plane-o", "\uf1d9");
        icons.put("fa-paw", "\uf1b0");
        icons.put("fa-pencil-square-o", "\uf044");
        icons.put("fa-picture-o", "\uf03e");
        icons.put("fa-plus", "\uf067");
        icons.put("fa-plus-square-o", "\uf196");
        icons.put("fa-print", "\uf02f");
        icons.put("fa-question", "\uf128");
        icons.put("fa-question-circle", "\uf059");
        icons.put("fa-refresh", "\uf021");
        icons.put("fa-reorder", "\uf0c9");
        icons.put("fa-retweet", "\uf079");
        icons.put("fa-scissors", "\uf0c4");
        icons.put("fa-search", "\uf002");
        icons.put("fa-share-alt", "\uf1e0");
        icons.put("fa-shopping-cart", "\uf07a");
        icons.put("fa-smile-o", "\uf118");
        icons.put("fa-star", "\uf005");
        icons.put("fa-star-half-o", "\uf123");
        icons.put("fa-ticket", "\uf145");
        icons.put("fa-times", "\uf00d");
        icons.put("fa-trash-o", "\uf014");
        icons.put("fa-undo", "\uf0e2");
        icons.put("fa-usd", "\uf155");
        icons.put("fa-venus", "\uf221");
        icons.put("fa-wrench", "\uf0ad");
    }

    /**
     * Returns the shared map itself, not a copy, so a caller's put or remove changes the table for
     * every other caller. A name that is not in the table gives null from get().
     */
    public static Map<String, String> getIcons() {
        return icons;
    }
}
