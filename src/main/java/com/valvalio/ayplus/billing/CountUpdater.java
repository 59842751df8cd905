/*
 * Runnable posted after a purchase that shows the new coin total and stores it in aydDollars.
 */
package com.valvalio.ayplus.billing;

final class CountUpdater implements Runnable {
	final BillGridListener listener;
	final int coins;
	CountUpdater(BillGridListener listener,int coins) {
		this.listener = listener;
		this.coins = coins;
	}

	@Override
	public final void run() {
		AyplusBillGrid.availableAydView.setText(" "+Integer.toString(coins)+" ");
		AyplusBillGrid.aydDollars = Integer.toString(coins);
	}
}
