/*
 * Turns touches into an ordered list of distinct grid cells and keeps each cell's state in step
 * with that list. onSizeChanged builds the cells and their shared bitmaps. onTouchEvent maps each
 * touch to a cell with cellIndexAt and passes it to addCell, which lights it; clearPattern empties
 * the list and resets every cell. The listener hears cleared and start on every down and gets a
 * copy of the pattern on up. Cells exist only after a layout of usable size, so the touch, clear
 * and draw code all check cells for null.
 */
package com.talrono.internal.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.HapticFeedbackConstants;
import android.view.MotionEvent;
import android.view.View;

import com.talrono.app.photolock.free.R;
import com.talrono.internal.Point;

import java.util.ArrayList;
import java.util.List;

/**
 * A square grid of DialPointerDrawable cells. Each cell shows its photo files/pattern/cropped<index>
 * (index row-major) when there is one. A drag over the cells draws a pattern, each cell at most once.
 */
public class LockPatternView extends View {

	public interface OnPatternListener {
		void onPatternStart();

		void onPatternCleared();

		void onPatternDetected(List<Point> pattern);
	}

	/**
	 * Three by three gives indices 0 to 8, one digit each, which PatternUtils relies on when it
	 * writes one digit a cell.
	 */
	public static final int GRID_LENGTH = 3;

	/**
	 * Row-major, built in onSizeChanged and nulled by release, so it is null before the first
	 * layout.
	 */
	protected DialPointerDrawable[] cells;
	protected int cellSize;

	private Bitmap baseBitmap;
	private Bitmap overlayBitmap;

	/**
	 * Holds (column, row) pairs in drawing order; a cell's index is y * GRID_LENGTH + x.
	 */
	private final List<Point> pattern = new ArrayList<Point>();
	private OnPatternListener listener;
	private boolean tactileFeedback = false;
	private boolean practiceMode = false;

	public LockPatternView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnPatternListener(OnPatternListener listener) {
		this.listener = listener;
	}

	public void setTactileFeedbackEnabled(boolean enabled) {
		tactileFeedback = enabled;
	}

	/**
	 * In practice mode each drawn cell's pointer shows the way to the next one. Off, as on the lock
	 * screen, the cells light up but the path's direction is not shown.
	 */
	public void setPracticeMode(boolean practiceMode) {
		this.practiceMode = practiceMode;
	}

	public boolean hasPattern() {
		return !pattern.isEmpty();
	}

	public void clearPattern() {
		pattern.clear();
		if (cells != null) {
			for (DialPointerDrawable cell : cells) {
				cell.setState(0);
			}
		}
		if (listener != null) {
			listener.onPatternCleared();
		}
		invalidate();
	}

	/**
	 * Nulling cells makes onDraw, cellIndexAt and clearPattern skip the grid until onSizeChanged
	 * builds it again.
	 */
	public void release() {
		if (baseBitmap != null) {
			baseBitmap.recycle();
			overlayBitmap.recycle();
		}
		baseBitmap = null;
		cells = null;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Both sides take the smaller offered size, which keeps the grid square.
		int size = Math.min(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.getSize(heightMeasureSpec));
		setMeasuredDimension(size, size);
	}

