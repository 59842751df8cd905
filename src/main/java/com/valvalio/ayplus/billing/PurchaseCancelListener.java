/*
 * Reports a cancelled payment dialog to SmsPaymentDialog.currentListener as action 102, result 1,
 * the code BillingStatusListener forwards when the user cancels.
 */
package com.valvalio.ayplus.billing;

import android.content.DialogInterface;

final class PurchaseCancelListener implements DialogInterface.OnCancelListener {
		    	
    final SmsPaymentDialog dialog;

    PurchaseCancelListener(SmsPaymentDialog smsPaymentDialog) {
    	dialog = smsPaymentDialog;
    }

    public final void onCancel(DialogInterface dialoginterface) {
        SmsPaymentDialog.currentListener.onBillingStatus(102, 1, null);
    }
}
