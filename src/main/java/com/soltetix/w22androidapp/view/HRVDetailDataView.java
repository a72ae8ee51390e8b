/*
 * Draws two bars, each measured against a three-band scale labelled 0 to 75, and shades the band
 * each value falls in. setData stores two values and requests a redraw. onDraw calls dealWithData,
 * which turns each value into a bar top y (datatrue1, datatrue2) and a band number
 * (isheightNormal, islowNormal). It then draws dashed dividers, gridlines, scale labels and band
 * captions with the chosen band shaded, and last the two bars. Touch handling separately records
 * in text which of 24 columns was tapped and redraws.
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

public class HRVDetailDataView extends View {
	private static final int DEFAULT_BORDER_COLOR = Color.RED;
	private static final int DEFAULT_BORDER_WIDTH = 1;

	/**
	 * Raw values from setData; -1 matches no range in dealWithData, so until data arrives the bars
	 * keep their preset tops.
	 */
	private float datatemp1 = -1;
	private float datatemp2 = -1;
	
	/**
	 * Bar top y coordinates; 45 is used until a value between 0 and 75 arrives.
	 */
	private float datatrue1 = 45;
	private float datatrue2 = 45;
	
	private Paint paint;

	/**
	 * Selection flags set by onTouchEvent: the tapped column gets 1, every other of the first 24
	 * gets 0.
	 */
	private int[] text = new int [25];
	private final int TRUE = 1;
	/**
	 * Band numbers 1, 2 or 3 from dealWithData; -1 or any other value makes onDraw's switches
	 * shade nothing.
	 */
	private int isheightNormal = -1;
	private int islowNormal = -1;
	
	private int mBorderColor;
	private float mBorderWidth;

	public HRVDetailDataView(Context context) {
		super(context);
	}

	public HRVDetailDataView(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray ta = context.getTheme().obtainStyledAttributes(attrs, R.styleable.MainCensusView, 0, 0);
		try {
			mBorderColor = ta.getColor(0, DEFAULT_BORDER_COLOR);
			mBorderWidth = ta.getDimension(1, DEFAULT_BORDER_WIDTH);
		} finally {
			ta.recycle();//注意回收
		}
	}

	public HRVDetailDataView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	public void setData(float data1, float data2) {

		this.datatemp1 = data1;
		this.datatemp2 = data2;
		invalidate();
	}

	/**
	 * Splits the height above the bottom gridline at getHeight-25 into three equal bands: 0 to 25
	 * rises from getHeight-25 to 2/3 of that, 25 to 50 up to 1/3, and above 50 up to 75 is pinned
	 * to y 22. With height 325, a value of 10 gives 200 + 0.6*100 = 260 and 40 gives 100 + 0.4*100
	 * = 140. Values below 0 or above 75 leave the bar top and band number from the previous draw
	 * unchanged.
	 */
	public void dealWithData( float data1,float data2, float getHeight){
		if(data1 >= 0 && data1 <= 25){
			Log.i("datatrue1datatrue1", "1");
			datatrue1 = 2*(getHeight - 25)/3 + (1- data1/25)  *((getHeight - 25)/3);
			isheightNormal = TRUE;
		}else if(data1 > 25 && data1 <= 50){
			Log.i("datatrue1datatrue1", "2");
			datatrue1 = 1*(getHeight - 25)/3 + (1- (data1-25)/25)  *((getHeight - 25)/3);
			isheightNormal = 2;
		}else if (data1 > 50 && data1 <= 75) {
			datatrue1 = 22;
			isheightNormal = 3;
		}
		
		if(data2 >= 0 && data2 <= 25){
			datatrue2 = 2*(getHeight - 25)/3 + (1- data2/25)  *((getHeight - 25)/3);
			islowNormal = 1;
		}else if(data2 > 25 && data2 <= 50){
			datatrue2 = 1*(getHeight - 25)/3 + (1- (data2-25)/25)  *((getHeight - 25)/3);
			islowNormal = 2;
		}else if (data2 > 50 && data2 <= 75) {
			datatrue2 = 22;
			islowNormal = 3;
		}
	}
	/*
	 * 画布
	 */
	@Override
	@SuppressLint("DrawAllocation")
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
		float startWidth = 80; // 距离View左边的距离
		float endWidth = getWidth() - 10; // 距离View结尾的距离
		// Columns are a third of getWidth-10: from x 50 to 2*width lie two caption areas split by
		// the middle axis at width+40, and the last third holds the second scale and the two bars.
		float width = (endWidth ) / 3f; // 每一栏的宽度
		
		/*
		 * 处理初始数据
		 */
		dealWithData(datatemp1, datatemp2, heiht);
		
		/*
		* 画虚线
		*/
		paint.setStyle(Paint.Style.STROKE);
		paint.setColor(Color.DKGRAY);
		Path path = new Path();
		path.moveTo(startWidth - 30, 0);
		path.lineTo(startWidth - 30, heiht-30);
		// Dash pattern of 5 px on and 5 px off, starting 1 px into the pattern.
		PathEffect effects = new DashPathEffect(new float[] { 5, 5, 5, 5}, 1);
		paint.setPathEffect(effects);
		canvas.drawPath(path, paint);
		
		paint.setStyle(Paint.Style.STROKE);
		paint.setColor(Color.DKGRAY);
		Path path1 = new Path();
		path1.moveTo(2*width+60, 0);
		path1.lineTo(2*width+60, heiht-30);
		PathEffect effects1 = new DashPathEffect(new float[] { 5, 5, 5, 5}, 1);
		paint.setPathEffect(effects1);
		canvas.drawPath(path1, paint);
	
		float hietePer = (heiht - 45)/6;	// 每一段刻度的高度
		/*
		* 画坐标轴
		*/
		paint = new Paint();
		paint.setColor(Color.parseColor("#D3D3D3"));
		paint.setStrokeJoin(Paint.Join.ROUND); // 转角处形状
		paint.setStrokeCap(Paint.Cap.ROUND);
		paint.setStrokeWidth(mBorderWidth); // 大小
		paint.setAntiAlias(true);
	
		// Gridlines at y 20, (h-25)/3, 2(h-25)/3 and h-25 mark the band edges dealWithData uses;
		// this set spans both caption areas, the next set sits behind the bars.
		canvas.drawLine(startWidth - 30, 20, width*2,20, paint); //横的刻度线
		canvas.drawLine(startWidth - 30, 1*(heiht - 25)/(3), width*2, 1*(heiht - 25)/(3), paint); //横的刻度线
		canvas.drawLine(startWidth - 30, 2*(heiht - 25)/(3), width*2, 2*(heiht - 25)/(3), paint); //横的刻度线
		canvas.drawLine(startWidth - 30, heiht - 25, width*2, heiht - 25, paint); //横的刻度线
		
		canvas.drawLine(2*width + startWidth, 20, 3*width,20, paint); //横的刻度线
		canvas.drawLine(2*width + startWidth, 1*(heiht - 25)/(3), 3*width, 1*(heiht - 25)/(3), paint); //横的刻度线
		canvas.drawLine(2*width + startWidth, 2*(heiht - 25)/(3), 3*width, 2*(heiht - 25)/(3), paint); //横的刻度线
		canvas.drawLine(2*width + startWidth, heiht - 25, 3*width, heiht - 25, paint); //横的刻度线
		
		/*
		 * 画中间坐标轴
		 */
		paint.setColor(Color.parseColor("#333333"));
		canvas.drawLine(width + startWidth/2, 10, width+ startWidth/2, heiht - 25, paint); //中间的坐标轴
		
		
		/*
		 * 分别注释坐标轴
		 */
		paint.setTextSize(18);		
		paint.setColor(Color.parseColor("#949599"));
		canvas.drawText("0", 20, heiht-25, paint);
		canvas.drawText("25", 5, 2*(heiht-25)/3, paint);
		canvas.drawText("50", 5, 1*(heiht-25)/3, paint);
		canvas.drawText("75",  5, 20, paint);
		
		paint.setColor(Color.parseColor("#949599"));
		canvas.drawText("0", 2*width + 40, heiht-25, paint);
		canvas.drawText("25", 2*width + 20, 2*(heiht-25)/3, paint);
		canvas.drawText("50", 2*width + 20, 1*(heiht-25)/3, paint);
		canvas.drawText("75", 2*width + 20,  20, paint);
		
		/*
		* 写标题
		*/
		paint.setTextSize(32);
		// Captions are centred on their x: the left ones on the midpoint of 40 and width+40, the
		// middle ones three quarters of the way from 80 to 2*width.
		paint.setTextAlign(Paint.Align.CENTER);
		// Band 1 is 0 to 25, 2 is 25 to 50, 3 is above 50; the matching band is filled pale blue
		// and its caption drawn in strong blue, the others in grey.
		switch (isheightNormal) {
		case TRUE:
			// 0-25
			paint.setColor(Color.parseColor("#D3D3D3"));
			canvas.drawText("very tired", startWidth/4 + (startWidth/2 + width)/2 , (heiht - 25)/6 + 20, paint);
			canvas.drawText("tired", startWidth/4 + (startWidth/2 + width)/2, 1f/2f *(heiht - 25) , paint);
			
			paint.setColor(Color.parseColor("#ddebff"));
			paint.setStyle(Paint.Style.FILL); 
			// The rect keeps 1 px inside the dashed divider at x 50, the middle axis and the
			// bottom gridline.
			canvas.drawRect(startWidth - 29, 1 + 2f/3f *(heiht - 25), startWidth/2 + width -1, heiht - 26, paint);
			paint.setColor(Color.parseColor("#4191ff"));
			canvas.drawText("normal", startWidth/4 + (startWidth/2 + width)/2, 6f/7f *(heiht - 25) - 1f/28 *(heiht - 25), paint);
			paint.setColor(Color.parseColor("#D3D3D3"));
			break;
		case 2:
			// 25-50
			paint.setColor(Color.parseColor("#D3D3D3"));
			canvas.drawText("very tired", startWidth/4 + (startWidth/2 + width)/2 , (heiht - 25)/6 + 20, paint);
			
			paint.setColor(Color.parseColor("#ddebff"));
			paint.setStyle(Paint.Style.FILL); 
			canvas.drawRect(startWidth - 29, 1 + 1f/3f *(heiht - 25), startWidth/2 + width -1, 2f/3f *(heiht - 25), paint);
			paint.setColor(Color.parseColor("#4191ff"));
			canvas.drawText("tired", startWidth/4 + (startWidth/2 + width)/2, 1f/2f *(heiht - 25) , paint);
			paint.setColor(Color.parseColor("#D3D3D3"));
			
			canvas.drawText("normal", startWidth/4 + (startWidth/2 + width)/2, 6f/7f *(heiht - 25) - 1f/28 *(heiht - 25), paint);
			break;
		case 3:
			// 50-75
			paint.setColor(Color.parseColor("#ddebff"));
			paint.setStyle(Paint.Style.FILL); 
			canvas.drawRect(startWidth - 29, 22, startWidth/2 + width -1, 1f/3f *(heiht - 25), paint);
			
			paint.setColor(Color.parseColor("#4191ff"));
			canvas.drawText("very tired", startWidth/4 + (startWidth/2 + width)/2 , (heiht - 25)/6 + 20, paint);
			paint.setColor(Color.parseColor("#D3D3D3"));
			
			canvas.drawText("tired", startWidth/4 + (startWidth/2 + width)/2, 1f/2f *(heiht - 25) , paint);
			
			canvas.drawText("normal", startWidth/4 + (startWidth/2 + width)/2, 6f/7f *(heiht - 25) - 1f/28 *(heiht - 25), paint);
			break;
			
		default:
			break;
		}
		 
		// Same scheme for the second value, shaded green between the middle axis and 2*width.
		switch (islowNormal) {
		case TRUE:
			paint.setColor(Color.parseColor("#D3D3D3"));
			canvas.drawText("excitement", startWidth + 3*(2*width - startWidth)/4, (heiht - 25)/6 + 20, paint);
			canvas.drawText("calm", startWidth + 3*(2*width - startWidth)/4, 1f/2f *(heiht - 25), paint);
			
			paint.setColor(Color.parseColor("#d4f1d7"));
			paint.setStyle(Paint.Style.FILL); 
			canvas.drawRect(1+ startWidth/2 +width, 2f/3f *(heiht - 25), width*2, heiht - 26, paint);
			paint.setColor(Color.parseColor("#10af23"));
			canvas.drawText("depression", startWidth + 3*(2*width - startWidth)/4, 5f/6f *(heiht - 25) + 20, paint);
			paint.setColor(Color.parseColor("#D3D3D3"));
			break;
		case 2:
			paint.setColor(Color.parseColor("#D3D3D3"));
			canvas.drawText("excitement", startWidth + 3*(2*width - startWidth)/4, (heiht - 25)/6 + 20, paint);
			
			paint.setColor(Color.parseColor("#d4f1d7"));
			paint.setStyle(Paint.Style.FILL); 
			canvas.drawRect(1+ startWidth/2 +width, 1f/3f *(heiht - 25), width*2, 2f/3f *(heiht - 25), paint);
			
			paint.setColor(Color.parseColor("#10af23"));
			canvas.drawText("calm", startWidth + 3*(2*width - startWidth)/4, 1f/2f *(heiht - 25), paint);
			paint.setColor(Color.parseColor("#D3D3D3"));
			
			canvas.drawText("depression", startWidth + 3*(2*width - startWidth)/4, 5f/6f *(heiht - 25) + 20, paint);
			break;
		case 3:
			paint.setColor(Color.parseColor("#d4f1d7"));
			paint.setStyle(Paint.Style.FILL); 
			canvas.drawRect(1+ startWidth/2 +width, 22, width*2, 1f/3f *(heiht - 25), paint);
			
			paint.setColor(Color.parseColor("#10af23"));
			canvas.drawText("excitement", startWidth + 3*(2*width - startWidth)/4, (heiht - 25)/6 + 20, paint);
			
			paint.setColor(Color.parseColor("#D3D3D3"));
			canvas.drawText("calm", startWidth + 3*(2*width - startWidth)/4, 1f/2f *(heiht - 25), paint);
			
			canvas.drawText("depression", startWidth + 3*(2*width - startWidth)/4, 5f/6f *(heiht - 25) + 20, paint);
			break;
		default:
			break;
		}
		
		/*
		 * 画柱状图
		 */
		paint.setColor(Color.parseColor("#4191ff"));
		paint.setStyle(Paint.Style.FILL); 
		// Bars run from their mapped top down to the bottom gridline at h-25, each a quarter
		// column wide, with a 20 px gap between them.
		canvas.drawRect(width*2 + width/4 + 40, datatrue1, width*2 + width/2 +40, heiht - 25, paint);
		paint.setColor(Color.parseColor("#10af23"));
		canvas.drawRect(width*2 + width/2 +60, datatrue2, width*2 +3*width/4 +60, heiht - 25, paint);
		Log.i("datatrue211111111111", "" +datatrue2);
	}
	
	 @Override
	public boolean onTouchEvent(MotionEvent event) {
		 // Column pitch is a 25th of the width less 30 dp; integer division drops the remainder.
		 int step = (getWidth()-dp2px(30))/25;
		 int x = (int) event.getX();
		 for (int i = 0; i < 24; i++) {
			// The 15 dp terms cancel on the left, so column i's window runs from (i+1)*step to
			// (i+1)*step + 30 dp; when step is under 30 dp the windows overlap and the highest
			// matching i stays selected.
			if(x > dp2px(15)+(i+1)*step-dp2px(15) && x < dp2px(15)+(i+1)*step +dp2px(15)){
				text[i] = 1;
				for (int j = 0; j < 24; j++) {
					if(i != j){
						text[j] = 0;
					}
				}
				// invalidate is called on the UI thread; from any other thread postInvalidate
				// queues the redraw instead.
				if (Looper.getMainLooper() == Looper.myLooper()) {
					invalidate();
				} else {
					postInvalidate();
				}
			}
			 
		}
		// The base class returns false when the view is not clickable, and then later events of
		// the same gesture are not delivered here.
		return super.onTouchEvent(event);
	}
	 
	 /**
	     * dp单位转换为像素px
	     */
	    private int dp2px(int dp) {
	        float desity = getContext().getResources().getDisplayMetrics().density;
	        // Adding 0.5 before truncation rounds positive input to the nearest pixel: 15 dp at
	        // density 2 gives 30.5, stored as 30.
	        int px = (int) (dp * desity + 0.5f);
	        return px;
	    }
	    /**
	     * sp单位转换为像素px
	     */
	    private int sp2px(int sp) {
	        float desity = getContext().getResources().getDisplayMetrics().scaledDensity;
	        // Same rounding, but scaledDensity also follows the user's font size setting.
	        int px = (int) (sp * desity + 0.5f);
	        return px;
	    }
}
