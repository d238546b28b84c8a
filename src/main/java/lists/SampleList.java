package lists;

import java.util.ArrayList;
import java.util.Collection;

/**
 * A plain ArrayList of tags or trace samples.
 */
public final class SampleList extends ArrayList<Object> {
    public SampleList() {
    }

    public SampleList(Collection<?> items) {
        super(items);
    }
}
