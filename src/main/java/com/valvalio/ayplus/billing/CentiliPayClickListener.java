/*
 * On a click, closes the SMS payment dialog and copies the recharge parameters' level into their
 * count. It then starts a Centili purchase from the main app with those parameters and the
 * dialog's payment listener.
 */
package com.valvalio.ayplus.billing;

import android.view.View;

final class CentiliPayClickListener implements android.view.View.OnClickListener
{
    CentiliPayClickListener(SmsPaymentDialog sms)
    {
        host = sms;
    }

    @Override
    public final void onClick(View view)
    {
        host.dialog.dismiss();
        SmsPaymentDialog.billing.getRechargeParams().setCount(SmsPaymentDialog.billing.getRechargeParams().getLevel());
        new Centili(AYPLUSBilling.mainApp, SmsPaymentDialog.billing.getRechargeParams(), host.paymentListener);
    }

    private final SmsPaymentDialog host;
}
