/*
 * Draws two values, captioned Duration and Quality, as vertical bars on a four-band scale, each
 * beside a column of four text labels in which the label of the band holding the value is
 * highlighted. setData stores the raw values and requests a redraw. Each onDraw passes them with
 * the current height to dealWithData, which turns each into a bar top y and a band number 1 to 4.
 * onDraw then uses those results for the highlighted labels and for bars filled down to a baseline
 * 35 px above the bottom. Touches along the width mark one of 24 slots in a flag array and trigger
 * a redraw.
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

public class SleepDetailDataView_t extends View {
	private static final int DEFAULT_BORDER_COLOR = Color.RED;
	private static final int DEFAULT_BORDER_WIDTH = 1;
	private Paint paint;
	/**
	 * Raw values start at -1, which lies outside every range in dealWithData, so until setData is
	 * called both bars start at y 11 and the top labels are highlighted.
	 */
	private float datatemp1 = -1;
	private float datatemp2 = -1;
	/**
	 * Top y of each bar; the initial 45 is replaced by dealWithData on every draw.
	 */
	private float datatrue1=45;
	private float datatrue2=45;
	/**
	 * Selection flags written by onTouchEvent; only indices 0 to 23 are ever set, and at most one
	 * of them holds TRUE.
	 */
	private int[] text=new int[25];
	private final int TRUE=1;
	/**
	 * Band numbers from 1 (bottom) to 4 (top), chosen by dealWithData; the -1 start is overwritten
	 * before onDraw's switches read them.
	 */
	private int isheightNormal=-1;
	private int islowNormal=-1;
	
	/**
	 * Filled by an instance initializer, which runs after the super constructor, so getResources
	 * already has a context; indices 0 to 3 label the Duration column top to bottom, 4 to 7 the
	 * Quality column.
	 */
	private String[] sleepStrMeasure={getResources().getString(R.string.text_detail_sleep_measure1), 
			 getResources().getString(R.string.text_detail_sleep_measure2),
			 getResources().getString(R.string.text_detail_sleep_measure3), 
			 getResources().getString(R.string.text_detail_sleep_measure4),
			 getResources().getString(R.string.text_detail_sleep_measure5), 
			 getResources().getString(R.string.text_detail_sleep_measure6),
			 getResources().getString(R.string.text_detail_sleep_measure7), 
			 getResources().getString(R.string.text_detail_sleep_measure8)};
	/**
	 * Stores raw values only; mapping them to pixels waits for onDraw, because it needs the view's
	 * current height.
	 */
	public void setData(float datatemp1, float datatemp2) {
		this.datatemp1 = datatemp1;
		this.datatemp2 = datatemp2;

		invalidate(); // 数据的刷新。
	}
	// Maps both values to the top y of their bars and to the highlighted level (1-4)
	public void dealWithData(float datatemp1,float datatemp2,float getHeight)
	{
		// Usable height getHeight-35 splits into four bands of (getHeight-35)/4, band 1 at the
		// bottom, and each range maps linearly so its low end sits on its band's bottom edge. For
		// example, height 435 gives bands of 100: value 300 falls in 240 to 420, so y = 200 + (1 -
		// 60/180)*100 ≈ 266.7, band 2.
		if(datatemp1>=0&&datatemp1<240){
			Log.i("datatrue1datatrue1", "1");
				this.datatrue1=(getHeight-35)*3/4+(1-datatemp1/240)*(((getHeight-35)/4));
				this.isheightNormal=1;
			}else if(datatemp1>=240&&datatemp1<420){
				Log.i("datatrue1datatrue1", "2");
				this.datatrue1=(getHeight-35)*2/4+(1-(datatemp1-240)/180)*(((getHeight-35)/4));
				this.isheightNormal=2;
				}	
			else if(datatemp1>=420&&datatemp1<540){
				this.datatrue1=(getHeight-35)*1/4+(1-(datatemp1-420)/120)*(((getHeight-35)/4));
				this.isheightNormal=3;
				}
			else if(datatemp1>=540&&datatemp1<720){
				// The top band starts at y 0, so there is no offset term.
				this.datatrue1=(1-(datatemp1-540)/180)*(((getHeight-35)/4));
				this.isheightNormal=4;
				}
			else
			{
				// Negative values and values of 720 or more land here, with the bar reaching y 11
				// and band 4 highlighted.
				this.datatrue1=11;
				this.isheightNormal=4;
				
			}
			
			// Same scheme with four 60-wide ranges covering 0 to 240; for example, 90 with bands
			// of 100 gives 200 + 0.5*100 = 250, band 2.
			if(datatemp2>=0&&datatemp2<60){
					this.datatrue2=(getHeight-35)*3/4+(1-datatemp2/60)*((getHeight-35)/4);
					this.islowNormal=1;
			}else if(datatemp2>=60&&datatemp2<120){
					this.datatrue2=(getHeight-35)*2/4+(1-(datatemp2-60)/60)*(((getHeight-35)/4));
					this.islowNormal=2;
			}else if(datatemp2>=120&&datatemp2<180){
				this.datatrue2=(getHeight-35)*1/4+(1-(datatemp2-120)/60)*(((getHeight-35)/4));
				this.islowNormal=3;
			}
				else if(datatemp2>=180&&datatemp2<240){
				this.datatrue2=(1-(datatemp2-180)/60)*(((getHeight-35)/4));
				this.islowNormal=4;
			}
				else
				{
					// Values outside 0 to 240 get the same y 11 and band 4 as above.
					this.datatrue2=11;
					this.islowNormal=4;
				}
	}


	/**
	 * Leaves mBorderColor and mBorderWidth at 0; a stroke width of 0 draws hairlines.
	 */
	public SleepDetailDataView_t(Context context) {
		super(context);

	}

	public SleepDetailDataView_t(Context context, AttributeSet attrs) {
		super(context, attrs);

		// Reads indices 0 and 1 of the MainCensusView styleable as border colour and width,
		// defaulting to red and 1.
		TypedArray a = context.getTheme().obtainStyledAttributes(attrs,
				R.styleable.MainCensusView, 0, 0);
		try {
			mBorderColor = a.getColor(0,
					DEFAULT_BORDER_COLOR);
			mBorderWidth = a.getDimension(1,
					DEFAULT_BORDER_WIDTH);
		} finally {
			// Recycling in finally returns the TypedArray even when reading throws.
			a.recycle();
		}
	}

	/**
	 * Like the one-argument form, does not read the border attributes.
	 */
	public SleepDetailDataView_t(Context context, AttributeSet attrs,
                                 int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	private int mBorderColor;

	/**
	 * Stroke width for the dashed lines and the grid.
	 */
	private float mBorderWidth;

	@SuppressLint("DrawAllocation")
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Paints are allocated on each draw; the annotation above silences the lint warning about
		// that.
		paint = new Paint();
		paint.setColor(mBorderColor);
		paint.setStrokeJoin(Paint.Join.ROUND);
		paint.setStrokeCap(Paint.Cap.ROUND);
		paint.setStrokeWidth(mBorderWidth);
		paint.setAntiAlias(true);
		 paint.setTextSize(20);

		float heiht = getHeight();

		float startWidth = 70;
		// The layout uses three columns of (getWidth()-10)/3. For example, a 430-wide view gives
		// width 140, with Duration labels centred at x 105, Quality labels at x 227.5, and bars
		// spanning about x 330 to 430.
		float width = (getWidth() - 10)
				/ 3f;
		// Runs on every draw so the bar tops follow height changes; it must come before the label
		// switches and rectangles, which read its results.
		dealWithData(  datatemp1,  datatemp2,  heiht);
		paint.setStyle(Paint.Style.STROKE);
		paint.setColor(Color.DKGRAY);
		Path path = new Path();
		// 设置path的出发点
		path.moveTo(startWidth -30, 0);
		path.lineTo(startWidth -30, heiht-30);
		// Dashes and gaps of 5 px; the same effect is rebuilt for the second line at x 2*width.
		PathEffect effects = new DashPathEffect(new float[] { 5, 5, 5, 5 }, 1);
		paint.setPathEffect(effects);
		// 根据path进行绘图
		canvas.drawPath(path, paint);
		paint.setStyle(Paint.Style.STROKE);
		paint.setColor(Color.DKGRAY);
		Path path2 = new Path();
		// 设置path的出发点
		path2.moveTo(2*width, 0);
		path2.lineTo(2*width, heiht-30);
		PathEffect effects2 = new DashPathEffect(new float[] { 5, 5, 5, 5 }, 1);
		paint.setPathEffect(effects2);
		// 根据path进行绘图
		canvas.drawPath(path2, paint);
		// Six steps of (height-45)/6 add back up to height-45, so bar bottoms at 10 +
		// 6*everyHeight land on the baseline at height-35.
		float everyHeight = (heiht -45)/ 6;
		// A fresh Paint drops the dash effect, so the grid below is solid.
		paint = new Paint();
		paint.setColor(Color.parseColor("#D3D3D3"));
		paint.setStrokeJoin(Paint.Join.ROUND);
		paint.setStrokeCap(Paint.Cap.ROUND);
		paint.setStrokeWidth(mBorderWidth);
		paint.setAntiAlias(true);
		// Gridlines sit at y 10, at k*(height-25)/4 - 10 for k from 1 to 3, and at the baseline
		// height-35; the groups below repeat them across the middle and right column spans.
		canvas.drawLine(startWidth-30, 10, 2*width,10, paint);
		canvas.drawLine(startWidth-30, 3*(heiht-25)/4-10, width+startWidth/2, 3*(heiht-25)/4-10, paint);
		canvas.drawLine(startWidth-30, 2*(heiht-25)/4-10, width+startWidth/2, 2*(heiht-25)/4-10, paint);
		canvas.drawLine(startWidth-30, 1*(heiht-25)/4-10, 2*width, 1*(heiht-25)/4-10, paint);
		canvas.drawLine(startWidth-30, heiht-35, 2*width, heiht-35, paint);
		
		canvas.drawLine(width+startWidth/2, 10, 2*width,10, paint);
		canvas.drawLine(width+startWidth/2, 3*(heiht-25)/4-10, 2*width, 3*(heiht-25)/4-10, paint);
		canvas.drawLine(width+startWidth/2, 2*(heiht-25)/4-10, 2*width, 2*(heiht-25)/4-10, paint);
		canvas.drawLine(width+startWidth/2, 1*(heiht-25)/4-10, 2*width, 1*(heiht-25)/4-10, paint);
		canvas.drawLine(width+startWidth/2, heiht-35, 2*width, heiht-35, paint);
		
		canvas.drawLine(2*width+40, 10, 3*width,10, paint);
		canvas.drawLine(2*width+40, 3*(heiht-25)/4-10, 3*width, 3*(heiht-25)/4-10, paint);
		canvas.drawLine(2*width+40, 2*(heiht-25)/4-10, 3*width, 2*(heiht-25)/4-10, paint);
		canvas.drawLine(2*width+40, 1*(heiht-25)/4-10, 3*width, 1*(heiht-25)/4-10, paint);
		canvas.drawLine(2*width+40, heiht-35, 3*width, heiht-35, paint);
		
		
		
		paint.setColor(Color.parseColor("#333333"));
		// Solid divider between the Duration and Quality label columns, at x width+20.
		canvas.drawLine(width+20, 10, width+20, heiht-35, paint);
		paint.setTextSize(30);
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setColor(Color.parseColor("#949599"));
		canvas.drawText("Duration", (startWidth/2+width)/2 +startWidth/4, heiht-5, paint);
		canvas.drawText("Quality", (2*width-startWidth) * 3 / 4 + startWidth, heiht-5, paint);
		
		paint.setTextSize(25);
		paint.setTextAlign(Paint.Align.CENTER);
		// Shrinks the text size from 24 downward until a string's width no longer exceeds the
		// Duration labels' centre x. The paint is shared, so every label draws at the size left by
		// the last string that needed shrinking, and each such string restarts the count at 24.
		for (int i = 0; i < sleepStrMeasure.length; i++) {
			float widths = paint.measureText(sleepStrMeasure[i]);
			for (int j = 24; j > 0; j--) {
			if (widths > (startWidth/2+width)/2 +startWidth/4&&widths!=0) {
				paint.setTextSize(j);
				widths = paint.measureText(sleepStrMeasure[i]);
			} else {
				break;
			}
			}
		}
		// Highlights the label in the bar's band: band 1 lights the bottom label [3] and band 4
		// lights the top label [0]. The y values k*(height-25)/4 - (height-35)/8 place each label
		// near the middle of its row, for example 52.5 for the top row at height 435.
		switch (isheightNormal) {
		case   1:
			paint.setColor(Color.parseColor("#D3D3D3"));
			canvas.drawText(sleepStrMeasure[0], (startWidth/2+width)/2 +startWidth/4, 1*(heiht-25)/4-(heiht-35)/8, paint);//1
			canvas.drawText(sleepStrMeasure[1], (startWidth/2+width)/2 +startWidth/4, 2*(heiht-25)/4-(heiht-35)/8, paint);//2
			canvas.drawText(sleepStrMeasure[2], (startWidth/2+width)/2 +startWidth/4, 3*(heiht-25)/4-(heiht-35)/8, paint);//3
			paint.setColor(Color.parseColor("#1c5098"));
			canvas.drawText(sleepStrMeasure[3], (startWidth/2+width)/2 +startWidth/4, 4*(heiht-25)/4-(heiht-35)/8, paint);//4
			paint.setColor(Color.parseColor("#D3D3D3"));
			break;
		case   2:
			paint.setColor(Color.parseColor("#D3D3D3"));
			canvas.drawText(sleepStrMeasure[0], (startWidth/2+width)/2 +startWidth/4, 1*(heiht-25)/4-(heiht-35)/8, paint);//1
			canvas.drawText(sleepStrMeasure[1], (startWidth/2+width)/2 +startWidth/4, 2*(heiht-25)/4-(heiht-35)/8, paint);//2
			paint.setColor(Color.parseColor("#1c5098"));
			canvas.drawText(sleepStrMeasure[2], (startWidth/2+width)/2 +startWidth/4, 3*(heiht-25)/4-(heiht-35)/8, paint);//3
			paint.setColor(Color.parseColor("#D3D3D3"));
			canvas.drawText(sleepStrMeasure[3], (startWidth/2+width)/2 +startWidth/4, 4*(heiht-25)/4-(heiht-35)/8, paint);//4
			break;
		case   3:
			paint.setColor(Color.parseColor("#D3D3D3"));
			canvas.drawText(sleepStrMeasure[0], (startWidth/2+width)/2 +startWidth/4, 1*(heiht-25)/4-(heiht-35)/8, paint);//1
			paint.setColor(Color.parseColor("#1c5098"));
			canvas.drawText(sleepStrMeasure[1], (startWidth/2+width)/2 +startWidth/4, 2*(heiht-25)/4-(heiht-35)/8, paint);//2
			paint.setColor(Color.parseColor("#D3D3D3"));
			canvas.drawText(sleepStrMeasure[2], (startWidth/2+width)/2 +startWidth/4, 3*(heiht-25)/4-(heiht-35)/8, paint);//3
			canvas.drawText(sleepStrMeasure[3], (startWidth/2+width)/2 +startWidth/4, 4*(heiht-25)/4-(heiht-35)/8, paint);//4
			break;
		case   4:
			paint.setColor(Color.parseColor("#D3D3D3"));
			paint.setColor(Color.parseColor("#1c5098"));
			canvas.drawText(sleepStrMeasure[0], (startWidth/2+width)/2 +startWidth/4, 1*(heiht-25)/4-(heiht-35)/8, paint);//1
			paint.setColor(Color.parseColor("#D3D3D3"));
			canvas.drawText(sleepStrMeasure[1], (startWidth/2+width)/2 +startWidth/4, 2*(heiht-25)/4-(heiht-35)/8, paint);//2
			canvas.drawText(sleepStrMeasure[2], (startWidth/2+width)/2 +startWidth/4, 3*(heiht-25)/4-(heiht-35)/8, paint);//3
			canvas.drawText(sleepStrMeasure[3], (startWidth/2+width)/2 +startWidth/4, 4*(heiht-25)/4-(heiht-35)/8, paint);//4
			break;
		}
		// Same pattern for the Quality column, using its own highlight colour.
		switch (islowNormal) {
		
		case   1:
			paint.setColor(Color.parseColor("#D3D3D3"));
			canvas.drawText(sleepStrMeasure[4], (2*width-startWidth) * 3 / 4 + startWidth ,1*(heiht-25)/4-(heiht-35)/8, paint);//1
			canvas.drawText(sleepStrMeasure[5], (2*width-startWidth) * 3 / 4 + startWidth ,2*(heiht-25)/4-(heiht-35)/8, paint);//2
			canvas.drawText(sleepStrMeasure[6], (2*width-startWidth) * 3 / 4 + startWidth ,3*(heiht-25)/4-(heiht-35)/8, paint);//3
			paint.setColor(Color.parseColor("#00AA9D"));
			canvas.drawText(sleepStrMeasure[7], (2*width-startWidth) * 3 / 4 + startWidth ,4*(heiht-25)/4-(heiht-35)/8, paint);//4
			paint.setColor(Color.parseColor("#D3D3D3"));
			break;
		case   2:
			paint.setColor(Color.parseColor("#D3D3D3"));
			canvas.drawText(sleepStrMeasure[4], (2*width-startWidth) * 3 / 4 + startWidth ,1*(heiht-25)/4-(heiht-35)/8, paint);//1
			canvas.drawText(sleepStrMeasure[5], (2*width-startWidth) * 3 / 4 + startWidth ,2*(heiht-25)/4-(heiht-35)/8, paint);//2
			paint.setColor(Color.parseColor("#00AA9D"));
			canvas.drawText(sleepStrMeasure[6], (2*width-startWidth) * 3 / 4 + startWidth ,3*(heiht-25)/4-(heiht-35)/8, paint);//3
			paint.setColor(Color.parseColor("#D3D3D3"));
			canvas.drawText(sleepStrMeasure[7], (2*width-startWidth) * 3 / 4 + startWidth ,4*(heiht-25)/4-(heiht-35)/8, paint);//4
			break;
		case   3:
			paint.setColor(Color.parseColor("#D3D3D3"));
			canvas.drawText(sleepStrMeasure[4], (2*width-startWidth) * 3 / 4 + startWidth ,1*(heiht-25)/4-(heiht-35)/8, paint);//1
			paint.setColor(Color.parseColor("#00AA9D"));
			canvas.drawText(sleepStrMeasure[5], (2*width-startWidth) * 3 / 4 + startWidth ,2*(heiht-25)/4-(heiht-35)/8, paint);//2
			paint.setColor(Color.parseColor("#D3D3D3"));
			canvas.drawText(sleepStrMeasure[6], (2*width-startWidth) * 3 / 4 + startWidth ,3*(heiht-25)/4-(heiht-35)/8, paint);//3
			canvas.drawText(sleepStrMeasure[7], (2*width-startWidth) * 3 / 4 + startWidth ,4*(heiht-25)/4-(heiht-35)/8, paint);//4
			break;
		case   4:
			paint.setColor(Color.parseColor("#D3D3D3"));
			paint.setColor(Color.parseColor("#00AA9D"));
			canvas.drawText(sleepStrMeasure[4], (2*width-startWidth) * 3 / 4 + startWidth  ,1*(heiht-25)/4-(heiht-35)/8, paint);//1
			paint.setColor(Color.parseColor("#D3D3D3"));
			canvas.drawText(sleepStrMeasure[5], (2*width-startWidth) * 3 / 4 + startWidth  ,2*(heiht-25)/4-(heiht-35)/8, paint);//2
			canvas.drawText(sleepStrMeasure[6], (2*width-startWidth) * 3 / 4 + startWidth  ,3*(heiht-25)/4-(heiht-35)/8, paint);//3
			canvas.drawText(sleepStrMeasure[7], (2*width-startWidth) * 3 / 4 + startWidth  ,4*(heiht-25)/4-(heiht-35)/8, paint);//4
			break;
		}
		// Each bar runs from dealWithData's top y down to the shared baseline; the Quality bar is
		// offset a further 20 px to the right.
		paint.setColor(Color.parseColor("#1c5098"));
		paint.setStyle(Paint.Style.FILL);
		canvas.drawRect(30+(2*width+1*width/7), 
				datatrue1, 
				30+(2*width+3*width/7), 
				10 + 6 * everyHeight, paint);
		paint.setColor(Color.parseColor("#00AA9D"));
		canvas.drawRect(50+(2*width+3*width/7), 
				datatrue2, 
				50+(2*width+5*width/7), 
				10 + 6 * everyHeight, paint);
		Log.i("datatrue211111111111", datatrue2+"");
	}



	@Override
	public boolean onTouchEvent(MotionEvent et) {
		// Splits the width minus 30 dp into 25 slots; slot i is hit within 15 dp of 15dp +
		// (i+1)*w. When slots are narrower than 30 dp, several can match, and the last match wins
		// because each one clears the others.
		int w = (this.getWidth() - dp2px(30)) / 25;
		int x = (int)et.getX();
		for (int i = 0; i < 24; i++) {
			if (x > dp2px(15)+(i + 1) * w - dp2px(15)&& x < dp2px(15)+(i + 1) * w + dp2px(15)) {
				text[i] = this.TRUE;
				for (int j = 0; j < 24; j++) {
					if (i != j)
						text[j] = 0;
				}
				// invalidate must run on the main thread, while postInvalidate queues the redraw
				// from any other thread.
				if (Looper.getMainLooper() == Looper.myLooper()) {
					this.invalidate();
				} else {
					this.postInvalidate();
				}
			}
		}
		// Unless the view is clickable, View's own handler returns false for the down event, so
		// later events of that gesture are not delivered here.
		return super.onTouchEvent(et);
	}
	/**
	 * Rounds to the nearest pixel by adding 0.5 before truncating; for example, density 2.0 turns
	 * 15 dp into 30 px.
	 */
	private int dp2px(int value) { 
		float v = getContext().getResources().getDisplayMetrics().density; 
		return (int) (v * value + 0.5f); 
		} 
		/**
		 * Uses scaledDensity, which includes the user's font scale, with the same rounding.
		 */
		private int sp2px(int value) { 
		float v = getContext().getResources().getDisplayMetrics().scaledDensity; 
		return (int) (v * value + 0.5f); 
		}
}
