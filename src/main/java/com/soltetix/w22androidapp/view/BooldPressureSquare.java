/*
 * Plots one upper/lower blood-pressure pair as a white dot over nested coloured zones, with the
 * upper value on the y axis and the lower value on the x axis. setData stores the pair and
 * requests a redraw. onDraw turns the pair into pixel coordinates with dealWithData, then draws
 * the dashed axes, four rectangles largest first, the scale labels, and finally the dot. The zone
 * edges and labels use the same sevenths of width and height as the mapping, so the dot lines up
 * with the bands.
 */
package com.soltetix.w22androidapp.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathEffect;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.soltetix.w22androidapp.R;

public class BooldPressureSquare extends View {
	private static final int DEFAULT_BORDER_COLOR = Color.RED;
	private static final int DEFAULT_BORDER_WIDTH = 1;

	private Paint paint;
	private String[] color = new String[] { "#F48F47", "#E6C72F", "#7DBC53", "#427E5A" };
	/**
	 * These hold pixel coordinates rebuilt on every draw: trueDataUp is the dot's y and
	 * trueDataDown is its x.
	 */
	private float trueDataUp;
	private float trueDataDown;
	private float dataTempUp = 139;
	private float dataTempDown = 87;
	private float dataUp = 0;
	private float dataDown = 0;
	private int mBorderColor;
	private float mBorderWidth;

	public BooldPressureSquare(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.getTheme().obtainStyledAttributes(attrs,
				R.styleable.MainCensusView, 0, 0);
		try {
			//边框的颜色
			mBorderColor = a.getColor(0, DEFAULT_BORDER_COLOR);
			//边框的宽度，默认为1
			mBorderWidth = a.getDimension(1,DEFAULT_BORDER_WIDTH);
		} finally {
			a.recycle();
		}
	}

	public void setData(float data_bloodup, float data_bloobdown) {
		dataUp = data_bloodup;
		dataDown = data_bloobdown;
		invalidate();
	}

	/**
	 * height is the plot height (view height − 43) and width is the view width − 40. The upper
	 * value is placed piecewise: 0–90 spans from the bottom to 5/7, 90–120 to 3/7, 120–140 to 2/7,
	 * and 140–300 to 1/7 of height from the top. For example, with height 700, 130 gives 200 + 0.5
	 * × 100 = 250.
	 */
	private void dealWithData(float upData, float downData, float width,
			float height) {
		// A zero or negative upper value puts the dot on the bottom edge of the plot.
		if (upData <= 0) {
			trueDataUp = height;
		} else {
			if (upData > 0 && upData <= 90) {
				trueDataUp = (height / 7f) * 5.0f
						+ (float) (1.0f - upData / 90.0f) * (height / 7f) * 2.0f;// 在0-90之间
			} else if (upData > 90 && upData <= 120) {
				trueDataUp = (height / 7f) * 3.0f
						+ (float) (1.0f - (upData - 90.0f) / 30.0f)
								* (height / 7f) * 2.0f;// 在90-120之间
			} else if (upData > 120 && upData <= 140) {
				trueDataUp = (height / 7f) * 2.0f
						+ (float) (1.0f - (upData - 120.0f) / 20.0f)
								* (height / 7f);// 在120-140之间
			} else if (upData > 140 && upData <= 300) {
				trueDataUp = (height / 7f)
						+ (float) (1.0f - (upData - 140.0f) / 160.0f)
								* (height / 7f);// 在140-300
			} else if (upData > 300) {
				// Above 300 the y position stays at the 300 mark.
				trueDataUp = height / 7f;
			}
		}
		if (downData <= 0) {
			// The down value runs left to right in sevenths of width, offset by 40: 0–60 spans 0
			// to 2/7, 60–80 to 4/7, 80–90 to 5/7, and 90–300 to 6/7. With width 700, 85 gives 40 +
			// 400 + 50 = 490. Values above 300 stay at the 300 mark.
			trueDataDown = 40;
		} else {

			if (downData > 0 && downData < 60) {
				trueDataDown = 40 + downData / 60.0f * (width / 7f) * 2.0f;

			} else if (downData >= 60 && downData <= 80) {
				trueDataDown = 40 + (width / 7f) * 2.0f + (float) ((downData - 60.0f) / 20.0f) * (width / 7f) * 2.0f;
			} else if (downData > 80 && downData <= 90) {
				trueDataDown = 40 + (width / 7f) * 4.0f + (float) ((downData - 80.0f) / 10.0f) * (width / 7f);
			} else if (downData > 90 && downData <= 300) {
				trueDataDown = 40f + (width / 7f) * 5.0f + (float) ((downData - 90.0f) / 210.0f) * (width / 7f);
			} else if (downData > 300) {
				trueDataDown = 40f + (width / 7f) * 6.0f;
			}
		}
	}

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
		float startWidth = 40;
		float endWidth = (float) (this.getWidth() - 10);
		float width = (float) (this.getWidth() - startWidth);
		// These are the same width and (height − 43) that the rectangles use, so the mapped dot
		// lands on the matching band edges.
		dealWithData(dataUp, dataDown, (this.getWidth() - 40), heiht - 43);

