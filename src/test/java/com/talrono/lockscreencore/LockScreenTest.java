/*
 * Drives the lock through broadcasts, service and activity controllers, and the shadow
 * application's queues of started activities and services. @Before leaves the lock enabled with
 * check_box and empties the service queue, so every assertion sees only what its own test caused.
 * screenOff returns the next started activity, or null when none was started.
 */
package com.talrono.lockscreencore;

import static com.talrono.lockscreencore.TestSupport.app;
import static com.talrono.lockscreencore.TestSupport.drawPattern;
import static com.talrono.lockscreencore.TestSupport.idle;
import static com.talrono.lockscreencore.TestSupport.settings;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.TextView;

import com.talrono.app.photolock.free.R;
import com.talrono.lock.screen.LockScreenService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class LockScreenTest {
	ShadowApplication shadowApp;

	@Before
	public void enableTheLock() {
		shadowApp = shadowOf((Application) app());
		shadowApp.clearStartedServices();
		settings().edit().putBoolean("check_box", true).commit();
	}

	private Intent screenOff() {
		app().sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
		idle();
		return shadowApp.getNextStartedActivity();
	}

	@Test
	public void screenOffOpensTheLockOnceAndOnlyTheSavedPatternUnlocksIt() {
		settings().edit().putString("Pattern", "0125").commit();
		Robolectric.buildService(LockScreenService.class).create();
		Intent lock = screenOff();
		assertEquals(FlyBitch.class.getName(), lock.getComponent().getClassName());
		// NEW_TASK is needed to start an activity from a context that is not an activity.
		assertTrue((lock.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

		ActivityController<FlyBitch> controller = Robolectric.buildActivity(FlyBitch.class, lock).setup();
		FlyBitch flyBitch = controller.get();
		// While the lock is up, isShowing keeps a second screen-off from opening another one.
		assertNull(screenOff());

		// 012 is not the saved 0125, so the lock stays, and Back is ignored too.
		drawPattern(flyBitch.patternView, 0, 1, 2);
		flyBitch.onBackPressed();
		assertFalse(flyBitch.isFinishing());
		// Moving the clock on one second runs the delayed clear of the wrong pattern.
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		assertFalse(flyBitch.patternView.hasPattern());

		// The exact saved sequence finishes the activity.
		drawPattern(flyBitch.patternView, 0, 1, 2, 5);
		assertTrue(flyBitch.isFinishing());
		// Destroying resets the static isShowing, which would otherwise carry over into later lock
		// checks.
		controller.destroy();
		assertFalse(FlyBitch.isShowing);
	}

	@Test
	public void withoutAPatternScreenOffOpensNothing() {
		Robolectric.buildService(LockScreenService.class).create();
		// check_box is set but no Pattern is saved, so screen-off opens no lock.
		assertNull(screenOff());
	}

	@Test
	public void theLockShowsTheBackgroundAndTheDateAndTimeAsSet() throws Exception {
		MainActivity settingsScreen = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Unticks enable_date, which defaults to shown, through the settings screen itself.
		settingsScreen.findViewById(R.id.enable_date).performClick();
		// The path of a 60 by 40 image file becomes BACKGROUND.
		settings().edit().putString("BACKGROUND", TestSupport.image("bg.png", 60, 40).getPath()).commit();

		ActivityController<FlyBitch> controller = Robolectric.buildActivity(FlyBitch.class).setup();
		FlyBitch flyBitch = controller.get();
		assertEquals(View.GONE, flyBitch.findViewById(R.id.date).getVisibility());
		TextView time = (TextView) flyBitch.findViewById(R.id.time);
		assertEquals(View.VISIBLE, time.getVisibility());
		assertFalse(time.getText().toString().isEmpty());
		// The decoded background reaches the layout root as a BitmapDrawable.
		assertTrue(flyBitch.findViewById(R.id.lock_root).getBackground() instanceof BitmapDrawable);
		controller.destroy();
	}

	@Test
	public void theServiceRestartsAfterDestroyTaskRemovalAndBoot() throws Exception {
		ServiceController<LockScreenService> service = Robolectric.buildService(LockScreenService.class).create();
		// Removing the task schedules an alarm, and firing that alarm's operation starts the
		// service again.
		service.get().onTaskRemoved(null);
		AlarmManager alarms = (AlarmManager) app().getSystemService(Context.ALARM_SERVICE);
		shadowOf(alarms).getNextScheduledAlarm().operation.send();
		idle();
		assertEquals(LockScreenService.class.getName(), shadowApp.getNextStartedService().getComponent().getClassName());

		shadowApp.clearStartedServices();
		// Destroying the service also starts it again.
		service.destroy();
		assertEquals(LockScreenService.class.getName(), shadowApp.getNextStartedService().getComponent().getClassName());
	}

	@Test
	public void bootOpensTheLockStartsTheServiceAndRepostsThePin() {
		// No Pattern is saved in this test, yet boot with check_box and Pin_on_status set still
		// opens the lock, starts the service and posts notification 2711.
		settings().edit().putBoolean("Pin_on_status", true).commit();
		app().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		idle();
		assertEquals(FlyBitch.class.getName(), shadowApp.getNextStartedActivity().getComponent().getClassName());
		assertEquals(LockScreenService.class.getName(), shadowApp.getNextStartedService().getComponent().getClassName());
		NotificationManager manager = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
		assertNotNull(shadowOf(manager).getNotification(2711));
	}
}
