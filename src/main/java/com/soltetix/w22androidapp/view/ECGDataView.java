/*
 * Draws a pie of up to `parts` sectors from the sweep angles passed to setData, clockwise from the
 * top, then a border circle over them. setData and start only store their value and call
 * postInvalidate, so the next onDraw picks it up. Only the two-argument constructor reads the
 * border colour and width from XML; the other constructors keep the defaults.
 */
package com.soltetix.w22androidapp.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.soltetix.w22androidapp.R;

/**
 * Pie of abnormal against normal ECG results: setData takes the two sweep angles in degrees,
 * abnormal first. Angles that are not numbers (no results at all) draw an empty ring.
 */
public class ECGDataView extends View {

	private final static int DEFAULT_BORDER_WIDTH = 1;
	private final static int DEFAULT_BORDER_COLOR = Color.RED;
	private int mBorderColor = DEFAULT_BORDER_COLOR;
	private float mBorderWidth = DEFAULT_BORDER_WIDTH;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private float[] sweep = new float[] { 0, 0 };
	private int parts = 2;

	public ECGDataView(Context context) {
		super(context);
	}

	public ECGDataView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Attributes are read by index from the MainCensusView styleable: index 0 is the border
		// colour and index 1 the border width in pixels. The finally block recycles the array even
		// if a read throws.
		TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.MainCensusView, 0, 0);
		try {
			mBorderColor = a.getColor(0, DEFAULT_BORDER_COLOR);
			mBorderWidth = a.getDimension(1, DEFAULT_BORDER_WIDTH);
		} finally {
			a.recycle();
		}
	}

	public ECGDataView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	/** Number of sectors drawn (the callers always use 2: abnormal and normal). */
	public void start(int parts) {
		this.parts = parts;
		postInvalidate();
	}

	public void setData(float[] data) {
		sweep = data;
		postInvalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Diameter is the shorter side minus one border width on each side. For example, a 200 x
		// 150 view with a 1 px border gives 148, centred at left 26, top 1.
		float size = Math.min(getWidth(), getHeight()) - 2 * mBorderWidth;
		// Before layout, or when the view is too small, nothing is drawn, not even the ring.
		if (size <= 0) {
			return;
		}
		float left = (getWidth() - size) / 2;
		float top = (getHeight() - size) / 2;
		RectF oval = new RectF(left, top, left + size, top + size);
		int[] colors = { getResources().getColor(R.color.color_maindata_ecg), Color.parseColor("#48A136") };
		// -90 degrees puts the first sector's edge at the top; each drawn sector starts where the
		// previous one ended.
		float start = -90;
		paint.setStyle(Paint.Style.FILL);
		// The loop is bounded by both parts and the array length, so a short array cannot be
		// over-indexed. NaN or non-positive angles are skipped without moving start: {NaN, NaN}
		// leaves only the ring, and {0, 360} draws a full disc in the second colour.
		for (int i = 0; i < Math.min(parts, sweep.length); i++) {
			if (Float.isNaN(sweep[i]) || sweep[i] <= 0) {
				continue;
			}
			// The first sector takes the color_maindata_ecg resource and the second the parsed
			// colour; any further sectors repeat these two.
			paint.setColor(colors[i % colors.length]);
			canvas.drawArc(oval, start, sweep[i], true, paint);
			start += sweep[i];
		}
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(mBorderWidth);
		paint.setColor(mBorderColor);
		canvas.drawOval(oval, paint);
	}
}
