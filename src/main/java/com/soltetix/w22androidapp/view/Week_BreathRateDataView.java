/*
 * Draws a week of single readings as seven vertical bars on a 0–50 scale, and shows a bar's value
 * above it when its column is tapped. setData stores the raw array and requests a redraw. onDraw
 * runs dealWithData to fill datatrue with bar-top y coordinates, then draws a dashed axis, the
 * bars, labels and any selected value. onTouchEvent and onDraw share the text flags: a tap marks
 * one column's flag, and the redraw it triggers prints that day's value. Both methods divide width
 * - 30 into eight steps, so hit areas follow the drawn columns.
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

public class Week_BreathRateDataView extends View {

	private static final int DEFAULT_BORDER_WIDTH = 1;
	private static final int DEFAULT_BORDER_COLOR = Color.RED;

	private Paint paint;// 画笔

	private int mBorderColor;// 画笔颜色
	private float mBorderWidth;// 画笔宽度

	private float[] databoo = { 360, 415, 474, 476, 442, 440, 360,380,395,394
			,476,392,500,490,410,445,434,476,422,510,410,352,431,364,360};
	/**
	 * Raw readings as passed to setData. onDraw prints (int) datatemp[i] 7 px above a selected
	 * bar, dropping any fraction.
	 */
	private float[] datatemp=new float[7];

	private float[] datatrue=new float[7];
	
	
	// 被点中的柱子显示数值
	private int[] text=new int[8];
	/**
	 * Marks the selected column in text, while a tap resets every other entry to 0. text has 8
	 * slots, but taps only ever set the first 7.
	 */
	private final int TRUE=1;
	private String[] weekStr = { getResources().getString(R.string.text_myreport_sunday),
			getResources().getString(R.string.text_myreport_monday),
			getResources().getString(R.string.text_myreport_tuesday),
			getResources().getString(R.string.text_myreport_wendesday),
			getResources().getString(R.string.text_myreport_thursday),
			getResources().getString(R.string.text_myreport_friday),
			getResources().getString(R.string.text_myreport_saturday)};

	public Week_BreathRateDataView(Context context) {
		super(context);
	}

	public Week_BreathRateDataView(Context context, AttributeSet attrs) {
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

	public Week_BreathRateDataView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Stored by reference. dealWithData writes one bar per entry into a 7-slot array, so more than
	 * 7 entries throws ArrayIndexOutOfBoundsException. With fewer entries, the remaining bars keep
	 * their earlier heights.
	 */
	public void setData(float[] data) { // 自定义的赋值，如果需要的话可以修改
		datatemp = data;
		invalidate();
	}
	
	/**
	 * 数值变呼吸率高度
	 * @param data 呼吸率数值
	 * @param getHeight 视图高度
	 */
	public void dealWithData(float[] data,float getHeight){
		for (int i = 0; i < data.length; i++) {
			
			
			// A zero gives a bar of no height at the baseline, height - 50, and values above 50
			// reach the top. Other values map linearly: height 350 and a reading of 20 give (1 -
			// 0.4) * 300 = 180.
			if(data[i]==0){
				datatrue[i] = getHeight - 50;
			}else if (data[i] > 50) {
				datatrue[i] = 0;
			} else {					
				
				datatrue[i] = (float) ((1.0 - data[i] / 50.0)* (getHeight - 50.0));	
				Log.i("getHeight", getHeight+"");
				Log.i("data[i]1111", data[i]+"");
				Log.i("datatrue[i]", datatrue[i]+"");
			}
		}
	}

	@SuppressLint("DrawAllocation")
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
		float startWidth = 20;
		float endWidth = getWidth() - 10;
		// Eight equal slots span width - 30. Slot 0 holds the y-axis and slots 1 to 7 hold Sunday
		// to Saturday; for example, a width of 830 gives a step of 100 and puts Sunday's bar at x
		// = 120.
		float width = (endWidth - startWidth) / 8;
		
		dealWithData(datatemp,height);
		
		// 画纵轴虚线
		paint.setStyle(Paint.Style.STROKE);
		paint.setColor(Color.DKGRAY);
		Path path=new Path();
		// Dashed axis line, 5 px on and 5 px off, just left of Sunday's slot, running from the top
		// down to the baseline.
		path.moveTo(width-25, 0);
		

		path.lineTo(width-25, height-50);
		PathEffect effects = new DashPathEffect(new float[] { 5, 5, 5, 5 }, 1);
		paint.setPathEffect(effects);
		canvas.drawPath(path, paint);
			
		for (int i = 0; i < 8; i++) {
			
			

			/* 画柱形图 */
			paint.setColor(Color.parseColor("#D31C68"));
			paint.setStyle(Paint.Style.FILL);
			// Bars are 15 px wide and run from the mapped top down to height - 50. The pass with i
			// = 7 draws no bar and no day label.
			if(i<7){
				canvas.drawRect((i+1) * width + startWidth, datatrue[i], ((i+1) * width + startWidth)+15,
						height - 50, paint);
			}
			
			/* 画注释 */
			paint.setColor(Color.parseColor("#79797C"));
			if(text[i]==TRUE){
				canvas.drawText((int) datatemp[i]+"", (i+1) * width + startWidth - 5, datatrue[i]-7, paint);
			}

			if (i == 0) {
				canvas.drawText(weekStr[0], (i+1) * width + startWidth-20, height - 15, paint);
				canvas.drawText("0", 30, height - 45, paint);
				canvas.drawText("10", 25, 4 * (height - 25) / 5, paint);
				canvas.drawText("20", 25, 3 * (height - 25) / 5, paint);
				canvas.drawText("30", 25, 2 * (height - 25) / 5, paint);
				canvas.drawText("40", 25, (height - 25) / 5, paint);
				canvas.drawText("50", 25, 20, paint);

			} else if (i == 1) {
				canvas.drawText(weekStr[1],(i+1) * width + startWidth-20, height - 15, paint);
			} else if (i == 2) {
				canvas.drawText(weekStr[2],(i+1) * width + startWidth-20, height - 15, paint);
			} else if (i == 3) {
				canvas.drawText(weekStr[3],(i+1) * width + startWidth-20, height - 15, paint);
			} else if (i == 4) {
				canvas.drawText(weekStr[4],(i+1) * width + startWidth-20, height - 15, paint);
			} else if (i == 5) {
				canvas.drawText(weekStr[5],(i+1) * width + startWidth-20, height - 15, paint);
			} else if (i == 6) {
				canvas.drawText(weekStr[6],(i+1) * width + startWidth-20, height - 15, paint);
			}
		}

	}
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Hit-tests in px on the columns of onDraw. A bar counts as tapped when x lies in its
		// column, from (i + 1) * step up to (i + 2) * step, which holds its day label and bar.
		float step= (getWidth()-30)/8f;
		int x = (int) event.getX();
		for (int i = 0; i < 7; i++) {
			// A tap left of Sunday's column, or at or past 8 * step, leaves the current selection
			// unchanged.
			if(x>=(i+1) * step && x<(i+2) * step){
					text[i]=TRUE;
					for (int j = 0; j < 7; j++) {
						if(j!=i){
							text[j]=0;
						}
					}
				
				    // invalidate must run on the UI thread, so off it postInvalidate queues the
				    // redraw instead.
				    if (Looper.getMainLooper() == Looper.myLooper()) {
						invalidate();
				    } else {
				    	postInvalidate();
				    }
			}
		}
		// Returns the base View result, which is false for a view that is not clickable. In that
		// case later events of the same gesture may not reach this method.
		return super.onTouchEvent(event);
	}
	/**
	 * Rounds to the nearest pixel by adding 0.5 before truncating. For example, 10 dp at density
	 * 2.75 gives 27.5 + 0.5 = 28.
	 */
	private int dp2px(int dpVal) {
		float scale=getContext().getResources().getDisplayMetrics().density;
		return (int) (dpVal*scale+0.5f);
		
	}

	private int sp2px(int spVal) {
		float scale=getContext().getResources().getDisplayMetrics().scaledDensity;
		
		return (int) (spVal*scale+0.5f);
	}
}
