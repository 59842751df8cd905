/*
 * Checked exception for billing failures, with an optional detail message.
 */
package com.valvalio.ayplus.billing;

final class BillingException extends Exception {
	private static final long serialVersionUID = 1L;
	public BillingException () {
    }

    public BillingException (String detailMessage) {
        super(detailMessage);
    }
}
