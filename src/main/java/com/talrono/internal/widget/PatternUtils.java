/*
 * Encodes a drawn pattern as the text that the lock screen compares with the saved "Pattern".
 */
package com.talrono.internal.widget;

import com.talrono.internal.Point;

import java.util.List;

public class PatternUtils {
	/**
	 * One digit a cell, its row-major index, in drawing order: the first row drawn left to right
	 * gives "012". A null or empty pattern gives null.
	 */
	public static String patternToString(List<Point> pattern) {
		if (pattern == null || pattern.isEmpty())
			return null;
		StringBuilder builder = new StringBuilder();
		for (Point p : pattern) {
			// Digits need no separator while GRID_LENGTH is 3, since no index goes above 8.
			builder.append(p.y * LockPatternView.GRID_LENGTH + p.x);
		}
		return builder.toString();
	}
}
