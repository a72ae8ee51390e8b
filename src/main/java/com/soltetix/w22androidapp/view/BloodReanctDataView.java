/*
 * Keeps 24 readings on a 0–3000 scale and tracks which slot the user last touched. setData stores
 * the readings and requests a redraw. onDraw converts them to pixel y values in datatrue through
 * dealWithData, then strokes one dashed vertical line left of the plot and finishes by setting a
 * fill color. onTouchEvent maps the touch x to a slot, flags it in text, clears the flags of the
 * other slots, and redraws.
 */
package com.soltetix.w22androidapp.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathEffect;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.soltetix.w22androidapp.R;

public class BloodReanctDataView extends View {
	private static final int DEFAULT_BORDER_COLOR = Color.RED;
	private static final int DEFAULT_BORDER_WIDTH = 1;

	private Paint paint;
	private float[] databoo = { 360, 415, 474, 476, 442, 440, 360, 380, 395,
			394, 476, 392, 500, 490, 410, 445, 434, 476, 422, 510, 410, 352,
			431, 364, 360 };
	private float[] datatemp = new float[24];
	private float[] datatrue = new float[24];
	/**
	 * text holds one flag per slot, set to TRUE (1) for the slot last hit by a touch and 0 for the
	 * rest. Only indexes 0–23 are written.
	 */
	private int[] text = new int[25];
	private int mBorderColor;
	private float mBorderWidth;
	private final int TRUE = 1;

	public BloodReanctDataView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public BloodReanctDataView(Context context) {
		super(context);
	}

	public BloodReanctDataView(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.getTheme().obtainStyledAttributes(attrs,
				R.styleable.MainCensusView, 0, 0);
		try {
			mBorderColor = a.getColor(0,
					DEFAULT_BORDER_COLOR);
			mBorderWidth = a.getDimension(
					1, DEFAULT_BORDER_WIDTH);
		} finally {
			a.recycle();
		}

	}

	public void setData(float[] data) {

		datatemp = data;
		invalidate();
	}

	/**
	 * The loop follows data.length but datatrue has 24 entries, so input longer than 24 throws. A
	 * value of 0 goes to the baseline (height − 50). For example, with height 450, 1500 maps to (1
	 * − 0.5) × 400 = 200.
	 */
	public void dealWithData(float[] data, float getHeight) {
		// 数值域是0-3000，映射到 getHeight - 50 的高度上
		for (int i = 0; i < data.length; i++) {
			if (data[i] == 0) {
				datatrue[i] = getHeight - 50;
			} else {

				datatrue[i] = (float) (1.0f - data[i] / 3000.0f)
						* (getHeight - 50);
				Log.i("datatrue[i]", datatrue[i] + "");
				Log.i("data[i]", data[i] + "");
			}
		}
	}

	@SuppressLint("DrawAllocation")
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		paint = new Paint();
		paint.setColor(mBorderColor);
		paint.setStrokeJoin(Paint.Join.ROUND);
		paint.setStrokeCap(Paint.Cap.ROUND);
		paint.setStrokeWidth(mBorderWidth);
		paint.setAntiAlias(true);
		paint.setTextSize(20);
		float heiht = this.getHeight();
		float startWidth = 80;
		float endWidth = (float) (this.getWidth() - 10);
		// datatemp starts as 24 zeros, so before any setData every datatrue entry is the baseline.
		dealWithData(datatemp, heiht);
		paint.setStyle(Paint.Style.STROKE);
		paint.setColor(Color.DKGRAY);

		Path path = new Path();
		// The dashed line sits at x = startWidth − 25 = 55 and runs from the top down to height −
		// 40.
		path.moveTo(startWidth - 25, 0);
		path.lineTo(startWidth - 25, heiht - 40);
		// The intervals alternate 5px drawn and 5px blank, with a phase of 1.
		PathEffect effects = new DashPathEffect(new float[] { 5, 5, 5, 5 }, 1);
		paint.setPathEffect(effects);
		canvas.drawPath(path, paint);

		paint.setColor(Color.parseColor("#F48F47"));
		paint.setStyle(Paint.Style.FILL);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Integer division splits (width − 30dp) into 25 steps. The centre of slot i is 15dp +
		// (i+1)·step, and a touch within 15dp of it counts. For example, at density 2 with width
		// 560, the step is 20, slot 0's centre is 50, and hits fall in (20, 80). Neighbouring
		// zones overlap when the step is under 30dp, and then the last matching slot wins, because
		// each match clears all the others.
		int step = (this.getWidth() - this.dp2px(30)) / 25;
		int x = (int) event.getX();
		for (int i = 0; i < 24; i++) {
			if (x > this.dp2px(15) + (i + 1) * step - this.dp2px(15)
					&& x < this.dp2px(15) + (i + 1) * step + this.dp2px(15)) {
				text[i] = TRUE;
				for (int j = 0; j < 24; j++) {
					if (i == j) {
						continue;
					} else {
						text[j] = 0;
					}
				}
				// invalidate works only on the UI thread, so other threads fall back to
				// postInvalidate.
				if (Looper.getMainLooper() == Looper.myLooper()) {
					invalidate();
				} else {
					postInvalidate();
				}

			}
		}

		// Returning the base result means that, unless the view is clickable, the gesture's later
		// move and up events may not be delivered here.
		return super.onTouchEvent(event);
	}

	private int dp2px(int dpValue) {
		float scale = this.getContext().getResources().getDisplayMetrics().density;
		// Adding 0.5 before the int cast rounds to the nearest pixel. For example, 15dp at density
		// 1.5 is 22.5, which becomes 23.
		return (int) (dpValue * scale + 0.5f);
	}

	private int sp2px(int spValue) {
		float fontScale = this.getContext().getResources()
				.getDisplayMetrics().scaledDensity;
		return (int) (spValue * fontScale + 0.5f);
	}

}
