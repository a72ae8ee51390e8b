/*
 * Draws two 24-point line charts over a shared hourly grid. setData stores two arrays and requests
 * a redraw. Each onDraw rebuilds a Paint and calls dealWithData to turn the stored values into y
 * coordinates in data_up_true and data_down_true. It then draws grid columns, time and value
 * labels, joining segments and a dot per hour. Both arrays must hold at least 24 entries, since
 * dealWithData and onDraw index 0 to 23 without checking length.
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

public class HRVDataView extends View {
	private static final int DEFAULT_BORDER_COLOR = Color.RED;
	private static final int DEFAULT_BORDER_WIDTH = 1;
	// 通过set方法设置进来的值
	private float[] data_up_temp = new float [24];
	private float[] data_down_temp = new float [24];
	// 处理后每小时距离上坐标的距离
	private float[] data_up_true = new float [24];
	private float[] data_down_true = new float [24];
	private Paint paint;
	/**
	 * Line and dot colours: index 0 for the up series, index 1 for the down series.
	 */
	private final String[] color_two = {"#186EAB", "#48A136"};

	/**
	 * Read only by the two-argument constructor from styleable attributes 0 and 1; the other
	 * constructors leave both at 0.
	 */
	private int mBorderColor;
	private float mBorderWidth;

	public HRVDataView(Context context) {
		super(context);
	}

	public HRVDataView(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray ta = context.getTheme().obtainStyledAttributes(attrs, R.styleable.MainCensusView, 0, 0);
		try {
			mBorderColor = ta.getColor(0, DEFAULT_BORDER_COLOR);
			mBorderWidth = ta.getDimension(1, DEFAULT_BORDER_WIDTH);
		} finally {
			ta.recycle();//注意回收
		}
	}

	public HRVDataView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	public void setData(float[] dataUp, float[] dataDown) {
		this.data_up_temp = dataUp;
		this.data_down_temp = dataDown;
		
		// Schedules onDraw, which recomputes the coordinates from the new arrays.
		invalidate();
	}

	/**
	 * Maps each value to a y coordinate. A value of 0 goes to the baseline at height-60, and
	 * anything above 100 is pinned to y 20. Other values scale linearly between the two: height 260
	 * and value 50 give 20 + (1-0.5)*180 = 110. Negative values land below the baseline.
	 */
	public void dealWithData( float[] data_up_temp,float[] data_down_temp, float getHeight){
		for (int i = 0; i < 24; i++) {
			if(data_up_temp[i] == 0){
			    data_up_true[i] = getHeight - 60;
			   
			}else if (data_up_temp[i] > 100) {
				data_up_true[i] = 20;
			}else {
			    data_up_true[i] = 20 + (1 - data_up_temp[i]/100)  * (getHeight - 80);
			    Log.i("######data_up_true", "" + data_up_true[i]);
			}
			
			if(data_down_temp[i] == 0){
			    data_down_true[i] = getHeight - 60;
			}else if (data_down_temp[i] > 100) {
				data_down_true[i] = 20;
			}else {
			    data_down_true[i] = 20 + (1 - data_down_temp[i]/100)  * (getHeight - 80);
			}
		}
	}
	/*
	 * 画布
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		paint = new Paint();
		paint.setColor(mBorderColor); // 颜色
		paint.setStrokeJoin(Paint.Join.ROUND); // 转角处形状
		paint.setStrokeCap(Paint.Cap.ROUND);
		paint.setStrokeWidth(mBorderWidth); // 大小
		paint.setAntiAlias(true);
		paint.setTextSize(20);
		/*
		 * 初始化数据
		 */
		float heiht = getHeight(); // 控件的高度
		float startWidth = 50; // 距离View左边的距离
		float endWidth = getWidth() - 10; // 距离View结尾的距离
		// The span is split into 25 steps though only 24 points are drawn, leaving one step free
		// at the right: with getWidth 560, width is (550-50)/25 = 20, so points run from x 50 to x
		// 510.
		float width = (endWidth - startWidth) / 25f; // 每小时的宽度
		
		/*
		 * 处理初始数据
		 */
		dealWithData(data_up_temp, data_down_temp, heiht);
		/*
		 * 画每天的数据
		 */
		for (int i = 0; i < 24; i++) {
			paint.setColor(Color.parseColor("#D3D3D3")); // 原坐标的颜色
				
			// Each grid column spans y 20 to height-60, the same range dealWithData maps values
			// into.
			canvas.drawLine(startWidth + i * width, 20, startWidth + i * width, heiht - 60, paint); // 竖的原坐标
			
			paint.setColor(Color.parseColor("#919191")); // 时间的颜色
			
			/*
			 * 标注坐标
			 */
			if (i == 0) {
				canvas.drawText("00:00", 25, heiht-15, paint);
				canvas.drawText("0", 25, heiht-40, paint);
				canvas.drawText("25", 15, 3*(heiht-35)/4, paint);
				canvas.drawText("50", 15, 1*(heiht-35)/2, paint);
				canvas.drawText("75", 15, 1*(heiht-35)/4, paint);
				canvas.drawText("100",  5, 25, paint);
				
			} else if (i == 11) {

				canvas.drawText("12:00", startWidth + i * width + 10, heiht-15, paint);
			} else if (i == 22) {
				canvas.drawText("23:00", startWidth + i * width + 10, heiht-15, paint);
			}
			
			/*
			 *  画相邻两点间的连线
			 */
			if(i < 23){
			paint.setColor(Color.parseColor(color_two[0])); //线的颜色
			canvas.drawLine(startWidth + i * width,data_up_true[i] , startWidth +  (i+1) * width ,data_up_true[i+1], paint); 
			paint.setColor(Color.parseColor(color_two[1])); //线的颜色
			canvas.drawLine(startWidth + i * width,data_down_true[i] , startWidth +  (i+1) * width ,data_down_true[i+1], paint);
			}
			
			/*
			 * 画点
			 */
			paint.setColor(Color.parseColor(color_two[0]));
			canvas.drawCircle(startWidth+ i * width, data_up_true[i], 4, paint);
			paint.setColor(Color.parseColor(color_two[1]));
			canvas.drawCircle(startWidth+ i * width, data_down_true[i], 4, paint);
	
		}
		
	}
}
