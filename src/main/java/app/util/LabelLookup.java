package app.util;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

import net.alrirex.tapbiz.R;

public class LabelLookup {
    private static Map<String, String> labelsByCode;  // searching key is in code
    private static Map<Integer, String> labelsById;  // searching key is in resource id

    // prepare some labels those can not get paremeters from entity
    public static void initLabels(Context context) {
        // gender 性別
        labelsByCode = new HashMap<>();
        // Codes "10", "11" and "12" are written twice; the category labels on the later lines
        // overwrite these gender labels, so labelForCode only ever returns the category strings.
        labelsByCode.put("11", context.getString(R.string.female));
        labelsByCode.put("12", context.getString(R.string.male));
        labelsByCode.put("10", context.getString(R.string.unknown));
        // category labels use the same codes and replace the gender labels
        labelsByCode.put("10", context.getString(R.string.any));
        labelsByCode.put("11", context.getString(R.string.ladies));
        labelsByCode.put("12", context.getString(R.string.mens));

        // Keys are the resource ids themselves, so labelForId takes the same R.string constant
        // that produced the label.
        labelsById = new HashMap<>();
        labelsById.put(new Integer(R.string.walk_in), context.getString(R.string.walk_in));
        labelsById.put(new Integer(R.string.kennel), context.getString(R.string.kennel));
        labelsById.put(new Integer(R.string.non_named), context.getString(R.string.non_named));
    }

    /**
     * Throws NullPointerException until initLabels has run; check isLoaded first. Unknown ids
     * return null.
     */
    public static String labelForId(int id) {
        return labelsById.get(id);
    }

    public static String labelForCode(String code) {
        return labelsByCode.get(code);
    }

    /**
     * True only after initLabels has built both maps.
     */
    public static boolean isLoaded() {
        return labelsById != null && labelsByCode != null;
    }
}
