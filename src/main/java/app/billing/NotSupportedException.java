/*
 * Signals that billing, a feature or an item was reported unavailable.
 */
package app.billing;

public class NotSupportedException extends BillingException {
}
