// Stand-in for the rate-prompt library. It keeps its call count and "rated" in SharedPreferences:
// shouldShowRateDialog() counts a call and says yes once the count reaches the threshold and the
// app is not rated. In INCREMENTAL mode each yes starts the count again and raises the threshold
// by its first value: with threshold 1, yes on calls 1, 3, 6, ...
package com.rate.helper;

import android.content.Context;
import android.content.SharedPreferences;

public class RateHelper {
	private final SharedPreferences prefs;
	private int threshold = 1;
	private RateMode mode;

	private RateHelper(Context context) {
		prefs = context.getSharedPreferences("RateHelper", Context.MODE_PRIVATE);
	}

	public static RateHelper with(Context context) {
		return new RateHelper(context);
	}

	public RateHelper setThreshold(int threshold) {
		this.threshold = threshold;
		return this;
	}

	public RateHelper setMode(RateMode mode) {
		this.mode = mode;
		return this;
	}

	public void setRated() {
		prefs.edit().putBoolean("rated", true).apply();
	}

	public boolean shouldShowRateDialog() {
		int count = prefs.getInt("count", 0) + 1;
		int shown = prefs.getInt("shown", 0);
		int due = mode == RateMode.INCREMENTAL ? threshold * (shown + 1) : threshold;
		boolean show = count >= due && !prefs.getBoolean("rated", false);
		if (show && mode == RateMode.INCREMENTAL) {
			count = 0;
			shown++;
		}
		prefs.edit().putInt("count", count).putInt("shown", shown).apply();
		return show;
	}
}
