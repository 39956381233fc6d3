/*
 * Does all its work in onCreate and finishes at once, so the caller sees only the result code and
 * the written file.
 */
package com.talrono.lockscreencore;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;

import com.talrono.util.FileUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Crops the KEY_SOURCE image to its centred square and writes it to getCacheDir()/KEY_OUTPUT_NAME.
 * It has no screen: it returns RESULT_OK, or RESULT_CANCELED when the source can't be read.
 */
public class CropActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Uri source = getIntent().getParcelableExtra("KEY_SOURCE");
		Bitmap bitmap = source == null ? null : BitmapFactory.decodeFile(FileUtils.getRealPathFromURI(source, this));
		if (bitmap != null) {
			int side = Math.min(bitmap.getWidth(), bitmap.getHeight());
			// A 60 by 40 image gives side 40 and a square starting at x 10, y 0.
			Bitmap square = Bitmap.createBitmap(bitmap, (bitmap.getWidth() - side) / 2, (bitmap.getHeight() - side) / 2, side, side);
			try {
				FileOutputStream out = new FileOutputStream(new File(getCacheDir(), getIntent().getStringExtra("KEY_OUTPUT_NAME")));
				// PNG is lossless, so the quality value of 100 changes nothing.
				square.compress(Bitmap.CompressFormat.PNG, 100, out);
				out.close();
				// Any path that skips this, such as a missing source, an image that can't be
				// decoded or a failed write, leaves the activity's default RESULT_CANCELED.
				setResult(RESULT_OK);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		finish();
	}
}
