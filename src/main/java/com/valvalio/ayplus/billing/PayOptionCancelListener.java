/*
 * When the payment-option dialog is cancelled, reports status 103 with code 1 and no data to the
 * owner's listener, then finishes the owner's activity.
 */
package com.valvalio.ayplus.billing;

import android.content.DialogInterface;

final class PayOptionCancelListener implements DialogInterface.OnCancelListener
{
    final PayAgentAdapter owner;

    PayOptionCancelListener(PayAgentAdapter adapter)
    {
        owner = adapter;
    }

    @Override
    public final void onCancel(DialogInterface dialogInterface)
    {
        owner.listener.onBillingStatus(103, 1, null);
        owner.activity.finish();
    }
}
