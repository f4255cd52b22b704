/*
 * Checked exception for billing failures, with constructors for no detail, a message or a wrapped
 * cause.
 */
package app.billing;

public class BillingException extends Exception {
    public BillingException() {
        super();
    }

    public BillingException(String errorMessage) {
        super(errorMessage);
    }

    public BillingException(Throwable cause) {
        super(cause);
    }
}
