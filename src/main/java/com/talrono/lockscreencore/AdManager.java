/*
 * Wraps one Google Mobile Ads interstitial and gates loading and showing on flags in the
 * "AdmobAsyncTask" preferences written by AdConfigTask and VietnamCheckTask. The constructor fixes
 * one of three ad unit IDs. loadAd checks IS_REMOVED_ADS, IS_VN and the enable value, attaches a
 * listener and requests an ad. When a load succeeds while pendingShow is set, the ad is shown
 * once. After each close a new request goes out, so showInterstitial usually finds a loaded ad.
 * Callers construct, optionally chain setListener, then call loadAd.
 */
package com.talrono.lockscreencore;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.util.Log;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

public class AdManager {


	/**
	 * pickAdUnitId chooses one entry by the current time modulo 3.
	 */
	private static final String[] AD_UNIT_IDS = {
			"ca-app-pub-0000000000000000/0000000001",
			"ca-app-pub-0000000000000000/0000000002",
			"ca-app-pub-0000000000000000/0000000003"};


	public interface AdListener {
		void onAdClosed();
	}


	private final InterstitialAd interstitial;
	/**
	 * When true, the next successful load shows the ad at once. It is cleared after that show,
	 * after a failed load, or 10 seconds after loadAd in the enable-value-2 path.
	 */
	private boolean pendingShow = false;
	private SharedPreferences prefs = null;
	private AdListener listener = null;

	public AdManager(Context context, boolean pendingShow) {
		prefs = context.getSharedPreferences("AdmobAsyncTask", Context.MODE_PRIVATE);
		interstitial = new InterstitialAd(context);
		if (prefs.getInt("Keys.KEY_ADMOB_ENABLE", 1) == 1) {
			interstitial.setAdUnitId(pickAdUnitId());
		} else {
			interstitial.setAdUnitId(pickAdUnitId());
		}

		this.pendingShow = pendingShow;
	}

	/**
	 * Spreads requests over the three IDs using the clock in milliseconds. For example t = 1000
	 * gives 1000 % 3 = 1, so the second ID. A positive time always gives a remainder of 0, 1 or 2.
	 */
	private static String pickAdUnitId() {
		String ret = AD_UNIT_IDS[0];
		try {
			long t = System.currentTimeMillis();
			if (t % 3 == 0) {
				ret = AD_UNIT_IDS[0];
			} else if (t % 3 == 1) {
				ret = AD_UNIT_IDS[1];
			} else {
				ret = AD_UNIT_IDS[2];
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return ret;
	}

	/**
	 * Returns this so the call can be chained onto the constructor.
	 */
	public AdManager setListener(AdListener listener) {
		this.listener = listener;
		return this;
	}

	/**
	 * Preferences are read fresh on each call, so flags written by the tasks after construction
	 * still stop loading here; the ad unit ID, though, stays as chosen in the constructor. Any
	 * enable value other than 1 or 2 returns without a request.
	 */
	public void loadAd() {

		if (prefs.getBoolean("IS_REMOVED_ADS", false)) {
			Log.i("tt", "remove ads already");
			return;
		}

		if (prefs.getBoolean("IS_VN", false)) {
			Log.i("tt", "cannot load ads");
			return;
		}

		int adEnable = prefs.getInt("Keys.KEY_ADMOB_ENABLE", 1);
		switch (adEnable) {
			case 1:
				Log.d("www", "show admob");
				break;

			case 2:
				// With value 2 the ad is still requested as in case 1, but pendingShow is cleared
				// after 10,000 ms, so an ad that arrives later loads without being shown. new
				// Handler() binds to the calling thread's Looper, so this path needs a thread that
				// has one, such as the main thread.
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						Log.d("www", "show startapp");
						AdManager.this.pendingShow = false;
					}
				}, 10000);
				break;

			default:
				Log.d("www", "show NOthing");
				return;
		}

