// Stand-in for the ad service's banner: a labelled strip that loads as the stand-in interstitial
// does (InterstitialAd), reporting loaded to its listener on the main thread.
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

public class AdView extends TextView {
	private final InterstitialAd ad;

	public AdView(Context context) {
		super(context);
		ad = new InterstitialAd(context);
		setText("Ad (stand-in banner)");
		setGravity(Gravity.CENTER);
		setBackgroundColor(Color.parseColor("#FFF59D"));
		setTextColor(Color.BLACK);
		setPadding(0, 24, 0, 24);
		setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
	}

	public void setAdUnitId(String adUnitId) {
		ad.setAdUnitId(adUnitId);
	}

	/**
	 * Ignored here; the ad service's banner throws on loadAd unless its size and unit id were set.
	 */
	public void setAdSize(AdSize size) {
	}

	public void setAdListener(AdListener listener) {
		ad.setAdListener(listener);
	}

	public void loadAd(AdRequest request) {
		ad.loadAd(request);
	}
}
