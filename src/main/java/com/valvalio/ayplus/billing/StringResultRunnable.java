/*
 * Delivers the text as the data of a request 103 result with code 0, so the listener receives it
 * on the thread running this.
 */
package com.valvalio.ayplus.billing;

final class StringResultRunnable implements Runnable
{
    StringResultRunnable(BillingResultListener listener, String text)
    {
        this.listener = listener;
        this.text = text;
    }

    @Override
    public final void run()
    {
        listener.onBillingStatus(103, 0, text);
    }

    private final BillingResultListener listener;
    private final String text;
}
