/*
 * Draws two weekly series as line charts over seven day columns on a fixed 0–100 scale. setData
 * keeps the two raw arrays and requests a redraw. Each onDraw runs dealWithData to convert them
 * into y positions in data_up_true and data_down_true, then draws gridlines, axis and day labels,
 * connecting segments and dots. Each series is mapped on its own, so a zero or out-of-range value
 * in one series leaves the other series' point where its own value puts it.
 */
package com.soltetix.w22androidapp.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.soltetix.w22androidapp.R;

public class Week_HRV_DataView extends View {

	private static final int DEFAULT_BORDER_WIDTH = 1;
	private static final int DEFAULT_BORDER_COLOR = Color.RED;

	private Paint paint;// 画笔

	private int mBorderColor;// 画笔颜色
	private float mBorderWidth;// 画笔宽度

	// 两组折线数据
	private float[] data_up_temp = new float[7];
	private float[] data_down_temp = new float[7];

	private float[] data_up_true = new float[7];
	private float[] data_down_true = new float[7];

	private final String[] color_two = { "#186EAB", "#48A136" };// 颜色
	private String[] weekStr = { getResources().getString(R.string.text_myreport_sunday),
			getResources().getString(R.string.text_myreport_monday),
			getResources().getString(R.string.text_myreport_tuesday),
			getResources().getString(R.string.text_myreport_wendesday),
			getResources().getString(R.string.text_myreport_thursday),
			getResources().getString(R.string.text_myreport_friday),
			getResources().getString(R.string.text_myreport_saturday)};

	public Week_HRV_DataView(Context context) {
		super(context);
	}

	public Week_HRV_DataView(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray attributes = context.getTheme().obtainStyledAttributes(attrs,
				R.styleable.MainCensusView, 0, 0);
		try {
			mBorderColor = attributes.getColor(0, DEFAULT_BORDER_COLOR);
			mBorderWidth = attributes.getDimension(1, DEFAULT_BORDER_WIDTH);
		} finally {
			attributes.recycle();
		}
	}

	public Week_HRV_DataView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Both arrays are kept by reference, and each must have at least 7 entries, since dealWithData
	 * reads indices 0 to 6 of both.
	 */
	public void setData(float[] dataUp, float[] dataDown) { // 自定义的赋值，如果需要的话可以修改
		data_up_temp = dataUp;
		data_down_temp = dataDown;
		invalidate();
	}
	/**
	 * 数值变高度
	 * @param dataUp 上方数值
	 * @param dataDown 下方数值
	 * @param getHeight 视图高度
	 */
	public void dealWithData(float[] dataUp,float[] dataDown,float getHeight){
		for (int i = 0; i < 7; i++) {
			// A zero puts the point on the baseline at height - 60. The down series below applies
			// the same checks independently, so a zero in one series does not move the other
			// point.
			if (dataUp[i] == 0) {
				
				//占位
				data_up_true[i] =getHeight - 60;
			} else if (dataUp[i] > 100 ) {	
				// Values above 100 are pinned to y = 0, the same height that 100 maps to.
				data_up_true[i] = 0;
			} else {
				// Linear map with 0 at height - 60 and 100 at y = 0. For example, height 460 and a
				// value of 40 give (1 - 0.4) * 400 = 240.
				data_up_true[i] = (1 - (float)dataUp[i] / 100.0F)* (getHeight - 60);
				Log.i("######data_up_true", data_up_true[i]+"");
			}
			if (dataDown[i] == 0) {
				//占位
				data_down_true[i] =getHeight - 60;
			} else if (dataDown[i] > 100) {
				data_down_true[i] = 0;
			} else {
				data_down_true[i] = (float) (1 - (float)dataDown[i] / 100.0F)* (getHeight - 60);
			}
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		// 初始化画笔变量
		paint = new Paint();
		paint.setColor(mBorderColor);
		paint.setStrokeJoin(Paint.Join.ROUND); // set the join to round you want
		paint.setStrokeCap(Paint.Cap.ROUND); // set the paint cap to round too
		paint.setStrokeWidth(mBorderWidth); // set the width 设置画笔宽度
		paint.setAntiAlias(true); // set anti alias so it smooths
		paint.setTextSize(20);
		float height = getHeight();
		float startWidth = 50;
		float endWidth = getWidth() - startWidth;
		// Seven columns run from x = 50 to width - 50 with six gaps. For example, a width of 650
		// gives a step of about 91.7 px.
		float width = (endWidth - startWidth) / 6;

		dealWithData(data_up_temp,data_down_temp,height);
		for (int i = 0; i < 7; i++) {
			// 画竖线
			paint.setColor(Color.parseColor("#D3D3D3"));
			// Gridlines run from y = 20 down to the baseline. They are drawn before the series so
			// that segments and dots cover them.
			canvas.drawLine(startWidth + i * width, 20, startWidth + i * width,
					height - 60, paint);
			

			// 画注释
			paint.setColor(Color.parseColor("#919191"));
			// Column 0 also draws the 0–100 axis labels at quarters of height - 25. The other
			// columns draw only their day name 10 px left of the gridline.
			if (i == 0) {
				canvas.drawText(weekStr[0], 30, height - 15, paint);
				canvas.drawText("0", 25, height - 45, paint);
				canvas.drawText("25", 20, 3 * (height - 25) / 4, paint);
				canvas.drawText("50", 15, 2 * (height - 25) / 4, paint);
				canvas.drawText("75", 15, (height - 25) / 4, paint);
				canvas.drawText("100", 15, 25, paint);
			} else if (i == 1) {
				canvas.drawText(weekStr[1], startWidth + i * width - 10, height - 15,
						paint);
			} else if (i == 2) {
				canvas.drawText(weekStr[2], startWidth + i * width - 10, height - 15,
						paint);
			} else if (i == 3) {
				canvas.drawText(weekStr[3], startWidth + i * width - 10, height - 15,
						paint);
			} else if (i == 4) {
				canvas.drawText(weekStr[4], startWidth + i * width - 10, height - 15,
						paint);
			} else if (i == 5) {
				canvas.drawText(weekStr[5], startWidth + i * width - 10, height - 15,
						paint);
			} else if (i == 6) {
				canvas.drawText(weekStr[6], startWidth + i * width - 10, height - 15,
						paint);
			}

			/* 画折线 */
			// 连线
			if (i < 6) {
				// Draws the segment from day i to day i + 1 for the first series in the first
				// colour, then for the second series in the second colour. The i < 6 guard keeps i
				// + 1 within the 7 entries.
				paint.setColor(Color.parseColor(color_two[0]));
				canvas.drawLine(startWidth + i * width, data_up_true[i], startWidth + (i + 1)
						* width, data_up_true[i + 1], paint);
				paint.setColor(Color.parseColor(color_two[1]));
				// 连线
				canvas.drawLine(startWidth + i * width, data_down_true[i], startWidth
						+ (i + 1) * width, data_down_true[i + 1], paint);
			}
			// Dots of radius 4 are drawn after the segments so they sit on top of both lines.
			paint.setColor(Color.parseColor(color_two[0]));
			// 点
			canvas.drawCircle(startWidth + i * width, data_up_true[i], 4, paint);
			paint.setColor(Color.parseColor(color_two[1]));
			canvas.drawCircle(startWidth + i * width, data_down_true[i], 4,
					paint);
		}

	}
}
