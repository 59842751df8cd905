// Stand-in for the Google Mobile Ads library (com.google.android.gms.ads), which no registry serves:
// only the members the SDK calls.
package com.google.android.gms.ads;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * A banner view. Loading answers the listener at once: onAdLoaded, or onAdFailedToLoad when no ad
 * unit id is set.
 */
public class AdView extends FrameLayout {

	private String adUnitId;
	private AdSize adSize;
	private AdListener adListener;

	public AdView(Context context) {
		super(context);
	}

	public void setAdUnitId(String adUnitId) {
		this.adUnitId = adUnitId;
	}

	// of the real API; the SDK does not call it, its tests read it
	public String getAdUnitId() {
		return adUnitId;
	}

	public void setAdSize(AdSize adSize) {
		this.adSize = adSize;
	}

	public void setAdListener(AdListener adListener) {
		this.adListener = adListener;
	}

	/**
	 * The Ads library throws when size or unit id is unset; this stub never throws, ignoring size.
	 */
	public void loadAd(AdRequest request) {
		if (adListener == null) {
			return;
		}
		if (adUnitId == null || adUnitId.length() == 0) {
			adListener.onAdFailedToLoad(AdRequest.ERROR_CODE_INVALID_REQUEST);
		} else {
			adListener.onAdLoaded();
		}
	}
}
