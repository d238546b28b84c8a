/*
 * An interface with one method, for handing back something held once the holder is done with it.
 */
package handles;

/**
 * Something held that is given back by release.
 */
public interface Releasable {
    void release();
}
