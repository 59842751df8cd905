/*
 * Starts a Centili purchase for an activity and decides whether Centili can be used. The
 * three-argument constructor does all the work: if isSupported() passes, it attaches a purchase
 * listener, then builds a PurchaseRequest from the IabParams API key and item index, sets the
 * language and test mode, and starts the purchase. calculateExpiryTime is a standalone helper that
 * turns a valid-period keyword into an expiry time in milliseconds. The sandbox flag comes from a
 * native method.
 */
package com.valvalio.ayplus.billing;

import android.app.Activity;
import android.util.Log;

import c.mpayments.android.PurchaseManager;
import c.mpayments.android.PurchaseRequest;
import c.mpayments.android.util.Logger;

import com.valvalio.ayplus.AYPLUSLog;
import com.valvalio.ayplus.billing.model.IabParams;

import java.sql.Timestamp;
import java.util.Calendar;
import java.util.Locale;

final class Centili {

	/**
	 * Supplies the API key and item index; only the three-argument constructor sets it, so it
	 * stays null after the no-argument constructor.
	 */
	IabParams config;
	private Activity activity;

	static final String logTag = Centili.class.getName();

	public Centili() {
		
	}
	
	/**
	 * Everything happens during construction; when isSupported() is false the constructor returns
	 * without attaching a listener or starting a purchase.
	 */
	public Centili(Activity activity, IabParams params, final BillingResultListener resultListener) {
		this.activity = activity;
		this.config = params;
		
		AYPLUSLog.logDebug(logTag, "Initialize Centili Payment");
		AYPLUSLog.logDebug(logTag, "activity = "+ this.activity);
		
		if (isSupported()) {
			// The listener is built with this instance and resultListener, and is attached before
			// startPurchase is called further down.
			PurchaseManager.attachPurchaseListener( new CentiliPurchaseListener(this, resultListener) );
	        Logger.setDebugModeEnabled(true);
	
	        AYPLUSLog.logDebug(logTag, "KKKKKKKKKKKKKKKK = " + config.getApiKey());
	        AYPLUSLog.logDebug(logTag, "IIIIIIIIIIIIIIIIIIIIIIIII = " + config.getItemIndex());
	        PurchaseRequest purchase = new PurchaseRequest(config.getApiKey());
	        AYPLUSLog.logDebug(logTag, "Centili PurchaseRequest Information");
            AYPLUSLog.logDebug(logTag, "1. Api Key = " + purchase.getApiKey());
            AYPLUSLog.logDebug(logTag, "2. Client ID = " + purchase.getClientId());
            AYPLUSLog.logDebug(logTag, "3. Get Info = " + purchase.getInfo());
            AYPLUSLog.logDebug(logTag, "4. Describe Contents = " + purchase.describeContents());
            AYPLUSLog.logDebug(logTag, "5. Item Name = " + purchase.getItemName());
            AYPLUSLog.logDebug(logTag, "7. Title String = " + purchase.getTitleString());
            AYPLUSLog.logDebug(logTag, "8. Get Package Index = " + purchase.getPackageIndex());
            AYPLUSLog.logDebug(logTag, "9. Get Price = " + purchase.getPrice());
	    	// The package index is taken from config.getItemIndex().
	    	purchase.setPackageIndex(config.getItemIndex());
	        
            // Pass language code to Centili
            String lang = Locale.getDefault().toString();	// en_US
            AYPLUSLog.logInfo(logTag, "[Centili] Locale = "+ lang +", lang = "+ lang.substring(0, 2));
            // Only the first two characters of the default locale are sent; for example "en_US"
            // gives "en".
            purchase.setLanguageCode(lang.substring(0, 2));
            
			AYPLUSLog.logInfo(logTag, "[Centili] isSandbox = "+ getSandboxValue());
            // The native sandbox flag selects Centili test mode when true and production mode when
            // false.
            if (getSandboxValue()) {
            	// For sandbox / Testing
            	purchase.setTestModeEnabled(true);
            } else {
            	// For production
            	purchase.setTestModeEnabled(false);
            }
	        PurchaseManager.startPurchase(purchase, activity);
		}
		
	}

	/**
	 * Computes the expiry time for the given valid period: 0 for "always",
	 * 1 for "random", one month or one year after the purchase time otherwise.
	 */
	static long calculateExpiryTime(long purchaseTime, String validPeriod) {
		// Any keyword other than "random", "monthly" or "yearly" returns 0, the same as "always".
		// Calendar clamps the day of the month, so a monthly purchase on January 31 expires on the
		// last day of February.
		long expiryTimeStamp = 0L;
		if (!validPeriod.equalsIgnoreCase("always")) {
			if (validPeriod.equalsIgnoreCase("random")) {
				expiryTimeStamp = 1L;
			} else if (validPeriod.equalsIgnoreCase("monthly")) {
				Calendar calendar = Calendar.getInstance();
				calendar.setTimeInMillis(purchaseTime);
				calendar.add(Calendar.MONTH, 1);
				expiryTimeStamp = calendar.getTimeInMillis();
				new Timestamp(expiryTimeStamp);
			} else if (validPeriod.equalsIgnoreCase("yearly")) {
				Calendar calendar = Calendar.getInstance();
				calendar.setTimeInMillis(purchaseTime);
				calendar.add(Calendar.YEAR, 1);
				expiryTimeStamp = calendar.getTimeInMillis();
				new Timestamp(expiryTimeStamp);
			}
		}
		return expiryTimeStamp;
	}
	
	/**
	 * Support is decided by reflection: if the marker class loads, Centili is unsupported; a
	 * ClassNotFoundException means Centili is supported.
	 */
	public static boolean isSupported() {
		boolean valid = true;
		
		// Centili is not supported when this marker class is present
		String markerClassName = "c.mpayments.android.CentiliNotSupported";
		Class markerClass = null;
		try {
			markerClass = Class.forName(markerClassName);
		} catch (ClassNotFoundException e) {
		}
		
		if (markerClass != null) {
			Log.v(logTag, "Centili NOT Supported, valid = false");
			valid = false;
		} else {
			Log.v(logTag, "Centili Supported, valid = true");
			valid = true;
		}
		
		return valid;
	}
	
    /**
     * Implemented in native code; it only selects between test and production mode here.
     */
    private native boolean getSandboxValue();
}
