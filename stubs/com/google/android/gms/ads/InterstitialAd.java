// Stand-in for the Google Mobile Ads library (com.google.android.gms.ads), which no registry serves:
// only the members the SDK calls.
package com.google.android.gms.ads;

import android.content.Context;

/**
 * A full-screen ad. Loading answers the listener at once: onAdLoaded, or onAdFailedToLoad when no
 * ad unit id is set. A loaded ad shows once.
 */
public final class InterstitialAd {

	private String adUnitId;
	private AdListener adListener;
	private boolean loaded = false;

	public InterstitialAd(Context context) {
	}

	public void setAdUnitId(String adUnitId) {
		this.adUnitId = adUnitId;
	}

	// of the real API; the SDK does not call it, its tests read it
	public String getAdUnitId() {
		return adUnitId;
	}

	public void setAdListener(AdListener adListener) {
		this.adListener = adListener;
	}

	/**
	 * The real SDK loads asynchronously and calls the listener later; this stub answers inside
	 * loadAd, before it returns.
	 */
	public void loadAd(AdRequest request) {
		loaded = adUnitId != null && adUnitId.length() > 0;
		if (adListener == null) {
			return;
		}
		if (loaded) {
			adListener.onAdLoaded();
		} else {
			adListener.onAdFailedToLoad(AdRequest.ERROR_CODE_INVALID_REQUEST);
		}
	}

	public boolean isLoaded() {
		return loaded;
	}

	public void show() {
		loaded = false;
	}
}
