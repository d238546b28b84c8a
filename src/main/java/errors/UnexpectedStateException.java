package errors;

import kotlin.NoWhenBranchMatchedException;

/**
 * A state that none of the expected cases matched.
 */
public final class UnexpectedStateException extends NoWhenBranchMatchedException {
}
