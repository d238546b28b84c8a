/*
 * A selector can report outcomes without knowing its caller: outcomes go to the listener, and
 * errors end the pending task.
 */
package host;

import credentials.Listener;

/**
 * The caller's side of a selector request: callback is the listener the outcome goes to, and
 * getTask the pending request, which fail ends with an error.
 */
public interface SelectorHost {
    Listener callback();

    Task getTask();

    interface Task {
        void fail(Throwable error);
    }
}
