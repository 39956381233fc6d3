/*
 * Two public mutable ints with no equals override, so equal points are not equal in collections.
 */
package com.talrono.internal;

/**
 * A cell of the pattern grid (x the column, y the row), or the pixel centre of a cell.
 */
public class Point {
	public int x;
	public int y;

	public Point(int x, int y) {
		this.x = x;
		this.y = y;
	}
}
