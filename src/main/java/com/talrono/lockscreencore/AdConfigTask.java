/*
 * Writes a fixed set of ad settings into the "AdmobAsyncTask" shared preferences on a background
 * thread, and AdManager later reads them to decide whether and how to load an interstitial.
 * startAll launches this task together with VietnamCheckTask, which writes its IS_VN flag into the
 * same preferences file.
 */
package com.talrono.lockscreencore;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;

public class AdConfigTask extends AsyncTask<Void, Void, Void> {

    /**
     * Static, so every instance shares it. It is true while doInBackground runs, and an instance
     * that finds it true returns without writing.
     */
    private static boolean running = false;

    private Context context = null;
    private SharedPreferences prefs = null;

    private String packageName = null;


    public AdConfigTask(Context context) {
        super();
        this.context = context;
        prefs = context.getSharedPreferences("AdmobAsyncTask", Context.MODE_PRIVATE);
        packageName = context.getPackageName();
    }

    @Override
    protected Void doInBackground(Void... params) {
        if (!running) {
            try {
                running = true;

                // Value 1 sends AdManager.loadAd down its "show admob" branch; AdManager also
                // treats a missing key as 1.
                prefs.edit().putInt("Keys.KEY_ADMOB_ENABLE", 1).apply();
                prefs.edit().putString("Keys.KEY_ADMOB_ID", "ca-app-pub-0000000000000000/0000000004").apply();

                prefs.edit().putInt("Keys.KEY_INT_PLUS", 2).apply();
                prefs.edit().putInt("Keys.KEY_INT_RANDOM", 3).apply();
                prefs.edit().putInt("Keys.KEY_INT_SMART", 1).apply();


            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Reset in finally so that a thrown exception cannot leave later runs skipped.
                running = false;
            }
        }
        return null;
    }

    /**
     * Each call builds fresh tasks, because an AsyncTask instance can be executed only once.
     */
    public static void startAll(Context context) {
        new AdConfigTask(context).execute();
        new VietnamCheckTask(context).execute();
    }
}