		paint.setStyle(Paint.Style.STROKE);
		paint.setColor(Color.DKGRAY);// Y轴虚线
		Path path = new Path();
		// The y axis is a dashed line at x 40 from the x axis up to the top.
		path.moveTo(startWidth, heiht-40);
		path.lineTo(startWidth,0);
		PathEffect effects = new DashPathEffect(new float[] { 5, 5, 5, 5 }, 1);
		paint.setPathEffect(effects);
		canvas.drawPath(path, paint);

		paint.setStyle(Paint.Style.STROKE);
		paint.setColor(Color.DKGRAY);// X轴虚线
		Path path1 = new Path();
		path1.moveTo(startWidth, heiht-40);
		path1.lineTo(endWidth, heiht-40);
		PathEffect effects1 = new DashPathEffect(new float[] { 5, 5, 5, 5 }, 1);
		paint.setPathEffect(effects1);
		canvas.drawPath(path1, paint);

		// 画矩形

		paint.setColor(Color.parseColor(color[0]));
		// The rectangles all share the bottom-left corner (43, height − 43) and are drawn from
		// largest to smallest, so each later one paints over the earlier ones and leaves L-shaped
		// bands. This first rectangle reaches the 300 marks: top at 1/7 of height, right edge at
		// 6/7 of width.
		paint.setStyle(Paint.Style.FILL);
		canvas.drawRect(startWidth + 3, (heiht - 43) / 7f, width / 7f * 6.0f
				+ startWidth, heiht - 43, paint);

		paint.setColor(Color.parseColor(color[1]));
		paint.setStyle(Paint.Style.FILL);
		// The top is at 2/7 of height (the 140 mark) and the right edge at 5/7 of width (the 90
		// mark).
		canvas.drawRect(startWidth + 3, (heiht - 43) / 7f * 2, width / 7f
				* 5.0f + startWidth, heiht - 43, paint);

		paint.setColor(Color.parseColor(color[2]));
		paint.setStyle(Paint.Style.FILL);
		// The top is at 3/7 of height (the 120 mark) and the right edge at 4/7 of width (the 80
		// mark).
		canvas.drawRect(startWidth + 3, (heiht - 43) / 7f * 3, width / 7f
				* 4.0f + startWidth, heiht - 43, paint);

		paint.setColor(Color.parseColor(color[3]));
		paint.setStyle(Paint.Style.FILL);
		// The smallest rectangle has its top at 5/7 of height (the 90 mark) and its right edge at
		// 2/7 of width (the 60 mark).
		canvas.drawRect(startWidth + 3, (heiht - 43) / 7f * 5, width / 7
				* 2.0f + startWidth, heiht - 43, paint);

		paint.setColor(Color.DKGRAY);
		Path path2 = new Path();
		paint.setTextSize(15);
		canvas.drawText("0", 25, heiht - 38, paint);
		// The y labels sit on the same sevenths as the rectangle tops, nudged 3px down to line up
		// the text.
		canvas.drawText("90", 17, (heiht - 43) / 7f * 5f + 3, paint);
		canvas.drawText("120", 12, (heiht - 43) / 7f * 3f + 3, paint);
		canvas.drawText("140", 12, (heiht - 43) / 7f * 2f + 3, paint);
		canvas.drawText("300", 12, (heiht - 43) / 7f + 3, paint);

		paint.setColor(Color.DKGRAY);
		Path path3 = new Path();
		paint.setTextSize(15);
		// The x labels sit on the sevenths where the rectangles' right edges fall, shifted 3px
		// left.
		canvas.drawText("60", width / 7 * 2.0f + startWidth - 3, heiht - 20,
				paint);
		canvas.drawText("80", width / 7 * 4.0f + startWidth - 3, heiht - 20,
				paint);
		canvas.drawText("90", width / 7 * 5.0f + startWidth - 3, heiht - 20,
				paint);
		canvas.drawText("300", width / 7 * 6.0f + startWidth - 3, heiht - 20,
				paint);

		// 画一个白色的点，表示当前的测试的数据

		if (dataUp != 0 || dataDown != 0) {
			// The dot is drawn when at least one value is non-zero. A zero value still places its
			// coordinate on that axis's baseline: x 40 or the bottom of the plot.
			paint.setColor(Color.WHITE);
			Log.i("trueDataDown", trueDataDown + ":trueDataDown:" + trueDataUp+ ":trueDataUp");
			canvas.drawCircle(trueDataDown, trueDataUp, 9, paint);
		}

	}
}
