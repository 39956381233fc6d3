/*
 * Keeps the parent's layout and hit testing but replaces its touch handling, so no pattern is
 * drawn; only the cell under the finger when it lifts is reported.
 */
package com.talrono.internal.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * The pattern grid for choosing the cell photos: a tap on a cell reports that cell.
 */
public class SetPatternView extends LockPatternView {

	public interface OnPatternListener {
		void onCellSelected(int row, int col);
	}

	private OnPatternListener cellListener;

	public SetPatternView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Overloads the parent's setter with this class's own listener type, and the parent's listener
	 * is never called here.
	 */
	public void setOnPatternListener(OnPatternListener listener) {
		cellListener = listener;
	}

	public int getGridLength() {
		return GRID_LENGTH;
	}

	/**
	 * Needs cells built by a layout and an index from 0 to 8.
	 */
	public void setCellImage(String path, int index) {
		cells[index].loadIcon(path);
		invalidate();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int index = cellIndexAt(event.getX(), event.getY());
		if (event.getActionMasked() == MotionEvent.ACTION_UP && index >= 0 && cellListener != null) {
			// Index 5 reports row 1, column 2.
			cellListener.onCellSelected(index / GRID_LENGTH, index % GRID_LENGTH);
		}
		return true;
	}
}
