/*
 * Exercises the pattern-setting screen and the grid widgets it uses, drawing with
 * TestSupport.drawPattern and checking the OK and cancel buttons, the messages and the saved
 * Pattern. Saving takes two stages: a drawing confirmed with OK, then the same drawing again.
 */
package com.talrono.lockscreencore;

import static com.talrono.lockscreencore.TestSupport.drawPattern;
import static com.talrono.lockscreencore.TestSupport.settings;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;

import com.talrono.app.photolock.free.R;
import com.talrono.internal.Point;
import com.talrono.internal.widget.DialPointerDrawable;
import com.talrono.internal.widget.LockPatternView;
import com.talrono.internal.widget.PatternUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class SetPatternActivityTest {

	@Test
	public void drawingTwiceTheSamePatternSavesIt() {
		SetPatternActivity activity = Robolectric.buildActivity(SetPatternActivity.class).setup().get();
		drawPattern(activity.patternView, 0, 1, 2, 5);
		// In the first stage any drawing enables OK.
		assertTrue(activity.okButton.isEnabled());
		activity.okButton.performClick();
		// OK moves to the second stage, shown by pattern_draw_again, and disables OK until the
		// next drawing.
		assertEquals(activity.getString(R.string.pattern_draw_again), activity.titleMessage.getText().toString());
		assertFalse(activity.okButton.isEnabled());

		drawPattern(activity.patternView, 0, 1, 2, 5);
		activity.okButton.performClick();
		// Cells 0, 1, 2 and 5 are saved as their row-major digits.
		assertEquals("0125", settings().getString("Pattern", null));
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void aDifferentSecondDrawingStartsOver() {
		SetPatternActivity activity = Robolectric.buildActivity(SetPatternActivity.class).setup().get();
		drawPattern(activity.patternView, 0, 1, 2);
		activity.okButton.performClick();
		drawPattern(activity.patternView, 0, 4, 8);
		// A second drawing that differs shows pattern_not_match and keeps OK disabled.
		assertEquals(activity.getString(R.string.pattern_not_match), activity.errorMessage.getText().toString());
		assertFalse(activity.okButton.isEnabled());

		// Back in the first stage: the next drawing is the new first one.
		drawPattern(activity.patternView, 6, 7, 8);
		activity.okButton.performClick();
		drawPattern(activity.patternView, 6, 7, 8);
		activity.okButton.performClick();
		// Only the redrawn 678 is saved; the 012 from the first round is gone.
		assertEquals("678", settings().getString("Pattern", null));
	}

	@Test
	public void theSavedPatternMustBeDrawnFirst() {
		settings().edit().putString("Pattern", "036").commit();
		SetPatternActivity activity = Robolectric.buildActivity(SetPatternActivity.class).setup().get();
		// With a Pattern already saved, OK stays hidden until that pattern is drawn.
		assertEquals(View.INVISIBLE, activity.okButton.getVisibility());

		drawPattern(activity.patternView, 0, 3, 7);
		// 0, 3, 7 differs from the saved 036 in its last cell, and one second later the drawing is
		// cleared.
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		assertFalse(activity.patternView.hasPattern());
		assertEquals(View.INVISIBLE, activity.okButton.getVisibility());

		drawPattern(activity.patternView, 0, 3, 6);
		assertEquals(View.VISIBLE, activity.okButton.getVisibility());
		assertEquals(View.VISIBLE, activity.cancelButton.getVisibility());
		// The right drawing shows OK and cancel and moves to the first stage's pattern_draw title.
		assertEquals(activity.getString(R.string.pattern_draw), activity.titleMessage.getText().toString());
	}

	@Test
	public void eachCellCountsOnceAndClearingEmptiesThePattern() {
		SetPatternActivity activity = Robolectric.buildActivity(SetPatternActivity.class).setup().get();
		final List<String> events = new ArrayList<String>();
		// Replaces the activity's listener to record the order of the callbacks.
		activity.patternView.setOnPatternListener(new LockPatternView.OnPatternListener() {
			@Override
			public void onPatternStart() {
				events.add("start");
			}

			@Override
			public void onPatternCleared() {
				events.add("cleared");
			}

			@Override
			public void onPatternDetected(List<Point> pattern) {
				events.add(PatternUtils.patternToString(pattern));
			}
		});
		drawPattern(activity.patternView, 4, 5, 4, 8);
		// Down gives cleared, then start; the second 4 is ignored, and up reports 458.
		assertEquals("[cleared, start, 458]", events.toString());

		activity.patternView.clearPattern();
		assertFalse(activity.patternView.hasPattern());
		// clearPattern fires onPatternCleared again, as the fourth event.
		assertEquals("cleared", events.get(3));
		// An empty list gives null, not an empty string.
		assertNull(PatternUtils.patternToString(new ArrayList<Point>()));
	}

	@Test
	public void aCellBuiltWithoutAThumbStillTakesAState() {
		Bitmap bitmap = Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888);
		// The bitmaps are twice the size 10, as LockPatternView builds them, and the centre sits
		// in the middle of that size.
		DialPointerDrawable cell = new DialPointerDrawable(TestSupport.app(), 10, new Point(5, 5), false, bitmap, bitmap);
		cell.setState(1);
		// The test passes if neither state change throws.
		cell.setState(0);
	}
}
