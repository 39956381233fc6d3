// Stand-in for the ad service's listener under its full name; see a_2.
package com.google.android.gms.ads;

public abstract class AdListener extends a_2 {
	public void onAdFailedToLoad(int errorCode) {
	}
}
