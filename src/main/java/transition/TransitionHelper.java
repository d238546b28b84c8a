/*
 * Lets code end a transition without knowing how it runs.
 */
package transition;

/**
 * A running transition; finish ends it.
 */
public interface TransitionHelper {
    void finish();
}
