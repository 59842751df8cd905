/*
 * Adds every SKU in the given set to the IAB activity's purchasedItems collection once run.
 */
package com.valvalio.ayplus.billing;

import java.util.Set;

final class AddSkusRunnable implements Runnable
{
	AddSkusRunnable(IAB iab, Set set)
	{
		activity = iab;
		skus = set;
	}

	@Override
	public final void run()
	{
		activity.purchasedItems.addAll(skus);
	}

	private final IAB activity;
	private final Set skus;
}
