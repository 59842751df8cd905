/*
 * Callbacks for every ad the AdGenerator requests, banners and interstitials alike, updating the
 * generator's shared state.
 */
package com.valvalio.ayplus.ad;

import android.view.ViewGroup;
import android.view.ViewParent;

import com.google.android.gms.ads.AdListener;

import com.valvalio.ayplus.AYPLUSLog;

final class AdGeneratorListener extends AdListener {

	final AdGenerator generator;

	AdGeneratorListener(AdGenerator generator) {
		this.generator = generator;
	}

	@Override
	public final void onAdFailedToLoad(int errorCode) {
		AYPLUSLog.logError(AdGenerator.TAG, "onAdFailedToLoad:Err:" + errorCode);

		generator.bannerLoaded = false;

		// The loading dialog belongs to the interstitial flow, so it is dismissed only once an
		// interstitial has been created.
		if (generator.interstitialAd != null) {
			if (generator.loadingDialog != null) {
				generator.loadingDialog.dismiss();
			}
		}

	}

	@Override
	public final void onAdLoaded() {

		// Removes the previous banner only once its replacement has loaded, from whichever
		// container holds it (another activity's, when the banner moved there).
		if (generator.oldBanner != null) {
			ViewParent parent = generator.oldBanner.getParent();
			if (parent instanceof ViewGroup) {
				((ViewGroup) parent).removeViewInLayout(generator.oldBanner);
			}
			generator.oldBanner = null;
		}

		generator.bannerLoaded = true;

		if (generator.interstitialAd != null) {
			// Banner loads also arrive here, so the interstitial is shown only when it reports
			// loaded, and only then is the progress dialog closed.
			if (generator.interstitialAd.isLoaded()) {
				generator.interstitialAd.show();

				if (generator.loadingDialog != null) {
					generator.loadingDialog.dismiss();
				}
			}
		}

	}

}
