package app.collection;

import java.util.ArrayList;
import java.util.List;

public class ListUtil {

    // the items of a that are not in b, in a's order
    public static List<String> subtract(List<String> a, List<String> b) {
        List<String> result = new ArrayList<>(a);
        result.removeAll(b);
        return result;
    }

    // the items of a that are also in b, in a's order
    public static List<String> intersect(List<String> a, List<String> b) {
        List<String> result = new ArrayList<>(a);
        result.retainAll(b);
        return result;
    }
}
