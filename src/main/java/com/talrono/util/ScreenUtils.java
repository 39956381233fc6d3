/*
 * Returns android.graphics.Point, not the app's own Point, filled in from the default display.
 */
package com.talrono.util;

import android.content.Context;
import android.graphics.Point;
import android.view.WindowManager;

public class ScreenUtils {
	/**
	 * The display size in pixels.
	 */
	public static Point getScreenSize(Context context) {
		Point size = new Point();
		((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getSize(size);
		return size;
	}
}
