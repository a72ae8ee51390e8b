/*
 * Draws one value as a single bar on a piecewise scale of six equal-height bands, with edges at 0,
 * 50, 60, 100, 120, 150 and 200, and shows in green the label of the band the value falls in.
 * setData stores the value and invalidates. onDraw passes the value with the view height to
 * dealWithData, which sets datatrue1, the bar-top y coordinate, and isNormal, the band number;
 * onDraw then reads both to draw. The left part of the view holds the band labels and grid, and
 * the right part holds the scale labels, grid and bar. onTouchEvent maps a tap's x to one of 24
 * slots in text and requests a redraw.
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

/*****
 * bar chart of the step detail value
 *****/
public class StepDetailDataView extends View{
    /**
     * Fallbacks used when the layout gives no color or width attribute.
     */
    private static final int DEFAULT_BORDER_COLOR = Color.RED;
    private static final int DEFAULT_BORDER_WIDTH = 1;
    private String[] colorRect = {"#139F0B","#AA2CD8","#FF8901"};

    private int mBorderColor;
    private float mBorderWidth;
    /**
     * Value to chart; the initial -1 lies outside every band, so dealWithData leaves datatrue1 and
     * isNormal at their defaults until setData brings a value in [0, 200).
     */
    private float datatemp = -1;
    /**
     * Bar-top y coordinate from dealWithData. It is 45 until an in-range value arrives, and it
     * keeps its last value when a later value is out of range.
     */
    private float datatrue1 = 45.0f;
    /**
     * Per-slot selection flags written by onTouchEvent; index 24 is never written there.
     */
    private int[] text = new int[25];
    private final int TRUE = 1;
    private Paint paint;
    /**
     * Band number 1 to 6 from dealWithData, choosing which label onDraw colors green; -1 means no
     * band yet, and the switch in onDraw then draws no band labels.
     */
    private int isNormal = -1;

    public StepDetailDataView(Context context) {
        super(context);
    }

