/*
 * start() runs the launch path the way a device would. It warms up the native bitmap buffers and
 * puts ListServer in place as proxy. It marks com.example.epsilon installed and finds the launcher
 * activity through the package manager's launch intent. It shows that screen, clicks Start and
 * shows the MainActivity it started. show() idles the looper for about three seconds so animations
 * and background loads settle. Then it prints the visible view tree through print() and writes a
 * PNG of the decor view.
 */
package com.talrono.lockscreencore;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.talrono.app.photolock.free.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;

import stubserver.ListServer;

/**
 * The README's start command, not part of the test suite: starts the app under Robolectric as
 * Android would (MyApplication from the manifest, then the manifest's launcher activity) beside the
 * stand-in list server, taps Start, and prints what each screen shows, with a screenshot of each
 * in target/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartRun {

	@Test
	public void start() throws Exception {
		// Robolectric's native graphics set up their buffer classes on first use. When the icon
		// loads on other threads are first, that set-up can fail and abort the JVM, so it is done
		// here on the test's thread.
		Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888).copyPixelsToBuffer(ByteBuffer.allocate(4));
		ListServer server = new ListServer(new File("stubs/www"), ListServer.PORT);
		server.useAsProxy();
		Application app = RuntimeEnvironment.getApplication();
		// As on a device where one of the listed apps is installed already.
		PackageInfo installed = new PackageInfo();
		installed.packageName = "com.example.epsilon";
		shadowOf(app.getPackageManager()).installPackage(installed);

		// The class comes from the launch intent, so the run follows whichever activity the
		// manifest marks as launcher.
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Activity landing = Robolectric.buildActivity(Class.forName(launch.getComponent().getClassName())
				.asSubclass(Activity.class), launch).setup().get();
		show(landing, "landing");

		// A direct performClick, not a tap at the drawn position; show has already idled past the
		// slide.
		landing.findViewById(R.id.start_btn).performClick();
		Intent next = shadowOf(landing).getNextStartedActivity();
		show(Robolectric.buildActivity(MainActivity.class, next).setup().get(), "settings");
		server.stop();
	}

	private static void show(Activity activity, String name) throws Exception {
		// Thirty rounds of idling and 100 ms sleeps, about three seconds, let animations and the
		// icon loads on other threads post their results.
		for (int i = 0; i < 30; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(100);
		}
		// "none" also covers an AppCompat bar that is hidden.
		System.out.println("== " + name + ": " + activity.getClass().getSimpleName() + ", action bar "
				+ (activity instanceof AppCompatActivity && ((AppCompatActivity) activity).getSupportActionBar().isShowing() ? "shown" : "none"));
		print(activity.getWindow().getDecorView(), "");
		View root = activity.getWindow().getDecorView();
		// The bitmap takes the decor view's laid-out size, so setup must already have laid out the
		// window.
		Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new android.graphics.Canvas(shot));
		File file = new File("target/" + name + ".png");
		try (FileOutputStream out = new FileOutputStream(file)) {
			// PNG is lossless, so the quality of 100 is ignored.
			shot.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("screenshot: " + file);
	}

	private static void print(View view, String indent) {
		// Hidden or gone views are skipped together with all their children.
		if (view.getVisibility() != View.VISIBLE)
			return;
		String line = view.getClass().getSimpleName();
		// Views without an id carry NO_ID (-1), hence the > 0 test; generated ids that name no
		// resource throw and are caught.
		if (view.getId() > 0) {
			try {
				line += " #" + view.getResources().getResourceEntryName(view.getId());
			} catch (Resources.NotFoundException e) {
				// a view whose id names no resource
			}
		}
		// A CompoundButton is also a TextView, so a checkbox line gets both its mark and its text.
		if (view instanceof CompoundButton)
			line += ((CompoundButton) view).isChecked() ? " [x]" : " [ ]";
		if (view instanceof TextView)
			line += " \"" + ((TextView) view).getText() + "\"";
		System.out.println(indent + line);
		// Children are printed depth-first, two more spaces in per level.
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i), indent + "  ");
			}
		}
	}
}
