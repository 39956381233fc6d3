// Stand-in for the ad service's interstitial, under the shortened name the code calls. Nothing is
// fetched: a load reports loaded to the listener on the main thread, the ad stays loaded until it
// is shown, and a show reports opened, then closed.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class d_2 {
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private a_2 listener;
	private boolean loaded = false;

	public d_2(Context context) {
	}

	public void a(String adUnitId) {
	}

	public void a(a_2 listener) {
		this.listener = listener;
	}

	public void a(b_2 request) {
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				loaded = true;
				if (listener != null) {
					listener.a();
				}
			}
		});
	}

	public boolean a() {
		return loaded;
	}

	public void b() {
		if (!loaded)
			return;
		loaded = false;
		if (listener != null) {
			listener.b();
			listener.c();
		}
	}
}
