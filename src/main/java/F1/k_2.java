package F1;

import java.util.Comparator;
import java.util.Map;

/**
 * Order of the installed-app list, picked by kind; kind 1 sorts the {packageName, label} maps by
 * label, ignoring case.
 */
public final class k_2 implements Comparator<Object> {
    public final int kind;

    public k_2(int kind) {
        this.kind = kind;
    }

    @Override
    public int compare(Object first, Object second) {
        String firstLabel = (String) ((Map<?, ?>) first).get("label");
        String secondLabel = (String) ((Map<?, ?>) second).get("label");
        return String.CASE_INSENSITIVE_ORDER.compare(firstLabel, secondLabel);
    }
}
