/*
 * Sorts the entries by the String under their label key, with letter case ignored.
 */
package app.ping;

import java.util.Comparator;
import java.util.Map;

/**
 * Order of the installed-app list: the {packageName, label} maps by label, ignoring case.
 */
public final class AppLabelComparator implements Comparator<Object> {
    @Override
    public int compare(Object first, Object second) {
        // Each element must be a Map. A label that is not a String throws ClassCastException, and
        // a null label makes the case-insensitive compare throw.
        String firstLabel = (String) ((Map<?, ?>) first).get("label");
        String secondLabel = (String) ((Map<?, ?>) second).get("label");
        // Example: "camera" sorts before "Zoom" here, while plain String order would put the
        // uppercase Z first.
        return String.CASE_INSENSITIVE_ORDER.compare(firstLabel, secondLabel);
    }
}
