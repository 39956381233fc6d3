// Stand-in for the ad service's interstitial under its full name; see d_2.
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd extends d_2 {
	public InterstitialAd(Context context) {
		super(context);
	}

	public void setAdUnitId(String adUnitId) {
		a(adUnitId);
	}

	public void setAdListener(AdListener listener) {
		a((a_2) listener);
	}

	public void loadAd(AdRequest request) {
		a((b_2) request);
	}
}
