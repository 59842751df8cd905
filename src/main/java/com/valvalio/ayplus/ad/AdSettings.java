/*
 * Static state cleared by init. setAdmobId stores the id and the flag together, so after init the
 * id stays hidden until setAdmobId is called with active true.
 */
package com.valvalio.ayplus.ad;

/**
 * The banner ad unit id that AYPLUSAd sets before AdGenerator builds a banner. The id is given out
 * only while ads are active.
 */
final class AdSettings {

	private static String admobId = null;
	private static boolean adsActive = false;

	private AdSettings() {
	}

	static void init() {
		admobId = null;
		adsActive = false;
	}

	static void setAdmobId(String id, boolean active) {
		admobId = id;
		adsActive = active;
	}

	static String getAdmobId() {
		return adsActive ? admobId : null;
	}
}
