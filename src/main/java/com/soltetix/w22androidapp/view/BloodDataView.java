/*
 * Draws a 24-slot line chart of paired readings: upper values in red and lower values in blue, on
 * a 0–200 vertical scale. setData stores the raw arrays and requests a redraw. Each onDraw then
 * converts them to pixel y values with dealWithData before drawing the grid lines, the axis
 * labels, the connecting segments and the dots. Both arrays need at least 24 entries, because
 * every loop runs over indexes 0–23.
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

public class BloodDataView extends View {
	

	private static final int DEFAULT_BORDER_COLOR = Color.RED;
	private static final int DEFAULT_BORDER_WIDTH = 1;
	/**
	 * The temp arrays hold raw readings as passed to setData, and the true arrays hold the pixel y
	 * values rebuilt on each draw. The initial all-zero readings put every point on the baseline.
	 */
	private float[] data_up_temp = new float[24];
	private float[] data_down_temp = new float[24];
	private float[] data_up_true = new float[24];
	private float[] data_down_true = new float[24];
	private Paint paint;
	private final String[] color_two = new String[] {"#B40A0A","#0A71B4"};
	private int mBorderColor;
	private float mBorderWidth;
	public BloodDataView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public BloodDataView(Context context) {
		super(context);
	}

	public BloodDataView(Context context, AttributeSet attrs){
		super(context, attrs);
		// Index 0 of the MainCensusView styleable gives the line color and index 1 gives the
		// stroke width. The other constructors skip this, which leaves both at 0, and Paint draws
		// width 0 as a hairline.
		TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.MainCensusView, 0, 0);
		try {
			mBorderColor = a.getColor(0, DEFAULT_BORDER_COLOR);
			mBorderWidth = a.getDimension(1, DEFAULT_BORDER_WIDTH);
		} finally {
			// Recycling in finally returns the TypedArray even if reading an attribute throws.
			a.recycle();
		}
		
	}

	public void setData(float[]data_up1,float[]data_down1) {
		// Only the array references are stored, so later changes the caller makes to these arrays
		// show up on the next redraw.
		data_up_temp = data_up1;
		data_down_temp = data_down1;
		invalidate();
	}

	/**
	 * Converts readings to y pixels: y = (1 - v/200) * (height - 60). With height 460, 100 maps to
	 * 200. If either reading of a slot is 0, both go to the baseline (400); if either exceeds 200,
	 * both are pinned at y 0, where a reading of 200 maps.
	 */
	public void dealWithData(float[] data_up, float[] data_down,float getHeight) {
		// 数值域是0-200，映射到 getHeight - 60 的高度上
		Log.i("data_up_true1",data_up[15]+":"+data_down[15]);
		// Indexes 0–23 are read from both inputs, so a shorter array throws
		// ArrayIndexOutOfBoundsException during onDraw.
		for (int i = 0; i < 24; i++) {
			if (data_up[i] == 0 || data_down[i] == 0) {
				data_up_true[i] = getHeight- 60;
				data_down_true[i] = getHeight - 60;
			} else {
				if (data_up[i] > 200 || data_down[i] > 200) {
					data_up_true[i] = 0;
					data_down_true[i] = 0;
				} else {
					data_up_true[i] = (float) (1.0 - data_up[i] / 200.0) * (getHeight - 60);
					data_down_true[i] = (float) (1.0 - data_down[i] / 200.0) * (getHeight - 60);
					Log.i("data_up_true",data_up_true[i]+"");
				}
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
		float startWidth = 50;
		float endWidth = (float) (this.getWidth() - 10);
		// The plot span is divided into 25 steps while 24 points are placed, which leaves one step
		// free on the right. For example, with a view width of 560, endWidth is 550 and a step is
		// 20, so the points sit at x 50 through 510.
		float width = (endWidth - startWidth) / 25f;
		dealWithData(data_up_temp, data_down_temp,heiht);
		for(int i = 0;i<24;i++){
			
			//画的是竖向网格线
			paint.setColor(Color.parseColor("#D3D3D3"));
			canvas.drawLine(startWidth + i * width, 20, startWidth  + i * width, heiht - 60, paint);
			
			//处理文字数据
			paint.setColor(getResources().getColor(R.color.color_gray_title));
			// The value labels are drawn once, on the first pass. They sit at quarters of (height
			// − 25), with "200" fixed at y 25.
			if(i == 0){
				canvas.drawText("0", 25, heiht - 25, paint);
				canvas.drawText("50", 10, 3.0f*(heiht - 25)/4.0f, paint);
				canvas.drawText("100", 5, (heiht - 25)/2.0f, paint);
				canvas.drawText("150", 5, (heiht - 25)/4.0f, paint);
				canvas.drawText("200", 5, 25, paint);
			}else if (i == 11) {
				canvas.drawText("12", 10 +startWidth +i*width, heiht - 25, paint);
			}else if(i==22){
				canvas.drawText("23", 10 +startWidth +i*width, heiht - 25, paint);
			}
			// Each segment joins slot i to slot i+1, so the last slot (23) is skipped here to stay
			// inside the arrays; it gets only its dots.
			if (i < 23) {
				paint.setColor(Color.parseColor(color_two[0]));
				canvas.drawLine(startWidth + i * width, data_up_true[i], startWidth + (i + 1) * width, data_up_true[i + 1], paint);
					
				paint.setColor(Color.parseColor(color_two[1]));
				canvas.drawLine(startWidth + i * width, data_down_true[i], startWidth + (i + 1) * width, data_down_true[i + 1], paint);
				
			}
			
			// The dots are drawn for all 24 slots with radius 4, after the segments so they sit on
			// top of them.
			paint.setColor(Color.parseColor(color_two[0]));
			canvas.drawCircle(i*width+startWidth, data_up_true[i] , 4, paint);
			paint.setColor(Color.parseColor(color_two[1]));
			canvas.drawCircle(i*width+startWidth, data_down_true[i] , 4, paint);
		}
	}

}
