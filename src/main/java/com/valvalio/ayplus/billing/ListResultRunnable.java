/*
 * Delivers the list as a request 101 result: code 6 when the list is null, otherwise code 0 with
 * the list, even if empty.
 */
package com.valvalio.ayplus.billing;

import java.util.ArrayList;

final class ListResultRunnable implements Runnable
{
    ListResultRunnable(ArrayList items, BillingResultListener listener)
    {
        this.items = items;
        this.listener = listener;
    }

    @Override
    public final void run()
    {
        if(items==null)
        	listener.onBillingStatus(101, 6, items);
    		else
    			listener.onBillingStatus(101, 0, items);

    }

    private final ArrayList items;
    private final BillingResultListener listener;
}
