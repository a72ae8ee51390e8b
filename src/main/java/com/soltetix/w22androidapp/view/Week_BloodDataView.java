/*
 * Draws a week of paired readings as two line charts, one point per day from Sunday to Saturday,
 * on a fixed 0–200 scale. setData stores the two raw arrays and requests a redraw. Every onDraw
 * then runs dealWithData, which turns the raw values into y coordinates in data_up_true and
 * data_down_true. onDraw then draws gridlines, labels, segments and dots from those coordinates,
 * so a size change recomputes positions from the same readings.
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

public class Week_BloodDataView extends View {

	private static final int DEFAULT_BORDER_WIDTH = 1;
	private static final int DEFAULT_BORDER_COLOR = Color.RED;

	private Paint paint;// 画笔

	private int mBorderColor = DEFAULT_BORDER_COLOR;// 画笔颜色
	private float mBorderWidth;// 画笔宽度

	// 血压数据
	private float[] data_up_temp = new float[7];
	private float[] data_down_temp = new float[7];

	private float[] data_up_true = new float[7];
	private float[] data_down_true = new float[7];
	
	
	private final String[] color_two = {"#B40A0A","#0A71B4"};//颜色
	private String[] weekStr = { getResources().getString(R.string.text_myreport_sunday),
			getResources().getString(R.string.text_myreport_monday),
			getResources().getString(R.string.text_myreport_tuesday),
			getResources().getString(R.string.text_myreport_wendesday),
			getResources().getString(R.string.text_myreport_thursday),
			getResources().getString(R.string.text_myreport_friday),
			getResources().getString(R.string.text_myreport_saturday)};

	public Week_BloodDataView(Context context) {
		super(context);
	}

	public Week_BloodDataView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Index 0 of the styleable is read as the colour and index 1 as the stroke width. recycle
		// runs in finally, so the TypedArray is released even if a read throws. The other
		// constructors keep the default colour and leave mBorderWidth at 0.
		TypedArray attributes = context.getTheme().obtainStyledAttributes(attrs,
				R.styleable.MainCensusView, 0, 0);
		try {
			mBorderColor = attributes.getColor(0, DEFAULT_BORDER_COLOR);
			mBorderWidth = attributes.getDimension(1, DEFAULT_BORDER_WIDTH);
		} finally {
			attributes.recycle();
		}
	}

	public Week_BloodDataView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Keeps the caller's arrays by reference, so later changes to them show on the next redraw.
	 * Both arrays must hold at least 7 entries, or dealWithData throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public void setData(float[] dataUp,float[] dataDown) { // 自定义的赋值，如果需要的话可以修改
		data_up_temp = dataUp;
		data_down_temp = dataDown;
		invalidate();
	}
	/**
	 * 数值变血压高度
	 * @param dataUp 上方数值
	 * @param dataDown 下方数值
	 * @param getHeight 视图高度
	 */
	public void dealWithData(float[] dataUp,float[] dataDown,float getHeight){
		for (int i = 0; i < 7; i++) {
			// A zero in either series puts both points of that day on the baseline at height - 60.
			// A value above 200 in either series puts both at the top. In these two cases the pair
			// is set together.
			if (dataUp[i] == 0 || dataDown[i] == 0) {
				//占位
				data_up_true[i] =getHeight - 60;
				data_down_true[i] =getHeight - 60;
			} else if (dataUp[i] > 200 || dataDown[i] > 200) {
				// Readings above 200 are pinned to y = 0, the same height as a reading of 200.
				data_up_true[i] = 0;
				data_down_true[i] = 0;
			} else {
				// Linear map with 0 at height - 60 and 200 at y = 0. For example, height 460 and a
				// reading of 120 give (1 - 0.6) * 400 = 160.
				data_up_true[i] = (float) (1 - dataUp[i] / 200.0)* (getHeight - 60);
				data_down_true[i] = (float) (1 - dataDown[i] / 200.0)* (getHeight - 60);
				Log.i("data_up_true", data_up_true[i]+"");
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
		// Columns run from x = 50 to width - 50 with six gaps. For example, a width of 650 gives a
		// step of 550 / 6, about 91.7 px per day.
		float startWidth = 50;
		float endWidth = getWidth() - startWidth;
		float width = (endWidth - startWidth) / 6;

		dealWithData(data_up_temp,data_down_temp,height);
		for (int i = 0; i < 7; i++) {

			// 画竖线
			paint.setColor(Color.parseColor("#D3D3D3"));
			canvas.drawLine(startWidth + i * width, 20, startWidth + i * width,
					height - 60, paint);

			// 画注释
			paint.setColor(mBorderColor);
			// Only the first column also draws the y-axis labels, placed at quarters of height -
			// 25 near the left edge. Each later column draws just its day name 10 px left of its
			// gridline.
			if (i == 0) {
				canvas.drawText(weekStr[0], 30, height - 15, paint);
				canvas.drawText("0", 25, height - 45, paint);
				canvas.drawText("50", 20, 3 * (height - 25) / 4, paint);
				canvas.drawText("100", 15, 2 * (height - 25) / 4, paint);
				canvas.drawText("150", 15, (height - 25) / 4, paint);
				canvas.drawText("200", 15, 25, paint);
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
				// Each segment joins day i to day i + 1, so the last day (i = 6) only gets its
				// dots. The i < 6 guard keeps the read of index i + 1 inside the 7 entries.
				paint.setColor(Color.parseColor(color_two[0]));
				canvas.drawLine(startWidth + i * width, data_up_true[i], startWidth + (i + 1)
						* width, data_up_true[i + 1], paint);
				paint.setColor(Color.parseColor(color_two[1]));
				// 连线
				canvas.drawLine(startWidth + i * width, data_down_true[i], startWidth
						+ (i + 1) * width, data_down_true[i + 1], paint);
			}
			paint.setColor(Color.parseColor(color_two[0]));
			// 点
			canvas.drawCircle(startWidth + i * width, data_up_true[i], 4, paint);
			paint.setColor(Color.parseColor(color_two[1]));
			canvas.drawCircle(startWidth + i * width, data_down_true[i], 4,
					paint);
		}

	}
}