		AdRequest.Builder adRequestBuilder = new AdRequest.Builder();
// Add a physical test device with a specific hash Device ID.
		adRequestBuilder.addTestDevice("9338E7CC7AFEDA2321867441F706D0A9");
		adRequestBuilder.addTestDevice("7604082D2D60365E87ED6611623A9269");
		adRequestBuilder.addTestDevice("B5321E1FFF6B08AF83D4E161F8209592");
		adRequestBuilder.addTestDevice("C2E95B9B68D2C46C188B6A78512D0F4B");
		adRequestBuilder.addTestDevice("76B9188BF30422356A74B4D0B60EDC48");
		adRequestBuilder.addTestDevice("3FC425E325B83090AAAD8503B8C6087F");
		adRequestBuilder.addTestDevice("D0BDB2D78EF26F3ECCC1C36B3A19777D");
		adRequestBuilder.addTestDevice("2EF0A6E0BD68F57C6A70283552BE8834");
		adRequestBuilder.addTestDevice("7FDE77AAB0CA18E3753490B1106B1956");
		adRequestBuilder.addTestDevice("DB35A403D054330DABF8F7AE094220A6");
		adRequestBuilder.addTestDevice("7F8E5CB121C882EEED4ED15E3C3FD4C1");
		adRequestBuilder.addTestDevice("2EF0A6E0BD68F57C6A70283552BE8834");
		adRequestBuilder.addTestDevice("15074418AF396D874C0912E5E7B18E74");

		adRequestBuilder.addTestDevice("E759468FC51ECE3AD7626A3B140E128D");
		AdRequest adRequest = adRequestBuilder.build();

		Log.d("INTERSTITIAL", "Loading...");
		// Set on every loadAd call, replacing any listener attached by an earlier call.
		interstitial.setAdListener(new com.google.android.gms.ads.AdListener() {

			@Override
			public void onAdLoaded() {
				super.onAdLoaded();
				if (pendingShow) {
					showInterstitial();
					AdManager.this.pendingShow = false;
				}
				// The caller's onAdClosed runs here on each successful load, including the reloads
				// that follow a close, whether or not the ad was shown.
				if (listener != null) {
					listener.onAdClosed();
				}
			}

			@Override
			public void onAdFailedToLoad(int errorCode) {
				super.onAdFailedToLoad(errorCode);
				// A failed load drops the pending show, and no retry is made.
				if (pendingShow) {
					AdManager.this.pendingShow = false;
				}
			}

			@Override
			public void onAdClosed() {
				super.onAdClosed();
				// Requests the next ad as soon as one is dismissed. pendingShow is already false
				// by then, so the reloaded ad waits for showInterstitial.
				AdRequest.Builder adRequestBuilder = new AdRequest.Builder();
// Add a physical test device with a specific hash Device ID.
				adRequestBuilder.addTestDevice("9338E7CC7AFEDA2321867441F706D0A9");
				adRequestBuilder.addTestDevice("7604082D2D60365E87ED6611623A9269");
				adRequestBuilder.addTestDevice("B5321E1FFF6B08AF83D4E161F8209592");
				adRequestBuilder.addTestDevice("C2E95B9B68D2C46C188B6A78512D0F4B");
				adRequestBuilder.addTestDevice("3FC425E325B83090AAAD8503B8C6087F");
				adRequestBuilder.addTestDevice("7FDE77AAB0CA18E3753490B1106B1956");
				adRequestBuilder.addTestDevice("2EF0A6E0BD68F57C6A70283552BE8834");
				adRequestBuilder.addTestDevice("DB35A403D054330DABF8F7AE094220A6");
				adRequestBuilder.addTestDevice("D0BDB2D78EF26F3ECCC1C36B3A19777D");
				adRequestBuilder.addTestDevice("7F8E5CB121C882EEED4ED15E3C3FD4C1");
				adRequestBuilder.addTestDevice("76B9188BF30422356A74B4D0B60EDC48");
				adRequestBuilder.addTestDevice("15074418AF396D874C0912E5E7B18E74");
				adRequestBuilder.addTestDevice("E759468FC51ECE3AD7626A3B140E128D");
				AdRequest adRequest = adRequestBuilder.build();
				interstitial.loadAd(adRequest);
			}
		});

		interstitial.loadAd(adRequest);
	}

	/**
	 * Checks the same two preference flags as loadAd, read fresh on each call.
	 */
	public void showInterstitial() {
		if (prefs.getBoolean("IS_REMOVED_ADS", false)) {
			Log.i("tt", "remove ads already");
			return;
		}

		if (prefs.getBoolean("IS_VN", false)) {
			return;
		}

		// The interstitial shows only when interstitial.isLoaded() returns true. Otherwise the call is
		// dropped, not deferred.
		if (interstitial.isLoaded()) {
			Log.d("INTERSTITIAL", "Done loading");
			interstitial.show();
		} else {
			Log.w("INTERSTITIAL", "NOT Done loading but show() called");
		}
	}
}
