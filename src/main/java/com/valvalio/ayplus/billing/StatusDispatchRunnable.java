package com.valvalio.ayplus.billing;

/**
 * Turns an internal index into a request 102 result. An index not listed below sends nothing.
 */
final class StatusDispatchRunnable implements Runnable
{
    StatusDispatchRunnable(int i, BillingResultListener l, Object o)
    {
        index = i;
        listener = l;
        info = o;
    }

    @Override
    public final void run()
    {
        // ERROR_CODE is -2 and LOADED_CODE is 2, so they never clash with the literal branches.
        if(index == BillingConstants.ERROR_CODE)
        {
        	listener.onBillingStatus(102, 6, null);
        } else
        if(index == -3)
        {
        	// For -3, info must be a non-null Integer, or this throws.
        	int resultCode = (Integer)info;
        	listener.onBillingStatus(102, 206, resultCode);
        } else
        if(index == BillingConstants.LOADED_CODE)
        {
        	listener.onBillingStatus(102, 204, null);
        } else
        if(index == 201)
        {
        	listener.onBillingStatus(102, 201, null);
        } else
        if(index == 202)
        {
        	listener.onBillingStatus(102, 202, null);
        } else
        if(index == 1)
        {
        	listener.onBillingStatus(102, 1, null);
        } else
        if(index == 6)
        {
        	listener.onBillingStatus(102, 6, null);
        }
    }

    private final int index;
    private final BillingResultListener listener;
    private final Object info;
}
