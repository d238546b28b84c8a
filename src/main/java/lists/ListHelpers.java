package lists;

import java.util.List;

import kotlin.collections.CollectionsKt;

/**
 * List helpers handed on to kotlin.collections.
 */
public final class ListHelpers {
    private ListHelpers() {
    }

    public static List toList(Iterable items) {
        return CollectionsKt.toList(items);
    }

    public static Object first(List items) {
        return CollectionsKt.first(items);
    }
}
