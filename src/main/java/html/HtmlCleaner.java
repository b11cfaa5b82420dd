/*
 * Strips editor markup except img tags, then decodes numeric and five named character references.
 */
package html;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class HtmlCleaner {

    /**
     * The lookahead keeps tags starting with an img name; any other tag is removed up to its first
     * closing bracket.
     */
    private static final Pattern TAG = Pattern.compile("<(?!img\\b)[^>]*>");
    private static final Pattern ENTITY = Pattern.compile("&(#[0-9]+|#[xX][0-9a-fA-F]+|nbsp|lt|gt|amp|quot);");

    /**
     * Turns editor HTML into message text: drops every tag except the placeholder images and
     * decodes the character references the editor writes (&#12354;, &nbsp;, &amp; ...).
     */
    public static String clean(String html) {
        // Tags go first, so a less-than sign decoded from an entity is not later taken for a tag.
        Matcher m = ENTITY.matcher(TAG.matcher(html).replaceAll(""));
        StringBuffer sb = new StringBuffer();
        while (m.find()) {
            String entity = m.group(1);
            String text;
            if (entity.startsWith("#x") || entity.startsWith("#X")) {
                text = new String(Character.toChars(Integer.parseInt(entity.substring(2), 16)));
            } else if (entity.startsWith("#")) {
                text = new String(Character.toChars(Integer.parseInt(entity.substring(1))));
            } else if (entity.equals("nbsp")) {
                text = " ";
            } else if (entity.equals("lt")) {
                text = "<";
            } else if (entity.equals("gt")) {
                text = ">";
            } else if (entity.equals("amp")) {
                text = "&";
            } else {
                text = "\"";
            }
            // quoteReplacement stops a decoded dollar sign or backslash from being read as a group
            // reference.
            m.appendReplacement(sb, Matcher.quoteReplacement(text));
        }
        m.appendTail(sb);
        return sb.toString();
    }
}
