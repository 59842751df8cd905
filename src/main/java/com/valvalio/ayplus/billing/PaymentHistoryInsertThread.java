/*
 * Thread that writes one PaymentHistory record to the remote paymenthistory table. Construction
 * captures the record, and each run performs a single insert.
 */
package com.valvalio.ayplus.billing;

import com.valvalio.ayplus.billing.model.PaymentHistory;

/**
 * Runs the blocking remote insert off the Centili callback thread. The insert is handed
 * AYPLUSBilling.appListener and message id 102.
 */
final class PaymentHistoryInsertThread extends Thread
{
    PaymentHistoryInsertThread(CentiliPurchaseListener purchaseListener, PaymentHistory paymentHistory)
    {
    	this.purchaseListener = purchaseListener;
        this.paymentHistory = paymentHistory;
    }

    @Override
    public final void run()
    {
    	// AYPLUSBilling.appListener is read when run executes, not when the thread is built.
    	new RemoteBillingDb().insertIntoRemoteDb("paymenthistory", PaymentHistory.class, paymentHistory, AYPLUSBilling.appListener);
    }
    
    private final PaymentHistory paymentHistory;
    private final CentiliPurchaseListener purchaseListener;
}
