/*
 * Downloads a line-based list of promoted apps in the background, then hands them to a listener on
 * the UI thread. Each line becomes a CrossAppInfo unless it names this app or one already
 * installed. The list is sorted by descending priority and cut to at most four. The list travels
 * through the apps field, not through the AsyncTask result, so the listener reads the same list
 * object the background step filled.
 */
package com.talrono.lock.screen;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONObject;

public class CrossAppLoader extends AsyncTask<Object, Object, Object> {


	private String listUrl = "http://crossapps.example:8998/ws/giftcode";
	List<CrossAppInfo> apps = new ArrayList<CrossAppInfo>();
	
	String ownPackage = "";
	Context context;

	@Override
	protected Object doInBackground(Object... arg0) {
		// fetchApps always returns null, so the result carries no data.
		return fetchApps();
	}
	
	
	@Override
	public void onPostExecute(Object result) {
		// The cast is done on a null result; deliverResult does not use the string.
		deliverResult((String)result);
	}
	
	OnAppsLoadedListener listener;

	public CrossAppLoader(OnAppsLoadedListener listener, Context ctx) {
		this.listener = listener;
		context = ctx;
		// Kept so fetchApps can drop entries that point back at this app.
		ownPackage = ctx.getPackageName();
		Log.d("tag", "myPck: " + ownPackage);
	}
	
	public interface OnAppsLoadedListener {
		public void onAppsLoaded(List<CrossAppInfo> apps);
	}
	
	/**
	 * getPackageInfo throws NameNotFoundException for a package that is not installed, which is
	 * mapped to false.
	 */
	public static boolean isInstalled(String packageName, Context context) {
	    PackageManager pm = context.getPackageManager();
	    boolean installed = false;
	    try {
	       pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
	       installed = true;
	    } catch (PackageManager.NameNotFoundException e) {
	       installed = false;
	    }
	    return installed;
	}
	
	/**
	 * The caller supplies the flags, for example FLAG_ACTIVITY_NEW_TASK when ctx is not an
	 * Activity.
	 */
	public static void openMarket(Context ctx, String pckName, int flags){
		
	    final Intent intent = new Intent(Intent.ACTION_VIEW);
	    intent.setData(Uri.parse("market://details?id=" + pckName));
	    intent.addFlags(flags);
	    ctx.startActivity(intent);
		
	}
	
	// Reads one JSON object per line, keeping apps that are neither this one nor installed.
	protected String fetchApps(String... params) {
		String url = "http://crossapps.example/apps/cross_apps.txt";
		try {
            URL urlStr = new URL(url);
            URLConnection cn = urlStr.openConnection();
			BufferedReader reader = new BufferedReader(new InputStreamReader(cn.getInputStream()));
			String line;
			while ((line = reader.readLine()) != null) {
				try {
					JSONObject json = new JSONObject(line);
					CrossAppInfo aInfo = new CrossAppInfo();
					// A missing key or a non-integer prio throws JSONException, which the inner
					// catch handles, so one bad line skips only itself.
					aInfo.priority = json.getInt("prio");
					aInfo.title = json.getString("title");
					aInfo.packageName = json.getString("id");
					aInfo.iconUrl = json.getString("icon_url");
					aInfo.marketUrl = "market://details?id=".concat(aInfo.packageName);
					// The own-package check ignores case.
					if (!aInfo.packageName.equalsIgnoreCase(ownPackage) && !isInstalled(aInfo.packageName, context))
						apps.add(aInfo);
				} catch (Exception e) {
					e.printStackTrace();
				}
				
			}
			reader.close();

		} catch (Exception e) {

			// After a connection or read failure the listener still gets whatever was parsed,
			// sorted and trimmed as well.
			e.printStackTrace();

		}
		// Sorting and trimming run after the try block, so they also run on a partial list.
		sortByPriority(apps);
		keepTopFour();
		return null;
	}
	
	/**
	 * Copies the sorted list and puts back only the first four; with six apps the two lowest
	 * priorities are dropped, and with four or fewer nothing changes.
	 */
	private void keepTopFour(){
		List<CrossAppInfo> tmp = new ArrayList<CrossAppInfo>();
		tmp.addAll(apps);
		apps.clear();
		for (int i = 0; i < tmp.size(); i++) {
			apps.add(tmp.get(i));
			if (apps.size() >= 4)
				break;
		}
	}

	// Highest priority first.
	private void sortByPriority(List<CrossAppInfo> out) {
		Collections.sort(out, new Comparator<CrossAppInfo>() {
			
			@Override
			public int compare(CrossAppInfo lhs, CrossAppInfo rhs) {
				// Collections.sort is stable, so apps with equal priority keep their order from
				// the file. Priorities 5 and 2 give 2 - 5 = -3, so the 5 comes first.
				return rhs.priority - lhs.priority;
			}
		});
	}
	
	public void deliverResult(String result) {
		if (listener != null)
			listener.onAppsLoaded(apps);
	}

}
