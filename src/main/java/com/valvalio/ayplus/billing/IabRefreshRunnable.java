package com.valvalio.ayplus.billing;

/**
 * Lets IAB.doInitializeOwnedItems for the given activity be run as a Runnable.
 */
final class IabRefreshRunnable implements Runnable
{
    IabRefreshRunnable(IAB iab)
    {
        activity = iab;
    }

    @Override
    public final void run()
    {
        activity.doInitializeOwnedItems();
    }

    private final IAB activity;
}
