// Stand-in for the Google Mobile Ads library (com.google.android.gms.ads), which no registry serves:
// only the members the SDK calls.
package com.google.android.gms.ads;

public final class AdSize {

	/** Full screen width, height chosen by the screen. */
	public static final AdSize SMART_BANNER = new AdSize();

	private AdSize() {
	}
}
