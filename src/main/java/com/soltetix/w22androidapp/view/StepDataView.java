/*
 * Draws a chart of up to 24 vertical bars, one per slot, with a y axis whose top is the largest
 * value rounded up by dynamicScale. setData stores the values and invalidates. Each onDraw passes
 * them with the view height to dealWithData, which fills datatrue with bar-top y coordinates and
 * dynamicScaleInt with the axis top; onDraw then draws bars, axis labels and time labels from that
 * shared state. onTouchEvent maps a tap's x to a slot, flags it in text and redraws, so onDraw
 * prints that slot's value above its bar.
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

/*******
 * bar chart for all steps
 *******/
public class StepDataView extends View{
    /**
     * Fallbacks used when the layout gives no color or width attribute.
     */
    private static final int DEFAULT_BORDER_COLOR = Color.RED;
    private static final int DEFAULT_BORDER_WIDTH = 1;

    private int mBorderColor;
    private float mBorderWidth;
    private float[] databoo = new float[]{360,415,474,476,442,440,360,380,395,394,476,392,500,490,410,445,434,476,422,510,410,352,431,364,360};
    /**
     * Values to chart; starts as 24 zeros, so every bar sits on the baseline until setData
     * supplies data.
     */
    private float[] datatemp = new float[24];
    /**
     * Bar-top y coordinate per slot, filled by dealWithData; y grows downward, so a smaller number
     * means a taller bar.
     */
    private float[] datatrue = new float[24];
    /**
     * Per-slot flag: 1 (TRUE) makes onDraw print that slot's value above its bar; after any touch
     * that hits a slot, at most one of slots 0 to 23 is set.
     */
    private int[] text = new int[25];
    private final int TRUE = 1;
    private Paint paint;
    /**
     * Axis top from the last dealWithData call; onDraw reads it for the y-axis labels.
     */
    private Integer dynamicScaleInt=0;

    public StepDataView(Context context) {
        super(context);
    }

