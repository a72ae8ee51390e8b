/*
 * A single-column text picker that shows the selected item plus up to two items on each side, in
 * five equal rows that split the view's height. ACTION_DOWN records the finger's y. Each later
 * move or release turns the distance since the last step into whole rows. Dragging upward moves
 * toward later items. The listener hears only real index changes, and setData does not call it.
 */
package com.soltetix.w22androidapp.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Vertical text picker: the selected item is drawn in the middle with its neighbours above and
 * below; dragging moves the selection one item per row height and reports each new item.
 */
public class PickerView extends View {

	public interface onSelectListener {
		void onSelect(String text);
	}

	private static final int SIDE_ITEMS = 2;
	private List<String> mData = new ArrayList<String>();
	private int mSelected;
	private onSelectListener mListener;
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private float mLastY;

	public PickerView(Context context) {
		super(context);
	}

	public PickerView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** An index outside the list (e.g. -1 for a value not offered) selects the first item. */
	public void setData(List<String> data, int selectedIndex) {
		mData = data;
		// An index outside the list falls back to 0. An empty list also gives 0, and onDraw then
		// skips every row.
		mSelected = (selectedIndex < 0 || selectedIndex >= data.size()) ? 0 : selectedIndex;
		invalidate();
	}

	public void setOnSelectListener(onSelectListener listener) {
		mListener = listener;
	}

	private float rowHeight() {
		// Each row is a fifth of the height, for example 250 px gives 50. The floor of 1 keeps the
		// step division finite before layout.
		return Math.max(getHeight() / (2f * SIDE_ITEMS + 1), 1f);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = event.getY();
			return true;
		case MotionEvent.ACTION_MOVE:
		case MotionEvent.ACTION_UP:
			// Example with 50 px rows: a finger moving from y 300 to 190 gives (300 - 190) / 50 =
			// 2.2, truncated to 2 steps forward; a downward drag gives negative steps. mLastY
			// moves only when a step is taken, so leftover partial rows keep adding up.
			int steps = (int) ((mLastY - event.getY()) / rowHeight());
			if (steps != 0 && !mData.isEmpty()) {
				// The result is clamped to the list's ends. mLastY is still reset when the clamp
				// stops the move, so dragging past an end does not build up steps.
				int next = Math.max(0, Math.min(mData.size() - 1, mSelected + steps));
				mLastY = event.getY();
				if (next != mSelected) {
					mSelected = next;
					invalidate();
					if (mListener != null) {
						mListener.onSelect(mData.get(mSelected));
					}
				}
			}
			return true;
		}
		return super.onTouchEvent(event);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float row = rowHeight();
		float centerY = getHeight() / 2f;
		for (int i = -SIDE_ITEMS; i <= SIDE_ITEMS; i++) {
			int index = mSelected + i;
			if (index < 0 || index >= mData.size()) {
				continue;
			}
			// The centre item uses 70% of the row height in black; its neighbours use 50% in gray.
			mPaint.setTextSize(i == 0 ? row * 0.7f : row * 0.5f);
			mPaint.setColor(i == 0 ? Color.BLACK : Color.GRAY);
			String text = mData.get(index);
			float x = (getWidth() - mPaint.measureText(text)) / 2;
			// The baseline is the row centre plus a third of the text size, which roughly centres
			// the glyphs. With 50 px rows in a 250 px view, the centre item (size 35) sits at 125
			// + 11.7.
			canvas.drawText(text, x, centerY + i * row + mPaint.getTextSize() / 3, mPaint);
		}
	}
}
