/*
 * Checks the app's start, its crash service and its ad settings through Robolectric shadows, the
 * files directory and the AdmobAsyncTask preferences. The crash test swaps the process-wide
 * default handler and restores it in finally, so later tests see the original one.
 */
package com.talrono.lockscreencore;

import static com.talrono.lockscreencore.TestSupport.app;
import static com.talrono.lockscreencore.TestSupport.idle;
import static com.talrono.lockscreencore.TestSupport.idleUntil;
import static com.talrono.lockscreencore.TestSupport.settings;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.telephony.TelephonyManager;

import com.talrono.lock.screen.LockScreenService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowApplication;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * The app's start, its crash reports and its ad settings.
 */
@RunWith(RobolectricTestRunner.class)
public class AppTest {

	@Test
	public void theAppStartsCrashReportsAndTheLockWhenEnabled() {
		ShadowApplication shadowApp = shadowOf((Application) app());
		// Setting up the app starts the crash service first and, with check_box unset, nothing
		// after it.
		assertEquals(CrashReportService.class.getName(), shadowApp.getNextStartedService().getComponent().getClassName());
		assertNull(shadowApp.getNextStartedService());

		// Running onCreate again once the lock is enabled must also start LockScreenService.
		settings().edit().putBoolean("check_box", true).commit();
		((MyApplication) app()).onCreate();
		assertEquals(LockScreenService.class.getName(), shadowApp.getNextStartedService().getComponent().getClassName());
	}

	@Test
	public void aCrashIsWrittenToAFileAndHandedOn() throws Exception {
		Thread.UncaughtExceptionHandler original = Thread.getDefaultUncaughtExceptionHandler();
		final List<Throwable> handedOn = new ArrayList<Throwable>();
		// Installed before the service is created, so the service captures it as the handler to
		// pass crashes on to.
		Thread.setDefaultUncaughtExceptionHandler((thread, ex) -> handedOn.add(ex));
		try {
			Robolectric.buildService(CrashReportService.class).create();
			RuntimeException crash = new IllegalStateException("the lock broke");
			// Calling the handler directly reports a crash without throwing on the test thread.
			Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), crash);
			String report = new String(Files.readAllBytes(new File(app().getFilesDir(), "crash_report.txt").toPath()));
			// printStackTrace begins with the exception's class name and message.
			assertTrue(report.contains("IllegalStateException: the lock broke"));
			// assertSame proves that the very same Throwable reached the earlier handler.
			assertSame(crash, handedOn.get(0));
		} finally {
			Thread.setDefaultUncaughtExceptionHandler(original);
		}
	}

	/**
	 * Counts the onAdClosed calls that a new AdManager's loadAd has made by the time idle()
	 * returns.
	 */
	private static int adLoads(final SharedPreferences ads) {
		final int[] loads = {0};
		new AdManager(app(), true).setListener(new AdManager.AdListener() {
			@Override
			public void onAdClosed() {
				loads[0]++;
			}
		}).loadAd();
		idle();
		return loads[0];
	}

	@Test
	public void adSettingsAreWrittenAndAVietnameseSimStopsTheAds() throws Exception {
		final SharedPreferences ads = app().getSharedPreferences("AdmobAsyncTask", Context.MODE_PRIVATE);
		// Loaded, shown at once as it was pending, closed and loaded again.
		assertEquals(2, adLoads(ads));
		// With the value 3 stored, the manager closes no ads at all.
		ads.edit().putInt("Keys.KEY_ADMOB_ENABLE", 3).commit();
		assertEquals(0, adLoads(ads));

		shadowOf((TelephonyManager) app().getSystemService(Context.TELEPHONY_SERVICE)).setSimCountryIso("vn");
		// A SIM country of vn must lead the config task to set IS_VN and store 1, after which no
		// ads load.
		AdConfigTask.startAll(app());
		assertTrue(idleUntil(() -> ads.getBoolean("IS_VN", false)));
		assertEquals(1, ads.getInt("Keys.KEY_ADMOB_ENABLE", 0));
		assertEquals(0, adLoads(ads));
	}
}
