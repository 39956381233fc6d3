/*
 * Drives the settings screen with real clicks and faked activity results, then checks preferences,
 * started services, notifications, dialogs and ad state. @Before builds a fresh MainActivity and
 * empties the service queue, so services started during setup don't count. receiveResult delivers
 * each result against the request the activity made.
 */
package com.talrono.lockscreencore;

import static com.talrono.lockscreencore.TestSupport.app;
import static com.talrono.lockscreencore.TestSupport.idle;
import static com.talrono.lockscreencore.TestSupport.settings;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.talrono.app.photolock.free.R;
import com.talrono.lock.screen.LockScreenService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	MainActivity activity;

	@Before
	public void openSettings() {
		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		shadowOf((Application) app()).clearStartedServices();
	}

	private String nextStartedService() {
		// Null when no further service was started.
		Intent intent = shadowOf((Application) app()).getNextStartedService();
		return intent == null ? null : intent.getComponent().getClassName();
	}

	@Test
	public void enablingWithoutAPatternStartsTheLockOnlyOnceOneIsSaved() {
		// With no Pattern saved, enabling first asks for one with request code 11.
		activity.enableCheckBox.performClick();
		ShadowActivity.IntentForResult setPattern = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(SetPatternActivity.class.getName(), setPattern.intent.getComponent().getClassName());
		assertEquals(11, setPattern.requestCode);
		// A cancelled request unticks the box, stores false and starts no service.
		shadowOf(activity).receiveResult(setPattern.intent, Activity.RESULT_CANCELED, null);
		assertFalse(activity.enableCheckBox.isChecked());
		assertFalse(settings().getBoolean("check_box", true));
		assertNull(nextStartedService());

		activity.enableCheckBox.performClick();
		// The pattern is stored before the OK result is delivered.
		settings().edit().putString("Pattern", "012").commit();
		shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(), Activity.RESULT_OK, null);
		assertTrue(activity.enableCheckBox.isChecked());
		assertEquals(LockScreenService.class.getName(), nextStartedService());
		// A successful enable also shows a dialog.
		assertTrue(ShadowAlertDialog.getLatestDialog().isShowing());

		// With the service running, unticking the box makes the service stop itself.
		LockScreenService service = Robolectric.buildService(LockScreenService.class).create().get();
		activity.enableCheckBox.performClick();
		assertTrue(shadowOf(service).isStoppedBySelf());
	}

	@Test
	public void aPickedBackgroundIsCopiedAndOnlyUncheckingClearsIt() throws Exception {
		// Ticking the custom background opens a picker with request code 10.
		activity.customBgCheckBox.performClick();
		ShadowActivity.IntentForResult chooser = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(10, chooser.requestCode);
		File picked = TestSupport.image("picked.png", 60, 40);
		shadowOf(activity).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
		// The picked file is copied byte for byte to files/bg/bg_tmp, and that path is stored.
		File copy = new File(activity.getFilesDir(), "bg/bg_tmp");
		assertArrayEquals(Files.readAllBytes(picked.toPath()), Files.readAllBytes(copy.toPath()));
		assertEquals(copy.getPath(), settings().getString("BACKGROUND", null));
		assertTrue(activity.customBgCheckBox.isChecked());

		// A cancelled result from the pattern photo screen leaves the background setting alone.
		activity.findViewById(R.id.btn_set_pattern_photo).performClick();
		shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
		assertTrue(activity.customBgCheckBox.isChecked());
		assertEquals(copy.getPath(), settings().getString("BACKGROUND", null));

		// Unticking stores an empty BACKGROUND.
		activity.customBgCheckBox.performClick();
		assertEquals("", settings().getString("BACKGROUND", null));
		activity.customBgCheckBox.performClick();
		// An OK result that carries no data leaves the box unticked.
		shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(), Activity.RESULT_OK, new Intent());
		assertFalse(activity.customBgCheckBox.isChecked());
	}

	@Test
	public void pinningPostsTheOngoingNotificationAndUnpinningCancelsIt() {
		NotificationManager manager = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
		// Ticking pin posts an ongoing notification, id 2711, whose tap opens MainActivity.
		activity.findViewById(R.id.enable_pin_on_status).performClick();
		Notification notification = shadowOf(manager).getNotification(2711);
		assertEquals(activity.getString(R.string.app_name), shadowOf(notification).getContentTitle());
		assertEquals(activity.getString(R.string.notification_message), shadowOf(notification).getContentText());
		assertTrue((notification.flags & Notification.FLAG_ONGOING_EVENT) != 0);
		assertEquals(MainActivity.class.getName(),
				shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());

		// A second click cancels it and stores Pin_on_status as false.
		activity.findViewById(R.id.enable_pin_on_status).performClick();
		assertNull(shadowOf(manager).getNotification(2711));
		assertFalse(settings().getBoolean("Pin_on_status", true));
	}

	@Test
	public void backAsksForARatingAndRateOpensTheMarket() {
		// Back asks for a rating; the positive button opens the store's details page for this
		// package and finishes the activity.
		activity.onBackPressed();
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals("market://details?id=" + activity.getPackageName(),
				shadowOf(activity).getNextStartedActivity().getDataString());
		assertTrue(activity.isFinishing());

		// Rated: Back leaves at once from now on.
		MainActivity next = Robolectric.buildActivity(MainActivity.class).setup().get();
		next.onBackPressed();
		assertTrue(next.isFinishing());
		// The latest dialog is still the first one, so the new screen's Back showed no dialog.
		assertEquals(dialog, ShadowAlertDialog.getLatestDialog());
	}

	@Test
	public void laterClosesWithoutOpeningTheMarket() {
		activity.onBackPressed();
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		idle();
		// Later starts no activity but still finishes.
		assertNull(shadowOf(activity).getNextStartedActivity());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void theBannerShowsOnceLoadedAndTogglesShowTheInterstitial() {
		// After setup the banner's parent is visible and an interstitial is loaded.
		assertEquals(View.VISIBLE, activity.adParent.getVisibility());
		assertTrue(activity.interstitialAd.isLoaded());
		activity.findViewById(R.id.enable_pin_on_status).performClick();
		// Toggling pin uses up the interstitial, and after idle another one is loaded.
		assertFalse(activity.interstitialAd.isLoaded());
		idle();
		assertTrue(activity.interstitialAd.isLoaded());
	}
}
