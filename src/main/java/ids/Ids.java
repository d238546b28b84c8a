package ids;

import kotlin.random.Random;

/**
 * The default source of random numbers: Kotlin's Random.Default.
 */
public final class Ids {
    public static final Random DEFAULT = Random.Default;

    private Ids() {
    }
}