	/**
	 * Builds the cells for the new size. A cell's drawable is four fifths of the cell, and its two
	 * bitmaps are twice that, as DialPointerDrawable expects.
	 */
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		// Frees the previous pair of bitmaps, since each size gets its own scaled pair.
		release();
		cellSize = Math.min(w, h) / GRID_LENGTH;
		// For a 300 by 300 view: cellSize 100, drawable size 80, bitmaps 160 by 160.
		int size = cellSize * 4 / 5;
		// A cellSize of 0 or 1 gives size 0; cells then stay null from release, and the view draws
		// and accepts nothing.
		if (size == 0)
			return;
		baseBitmap = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.cell_base), size * 2, size * 2, true);
		overlayBitmap = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.cell_overlay), size * 2, size * 2, true);
		cells = new DialPointerDrawable[GRID_LENGTH * GRID_LENGTH];
		for (int i = 0; i < cells.length; i++) {
			// Centre of column i % 3 and row i / 3, so cell 4 of a 300-pixel view sits at (150,
			// 150).
			Point center = new Point(i % GRID_LENGTH * cellSize + cellSize / 2, i / GRID_LENGTH * cellSize + cellSize / 2);
			cells[i] = new DialPointerDrawable(getContext(), size, center, true, baseBitmap, overlayBitmap);
			cells[i].loadIcon(getContext().getFilesDir() + "/pattern/cropped" + i);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (cells != null) {
			for (DialPointerDrawable cell : cells) {
				cell.draw(canvas);
			}
		}
	}

	/**
	 * The index of the cell whose drawn circle holds (x, y), or -1.
	 */
	protected int cellIndexAt(float x, float y) {
		if (cells == null)
			return -1;
		// The cast truncates towards zero, so x = -0.5 would give column 0; the sign check below
		// rejects it.
		int col = (int) (x / cellSize);
		int row = (int) (y / cellSize);
		if (x < 0 || y < 0 || col >= GRID_LENGTH || row >= GRID_LENGTH)
			return -1;
		Point center = cells[row * GRID_LENGTH + col].getCenter();
		float dx = x - center.x;
		float dy = y - center.y;
		// Two fifths of a cell is half the drawable's size, so only its circle counts: with
		// cellSize 100, (160, 150) hits cell 4, while (195, 150) is 45 from the centre and falls
		// in the gap.
		float radius = cellSize * 2 / 5f;
		return dx * dx + dy * dy <= radius * radius ? row * GRID_LENGTH + col : -1;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getActionMasked()) {
			// Every down starts over: clearPattern sends onPatternCleared, and onPatternStart
			// follows.
			case MotionEvent.ACTION_DOWN:
				clearPattern();
				if (listener != null) {
					listener.onPatternStart();
				}
				addCell(cellIndexAt(event.getX(), event.getY()));
				// Returning true on down is what makes the view get the move and up events of the
				// same gesture.
				return true;
			case MotionEvent.ACTION_MOVE:
				addCell(cellIndexAt(event.getX(), event.getY()));
				return true;
			// Up adds its own point too, then reports a copy, so the listener's list survives this
			// view clearing its own.
			case MotionEvent.ACTION_UP:
				addCell(cellIndexAt(event.getX(), event.getY()));
				if (hasPattern() && listener != null) {
					listener.onPatternDetected(new ArrayList<Point>(pattern));
				}
				return true;
		}
		return super.onTouchEvent(event);
	}

	/**
	 * Adds the cell once, lit, with the previous cell's pointer aimed at it in practice mode.
	 */
	private void addCell(int index) {
		// A touch outside every circle gives -1 and adds nothing.
		if (index < 0)
			return;
		// Point has no equals, so duplicates are found by comparing row-major indices.
		for (Point p : pattern) {
			if (p.y * GRID_LENGTH + p.x == index)
				return;
		}
		DialPointerDrawable cell = cells[index];
		// The angle is set before the new point is appended, while the last element is still the
		// previous cell; it is atan2 of the previous centre minus the new centre, in radians.
		if (practiceMode && hasPattern()) {
			Point last = pattern.get(pattern.size() - 1);
			DialPointerDrawable previous = cells[last.y * GRID_LENGTH + last.x];
			Point from = previous.getCenter();
			previous.setAngle((float) Math.atan2(from.y - cell.getCenter().y, from.x - cell.getCenter().x));
		}
		// Stored as (column, row): index 5 becomes (2, 1).
		pattern.add(new Point(index % GRID_LENGTH, index / GRID_LENGTH));
		cell.setState(1);
		if (tactileFeedback) {
			performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
		}
		invalidate();
	}
}
