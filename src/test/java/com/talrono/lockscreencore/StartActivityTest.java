/*
 * Robolectric tests of the landing screen StartActivity and of AppListTask, run against a fresh
 * ListServer that serves stubs/www and acts as the proxy for every URL connection. Before each
 * test, com.example.epsilon is marked installed, and the server is stopped after it. One test taps
 * the sliding start button and expects MainActivity. Another waits for the app grid's background
 * icon loads and checks its order, icons and store link. The last runs AppListTask directly over
 * TLS and checks which app it reports as installs change.
 */
package com.talrono.lockscreencore;

import static com.talrono.lockscreencore.TestSupport.app;
import static com.talrono.lockscreencore.TestSupport.idle;
import static com.talrono.lockscreencore.TestSupport.idleUntil;
import static com.talrono.lockscreencore.TestSupport.install;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;

import com.talrono.app.photolock.free.R;
import com.talrono.lock.screen.CrossAppInfo;
import com.talrono.util.ScreenUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HttpsURLConnection;

import stubserver.ListServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartActivityTest {
	ListServer server;

	@Before
	public void startTheListServer() throws Exception {
		// ListServer binds the fixed PORT that the icon URLs name, so the @After stop must close
		// it before the next test binds that port again.
		server = new ListServer(new File("stubs/www"), ListServer.PORT);
		// As proxy it receives the app's http and https requests, whatever host they name.
		server.useAsProxy();
		// As on a device that already has one of the listed apps.
		install("com.example.epsilon");
	}

	@After
	public void stopTheListServer() throws Exception {
		server.stop();
	}

	@Test
	public void theLandingScreenHidesTheBarSlidesItsButtonInAndOpensTheSettings() {
		StartActivity activity = Robolectric.buildActivity(StartActivity.class).setup().get();
		assertFalse(activity.getSupportActionBar().isShowing());
		// Tapped where it is drawn once it has slid up a third of the screen.
		View button = activity.findViewById(R.id.start_btn);
		int[] at = new int[2];
		((View) button.getParent()).getLocationInWindow(at);
		float x = at[0] + button.getLeft() + button.getWidth() / 2f;
		float y = at[1] + button.getTop() + button.getHeight() / 2f + ScreenUtils.getScreenSize(activity).y * -1 / 3;
		// Three seconds of main-looper time let the slide finish before the tap.
		ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
		long now = SystemClock.uptimeMillis();
		// A down and an up at the same point and time make a tap, sent through the decor view so
		// that ordinary hit-testing picks the view.
		for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
			activity.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
		}
		idle();
		assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		activity.onBackPressed();
		assertTrue(activity.isFinishing());
	}

	/**
	 * The list holds a bad line, one without "prio", this app and an installed one among seven
	 * apps; two share priority 7.
	 */
	@Test
	public void theGridShowsTheFourFirstAppsByPriorityWithTheirIcons() throws Exception {
		final StartActivity activity = Robolectric.buildActivity(StartActivity.class).setup().get();
		final GridView grid = (GridView) activity.findViewById(R.id.grid_apps);
		// Icons load on other threads, so this polls until four cells exist and the second cell's
		// icon is a bitmap.
		assertTrue(idleUntil(() -> grid.getChildCount() == 4
				&& ((ImageView) grid.getChildAt(1).findViewById(R.id.image)).getDrawable() instanceof BitmapDrawable));
		List<String> titles = new ArrayList<String>();
		for (CrossAppInfo app : activity.apps) {
			titles.add(app.title);
		}
		// Order of activity.apps after the app's priority sort; only four of the listed apps are
		// kept.
		assertEquals("[Beta Weather, Delta Music, Alpha Notes, Gamma Clock]", titles.toString());
		// Beta's icon is served, Delta's is missing and falls back to default_app.
		assertEquals(BitmapFactory.decodeFile("stubs/www/icons/beta.png").getPixel(24, 24), iconColour(grid, 0));
		assertEquals(BitmapFactory.decodeResource(activity.getResources(), R.drawable.default_app).getPixel(24, 24), iconColour(grid, 1));

		// Clicking the second cell (Delta) must open its store page.
		grid.performItemClick(grid.getChildAt(1), 1, 0);
		assertEquals("market://details?id=com.example.delta", shadowOf(activity).getNextStartedActivity().getDataString());
	}

	private static int iconColour(GridView grid, int position) {
		ImageView icon = (ImageView) grid.getChildAt(position).findViewById(R.id.image);
		return ((BitmapDrawable) icon.getDrawable()).getBitmap().getPixel(24, 24);
	}

	@Test
	public void appListGivesTheFirstAppThatIsNeitherThisNorInstalled() throws Exception {
		// Made the default for every HttpsURLConnection, so the certificate from stubs/stub.p12
		// that the proxy's CONNECT tunnel presents is trusted.
		HttpsURLConnection.setDefaultSSLSocketFactory(ListServer.tls().getSocketFactory());
		final List<CrossAppInfo> loaded = new ArrayList<CrossAppInfo>();
		AppListTask.AppListListener listener = new AppListTask.AppListListener() {
			@Override
			public void onAppLoaded(CrossAppInfo info) {
				loaded.add(info);
			}
		};
		// get() waits for the background work; idle() then runs what the task posted to the main
		// looper, so the listener has been called before the assert.
		new AppListTask(app()).setListener(listener).execute().get();
		idle();
		assertEquals("com.example.beta", loaded.get(0).packageName);

		// With beta and alpha installed as well, the second run must report no app at all, so
		// loaded keeps only the first run's beta.
		install("com.example.beta");
		install("com.example.alpha");
		new AppListTask(app()).setListener(listener).execute().get();
		idle();
		assertEquals(1, loaded.size());
	}
}
