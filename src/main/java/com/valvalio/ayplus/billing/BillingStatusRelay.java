/*
 * Passes billing results on to the listener held statically in SmsPaymentDialog, filtering and
 * normalising them on the way. Only status 102 is relayed, and its data is always replaced by
 * null.
 */
package com.valvalio.ayplus.billing;

final class BillingStatusRelay implements BillingResultListener
{
    final SmsPaymentDialog holder;

    BillingStatusRelay(SmsPaymentDialog host)
    {
        holder = host;
    }

    @Override
    public final void onBillingStatus(int status, int code, Object data)
    {
        // Example: code 202 goes out as (102, 201, null) and code 5 as (102, 5, null); a code
        // outside 201, 202, 200, 5, 0, 1 and 6 is dropped.
        if (status == 102)
            if (code == 201 || code == 202)
                SmsPaymentDialog.currentListener.onBillingStatus(102, 201, null);
            else if (code == 200)
                SmsPaymentDialog.currentListener.onBillingStatus(102, 200, null);
            else if (code == 5)
                SmsPaymentDialog.currentListener.onBillingStatus(102, 5, null);
            else if (code == 0)
                SmsPaymentDialog.currentListener.onBillingStatus(102, 0, null);
            else if (code == 1)
                SmsPaymentDialog.currentListener.onBillingStatus(102, 1, null);
            else if (code == 6)
                SmsPaymentDialog.currentListener.onBillingStatus(102, 6, null);
    }
}
