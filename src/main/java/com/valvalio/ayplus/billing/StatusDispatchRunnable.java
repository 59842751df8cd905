/*
 * Maps an internal code to a request 102 result for the stored listener when run. Codes -2 and 6
 * both become code 6, 2 becomes 204, and -3 becomes 206 carrying the count; codes 1, 201 and 202
 * pass through unchanged.
 */
package com.valvalio.ayplus.billing;

/**
 * Turns an internal code into a request 102 result. A code not listed below sends nothing.
 */
final class StatusDispatchRunnable implements Runnable
{
    StatusDispatchRunnable(int code, BillingResultListener listener, Object count)
    {
        this.code = code;
        this.listener = listener;
        this.count = count;
    }

    @Override
    public final void run()
    {
        if(code == BillingConstants.ERROR_CODE)
        {
        	listener.onBillingStatus(102, 6, null);
        } else
        if(code == -3)
        {
        	// For -3, count must be a non-null Integer, or this throws.
        	int availableCount = (Integer)count;
        	listener.onBillingStatus(102, 206, availableCount);
        } else
        if(code == BillingConstants.LOADED_CODE)
        {
        	listener.onBillingStatus(102, 204, null);
        } else
        if(code == 201)
        {
        	listener.onBillingStatus(102, 201, null);
        } else
        if(code == 202)
        {
        	listener.onBillingStatus(102, 202, null);
        } else
        if(code == 1)
        {
        	listener.onBillingStatus(102, 1, null);
        } else
        if(code == 6)
        {
        	listener.onBillingStatus(102, 6, null);
        }
    }

    private final int code;
    private final BillingResultListener listener;
    /**
     * Read only for code -3; every other code sends null data or nothing, whatever this holds.
     */
    private final Object count;
}
