/*
 * Downloads a list of apps, one JSON object per line, in the background and returns the first
 * entry that is neither this app nor installed on the device. Each line is parsed on its own, so a
 * malformed line is logged and skipped. The result reaches the listener through onPostExecute on
 * the main thread, and only when an app was found.
 */
package com.talrono.lockscreencore;

import android.content.Context;
import android.os.AsyncTask;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;

import org.json.JSONObject;

import com.talrono.lock.screen.CrossAppInfo;
import com.talrono.lock.screen.CrossAppLoader;

public class AppListTask extends AsyncTask<Void, Void, CrossAppInfo> {

	public interface AppListListener {
		void onAppLoaded(CrossAppInfo info);
	}

	/**
	 * This app's package name, compared case-insensitively so that its own entry is skipped.
	 */
	String currentAppId = "";
	Context context = null;
	AppListListener listener = null;

	public AppListTask(Context context) {
		this.context = context;
		currentAppId = context.getPackageName();
	}

	public AppListTask setListener(AppListListener l) {
		this.listener = l;
		return this;
	}

	@Override
	protected CrossAppInfo doInBackground(Void... params) {
		try {
			URL jsonUrl = new URL("https://apps.example/native_apps.txt");
			URLConnection tc = jsonUrl.openConnection();

			BufferedReader reader = new BufferedReader(new InputStreamReader(tc.getInputStream()));
			String line;
			while ((line = reader.readLine()) != null) {

				try {
					// Needs prio, title, id and icon_url. If any is missing, an exception is
					// thrown and only this line is skipped.
					JSONObject info = new JSONObject(line);
					CrossAppInfo infomation = new CrossAppInfo();
					infomation.priority = info.getInt("prio");
					infomation.title = info.getString("title");
					infomation.packageName = info.getString("id");
					infomation.iconUrl = info.getString("icon_url");


					// first listed app that is neither this one nor already installed
					if (!infomation.packageName.equalsIgnoreCase(currentAppId)) {
						if (!CrossAppLoader.isInstalled(infomation.packageName, context)) {
							// Closed here because this return skips the close after the loop.
							reader.close();
							return infomation;
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			reader.close();

		} catch (Exception e) {
			e.printStackTrace();
		}

		// Null when the download fails or no line qualifies; notifyResult then calls no listener.
		return null;
	}

	@Override
	protected void onPostExecute(CrossAppInfo crossAppInfo) {
		notifyResult(crossAppInfo);
	}

	protected void notifyResult(CrossAppInfo crossAppInfo) {
		super.onPostExecute(crossAppInfo);
		if (crossAppInfo != null && listener != null) {
			listener.onAppLoaded(crossAppInfo);
		}
	}
}
