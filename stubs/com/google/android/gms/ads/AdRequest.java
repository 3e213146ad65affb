/*
 * STAND-IN (not part of the app) for Google Mobile Ads' com.google.android.gms.ads.AdRequest, with
 * only what AdsFragment calls: new AdRequest.Builder().build(). A request carries nothing here.
 */
package com.google.android.gms.ads;

public final class AdRequest {

	AdRequest() {
	}

	/** Builds an empty request. */
	public static final class Builder {
		public Builder() {
		}

		public AdRequest build() {
			return new AdRequest();
		}
	}
}
