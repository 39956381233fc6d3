/*
 * Static helpers the Robolectric tests share, all working on the one test application: its
 * "SettingPreference" settings, its shadow package manager, its main looper and its cache folder.
 * idle runs what is queued on the main looper, and idleUntil repeats it for work that other
 * threads post back. drawPattern sends one touch gesture straight to a view, taking a third of its
 * width as the cell size. image writes test PNGs into the cache.
 */
package com.talrono.lockscreencore;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * What the tests share: the app's settings, the main looper, drawing on a pattern grid, images.
 */
class TestSupport {

	static Context app() {
		return RuntimeEnvironment.getApplication();
	}

	static SharedPreferences settings() {
		return app().getSharedPreferences("SettingPreference", Context.MODE_PRIVATE);
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Idles the main looper until the condition holds, for work that ends on other threads. */
	static boolean idleUntil(java.util.concurrent.Callable<Boolean> condition) throws Exception {
		// At most 200 rounds of 50 ms, about ten seconds; the final call decides, so a condition
		// met in the last round still gives true.
		for (int i = 0; i < 200 && !condition.call(); i++) {
			Thread.sleep(50);
			idle();
		}
		return condition.call();
	}

	static void install(String packageName) {
		PackageInfo info = new PackageInfo();
		info.packageName = packageName;
		shadowOf(app().getPackageManager()).installPackage(info);
	}

	/** Drags a finger over the grid's cells (row-major indexes) and lifts it. */
	static void drawPattern(View grid, int... cells) {
		int size = grid.getWidth() / 3;
		long now = SystemClock.uptimeMillis();
		// The loop runs one step past the cells: {0, 4} gives DOWN on 0, MOVE to 4, UP on 4, and
		// {5} gives DOWN then UP on 5; an empty list reads index -1 and throws.
		for (int i = 0; i <= cells.length; i++) {
			int cell = cells[Math.min(i, cells.length - 1)];
			int action = i == 0 ? MotionEvent.ACTION_DOWN : i == cells.length ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
			// Each point is a cell's centre in the view's own coordinates, with cells read
			// row-major: cell 5 at size 100 is (250, 150).
			grid.dispatchTouchEvent(MotionEvent.obtain(now, now, action,
					cell % 3 * size + size / 2f, cell / 3 * size + size / 2f, 0));
		}
	}

	/** A PNG, wider than high: red, with a green square of its height in the middle. */
	static File image(String name, int width, int height) throws IOException {
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(Color.RED);
		// Columns from (width - height) / 2 up to (width + height) / 2 are green: 90×30 gives 30
		// to 59, and 50×20 gives 15 to 34.
		for (int x = (width - height) / 2; x < (width + height) / 2; x++) {
			for (int y = 0; y < height; y++) {
				bitmap.setPixel(x, y, Color.GREEN);
			}
		}
		File file = new File(app().getCacheDir(), name);
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return file;
	}
}
