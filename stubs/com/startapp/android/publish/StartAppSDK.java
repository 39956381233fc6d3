// Stand-in for the StartApp ad service's set-up call: there is no service to set up.
package com.startapp.android.publish;

import android.app.Activity;

public class StartAppSDK {
	/**
	 * An empty body here; the ad service's init sets its SDK up.
	 */
	public static void init(Activity activity, String developerId, String appId, boolean returnAds) {
	}
}
