/*
 * Builds the whole lock screen once in onCreate from SettingPreference and closes only when the
 * pattern view reports the saved pattern. The static isShowing flag is shared with whatever opens
 * the lock; onDestroy resets it and frees the grid's bitmaps, so both ends of the activity must
 * run.
 */
package com.talrono.lockscreencore;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.TextView;

import com.talrono.app.photolock.free.R;
import com.talrono.internal.Point;
import com.talrono.internal.widget.LockPatternView;
import com.talrono.internal.widget.PatternUtils;

import java.util.Date;
import java.util.List;

/**
 * The lock screen. It shows the "BACKGROUND" image, the date and the time as "enable_date" and
 * "enable_time" say, and the pattern grid with the cell photos. Drawing the saved "Pattern"
 * unlocks it; Back does not leave it.
 */
public class FlyBitch extends Activity {

	/**
	 * True from when the lock screen shows until it ends, so a second screen-off opens no copy.
	 */
	public static boolean isShowing = false;

	LockPatternView patternView;

	protected Handler handler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		isShowing = true;
		setContentView(R.layout.activity_lock);
		final SharedPreferences prefs = getSharedPreferences("SettingPreference", MODE_PRIVATE);

		// An empty BACKGROUND skips decoding, and a file that fails to decode leaves the layout's
		// own background.
		String background = prefs.getString("BACKGROUND", "");
		Bitmap bitmap = TextUtils.isEmpty(background) ? null : BitmapFactory.decodeFile(background);
		if (bitmap != null) {
			findViewById(R.id.lock_root).setBackground(new BitmapDrawable(getResources(), bitmap));
		}

		// Date and time are read once here, and nothing in this class updates them while the
		// screen stays up.
		Date now = new Date();
		TextView date = (TextView) findViewById(R.id.date);
		date.setText(DateFormat.getLongDateFormat(this).format(now));
		date.setVisibility(prefs.getBoolean("enable_date", true) ? View.VISIBLE : View.GONE);
		TextView time = (TextView) findViewById(R.id.time);
		time.setText(DateFormat.getTimeFormat(this).format(now));
		time.setVisibility(prefs.getBoolean("enable_time", true) ? View.VISIBLE : View.GONE);

		patternView = (LockPatternView) findViewById(R.id.pattern);
		// Practice mode stays off, so drawn cells light up without pointing along the path.
		patternView.setTactileFeedbackEnabled(true);
		patternView.setOnPatternListener(new LockPatternView.OnPatternListener() {
			@Override
			public void onPatternStart() {
			}

			@Override
			public void onPatternCleared() {
			}

			@Override
			public void onPatternDetected(List<Point> pattern) {
				// The view only reports non-empty patterns, so the drawn string is never null, and
				// it must match the saved string digit for digit: 0, 1, 2 gives "012".
				if (prefs.getString("Pattern", "").equals(PatternUtils.patternToString(pattern))) {
					finish();
				} else {
					// A wrong pattern is cleared after 1000 ms, as on the pattern screen.
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							// Skips the clear when the pattern is already empty, so the listener
							// hears no second clearing.
							if (patternView.hasPattern()) {
								patternView.clearPattern();
								patternView.invalidate();
							}
						}
					}, 1000);
				}
			}
		});
	}

	@Override
	public void onBackPressed() {
		// Back does not leave the lock screen.
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		isShowing = false;
		patternView.release();
	}
}
