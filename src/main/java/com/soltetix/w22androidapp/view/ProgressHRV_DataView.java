/*
 * Draws a horizontal progress bar: a light grey track, with a filled segment from x 10 to a
 * position given by setData and coloured according to a flag. setData stores the value and the
 * flag and requests a redraw from any thread. onDraw passes the stored value through dealWithData,
 * which replaces exactly 25, 50 or 75 with a pixel position at one third, two thirds or all of the
 * track. Any other value is taken as a pixel x as it stands.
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

public class ProgressHRV_DataView extends View{
	
	private final static int DEFAULT_BORDER_WIDTH = 1;
	private final static int DEFAULT_BORDER_COLOR = Color.RED;
	private int mBorderColor;
	private float mBorderWidth;
    private Paint paint;
    private String [] colorTwo= {"#186EAB", "#48A136"}; 
    /**
     * A flag of 1 picks colorTwo[0] and 2 picks colorTwo[1]. Any other value leaves the paint at
     * the track grey, so the fill cannot be seen against the track.
     */
    private Integer flag = 0;
    /**
     * Holds either the raw value from setData or, after a draw, the pixel end of the fill that
     * dealWithData wrote back.
     */
    private float dataTemp = 0;
	
	/**
	 * Only this constructor reads the styled attributes; the others leave the border colour and
	 * width at 0.
	 */
	public ProgressHRV_DataView(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.getTheme().obtainStyledAttributes(attrs,
				R.styleable.MainCensusView, 0, 0);
		try {
			mBorderColor = a.getColor(0, DEFAULT_BORDER_COLOR);
			mBorderWidth = a.getDimension(1, DEFAULT_BORDER_WIDTH);
		} finally {
			a.recycle();
		}
	}
    public ProgressHRV_DataView(Context context) {
        super(context);
    }
    
    public ProgressHRV_DataView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Uses postInvalidate, so it may be called from a background thread.
     */
    public void setData(float data, int flagT) {
    	dataTemp = data;
    	flag = flagT;
    	postInvalidate();
    }
    
    /**
     * Tests for exact float equality and writes the result back into dataTemp. For a 610 px view,
     * widths is 600, so 25 becomes 590 / 3 ≈ 196.7, 50 becomes 393.3 and 75 becomes 590. Later
     * redraws keep that pixel value unless it happens to equal 25, 50 or 75.
     */
    private void dealWithData(float data, float widths) {
        if(data == 25){
        	dataTemp = (widths - 10) * 1/ 3; 
        }
        else if(data == 50){
        	dataTemp = (widths - 10) * 2/ 3; 
        }
        else if(data == 75){
        	dataTemp = (widths - 10) ; 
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
        final float heiht = getHeight();
        final float startWidth = 10;
        final float endWidth = getWidth() - 10;
        // The measured sizes are only written to the log.
        final float truewidth = getMeasuredWidth();
        final float trueHeight = getMeasuredHeight();
        dealWithData(dataTemp, endWidth);
        paint.setColor(Color.parseColor("#E5E5E5"));
        paint.setStyle(Paint.Style.FILL);
        Log.i("truewidth", "progress" + truewidth + ":" + trueHeight);
        Log.i("heiht", "progress" + heiht + ":" + endWidth);
		// The track runs from x 10 to getWidth() - 20 and from y 10 to 50. At 610 px it ends at
		// 590, the same point that 75 maps to.
		canvas.drawRect(10, 10,endWidth- startWidth, 50,paint);
		Log.i("flag", "flag" + flag);
		if (flag.equals(1)) {
			paint.setColor(Color.parseColor(colorTwo[0]));
			Log.i("colorTwo", "colorTwo1");
		}else if(flag.equals(2)) {
			paint.setColor(Color.parseColor(colorTwo[1]));
			Log.i("colorTwo", "colorTwo2");
		}		
		paint.setStyle(Paint.Style.FILL);
		// The fill shares the track's top, bottom and left edge and ends at dataTemp.
		canvas.drawRect(10, 10, dataTemp, 50,paint);
    }
}
