/*
 * Base for the Robolectric relay tests: subclasses record what their fakes see in got, and
 * Selector serves as both launcher and host, handing back the listener and task it was built with.
 */
package relays;

import credentials.Listener;
import java.util.*;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public abstract class RelayTest {
    protected final List<Object> got = new ArrayList<>();

    static class Selector implements selector.SelectorLauncher, host.SelectorHost {
        private final Listener listener;
        private final Task task;

        Selector(Listener listener, Task task) {
            this.listener = listener;
            this.task = task;
        }

        public Listener callback() { return listener; }
        public Task launch() { return task; }
        public Task getTask() { return task; }
    }
}
