package operations;

/**
 * The outcome of an operation, handed to its OperationHandler.
 */
public interface OperationResult {
}
