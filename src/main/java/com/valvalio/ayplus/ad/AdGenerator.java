/*
 * Creates and shows AdMob banners and interstitials for an activity, with one AdGeneratorListener
 * reacting to both. A banner is placed in the container AdLayout creates and loaded with the id
 * from AdSettings. If a banner is already loaded, it is kept in oldBanner so the listener removes
 * it only after the new one loads. An interstitial opens a non-cancelable progress dialog, which
 * the listener dismisses on load or failure.
 */
package com.valvalio.ayplus.ad;

import android.app.Activity;
import android.app.ProgressDialog;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import com.valvalio.ayplus.AYPLUSLog;

class AdGenerator {

	static String TAG = com.valvalio.ayplus.ad.AdGenerator.class.getName();

	ProgressDialog loadingDialog;

	private static AdGenerator instance = null;
	boolean bannerLoaded = false;

	private boolean paused = false;
	private String adUnitId = null;
	AdView oldBanner = null;
	InterstitialAd interstitialAd = null;
	/**
	 * The listener reads and updates bannerLoaded, oldBanner, interstitialAd and loadingDialog on
	 * this object.
	 */
	AdListener adListener = new AdGeneratorListener(this);

	private boolean logEnabled;

	static synchronized AdGenerator getInstance(String adunitId) {
		if (instance == null) {
			instance = new AdGenerator(adunitId);
		}
		return instance;
	}

	private Activity activity;
	private AdView bannerView;
	RelativeLayout adContainer;

	AdGenerator(String adunitId) {
		this.adUnitId = adunitId;
		adContainer = null;
		bannerLoaded = false;
		bannerView = null;
		oldBanner = null;
		interstitialAd = null;
	}

	/**
	 * Only drops the singleton, so the next getInstance builds a new generator; views and loaded
	 * ads are left alone.
	 */
	public final void cancelAds() {
		instance = null;
		if (logEnabled)
			AYPLUSLog.logDebug(TAG, "AYPLUSAdGenerator -- CancelAds");
	}

	void showInterstitial(final Activity a, String id) {

		AYPLUSLog.logDebug(TAG, "Interstitial ads create" + id);

		activity = a;

		loadingDialog = ProgressDialog.show(activity, "", "Loading...", true,
				false);

		interstitialAd = new InterstitialAd(activity);
		interstitialAd.setAdUnitId(id);
		interstitialAd.setAdListener(adListener);

		AdRequest.Builder builder = new AdRequest.Builder();

		AdRequest adRequest = builder.build();
		interstitialAd.loadAd(adRequest);

	}

	void showBanner(Activity a, boolean networkAvailable) {
		activity = a;
		if (networkAvailable) {

			// bannerLoaded turns true only in onAdLoaded, so a banner that is still loading is not
			// kept in oldBanner.
			if (bannerLoaded) {

				oldBanner = bannerView;
				bannerLoaded = false;

			}

			// The activity's one container is reused on every call.
			adContainer = AdLayout.createContainer(activity);

			try{
				
				AYPLUSLog.logError(TAG, "CreateADs.ADGenerator key!!"+AdSettings.getAdmobId());
				bannerView = new AdView(activity);
				bannerView.setAdUnitId(AdSettings.getAdmobId());
				bannerView.setAdSize(AdSize.SMART_BANNER);
				bannerView.setAdListener(adListener);

				adContainer.addView(bannerView);

				AdRequest.Builder builder = new AdRequest.Builder();

				AdRequest adRequest = builder.build();
				bannerView.loadAd(adRequest);

			}catch(Exception e){
				
				AYPLUSLog.logError(TAG, "Ad generation exception");
			}

		}

	}

	void hideBanner() {

		// bannerView and adContainer start null, so a call before any banner was created throws
		// and is caught here.
		try {
			bannerLoaded = false;
			bannerView.removeAllViews();
			adContainer.removeAllViews();
		} catch (Exception e) {

			AYPLUSLog.logError(TAG, "<-------------HideAd-->>>>>>>>>>>>");
		}

	}
}
