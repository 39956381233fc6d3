/*
 * Drives SetPatternImageActivity's photo flow under Robolectric. pickPhoto taps one cell of the
 * 3×3 grid, which must start a pick for result 10. It answers that pick with a file Uri, which
 * must start a crop for result 11, then runs CropActivity on that intent and feeds its result code
 * back. shownColour and the files in the app's files and cache folders then show what the grid
 * displays and keeps. Native graphics mode makes drawn and decoded pixels real colours, so they
 * compare with Color constants.
 */
package com.talrono.lockscreencore;

import static com.talrono.lockscreencore.TestSupport.drawPattern;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;

import com.talrono.app.photolock.free.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileWriter;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SetPatternImageActivityTest {
	/**
	 * JUnit makes a new test instance for each test, so every test starts on a freshly set-up
	 * activity; the first test reassigns it to reopen the screen.
	 */
	SetPatternImageActivity activity = Robolectric.buildActivity(SetPatternImageActivity.class).setup().get();

	/** Taps the cell, picks the file and runs the crop; returns the crop's result code. */
	private int pickPhoto(int cell, File picked) {
		drawPattern(activity.patternView, cell);
		ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(10, pick.requestCode);
		shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
		ShadowActivity.IntentForResult crop = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(11, crop.requestCode);
		// The crop's result goes back with no data intent, so only its code (OK, or CANCELED for
		// an unreadable file) reaches the grid activity.
		int result = shadowOf(Robolectric.buildActivity(CropActivity.class, crop.intent).setup().get()).getResultCode();
		shadowOf(activity).receiveResult(crop.intent, result, null);
		return result;
	}

	/** The colour the grid shows a quarter cell left of the cell's centre, beside its dot. */
	private int shownColour(int cell) {
		View grid = activity.patternView;
		Bitmap shot = Bitmap.createBitmap(grid.getWidth(), grid.getHeight(), Bitmap.Config.ARGB_8888);
		grid.draw(new Canvas(shot));
		int size = grid.getWidth() / 3;
		// For a 300-pixel grid, size is 100, and cell 5 (column 2, row 1) gives pixel (225, 150),
		// clear of the dot at (250, 150).
		return shot.getPixel(cell % 3 * size + size / 4, cell / 3 * size + size / 2);
	}

	@Test
	public void aPickedPhotoIsCroppedToItsCentreShownInItsCellAndKeptThereOnOk() throws Exception {
		// The 90×30 image is red with green at x 30 to 59, so a centred square crop of its height
		// is all green.
		assertEquals(Activity.RESULT_OK, pickPhoto(5, TestSupport.image("wide.png", 90, 30)));
		assertEquals(Color.GREEN, shownColour(5));

		activity.findViewById(R.id.ok_btn).performClick();
		Bitmap saved = BitmapFactory.decodeFile(activity.getFilesDir() + "/pattern/cropped5");
		// Green at both corners means the kept crop holds none of the red margins.
		assertEquals(30, saved.getWidth());
		assertEquals(30, saved.getHeight());
		assertEquals(Color.GREEN, saved.getPixel(0, 0));
		assertEquals(Color.GREEN, saved.getPixel(29, 29));
		assertFalse(new File(activity.getCacheDir(), "cropped_temp5").exists());

		// A new activity must load cell 5's kept crop from the files folder.
		activity = Robolectric.buildActivity(SetPatternImageActivity.class).setup().get();
		assertEquals(Color.GREEN, shownColour(5));
	}

	@Test
	public void anUnreadableSourceIsCancelledAndCancelDropsTheCrops() throws Exception {
		assertEquals(Activity.RESULT_OK, pickPhoto(0, TestSupport.image("first.png", 50, 20)));
		// Cell 4's colour before any photo has been set for it.
		int before = shownColour(4);
		File notAnImage = new File(activity.getCacheDir(), "notes.txt");
		try (FileWriter writer = new FileWriter(notAnImage)) {
			writer.write("not an image");
		}
		assertEquals(Activity.RESULT_CANCELED, pickPhoto(4, notAnImage));
		assertEquals(before, shownColour(4));

		activity.findViewById(R.id.cancel_btn).performClick();
		// Cancel must remove cell 0's temporary crop and leave no kept one.
		assertFalse(new File(activity.getCacheDir(), "cropped_temp0").exists());
		assertFalse(new File(activity.getFilesDir(), "pattern/cropped0").exists());
	}
}
