/*
 * Signals that a purchase flow finished with no purchase that passed verification.
 */
package app.billing;

public class InvalidPurchaseException extends BillingException {
}
