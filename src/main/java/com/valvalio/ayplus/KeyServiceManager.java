package com.valvalio.ayplus;

import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

/**
 * Binds to the first key service that accepts a bind and keeps its channel ID in static fields
 * shared by the whole process.
 */
class KeyServiceManager {

	static final String TAG = KeyServiceManager.class.getName();

	static String serviceName = null;
	static String channelId = null;

	private static KeyServiceManager instance = null;

	private static ServiceConnection connection = new KeyServiceConnection();
	private static Context context = null;

	public static boolean keyLookupDone = false;

	private KeyServiceManager() {
	}

	static String getChannelId() {
		return channelId;
	}

	/**
	 * Forgets the last answer, so a new bind starts with no channel ID and keyLookupDone unset.
	 */
	static void reset() {
		keyLookupDone = false;
		channelId = null;
	}

	static synchronized KeyServiceManager getInstance() {
		if (instance == null) {
			instance = new KeyServiceManager();
		}

		return instance;
	}

	/**
	 * Tries the names in order and stops at the first successful bind. serviceName keeps that
	 * name, which KeyServiceConnection reads to pick the interface. If none binds, keyLookupDone
	 * is set and serviceName holds the last name tried.
	 */
	static void bindKeyService(Context ctx) {
		context = ctx;
		boolean found = false;

		String[] packageNames = { "com.valvalio.key",
				"com.valvalio.ayplus.key" };

		String[] serviceNames = { "com.valvalio.key", "com.valvalio.ayplus.key" };

		for (int i = 0; i < packageNames.length; i++) {
			String name = packageNames[i];
			checkKeyPackage(context, name);

			// Package plus ".IKeyService" matches the exact names KeyServiceConnection compares
			// against.
			serviceName = serviceNames[i] + ".IKeyService";

			Intent serviceIntent = new Intent(serviceName);
			serviceIntent.setPackage(name);
			if (context.bindService(serviceIntent, connection,
					Context.BIND_AUTO_CREATE)) {
				AYPLUSLog.logDebug(TAG, "found " + serviceName + " successfully");
				found = true;
				break;
			} else {
				AYPLUSLog.logDebug(TAG, "serivce not found: " + serviceName);
			}
		}

		if (!found) {
			AYPLUSLog.logDebug(TAG, "no key app install on this device");
			keyLookupDone = true;
		}

	}

	/**
	 * Only logs whether the package is installed; the return value does not depend on the lookup.
	 */
	private static boolean checkKeyPackage(Context packagecontext, String name) {
		PackageManager manager = packagecontext.getPackageManager();

		ApplicationInfo info = null;
		try {
			info = manager.getApplicationInfo(name,
					PackageManager.GET_SHARED_LIBRARY_FILES
							| PackageManager.GET_META_DATA);
		} catch (PackageManager.NameNotFoundException e) {
			AYPLUSLog.logDebug(TAG, name + " not found.");
		}

		if (info != null && info.packageName.equals(name)) {
			AYPLUSLog.logDebug(TAG, name
					+ " found. >>> try to bind key serivce");
		}

		return true;
	}

}
