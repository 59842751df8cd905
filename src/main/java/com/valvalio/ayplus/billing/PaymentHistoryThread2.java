package com.valvalio.ayplus.billing;

import com.valvalio.ayplus.billing.model.PaymentHistory;

/**
 * Runs the blocking remote insert off the Centili callback thread. The insert is handed
 * AYPLUSBilling.appListener and message id 102.
 */
final class PaymentHistoryThread2 extends Thread
{
    PaymentHistoryThread2(CentiliPurchaseListener cpl, PaymentHistory paymentHistory)
    {
    	purchaseListener = cpl;
        pHis = paymentHistory;
    }

    @Override
    public final void run()
    {
    	new RemoteBillingDb().insertIntoRemoteDb("paymenthistory", PaymentHistory.class, pHis, AYPLUSBilling.appListener);
    }
    
    private final PaymentHistory pHis;
    private final CentiliPurchaseListener purchaseListener;
}
