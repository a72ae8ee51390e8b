/*
 * Draws a blood-pressure chart whose 0–300 scale is split into seven bands of equal height that
 * cover unequal value ranges: 0–60, 60–80, 80–90, 90–120, 120–140, 140–220 and 220–300. setData
 * stores two readings and requests a redraw. onDraw first calls dealWithData, which turns each
 * reading into a y coordinate and a band category held in shared fields. It then draws the grid
 * and scale labels, shades the first reading's category in the left half and the second reading's
 * in the right half, and draws one bar per reading. Touches mark one of 24 horizontal slots in the
 * text array and trigger a redraw.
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

public class BpDetailDataView extends View {
	/**
	 * Fallback when the styled attribute at index 0 is absent.
	 */
	private static final int DEFAULT_BORDER_COLOR = Color.RED;

	/**
	 * Fallback in raw pixels, passed straight to getDimension without density scaling.
	 */
	private static final int DEFAULT_BORDER_WIDTH = 1;

	private Paint paint;
	/**
	 * -1 lies outside every range in dealWithData, so until setData is called onDraw keeps the
	 * initial bar tops and categories.
	 */
	private float datatemp1 = -1, datatemp2 = -1;
	/**
	 * Bar tops in pixels; 45 is used only until a reading falls inside 0–300, and out-of-range
	 * readings keep the previous value.
	 */
	private float datatrue1 = 45, datatrue2 = 45;
	/**
	 * One selection flag per touch slot, written by onTouchEvent; only indices 0–23 are ever set.
	 */
	private int[] text = new int[25];
	private final int TRUE = 1;
	private float mBorderWidth;

	private int mBorderColor;

	/**
	 * Band categories 1–4 set by dealWithData; -1 makes both switches in onDraw take the default
	 * branch, so no band is shaded and no labels are drawn.
	 */
	private int isheightNormal = -1, islowNormal = -1;
	/**
	 * Index 0 labels the topmost band group and index 3 the lowest; every constructor fills it
	 * because onDraw indexes it unconditionally.
	 */
	private String[] bpStrMeasure;
	

	public BpDetailDataView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		bpStrMeasure = new String[] {
				getResources().getString(R.string.text_detail_bp_measure1),
				getResources().getString(R.string.text_detail_bp_measure2),
				getResources().getString(R.string.text_detail_bp_measure3),
				getResources().getString(R.string.text_detail_bp_measure4) };
	}

	public BpDetailDataView(Context context) {
		super(context);
		bpStrMeasure = new String[] {
				getResources().getString(R.string.text_detail_bp_measure1),
				getResources().getString(R.string.text_detail_bp_measure2),
				getResources().getString(R.string.text_detail_bp_measure3),
				getResources().getString(R.string.text_detail_bp_measure4) };
	}

	public BpDetailDataView(Context context, AttributeSet attrs) {
		super(context, attrs);
		bpStrMeasure = new String[] {
				getResources().getString(R.string.text_detail_bp_measure1),
				getResources().getString(R.string.text_detail_bp_measure2),
				getResources().getString(R.string.text_detail_bp_measure3),
				getResources().getString(R.string.text_detail_bp_measure4) };
		// Only this constructor reads XML attributes; the others leave mBorderColor and
		// mBorderWidth at 0, and Paint treats a stroke width of 0 as a hairline.
		TypedArray attributes = context.getTheme().obtainStyledAttributes(attrs,
				R.styleable.MainCensusView, 0, 0);
		try {
			// Attributes are read by position, 0 and 1, within the MainCensusView styleable.
			mBorderColor = attributes.getColor(0, DEFAULT_BORDER_COLOR);
			mBorderWidth = attributes.getDimension(1, DEFAULT_BORDER_WIDTH);
		} finally {
			// Recycling in finally returns the TypedArray even if reading an attribute throws.
			attributes.recycle();
		}
	}

	/**
	 * Only raw readings are stored here; converting them to coordinates waits for onDraw because
	 * it needs the view height.
	 */
	public void setData(float data1, float data2) {
		datatemp1 = data1;
		datatemp2 = data2;
		invalidate();
	}

	// Maps each reading onto one of seven bands of the chart height and records its range
	public void dealWithData(float data1, float data2, float getHeight) {

		// With band height B = (h-25)/7, each branch interpolates linearly so the range's lower
		// value lands on its band's bottom line and the upper value on its top line. Example:
		// h=375 gives B=50; data1=130 falls in 120–140, giving (1-10/20)*50 + 2*50 = 125, halfway
		// between the 140 line at y=100 and the 120 line at y=150, with category 3. A reading
		// below 0 or at or above 300 matches no branch and keeps the previous values.
		if (data1 >= 0 && data1 < 60) {

			Log.i("datatrue1datatrue1", "1");
			datatrue1 = ((1 - data1 / 60) * ((getHeight - 25) / 7) + 6
					* (getHeight - 25) / 7);
			// First-reading categories: below 90 gives 1, 90–120 gives 2, 120–140 gives 3, and 140
			// or more gives 4.
			isheightNormal = 1;
		} else if (data1 >= 60 && data1 < 80) {
			Log.i("datatrue1datatrue1", "2");
			datatrue1 = (((1 - ((data1 - 60) / 20)) * ((getHeight - 25) / 7) + 5
					* (getHeight - 25) / 7));
			isheightNormal = 1;
		} else if (data1 >= 80 && data1 < 90) {
			datatrue1 = (((1 - ((data1 - 80) / 10)) * ((getHeight - 25) / 7) + 4
					* (getHeight - 25) / 7));
			isheightNormal = 1;
		} else if (data1 >= 90 && data1 < 120) {
			datatrue1 = (((1 - ((data1 - 90) / 30)) * ((getHeight - 25) / 7) + 3
					* (getHeight - 25) / 7));
			isheightNormal = 2;
		} else if (data1 >= 120 && data1 < 140) {
			datatrue1 = (((1 - ((data1 - 120) / 20)) * ((getHeight - 25) / 7) + 2
					* (getHeight - 25) / 7));
			isheightNormal = 3;

		} else if (data1 >= 140 && data1 < 220) {
			datatrue1 = (((1 - ((data1 - 140) / 80)) * ((getHeight - 25) / 7) + (getHeight - 25) * 1
					/ 7));
			isheightNormal = 4;
		} else if (data1 >= 220 && data1 < 300) {
			// The top band has no offset, so 220 maps to y=B and 300 would map to y=0.
			datatrue1 = (((1 - ((data1 - 220) / 80)) * ((getHeight - 25) / 7) ));
			isheightNormal = 4;
		}

		// The second reading uses the same geometry but different category cut-offs: below 60
		// gives 1, 60–80 gives 2, 80–90 gives 3, and 90 or more gives 4. Example with B=50:
		// data2=70 gives (1-10/20)*50 + 5*50 = 275, category 2.
		if (data2 >= 0 && data2 < 60) {

			datatrue2 = ((1 - data2 / 60) * ((getHeight - 25) / 7) + 6
					* (getHeight - 25) / 7);

			islowNormal = 1;
		} else if (data2 >= 60 && data2 < 80) {
			datatrue2 = (((1 - ((data2 - 60) / 20)) * ((getHeight - 25) / 7) + 5
					* (getHeight - 25) / 7));
			islowNormal = 2;
		} else if (data2 >= 80 && data2 < 90) {
			datatrue2 = (((1 - ((data2 - 80) / 10)) * ((getHeight - 25) / 7) + 4
					* (getHeight - 25) / 7));
			islowNormal = 3;
		} else if (data2 >= 90 && data2 < 120) {
			// data2 is already a float, so the cast leaves the result unchanged.
			datatrue2 = (((1 - ((data2 - 90) / (float) 30))
					* ((getHeight - 25) / 7) + 3 * (getHeight - 25) / 7));
			islowNormal = 4;
		} else if (data2 >= 120 && data2 < 140) {
			datatrue2 = (((1 - ((data2 - 120) / (float) 20))
					* ((getHeight - 25) / 7) + 2 * (getHeight - 25) / 7));
			islowNormal = 4;
		} else if (data2 >= 140 && data2 < 220) {
			datatrue2 = (((1 - ((data2 - 140) / 80)) * ((getHeight - 25) / 7) + (getHeight - 25) * 1
					/ 7));
			islowNormal = 4;
		} else if (data2 >= 220 && data2 < 300) {
			datatrue2 = (((1 - ((data2 - 220) / 80)) * ((getHeight - 25) / 7)));
			islowNormal = 4;
		}
	}

	@SuppressLint("DrawAllocation")
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		// A new Paint is built on every frame, replacing the field.
		paint = new Paint();// 创建画笔
		paint.setColor(mBorderColor);
		paint.setStrokeJoin(Paint.Join.ROUND);
		paint.setStrokeCap(Paint.Cap.ROUND);
		paint.setStrokeWidth(mBorderWidth);// 设置画笔笔触的粗大
		paint.setAntiAlias(true); // 设置抗锯齿
		paint.setTextSize(20);// 设置文字大小
		// Every row position below derives from (heiht-25)/7, the same band height dealWithData
		// computes from getHeight().
		float heiht = getHeight();
		float startWidth = 80;
		// Example: getWidth()=610 gives width=200. The left half then spans x 50–240 and the right
		// half 240–400, the scale labels sit at 420–440, the dashed line at 460, and the bars at
		// 490–540 and 560–610.
		float width = ((float) (getWidth() -10) / 3);

		// Must run before any shading or bars are drawn, since both read the fields it sets.
		dealWithData(datatemp1, datatemp2, getHeight());

		paint.setStyle(Paint.Style.STROKE);
		paint.setColor(Color.DKGRAY);
		Path path = new Path();
		path.moveTo(startWidth - 30, 0);
		path.lineTo(startWidth - 30, heiht - 30);
		// 5-pixel dashes with 5-pixel gaps.
		PathEffect effects = new DashPathEffect(new float[] { 5, 5, 5, 5 }, 1);
		paint.setPathEffect(effects);
		canvas.drawPath(path, paint);
		paint.setStyle(Paint.Style.STROKE);
		paint.setColor(Color.DKGRAY);
		Path path2 = new Path();
		path2.moveTo(2 * width + 60, 0);
		path2.lineTo(2 * width + 60, heiht - 30);
		PathEffect effects2 = new DashPathEffect(new float[] { 5, 5, 5, 5 }, 1);
		paint.setPathEffect(effects2);
		canvas.drawPath(path2, paint);

		// 6*everyHeight equals heiht-45, so the bar bottom 10+6*everyHeight is heiht-35.
		float everyHeight = (heiht - 45) / 6;

		// A fresh Paint drops the dash effect, so the grid lines are solid.
		paint = new Paint();// 创建画笔
		paint.setColor(Color.parseColor("#D3D3D3"));
		paint.setStrokeJoin(Paint.Join.ROUND);
		paint.setStrokeCap(Paint.Cap.ROUND);
		paint.setStrokeWidth(mBorderWidth);// 设置画笔笔触的粗大
		paint.setAntiAlias(true); // 设置抗锯齿
		// 先画线条
		canvas.drawLine(startWidth - 30, 10, width * 2, 10, paint);
		canvas.drawLine(startWidth - 30, 2 * (heiht - 25) / 7, width
				+ startWidth / 2, 2 * (heiht - 25) / 7, paint);
		canvas.drawLine(startWidth - 30, 3 * (heiht - 25) / 7, width
				+ startWidth / 2, 3 * (heiht - 25) / 7, paint);
		canvas.drawLine(startWidth - 30, 4 * (heiht - 25) / 7, width * 2, 4
				* (heiht - 25) / 7, paint);

		canvas.drawLine(width + startWidth / 2, 6 * (heiht - 25) / 7, width * 2,
				6 * (heiht - 25) / 7, paint);
		canvas.drawLine(width + startWidth / 2, 5 * (heiht - 25) / 7, width * 2,
				5 * (heiht - 25) / 7, paint);
		canvas.drawLine(width + startWidth / 2, 4 * (heiht - 25) / 7, width * 2,
				4 * (heiht - 25) / 7, paint);

		// 画刻度线的中线
		paint.setColor(Color.parseColor("#333333"));
		// A vertical divider splits the first reading's half from the second's.
		canvas.drawLine(startWidth / 2 + width, 10, width + startWidth / 2,
				heiht - 25, paint);

		paint.setTextSize(18);
		// 画左边要显示的文字
		paint.setColor(Color.parseColor("#949599"));
		// Each value label shares its y with the band line it marks; "0" sits on the floor at
		// heiht-25.
		canvas.drawText("0", 20, heiht - 25, paint);
		canvas.drawText("60", 15, 6 * (heiht - 25) / 7, paint);
		canvas.drawText("80", 15, 5 * (heiht - 25) / 7, paint);
		canvas.drawText("90", 15, 4 * (heiht - 25) / 7, paint);
		canvas.drawText("120", 5, 3 * (heiht - 25) / 7, paint);
		canvas.drawText("140", 5, 2 * (heiht - 25) / 7, paint);
		canvas.drawText("220", 5, 1 * (heiht - 25) / 7, paint);
		canvas.drawText("300", 5, 20, paint);
		
		
		// 画右边要显示的文字
		paint.setColor(Color.parseColor("#949599"));
		canvas.drawText("0", 2 * width + 40,heiht - 25, paint);
		canvas.drawText("60", 2 * width + 30, 6 * (heiht - 25) / 7, paint);
		canvas.drawText("80", 2 * width + 30, 5 * (heiht - 25) / 7, paint);
		canvas.drawText("90", 2 * width + 30, 4 * (heiht - 25) / 7, paint);
		canvas.drawText("120", 2 * width + 20, 3 * (heiht - 25) / 7, paint);
		canvas.drawText("140", 2 * width + 20, 2 * (heiht - 25) / 7, paint);
		canvas.drawText("220", 2 * width + 20, 1 * (heiht - 25) / 7, paint);
		canvas.drawText("300", 2 * width + 20, 20, paint);

		// 画中间的文字
		paint.setTextSize(32);
		// Centre alignment stays on for all later text, so the x values below are centres.
		paint.setTextAlign(Paint.Align.CENTER);
		// Shades the first reading's category band in the left half and draws its label in a dark
		// color, with the other labels in gray. Case 1 covers values below 90, case 2 covers
		// 90–120, case 3 covers 120–140, and case 4 covers 140 up to the top. Label offsets of
		// (heiht-25)/28 equal a quarter band.
		switch (isheightNormal) {
		case 1:
			paint.setColor(Color.parseColor("#D3D3D3"));
			canvas.drawText(bpStrMeasure[0],startWidth/4+(( startWidth/2
					+ width) / 2),1 * (heiht - 25) / 7 + (heiht - 25) / 28, paint);
			canvas.drawText(bpStrMeasure[1], startWidth/4+((startWidth/2
					+ width) / 2), 3 * (heiht - 25) / 7 - (heiht - 25)
					/ 28, paint);
			canvas.drawText(bpStrMeasure[2],startWidth/4+((startWidth/2
					+ width) / 2), 4 * (heiht - 25) / 7 - (heiht - 25)
					/ 28, paint);
			paint.setColor(Color.parseColor("#F1D5ED"));
			paint.setStyle(Paint.Style.FILL);
			// The +1 and -1 insets keep the fill inside the grid lines and the divider.
			canvas.drawRect(startWidth-29, 4 * (heiht - 25) / 7+ 1,
					width + startWidth/2 - 1,
					heiht - 26, paint);
			paint.setColor(Color.parseColor("#B11096"));
			canvas.drawText(bpStrMeasure[3],startWidth/4+((startWidth/2 
					+ width) / 2), 6 * (heiht - 25) / 7 - (heiht - 25) / 28,
					paint);
			// Resets the color, but the FILL style carries over to later drawing.
			paint.setColor(Color.parseColor("#D3D3D3"));
			break;
		case 2:
			paint.setColor(Color.parseColor("#D3D3D3"));
			canvas.drawText(bpStrMeasure[0], startWidth/4+((startWidth/2 
					+ width) / 2), 1 * (heiht - 25) / 7 + (heiht - 25) / 28,
					paint);
			canvas.drawText(bpStrMeasure[1],startWidth/4+((startWidth/2
					+ width) / 2), 3 * (heiht - 25) / 7 - (heiht - 25)
					/ 28, paint);
			paint.setColor(Color.parseColor("#F1D5ED"));
			paint.setStyle(Paint.Style.FILL);
			canvas.drawRect(startWidth-29, 3 * (heiht - 25) / 7+ 1,
					width + startWidth/2 - 1,
					4 * (heiht - 25) / 7, paint);
			paint.setColor(Color.parseColor("#B11096"));
			canvas.drawText(bpStrMeasure[2],startWidth/4+((startWidth/2 
					+ width) / 2), 4 * (heiht - 25) / 7 - (heiht - 25) / 28,
					paint);
			paint.setColor(Color.parseColor("#D3D3D3"));
			canvas.drawText(bpStrMeasure[3], startWidth/4+((startWidth/2 
					+ width) / 2), 6 * (heiht - 25) / 7 - (heiht - 25) / 28,
					paint);
			break;
		case 3:
			paint.setColor(Color.parseColor("#D3D3D3"));
			canvas.drawText(bpStrMeasure[0], startWidth/4+(( startWidth/2
					+ width) / 2), 1 * (heiht - 25) / 7 + (heiht - 25) / 28,
					paint);
			paint.setColor(Color.parseColor("#F1D5ED"));
			paint.setStyle(Paint.Style.FILL);
			canvas.drawRect(startWidth-29, 2 * (heiht - 25) / 7+ 1,
					width + startWidth/2 - 1,
					3 * (heiht - 25) / 7, paint);
			paint.setColor(Color.parseColor("#B11096"));
			canvas.drawText(bpStrMeasure[1],startWidth/4+((startWidth/2
					+ width) / 2), 3 * (heiht - 25) / 7 - (heiht - 25)
					/ 28, paint);
			paint.setColor(Color.parseColor("#D3D3D3"));
			canvas.drawText(bpStrMeasure[2], startWidth/4+((startWidth/2
					+ width) / 2), 4 * (heiht - 25) / 7 - (heiht - 25)
					/ 28, paint);
			canvas.drawText(bpStrMeasure[3],startWidth/4+((startWidth/2
					+ width) / 2), 6 * (heiht - 25) / 7 - (heiht - 25)
					/ 28, paint);
			break;
		case 4:
			paint.setColor(Color.parseColor("#F1D5ED"));
			paint.setStyle(Paint.Style.FILL);
			canvas.drawRect(startWidth-29, 11,
					width + startWidth/2 - 1,
					2 * (heiht - 25) / 7, paint);
			paint.setColor(Color.parseColor("#B11096"));
			canvas.drawText(bpStrMeasure[0], startWidth/4+((startWidth/2
					+ width) / 2),
					1 * (heiht - 25) / 7 + (heiht - 25) / 28, paint);
			paint.setColor(Color.parseColor("#D3D3D3"));
			canvas.drawText(bpStrMeasure[1], startWidth/4+((startWidth/2
					+ width) / 2), 3 * (heiht - 25) / 7 - (heiht - 25)
					/ 28, paint);
			canvas.drawText(bpStrMeasure[2], startWidth/4+((startWidth/2
					+ width) / 2), 4 * (heiht - 25) / 7 - (heiht - 25)
					/ 28, paint);
			canvas.drawText(bpStrMeasure[3], startWidth/4+((startWidth/2
					+ width) / 2), 6 * (heiht - 25) / 7 - (heiht - 25)
					/ 28, paint);
			break;
		default:
			break;
		}
		// The right half uses the same scheme with cut-offs at 60, 80 and 90. Case 4 fills from
		// just under the top line down to the 90 line.
		switch (islowNormal) {
		case 1:
			paint.setColor(Color.parseColor("#D3D3D3"));
			canvas.drawText(bpStrMeasure[0], (2 * width - startWidth) * 3 / 4
					+ startWidth, 2 * (heiht - 25) / 7 + (heiht - 25) / 28,
					paint);
			canvas.drawText(bpStrMeasure[1], (2 * width - startWidth) * 3 / 4
					+ startWidth, 5 * (heiht - 25) / 7 - (heiht - 25) / 28,
					paint);
			canvas.drawText(bpStrMeasure[2], (2 * width - startWidth) * 3 / 4
					+ startWidth, 6 * (heiht - 25) / 7 - (heiht - 25) / 28,
					paint);
			paint.setColor(Color.parseColor("#d6dfec"));
			paint.setStyle(Paint.Style.FILL);
			canvas.drawRect(startWidth / 2 + width+1,
					6 * (heiht - 25) / 7+1, width * 2,
					heiht - 26, paint);
			paint.setColor(Color.parseColor("#1c5098"));
			// 7*(heiht-25)/7 is the floor, so this label sits a quarter band above it.
			canvas.drawText(bpStrMeasure[3], (2 * width - startWidth) * 3 / 4
					+ startWidth, 7 * (heiht - 25) / 7 - (heiht - 25) / 28,
					paint);

			paint.setColor(Color.parseColor("#D3D3D3"));
			break;
		case 2:
			paint.setColor(Color.parseColor("#D3D3D3"));
			canvas.drawText(bpStrMeasure[0], (2 * width - startWidth) * 3 / 4
					+ startWidth, 2 * (heiht - 25) / 7 + (heiht - 25) / 28,
					paint);
			canvas.drawText(bpStrMeasure[1], (2 * width - startWidth) * 3 / 4
					+ startWidth, 5 * (heiht - 25) / 7 - (heiht - 25) / 28,
					paint);
			paint.setColor(Color.parseColor("#d6dfec"));
			paint.setStyle(Paint.Style.FILL);
			canvas.drawRect(startWidth / 2 + width+1,
					5 * (heiht - 25) / 7+1, width * 2,
					6 * (heiht - 25) / 7+1, paint);
			paint.setColor(Color.parseColor("#1c5098"));
			canvas.drawText(bpStrMeasure[2], (2 * width - startWidth) * 3 / 4
					+ startWidth, 6 * (heiht - 25) / 7 - (heiht - 25) / 28,
					paint);
			paint.setColor(Color.parseColor("#D3D3D3"));
			canvas.drawText(bpStrMeasure[3], (2 * width - startWidth) * 3 / 4
					+ startWidth, 7 * (heiht - 25) / 7 - (heiht - 25) / 28,
					paint);
			break;
		case 3:
			paint.setColor(Color.parseColor("#D3D3D3"));
			canvas.drawText(bpStrMeasure[0], (2 * width - startWidth) * 3 / 4
					+ startWidth, 2 * (heiht - 25) / 7 + (heiht - 25)
					/ 28, paint);
			paint.setColor(Color.parseColor("#d6dfec"));
			paint.setStyle(Paint.Style.FILL);
			canvas.drawRect(startWidth / 2 + width+1,
					4 * (heiht - 25) / 7+1, width * 2,
					5 * (heiht - 25) / 7+1, paint);
			paint.setColor(Color.parseColor("#1c5098"));
			canvas.drawText(bpStrMeasure[1], (2 * width - startWidth) * 3 / 4
					+ startWidth, 5 * (heiht - 25) / 7 - (heiht - 25) / 28,
					paint);
			paint.setColor(Color.parseColor("#D3D3D3"));
			canvas.drawText(bpStrMeasure[2], (2 * width - startWidth) * 3 / 4
					+ startWidth, 6 * (heiht - 25) / 7 - (heiht - 25) / 28,
					paint);
			canvas.drawText(bpStrMeasure[3], (2 * width - startWidth) * 3 / 4
					+ startWidth, 7 * (heiht - 25) / 7 - (heiht - 25) / 28,
					paint);
			break;
		case 4:
			paint.setColor(Color.parseColor("#d6dfec"));
			paint.setStyle(Paint.Style.FILL);
			canvas.drawRect(startWidth / 2 + width+1,11, width * 2,
					4 * (heiht - 25) / 7+1, paint);
			paint.setColor(Color.parseColor("#1c5098"));
			canvas.drawText(bpStrMeasure[0], (2 * width - startWidth) * 3 / 4
					+ startWidth, 2 * (heiht - 25) / 7 + (heiht - 25)
					/ 28, paint);
			paint.setColor(Color.parseColor("#D3D3D3"));
			canvas.drawText(bpStrMeasure[1], (2 * width - startWidth) * 3 / 4
					+ startWidth, 5 * (heiht - 25) / 7 - (heiht - 25)
					/ 28, paint);
			canvas.drawText(bpStrMeasure[2], (2 * width - startWidth) * 3 / 4
					+ startWidth, 6 * (heiht - 25) / 7 - (heiht - 25)
					/ 28, paint);
			canvas.drawText(bpStrMeasure[3], (2 * width - startWidth) * 3 / 4
					+ startWidth, 7 * (heiht - 25) / 7 - (heiht - 25)
					/ 28, paint);
			break;
		default:
			break;
		}
		// The left bar shows the first reading and the right bar the second. Each runs from its
		// datatrue y down to heiht-35.
		paint.setColor(Color.parseColor("#B11096"));

		paint.setStyle(Paint.Style.FILL);
		canvas.drawRect(40 + (2 * width + width / 4), datatrue1, 40
				+ (2 * width + width / 2), 10 + 6 * everyHeight, paint);
		paint.setColor(Color.parseColor("#1c5098"));

		canvas.drawRect(60 + (2 * width + width/2), datatrue2, 60
				+ (2 * width + 3 * width / 4), 10 + 6 * everyHeight, paint);
		
		Log.i("datatrue211111111111", datatrue2 + "");
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {

		// Integer slot width. Example: a 1000-pixel view at density 2 gives (1000-60)/25 = 37.
		int or = (this.getWidth() - dp2px(30)) / 25;

		int x = (int) event.getX();
		for (int i = 0; i < 24; i++) {
			// The dp2px(15) terms cancel on the lower side, so slot i accepts x strictly between
			// (i+1)*or and (i+1)*or+30dp. Continuing the example, slot 0 spans 37–97 and slot 1
			// spans 74–134. Windows can overlap, and x=80 ends with slot 1 selected because each
			// later match clears the others.
			if (x > (i + 1) * or + dp2px(15) - dp2px(15)
					&& x < (i + 1) * or + dp2px(15) + dp2px(15)) {

				text[i] = TRUE;
				for (int m = 0; m < 24; m++) {
					if (i != m) {
						text[m] = 0;
					}
				}

				// invalidate is only for the UI thread; postInvalidate queues the redraw from any
				// other thread.
				if (Looper.getMainLooper() == Looper.myLooper()) {
					invalidate();
				} else {
					postInvalidate();
				}

			}
		}

		// If the base class returns false for the down event, later events of the gesture are not
		// delivered here.
		return super.onTouchEvent(event);
	}

	/**
	 * Adding 0.5 before truncating rounds to the nearest pixel: 15dp at density 1.5 gives
	 * 22.5+0.5, truncated to 23.
	 */
	private int dp2px(int dpVal) {
		float density = getContext().getResources().getDisplayMetrics().density;
		return (int) (dpVal * density + 0.5f);
	}

	/**
	 * scaledDensity also includes the user's font-size setting, so the result grows when the
	 * system text size is enlarged.
	 */
	private int sp2px(int spVal) {
		float scaledDensity = getContext().getResources().getDisplayMetrics().scaledDensity;
		return (int) (spVal * scaledDensity + 0.5f);
	}
}
