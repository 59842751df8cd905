// Stand-in for the Google Mobile Ads library (com.google.android.gms.ads), which no registry serves:
// only the members the SDK calls.
package com.google.android.gms.ads;

public final class AdRequest {

	public static final int ERROR_CODE_INVALID_REQUEST = 1;

	private AdRequest() {
	}

	public static final class Builder {

		public AdRequest build() {
			return new AdRequest();
		}
	}
}
