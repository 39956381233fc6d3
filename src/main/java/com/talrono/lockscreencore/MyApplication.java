/*
 * At process start it caps MemoryCache at 2000000 and starts LockScreenService if the stored
 * check_box flag is true. It starts CrashReportService every time, and empties the cache on low
 * memory.
 */
package com.talrono.lockscreencore;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;

import com.app.cache.MemoryCache;
import com.talrono.lock.screen.LockScreenService;

public class MyApplication extends Application{
    @Override
    public void onCreate() {
        MemoryCache.setMaxSize(2000000);
        super.onCreate();

        SharedPreferences sharedPreference = getSharedPreferences("SettingPreference", MODE_PRIVATE);

        if (sharedPreference.getBoolean("check_box", false)) {
            startService(new Intent(this, LockScreenService.class));
        }

        startService(new Intent(this, CrashReportService.class));
    }

    @Override
    public void onLowMemory() {
        MemoryCache.clear();
    }
}
