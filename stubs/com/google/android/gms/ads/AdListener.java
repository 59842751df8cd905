// Stand-in for the Google Mobile Ads library (com.google.android.gms.ads), which no registry serves:
// only the members the SDK calls.
package com.google.android.gms.ads;

/**
 * Receives the outcome of a load; subclasses override what they need.
 */
public abstract class AdListener {

	public void onAdLoaded() {
	}

	public void onAdFailedToLoad(int errorCode) {
	}
}
