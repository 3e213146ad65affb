/*
 * STAND-IN (not part of the app) for Google Mobile Ads' com.google.android.gms.ads.AdView, with
 * only what AdsFragment uses: inflation from fragment_ads and loadAd(AdRequest). There is no ad
 * network here: the view stays empty and loadAd loads nothing.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {

	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** Takes the request and shows nothing: no ad service is reachable. */
	public void loadAd(AdRequest request) {
		if (request == null) {
			throw new IllegalArgumentException("request is null");
		}
	}
}
