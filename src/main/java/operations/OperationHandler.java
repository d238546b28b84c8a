/*
 * Single-method callback that receives an OperationResult.
 */
package operations;

/**
 * Handles the outcome of an operation.
 */
public interface OperationHandler {
    void handle(OperationResult operation);
}
