/*
 * Entry point for showing ads. Banner calls store the id and layout in the static AdSettings and
 * AdLayout, then pass the activity and current connectivity to an AdGenerator. Interstitial calls
 * go straight to the generator with the given unit id. The activity is kept in the static mainApp,
 * which isNetworkConnected reads, so both show methods set it before checking the network.
 */
package com.valvalio.ayplus.ad;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.valvalio.ayplus.AYPLUSLog;

public final class AYPLUSAd {
	
	private static final String TAG = AYPLUSAd.class.getName();
	
	private static AYPLUSAd instance=null;
	private static String serverAddress=null;
	
	
	private AdGenerator adGenerator;
	public static  Activity mainApp;
	
	private int layout;
	private boolean adsActive;
	
	private String admobId;	
	
	/**
	 * Returns true as soon as any reported network is CONNECTED. A missing ConnectivityManager or
	 * network list counts as offline. mainApp must be set first.
	 */
	private static boolean isNetworkConnected() {
		boolean inService = false;
		
		ConnectivityManager cm = (ConnectivityManager) mainApp.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (null != cm) {
			NetworkInfo[] info = cm.getAllNetworkInfo();
			boolean idle = true;
			if (null != info) {
				AYPLUSLog.logDebug(TAG, "NETWORK CONNECTION IS ON");
				for (int i = 0; i < info.length; i++) {
					if (info[i].getState() == NetworkInfo.State.CONNECTED) {
						idle = false;
						break;
					} else {
						AYPLUSLog.logDebug(TAG, "NETWORK TYPE:" + info[i].getTypeName() + ", STATE:" + info[i].getState());
					}
				}
				inService = !idle;
			}
		}
		
		if(!inService)
			AYPLUSLog.logWarning(TAG, "NO NETWORK CONNECTION");
		return inService;
	}

	/**
	 * mainApp is static, so building an instance clears the activity stored by an earlier one.
	 */
	AYPLUSAd() {
		mainApp=null;
		layout=0; 		
		adsActive=false;
		admobId=null;
		adGenerator = new AdGenerator(serverAddress);
	}
		
	private static synchronized AYPLUSAd getInstance() {
		if (instance == null) {		
			instance = new AYPLUSAd();
			
		}
		return instance;
	}
	
	public final void AYPLUSAd_SetAdmobid(String id) { 		
		admobId = id;    
    }

	public final void AYPLUSAd_SetLayout(int viewId) { 		
    	layout = viewId;    
    }
		
		

	/**
	 * Resets the shared AdGenerator singleton, not the adGenerator field of this instance.
	 */
	public final void ActivityDestroyed() {
		AdGenerator ad = AdGenerator.getInstance(serverAddress);		
		ad.cancelAds();
	}

	public final void hideAd(Activity app) {
		if (this.adGenerator != null) {
			this.adGenerator.hideBanner();
		}
	}

	
	
	
	public final boolean showAd(Activity activity,String admobId) {
		boolean result = true;

		mainApp=activity;

		
		// Uses the admobId parameter; the field set by AYPLUSAd_SetAdmobid is not read here. Only
		// a null id returns false, and exceptions are logged while the result stays true.
		if (admobId != null) {
			AYPLUSLog.logDebug(TAG, "AYPLUSAd AdsGenerate!");		
			try{						
				
				adsActive=true;
				// Settings and layout are stored before showBanner, which reads the id from
				// AdSettings and builds its container from AdLayout, so the layout must be set
				// before this call.
				AdSettings.init();
				AdSettings.setAdmobId(admobId, adsActive);
				AdLayout.init();
				AdLayout.setLayout(layout);
				
				if (adGenerator != null) {
					adGenerator.showBanner(mainApp,AYPLUSAd.isNetworkConnected());
				}
	
			}
			
			catch(Exception e){
				AYPLUSLog.logError(TAG, "Error:"+TAG+":publisherId is::"+e.getMessage());
			}
									 
		} else {
			result = false;
		}
		
		return result;
	}

	public final boolean showInterstitialAds(final Activity a,String admobid) {
		boolean result = true;
		
		
		mainApp = a;
		
		
		if (admobid != null) {			
			isNetworkConnected();
			adGenerator.showInterstitial(mainApp,admobid);		
			
		}
		else {
			result = false;
		}
		
		return result;
	}

	public final boolean showMorePages(Activity app, String channelId) {
		return MorePage.showMorePage(app, channelId);
	}
	
	static native String getADServerAddress0();
}