    public StepDetailDataView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Attribute index 0 gives the color and index 1 the stroke width; only this constructor
        // reads them, so the other constructors keep Java's zero defaults.
        TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.MainCensusView, 0, 0);
        try {
            mBorderColor = a.getColor(0, DEFAULT_BORDER_COLOR);
            mBorderWidth = a.getDimension(1, DEFAULT_BORDER_WIDTH);
        } finally {
            // Recycled in finally so the TypedArray is released even if a read throws.
            a.recycle();
        }
    }

    public StepDetailDataView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setData(float datat) {
        // Triggers a redraw; onDraw recomputes the band and the bar top from this value each time.
        datatemp = datat;
        invalidate();// 刷新数据，重新调用onDraw方法
    }

    /***
     * Maps the value into one of six bands and computes the bar top
     * @param data
     * @param getHeight
     */
    public void dealWithData(float data, float getHeight) {
        // Each band gets one sixth of getHeight-25, with band 1 at the bottom, and the value is
        // placed linearly inside its band, so the bands' unequal ranges (50, 10, 40, 20, 30 and 50
        // units) share equal heights.
        if(data>=0&&data<50) {
            Log.i("datatrue1datatrue1", "1");
            datatrue1 = (1 - ((data) / 50.0f)) * ((getHeight-25)/6) + (5.0f* (getHeight-25)/6);

            isNormal = 1;
        }else if(data>=50&&data<60) {
            Log.i("datatrue1datatrue1", "2");
            datatrue1 = (1 - ((data - 50.0f) / 10.0f)) * ((getHeight-25)/6) + (4.0f* (getHeight-25)/6);

            isNormal = 2;
        }else if(data>=60&&data<100){
            Log.i("datatrue1datatrue1", "3");
            // Example: height 625 gives 100 px per band; 80 falls in 60 to 100, so (1-20/40)*100 +
            // 3*100 = 350.
            datatrue1 = (1 - ((data - 60.0f) / 40.0f)) * ((getHeight-25)/6) + (3.0f* (getHeight-25)/6);
            isNormal = 3;
        }else if(data>=100&&data<120){
            Log.i("datatrue1datatrue1", "4");
            datatrue1 = (1 - ((data - 100.0f) / 20.0f)) * ((getHeight-25)/6) + (2.0f* (getHeight-25)/6);
            isNormal = 4;
        }else if(data>=120&&data<150){
            Log.i("datatrue1datatrue1", "5");
            datatrue1 = (1 - ((data - 120.0f) / 30.0f)) * ((getHeight-25)/6) + (1.0f* (getHeight-25)/6);
            isNormal = 5;
        }else if(data>=150&&data<200){
            Log.i("datatrue1datatrue1", "6");
            datatrue1 = (1 - ((data - 150.0f) / 50.0f)) * ((getHeight-25)/6) + (0.0f* (getHeight-25)/6);
            isNormal = 6;
        }

    }

    @SuppressLint("DrawAllocation")
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        paint = new Paint();
        paint.setColor(mBorderColor);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeWidth(mBorderWidth);
        paint.setAntiAlias(true);
        paint.setTextSize(20);

        float heiht = (float) getHeight();
        float startWidth = 80;
        float endWidth = getWidth()-10;
        // Here width is a third of endWidth and ignores startWidth; the left panel ends at
        // 2*width. Example: a view width of 910 gives endWidth 900 and width 300.
        float width = (float) (endWidth/3.0);
        dealWithData(datatemp,heiht);

        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.DKGRAY);
        Path path = new Path();
        // Left dashed axis at x 50.
        path.moveTo(startWidth-30,0);
        path.lineTo(startWidth-30, heiht-30);
        PathEffect effects = new DashPathEffect(new float[]{5, 5, 5, 5}, 1);
        paint.setPathEffect(effects);
        canvas.drawPath(path, paint);

        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.DKGRAY);
        Path path2 = new Path();
        // Second dashed axis, 60 px right of where the left grid ends at 2*width; the right panel
        // starts here.
        path2.moveTo(2*width+60,0);
        path2.lineTo(2*width+60, heiht-30);
        PathEffect effects2 = new DashPathEffect(new float[]{5, 5, 5, 5}, 1);
        paint.setPathEffect(effects2);
        canvas.drawPath(path2, paint);

        // Grid rows use (getHeight-45)/6, a smaller step than the (getHeight-25)/6 bands of
        // dealWithData. The seven lines run from y 10 to 10+6*everyHeight, which is getHeight-35.
        float everyHeight = (float)(heiht-45)/6.0f;
        // A fresh Paint drops the dash effect set above, so the grid lines are solid.
        paint = new Paint();
        paint.setColor(Color.parseColor("#D3D3D3"));
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeWidth(mBorderWidth);
        paint.setAntiAlias(true);
        // Each row draws one line across the left panel, from the axis to 2*width, and one across
        // the right panel, from 2*width+60 to endWidth.
        for(int i=0;i<7;i++) {
            canvas.drawLine(startWidth - 30, 10 + i * everyHeight, 2 * width, 10 + i * everyHeight, paint);
            canvas.drawLine(60+2 * width,10 + i * everyHeight,endWidth, i * everyHeight+10, paint);
        }
        paint.setTextSize(18);
        paint.setColor(Color.parseColor("#949599"));
        // Scale labels sit at k*(getHeight-25)/6, the same band edges dealWithData uses, so 50
        // marks the top of the bottom band.
        canvas.drawText("0", 20, heiht - 25, paint);
        canvas.drawText("50",15, 5*(heiht -25)/6.0f , paint);
        canvas.drawText("60",15, 4*(heiht -25)/6.0f , paint);
        canvas.drawText("100",5, 3*(heiht -25)/6.0f , paint);
        canvas.drawText("120",5, 2*(heiht -25)/6.0f , paint);
        canvas.drawText("150",5, 1*(heiht -25)/6.0f , paint);
        canvas.drawText("200",5, 20, paint);
        paint.setColor(Color.parseColor("#949599"));
        // The same label set beside the right axis, shifted right by 2*width.
        canvas.drawText("0", 2*width+40, heiht - 25, paint);
        canvas.drawText("50",2*width+30, 5*(heiht -25)/6.0f , paint);
        canvas.drawText("60",2*width+30, 4*(heiht -25)/6.0f , paint);
        canvas.drawText("100",2*width+20, 3*(heiht -25)/6.0f , paint);
        canvas.drawText("120",2*width+20, 2*(heiht -25)/6.0f , paint);
        canvas.drawText("150",2*width+20, (heiht -25)/6.0f , paint);
        canvas.drawText("200",2*width+20, 20, paint);
        paint.setTextSize(30);
        // With centered text, the x given to each band label below is the middle of the left
        // panel, (2*width+startWidth)/2.
        paint.setTextAlign(Paint.Align.CENTER);

        // Band n is labeled at (7-n)*everyHeight minus a quarter row, so band 1 sits in the bottom
        // row and band 6 in the top. Each case draws all six labels, with the current band's label
        // in green and the rest in light gray.
        switch (isNormal){
            case 1:
                paint.setColor(Color.parseColor("#37A962"));
                canvas.drawText("abnormal too slow", (float)(2*width+startWidth)/2, 6*everyHeight-everyHeight/4, paint);
                paint.setColor(Color.parseColor("#D3D3D3"));
                canvas.drawText("slow", (float)(2*width+startWidth)/2, 5*everyHeight-everyHeight/4, paint);
                canvas.drawText("normal", (float)(2*width+startWidth)/2, 4*everyHeight-everyHeight/4, paint);
                canvas.drawText("fast", (float)(2*width+startWidth)/2, 3*everyHeight-everyHeight/4, paint);
                canvas.drawText("too fast", (float)(2*width+startWidth)/2, 2*everyHeight-everyHeight/4, paint);
                canvas.drawText("abnormal too fast", (float)(2*width+startWidth)/2, 1*everyHeight-everyHeight/4, paint);
                break;
            case 2:
                paint.setColor(Color.parseColor("#D3D3D3"));
                canvas.drawText("abnormal too slow", (float)(2*width+startWidth)/2, 6*everyHeight-everyHeight/4, paint);
                paint.setColor(Color.parseColor("#37A962"));
                canvas.drawText("slow", (float)(2*width+startWidth)/2, 5*everyHeight-everyHeight/4, paint);
                paint.setColor(Color.parseColor("#D3D3D3"));
                canvas.drawText("normal", (float)(2*width+startWidth)/2, 4*everyHeight-everyHeight/4, paint);
                canvas.drawText("fast", (float)(2*width+startWidth)/2, 3*everyHeight-everyHeight/4, paint);
                canvas.drawText("too fast", (float)(2*width+startWidth)/2, 2*everyHeight-everyHeight/4, paint);
                canvas.drawText("abnormal too fast", (float)(2*width+startWidth)/2, 1*everyHeight-everyHeight/4, paint);
                break;
            case 3:
                paint.setColor(Color.parseColor("#D3D3D3"));
                canvas.drawText("abnormal too slow", (float)(2*width+startWidth)/2, 6*everyHeight-everyHeight/4, paint);
                canvas.drawText("slow", (float)(2*width+startWidth)/2, 5*everyHeight-everyHeight/4, paint);
                paint.setColor(Color.parseColor("#37A962"));
                canvas.drawText("normal", (float)(2*width+startWidth)/2, 4*everyHeight-everyHeight/4, paint);
                paint.setColor(Color.parseColor("#D3D3D3"));
                canvas.drawText("fast", (float)(2*width+startWidth)/2, 3*everyHeight-everyHeight/4, paint);
                canvas.drawText("too fast", (float)(2*width+startWidth)/2, 2*everyHeight-everyHeight/4, paint);
                canvas.drawText("abnormal too fast", (float)(2*width+startWidth)/2, 1*everyHeight-everyHeight/4, paint);
                break;
            case 4:
                paint.setColor(Color.parseColor("#D3D3D3"));
                canvas.drawText("abnormal too slow", (float)(2*width+startWidth)/2, 6*everyHeight-everyHeight/4, paint);
                canvas.drawText("slow", (float)(2*width+startWidth)/2, 5*everyHeight-everyHeight/4, paint);
                canvas.drawText("normal", (float)(2*width+startWidth)/2, 4*everyHeight-everyHeight/4, paint);
                paint.setColor(Color.parseColor("#37A962"));
                canvas.drawText("fast", (float)(2*width+startWidth)/2, 3*everyHeight-everyHeight/4, paint);
                paint.setColor(Color.parseColor("#D3D3D3"));
                canvas.drawText("too fast", (float)(2*width+startWidth)/2, 2*everyHeight-everyHeight/4, paint);
                canvas.drawText("abnormal too fast", (float)(2*width+startWidth)/2, 1*everyHeight-everyHeight/4, paint);
                break;
            case 5:
                paint.setColor(Color.parseColor("#D3D3D3"));
                canvas.drawText("abnormal too slow", (float)(2*width+startWidth)/2, 6*everyHeight-everyHeight/4, paint);
                canvas.drawText("slow", (float)(2*width+startWidth)/2, 5*everyHeight-everyHeight/4, paint);
                canvas.drawText("normal", (float)(2*width+startWidth)/2, 4*everyHeight-everyHeight/4, paint);
                canvas.drawText("fast", (float)(2*width+startWidth)/2, 3*everyHeight-everyHeight/4, paint);
                paint.setColor(Color.parseColor("#37A962"));
                canvas.drawText("too fast", (float)(2*width+startWidth)/2, 2*everyHeight-everyHeight/4, paint);
                paint.setColor(Color.parseColor("#D3D3D3"));
                canvas.drawText("abnormal too fast", (float)(2*width+startWidth)/2, 1*everyHeight-everyHeight/4, paint);
                break;
            case 6:
                paint.setColor(Color.parseColor("#D3D3D3"));
                canvas.drawText("abnormal too slow", (float)(2*width+startWidth)/2, 6*everyHeight-everyHeight/4, paint);
                canvas.drawText("slow", (float)(2*width+startWidth)/2, 5*everyHeight-everyHeight/4, paint);
                canvas.drawText("normal", (float)(2*width+startWidth)/2, 4*everyHeight-everyHeight/4, paint);
                canvas.drawText("fast", (float)(2*width+startWidth)/2, 3*everyHeight-everyHeight/4, paint);
                canvas.drawText("too fast", (float)(2*width+startWidth)/2, 2*everyHeight-everyHeight/4, paint);
                paint.setColor(Color.parseColor("#37A962"));
                canvas.drawText("abnormal too fast", (float)(2*width+startWidth)/2, 1*everyHeight-everyHeight/4, paint);
                paint.setColor(Color.parseColor("#D3D3D3"));
                break;
            default:
                break;
        }

        // The bar is 60 px wide and ends half a panel width right of 2*width+startWidth; with
        // width 300 it spans x 770 to 830. It runs from datatrue1 down to the bottom grid line.
        paint.setColor(Color.parseColor("#37A962"));
        paint.setStyle(Paint.Style.FILL);
        canvas.drawRect(2*width+startWidth+(width/2)-60, datatrue1 , (width/2)+(2*width+startWidth)  ,10+(6* everyHeight), paint);// 矩形
    }

    public boolean onTouchEvent(MotionEvent event) {
        // Integer slot width: a view width of 1000 at density 2.0 gives (1000-60)/25 = 37,
        // truncated from 37.6.
        int width = (int)((getWidth() - dp2px(30))/25);
        int times = (int) event.getX();
        for(int  i=0 ;i<24;i++){
            // The dp2px(15) terms cancel on the left, so slot i matches an x strictly between
            // width*(i+1) and width*(i+1)+2*dp2px(15). With width 37 and dp2px(15) = 30, slot 0
            // covers 37 to 97 and slot 1 covers 74 to 134. An x of 80 matches both, and slot 1
            // keeps the flag because it is tested later and clears the others.
            if(times>(dp2px(15)+width*(i+1)-dp2px(15))&&times<(dp2px(15)+width*(i+1)+dp2px(15))) {
                text[i] = 1;
                for (int j = 0; j < 24; j++) {
                    if (i != j)
                        text[j] = 0;
                }
                // invalidate may only be called on the UI thread, so other threads use
                // postInvalidate.
                if (Looper.getMainLooper() == Looper.myLooper()) {
                    invalidate();
                } else {
                    postInvalidate();
                }
            }
        }
        // The base View's result decides whether the event counts as consumed.
        return super.onTouchEvent(event);
    }

    private int dp2px(int dp) {
        final float scale = this.getContext().getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds positive results to the nearest pixel: 15 dp at
        // density 1.5 gives 22.5+0.5, so 23.
        return (int) (dp * scale + 0.5f);
    }

    private int sp2px(int sp) {
        final float scale = this.getContext().getResources().getDisplayMetrics().scaledDensity;
        // Same rounding, but scaledDensity also follows the user's font size setting.
        return (int) (sp * scale + 0.5f);
    }
}