    public StepDataView(Context context, AttributeSet attrs) {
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

    public StepDataView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setData(float datat[]) {
        // Keeps the caller's array itself, not a copy, so later edits to it show on the next
        // redraw; it must hold at most 24 values, the size of datatrue.
        datatemp = datat;
        invalidate();// refresh data
    }

    /***
     * Calculate the height of the bar chart and adjust the height according to the maximum value
     * 计算柱状图高度，根据最大值调整高度
     * @param data
     * @param getHeight
     */
    public void dealWithData(float[] data, float getHeight) {
        // scale top derived from the maximum value
        dynamicScaleInt = dynamicScale(data);
        // The baseline is getHeight-50, and a value equal to the scale reaches y 0. Example:
        // height 550, scale 500 and value 250 give (1-0.5)*500 = 250. Zero takes the first branch
        // and skips the division, so all-zero data never divides by a zero scale.
        for (int i = 0; i < data.length; i++) {
            if(data[i]==0)
                datatrue[i] = getHeight-50;
            else {
                datatrue[i] = (float) (1 - (data[i] / (float) dynamicScaleInt)) * (getHeight - 50);
                Log.i("datatrue[i]", "" + datatrue[i]);
                Log.i("data[i]", "" + data[i]);
            }
        }
        // Slots past the supplied data become zero-height bars on the baseline.
        for (int i = data.length; i < datatrue.length; i++)
            datatrue[i] = getHeight-50;
    }

    /***
     * Rounds the maximum value up to a multiple of its highest power of ten
     */
    private Integer dynamicScale(float[] data) {
        Integer temp = 0;
        Integer[] staticInt = new Integer[]{1,10,100,1000,10000,100000,1000000,10000000};
        Integer dataInt = 0;
        // Takes the largest value truncated to int; starting from 0 means negative values never
        // raise it.
        for (int i = 0; i < data.length; i++) {
            dataInt = ((int) data[i] > dataInt) ? (int) data[i] : dataInt;
        }
        String dataStr = String.valueOf(dataInt);
        // The digit count picks the divisor. 476 has 3 digits, so the divisor is 100, the
        // remainder is 76, and 476/100+1 = 5 makes the top 500. An exact multiple such as 500
        // stays unchanged, and a one-digit maximum such as 7 stays 7.
        if(dataInt%staticInt[dataStr.length()-1]!=0){
            temp = dataInt/staticInt[dataStr.length()-1];
            temp +=1;
            dataInt = temp*staticInt[dataStr.length()-1];
        }else if(dataInt%staticInt[dataStr.length()-1]==0){
            temp = dataInt/staticInt[dataStr.length()-1];
            dataInt = temp*staticInt[dataStr.length()-1];
        }

        return dataInt;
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
        // 25 slot widths across the plot, though only 24 bars are drawn. Example: a view width of
        // 1090 gives (1080-80)/25 = 40 px.
        float width = (float) ((endWidth - startWidth)/25.0);
        dealWithData(datatemp,heiht);

        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.DKGRAY);
        Path path = new Path();
        // Dashed vertical axis 25 px left of the first bar.
        path.moveTo(startWidth-25,0);
        path.lineTo(startWidth-25, heiht-40);
        PathEffect effects = new DashPathEffect(new float[]{5, 5, 5, 5}, 1);
        paint.setPathEffect(effects);
        canvas.drawPath(path, paint);

        // Runs 25 times; bar drawing is limited to the first 24 passes.
        for (int i = 0; i < 25; i++) {
            paint.setColor(Color.parseColor("#37A962"));
            paint.setStyle(Paint.Style.FILL);

            // Bar i spans x from startWidth+i*width to startWidth+(i+1)*width-15, leaving a 15 px
            // gap, and runs from its datatrue top down to the baseline.
            if(i<24)
                canvas.drawRect(startWidth + i*width, datatrue[i], (i+1)*width+startWidth-15 ,heiht-50, paint);// 矩形
            // The value label sits 7 px above the bar top, near its right edge; the length check
            // keeps a short data array from being read past its end.
            if(text[i]==TRUE && i < datatemp.length)
                canvas.drawText(String.valueOf((int)datatemp[i]),(i+1)*width+startWidth-35,datatrue[i]-7, paint);
            if(i==0) {
                canvas.drawText("00:00", 40, heiht - 15, paint);

                canvas.drawText("0", 25, heiht - 45, paint);
                // Y labels at fifths of dynamicScaleInt, using integer division: a top of 500
                // gives 100, 200, 300 and 400.
                canvas.drawText(String.valueOf(dynamicScaleInt/5), 10, 4*(heiht -25)/5.0f , paint);
                canvas.drawText(String.valueOf(2*dynamicScaleInt/5), 5, 3*(heiht -25)/5.0f, paint);
                canvas.drawText(String.valueOf(3*dynamicScaleInt/5), 5, 2*(heiht -25)/5.0f, paint);
                canvas.drawText(String.valueOf(4*dynamicScaleInt/5), 5, (heiht -25)/5.0f, paint);
                canvas.drawText(""+dynamicScaleInt, 5, 20, paint);
            }
            else if(i==11){
                // Time labels appear only under slots 0, 11 and 22.
                canvas.drawText("12:00", i*width+startWidth, heiht - 15, paint);
            }else if(i==22){
                canvas.drawText("23:00", i*width+startWidth, heiht - 15, paint);
            }
        }
    }



    public boolean onTouchEvent(MotionEvent event) {
        // The hit window for slot i is the slot as drawn in onDraw, from 80 + width*i up to
        // 80 + width*(i+1). If windows overlap, the highest
        // matching index wins, since each match clears the others.
        float width = (float) ((getWidth() - 10 - 80)/25.0);
        // The touch x is truncated to whole pixels before the slot test.
        int times = (int) event.getX();
        for(int  i=0 ;i<24;i++){
            if(times>=(80+width*i)&&times<(80+width*(i+1))) {
                text[i] = 1;
                for (int j = 0; j < 24; j++) {
                    if (i!= j)
                        text[j] = 0;
                }
                // invalidate may only be called on the UI thread, so other threads use
                // postInvalidate.
                if(Looper.getMainLooper()==Looper.myLooper()){
                    invalidate();
                }else{
                    postInvalidate();
                }
            }
        }
        return super.onTouchEvent(event);
    }

    private int dp2px(int dp) {
        final float scale = this.getContext().getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds positive results to the nearest pixel: 15 dp at
        // density 1.5 gives 22.5+0.5, so 23.
        return (int) (dp * scale + 0.5f);
    }

    private int sp2px(int sp) {
        // Same rounding, but scaledDensity also follows the user's font size setting.
        final float scale = this.getContext().getResources().getDisplayMetrics().scaledDensity;
        return (int) (sp * scale + 0.5f);
    }
}
