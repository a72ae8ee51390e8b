/*
 * Draws a mood reading as a filled vertical bar on a right-hand 0 to 75 scale, next to a
 * three-band chart on the left where the band holding the reading is shaded and its label shown in
 * green. setData stores the raw value and requests a redraw. Each onDraw passes the value through
 * dealWithData, which turns it into the bar's top y and picks the band index that the switch in
 * onDraw draws from. Readings outside 0 to 75 leave the previous bar top and band in place. A
 * touch picks one of 24 horizontal slots, marks it in the text array and requests a redraw.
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
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.soltetix.w22androidapp.R;

public class MoodDetailDataView extends View{
	
	/**
	 * Fallback border width and colour, read only by the two-argument constructor when the
	 * attributes are absent.
	 */
	private final static int DEFAULT_BORDER_WIDTH = 1;
	private final static int DEFAULT_BORDER_COLOR = Color.RED;
	private int mBorderColor;
	private float mBorderWidth;
    private Paint paint;
    /**
     * Raw reading from setData. The starting -1 lies outside every range in dealWithData, so no
     * band is chosen until a valid value arrives.
     */
    private float datatemp1 = -1;
    private float datatemp2 = -1;
    private float datatrue1 = 45;
    /**
     * Top y of the bar in pixels. It starts at 45, so a bar is drawn before any reading, and it
     * keeps its last value when a reading falls outside 0 to 75.
     */
    private float datatrue2 = 45;
	/**
	 * One flag per touch slot; onTouchEvent leaves TRUE in at most one of the first 24 entries.
	 */
	private int  [] text= new int [25];
	/**
	 * Band labels from top to bottom: index 0 belongs to the 50 to 75 band, 1 to 25 to 50, and 2
	 * to 0 to 25.
	 */
	private String[] moodStrMeasure = new String[3];
	private final int TRUE = 1;
	private int isheightNormal = -1;
	/**
	 * Band chosen by dealWithData: 1 for 0 to 25, 2 for above 25 up to 50, 3 for above 50 up to
	 * 75. The starting -1 matches no case in onDraw, so no band or label is drawn.
	 */
	private int islowNormal = -1;
	
	
	/**
	 * Only this constructor reads the MainCensusView styled attributes: index 0 as the border
	 * colour and index 1 as the border width. The other constructors leave both at 0.
	 */
	public MoodDetailDataView(Context context, AttributeSet attrs) {
		super(context, attrs);
		moodStrMeasure[0] = getResources().getString(R.string.text_detail_mood_measure1);
		moodStrMeasure[1] = getResources().getString(R.string.text_detail_mood_measure2);
		moodStrMeasure[2] = getResources().getString(R.string.text_detail_mood_measure3);
		TypedArray a = context.getTheme().obtainStyledAttributes(attrs,
				R.styleable.MainCensusView, 0, 0);
		try {
			mBorderColor = a.getColor(0, DEFAULT_BORDER_COLOR);
			mBorderWidth = a.getDimension(1, DEFAULT_BORDER_WIDTH);
		} finally {
			// Recycling in finally returns the TypedArray even if reading an attribute throws.
			a.recycle();
		}
	}
    public MoodDetailDataView(Context context) {
        super(context);
        moodStrMeasure[0] = getResources().getString(R.string.text_detail_mood_measure1);
		moodStrMeasure[1] = getResources().getString(R.string.text_detail_mood_measure2);
		moodStrMeasure[2] = getResources().getString(R.string.text_detail_mood_measure3);
    }
 
    
    public MoodDetailDataView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        moodStrMeasure[0] = getResources().getString(R.string.text_detail_mood_measure1);
		moodStrMeasure[1] = getResources().getString(R.string.text_detail_mood_measure2);
		moodStrMeasure[2] = getResources().getString(R.string.text_detail_mood_measure3);
    }

    /**
     * Calls invalidate, so it must run on the UI thread. The value is mapped to pixels only at the
     * next draw.
     */
    public void setData(float data2) {
    	datatemp2 = data2;
    	invalidate();
    }
    
    /**
     * Maps a reading onto a drawing span of height minus 25, cut into thirds. For height 325 the
     * span is 300: 0 gives 300, 10 gives 200 + 100 * 0.6 = 260, 25 gives 200, and 50 gives 100.
     * Anything above 50 up to 75 is pinned at y 22 instead of being scaled. The parameter shadows
     * the field of the same name.
     */
    public void dealWithData(float datatemp2, float getHeight) {
    	if (datatemp2 >= 0 && datatemp2 <= 25) { 
             datatrue2 = (getHeight - 25) * 2/ 3 +(getHeight - 25)* 1/3 * (1 - (datatemp2 - 0)/25);
			islowNormal = 1;
        } else if (datatemp2 > 25 && datatemp2 <= 50) { 
            datatrue2 = (getHeight - 25)* 1/ 3 +(getHeight - 25)* 1/3 * (1 - (datatemp2 -25)/25);
			islowNormal = 2;
        } else if (datatemp2 > 50 && datatemp2 <= 75) { 
        	// Pins the bar top just below the grid line at y 20, which carries the 75 label.
        	datatrue2 = 22;
			islowNormal = 3;
        }
	}
	
    
    @Override
    protected void onDraw(Canvas canvas) {
		
		super.onDraw(canvas);
		// A new Paint is built on every frame, so no paint state carries over from the previous
		// draw.
		paint = new Paint();
		paint.setColor(mBorderColor);
		paint.setStrokeJoin(Paint.Join.ROUND);
		paint.setStrokeCap(Paint.Cap.ROUND);
		paint.setStrokeWidth(mBorderWidth);
		paint.setAntiAlias(true);
		paint.setTextSize(20);
        final float heiht = getHeight();
        // The left chart's edge sits at startWidth - 30 = 50, which leaves room for the axis
        // labels drawn at x 5 to 20.
        final float startWidth = 80;
        // One third of the view less 10 px. The left chart spans to 2 * width and the bar column
        // sits beyond it; a 610 px view gives a width of 200.
        final float width = (getWidth() - 10)/ 3f;
        // Must run before the switch and the bar below, because it sets both islowNormal and
        // datatrue2.
        dealWithData(datatemp2, heiht);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.DKGRAY);   
        Path path=new Path();       
        // Dashed vertical edges, one at x 50 and one at startWidth + 2 * width - 20, running from
        // the top to height - 30.
        path.moveTo(startWidth - 30, 0);        
        path.lineTo(startWidth - 30, heiht - 30);        
        // Dashes 5 px long with 5 px gaps, with the pattern offset by 1.
        PathEffect effects = new DashPathEffect(new float[]{5,5,5,5},1);        
        paint.setPathEffect(effects);       
        canvas.drawPath(path, paint);       
        paint.setStyle(Paint.Style.STROKE);   
        paint.setColor(Color.DKGRAY);   
        Path pathQ=new Path();       
        pathQ.moveTo(startWidth + 2* width - 20, 0);        
        pathQ.lineTo(startWidth + 2* width - 20, heiht - 30);        
        PathEffect effectsQ = new DashPathEffect(new float[]{5,5,5,5},1);        
        paint.setPathEffect(effectsQ);       
        canvas.drawPath(pathQ, paint);          
        float Dheight = (heiht - 45) / 6;
        // The fresh Paint drops the dash effect and the stroke style, so the grid lines are solid
        // and the shapes drawn later are filled.
        paint = new Paint();
		paint.setColor(Color.parseColor("#D3D3D3"));;
		paint.setStrokeJoin(Paint.Join.ROUND);
		paint.setStrokeCap(Paint.Cap.ROUND);
		paint.setStrokeWidth(mBorderWidth);
		paint.setAntiAlias(true);
		// The grid lines sit at y 20 and at one third, two thirds and all of height - 25. These
		// are the positions dealWithData gives to 75 (roughly), 50, 25 and 0.
		canvas.drawLine(startWidth - 30, 20, width * 2, 20, paint);
		canvas.drawLine(startWidth - 30, (heiht - 25) * 1/3, width * 2, (heiht - 25) * 1/3, paint);
		canvas.drawLine(startWidth - 30, (heiht - 25) * 2/3, width * 2, (heiht - 25) * 2/3, paint);
		canvas.drawLine(startWidth - 30, heiht - 25, width * 2, heiht - 25, paint);
		
		// The same four grid lines across the right-hand column, from startWidth + 2 * width to 3
		// * width.
		canvas.drawLine(startWidth + 2* width, 20, width * 3, 20, paint);
		canvas.drawLine(startWidth + 2* width, (heiht - 25) * 1/3, width * 3, (heiht - 25) * 1/3, paint);
		canvas.drawLine(startWidth + 2* width, (heiht - 25) * 2/3, width * 3, (heiht - 25) * 2/3, paint);
		canvas.drawLine(startWidth + 2* width, heiht - 25, width * 3, heiht - 25, paint);

		paint.setTextSize(18);
		paint.setColor(Color.parseColor("#949599"));
		// The scale labels' baselines sit on the grid lines, at the left of each chart.
		canvas.drawText("0", 20, heiht - 25, paint);
		canvas.drawText("25", 5, (heiht - 25) * 2/3, paint);
		canvas.drawText("50", 5, (heiht - 25) * 1/3, paint);
		canvas.drawText("75", 5, 20, paint);
		
		paint.setColor(Color.parseColor("#949599"));
		canvas.drawText("0", 2 * width + 40, heiht - 25, paint);
		canvas.drawText("25", 2 * width + 20, (heiht - 25) * 2/3, paint);
		canvas.drawText("50", 2 * width + 20, (heiht - 25) * 1/3, paint);
		canvas.drawText("75", 2 * width + 20, 20, paint);	
		
		// Band labels are centred at x = (2 * width - 80) / 2 + 80, midway between x 80 and 2 *
		// width. They sit vertically at the band centres (height - 25) / 6, / 2 and * 5/6, with 20
		// added to the top and bottom baselines.
		paint.setTextSize(40);
		paint.setTextAlign(Paint.Align.CENTER);
		switch (islowNormal) {
	     case 1:
			paint.setColor(Color.parseColor("#D3D3D3"));
			canvas.drawText(moodStrMeasure[0], (2* width - startWidth)/2 + startWidth, (heiht - 25)/6 + 20, paint);
			canvas.drawText(moodStrMeasure[1], (2* width - startWidth)/2 + startWidth, (heiht - 25)/2, paint);	
			paint.setColor(Color.parseColor("#d4f1d7"));
			paint.setStyle(Paint.Style.FILL);
			// The shaded rect starts at x 52, just right of the dashed edge, and ends 1 px above
			// the bottom grid line so that line stays visible.
			canvas.drawRect(startWidth - 28,(heiht - 25) * 2/3, width * 2,  heiht - 25 - 1,paint);
			paint.setColor(Color.parseColor("#10af23"));
			canvas.drawText(moodStrMeasure[2], (2* width - startWidth)/2 + startWidth, (heiht - 25) * 5/6 + 20, paint);
			paint.setColor(Color.parseColor("#D3D3D3"));
			break;
	     case 2:
			paint.setColor(Color.parseColor("#D3D3D3"));
			canvas.drawText(moodStrMeasure[0], (2* width - startWidth)/2 + startWidth, (heiht - 25)/6 + 20, paint);
			paint.setColor(Color.parseColor("#d4f1d7"));
			paint.setStyle(Paint.Style.FILL);
			canvas.drawRect(startWidth - 28, (heiht - 25) * 1/3, width * 2, (heiht - 25) * 2/3,paint);
			paint.setColor(Color.parseColor("#10af23"));
			canvas.drawText(moodStrMeasure[1], (2* width - startWidth)/2 + startWidth, (heiht - 25)/2, paint);	
			paint.setColor(Color.parseColor("#D3D3D3"));
			canvas.drawText(moodStrMeasure[2], (2* width - startWidth)/2 + startWidth, (heiht - 25)*5/6 + 20, paint);
			break;
	     case 3:
			paint.setColor(Color.parseColor("#d4f1d7"));
			paint.setStyle(Paint.Style.FILL);
			canvas.drawRect(startWidth - 28, 22, width * 2, (heiht - 25) * 1/3,paint);
			paint.setColor(Color.parseColor("#10af23"));
			canvas.drawText(moodStrMeasure[0], (2* width - startWidth)/2 + startWidth, (heiht - 25)/6 + 20, paint);		
			paint.setColor(Color.parseColor("#D3D3D3"));
			canvas.drawText(moodStrMeasure[1], (2* width - startWidth)/2 + startWidth, (heiht - 25)/2, paint);	
			canvas.drawText(moodStrMeasure[2], (2* width - startWidth)/2 + startWidth, (heiht - 25) * 5/6 + 20, paint);
			break;
		}
		// The style is still FILL, either from the chosen case or as the default of the fresh
		// Paint. With a 610 px view the bar spans x 520 to 570 and rises from height - 25 up to
		// datatrue2.
		paint.setColor(Color.parseColor("#10af23"));
		canvas.drawRect(2  * width + width/2 + 20, datatrue2, 2  * width + width*3/4 + 20,  heiht - 25,paint);	
		Log.i("datatrue211111111111", datatrue2 + "");
    }
    
    @Override
	public boolean onTouchEvent(MotionEvent event) {
		// The view width less 30dp is cut into 25 slots, of which the loop tests the first 24.
		int size = (getWidth() - dp2px(30)) / 25;
		int downX = (int) event.getX();
		for (int i = 0; i < 24; i++) {
			// The subtraction cancels, so the test is (i+1)*size < x < (i+1)*size + 2*dp2px(15).
			// Windows overlap when size is below about 30dp, so the highest matching i wins. For
			// example, at 1080 px and density 3, size is 39 and the window is 90 px wide, so x 100
			// matches slots 0 and 1 and leaves text[1] set.
			if (downX > (i + 1) * size + dp2px((30 / 2)) - dp2px((30 / 2))
					&& downX < (i + 1) * size + dp2px((30 / 2))
							+ dp2px((30 / 2))) {
				text[i] = TRUE;// 显示
				for (int j = 0; j < 24; j++) {
					if (i != j) {
						text[j] = 0;// 让其他的无显示
					}
				}
				// Picks invalidate on the main thread and postInvalidate elsewhere, once for each
				// matching slot.
				if (Looper.getMainLooper() == Looper.myLooper()) {
					// UI线程
					invalidate();
				} else {
					postInvalidate();
				}
			}

		}
		// Returns the base View's result, so whether the rest of a gesture reaches this view
		// depends on the default handling, for example whether the view is clickable.
		return super.onTouchEvent(event);
	}
	
	/**
	 * Rounds to the nearest pixel by adding 0.5 before truncating: 30dp at density 2.625 gives
	 * 78.75 + 0.5, which becomes 79.
	 */
	private int dp2px(int dp) {
		float scale = getContext().getResources().getDisplayMetrics().density;
		int px = (int) (dp * scale + 0.5f);
		return px;
	}

	/**
	 * Uses the same rounding with scaledDensity, which also follows the user's font scale.
	 */
	private int sp2px(int sp) {
		float scale = getContext().getResources().getDisplayMetrics().scaledDensity;
		int px = (int) (sp * scale + 0.5f);
		return px;
	}
	
}
