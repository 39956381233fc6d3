/*
 * Decides in the background whether the device looks to be in Vietnam. If so, it sets IS_VN in the
 * "AdmobAsyncTask" preferences, which makes AdManager skip loading and showing ads. It checks the
 * SIM country first, then the network country, then the locale country, each compared
 * case-insensitively with "vn". The first match writes the flag and stops, and this class only
 * ever sets the flag to true.
 */
package com.talrono.lockscreencore;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.telephony.TelephonyManager;

import java.util.Locale;

public class VietnamCheckTask extends AsyncTask<Void, Void, Void> {

	/**
	 * Shared by all instances; while it is true, doInBackground does nothing.
	 */
	private static boolean running = false;

	private Context context = null;
	private SharedPreferences prefs = null;

	public VietnamCheckTask(Context context) {
		super();
		this.context = context;
		prefs = this.context.getSharedPreferences("AdmobAsyncTask", Context.MODE_PRIVATE);

		if (prefs.getBoolean("IS_VN", false)) {
			// Only a doInBackground that passes its check resets running. So once IS_VN is stored,
			// this keeps every later instance in the process skipping its check.
			running = true;
		}
	}

	@Override
	protected Void doInBackground(Void... params) {
		if (!running) {
			try {
				running = true;

				Locale locale = context.getResources().getConfiguration().locale;
				String country = locale.getCountry();

				TelephonyManager tm = (TelephonyManager) context.getSystemService(
						Context.TELEPHONY_SERVICE);
				if (tm != null) {
					String simCountry = tm.getSimCountryIso();
					String networkCountry = tm.getNetworkCountryIso();
					if (simCountry != null && simCountry.toLowerCase().equals("vn")) {
						prefs.edit().putBoolean("IS_VN", true).
								apply();

						return null;
					}
					if (networkCountry != null && networkCountry.toLowerCase().equals("vn")) {
						prefs.edit().putBoolean("IS_VN", true).
								apply();

						return null;
					}
				}

				if (country != null && country.toLowerCase().equals("vn")) {
					prefs.edit().putBoolean("IS_VN", true).
							apply();
					return null;
				}

			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				// The finally block also runs on the early returns after a match, so running is
				// reset in those cases too.
				running = false;
			}
		}

		return null;
	}
}
