// Stand-in for the StartApp ad service's full-screen ad: nothing is fetched or shown on screen; a
// show is logged and uses up the loaded ad, and loadAd() loads the next.
package com.startapp.android.publish;

import android.content.Context;
import android.util.Log;

public class StartAppAd {
	private boolean loaded = true;

	public StartAppAd(Context context) {
	}

	public void loadAd() {
		loaded = true;
	}

	public boolean showAd() {
		Log.i("StartAppAd", loaded ? "ad shown" : "no ad loaded");
		boolean shown = loaded;
		loaded = false;
		return shown;
	}

	public void onResume() {
	}

	public void onPause() {
	}
}
