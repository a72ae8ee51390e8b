/*
 * Draws a bar chart of one numeric reading against hour-labelled grid rows, beside a column of
 * band labels in which the band holding the reading is shown in a dark color. setData stores the
 * value and requests a redraw. Each onDraw passes the value and the current view height to
 * dealWithData, which sets the bar's top edge and the band index that onDraw's switch uses to pick
 * the highlighted label. Values outside 0 to 200 leave both results as the previous call set them,
 * or at their field defaults. Touches mark one of 24 horizontal slots in a flag array and trigger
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

public class SleepDetailDataView extends View {

    private Paint paint;
    /**
     * Stays -1 until setData is called; -1 is outside every band, so it leaves datatrue1 and
     * isNormal unchanged.
     */
    private float datatemp = -1;
    /**
     * Top y of the filled bar in pixels, rewritten by dealWithData. 45 is what gets drawn until a
     * value from 0 up to 200 arrives.
     */
    private float datatrue1 = 45;
    private static final int DEFAULT_BORDER_COLOR = Color.RED;
    private static final int DEFAULT_BORDER_WIDTH = 1;
    /**
     * Set only by the two-argument constructor; the other constructors leave both fields at 0.
     */
    private int mBorderColor;
    private float mBorderWidth;
    /**
     * Touch selection flags, one per slot. onTouchEvent writes only indexes 0 to 23, so index 24
     * stays 0.
     */
    private int[] text=new int[25];

    final private int TRUE = 1;
    /**
     * Band index 1 to 6 from dealWithData. The initial -1 matches no case in onDraw's switch, so
     * no band label is drawn at all.
     */
    private int isNormal = -1;

    /**
     * Leaves mBorderColor and mBorderWidth at 0, so grid lines get stroke width 0, which Android
     * draws as a one-pixel hairline.
     */
    public SleepDetailDataView(Context context) {
        super(context);
    }

    public SleepDetailDataView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Reads index 0 of the MainCensusView styleable as a color (red if absent) and index 1 as
        // a dimension in pixels (1 if absent).
        TypedArray typedArray = context.getTheme()
                .obtainStyledAttributes(attrs, R.styleable.MainCensusView, 0, 0);
        try {
            mBorderColor = typedArray.getColor(0, DEFAULT_BORDER_COLOR);
            mBorderWidth = typedArray.getDimension(1, DEFAULT_BORDER_WIDTH);
        } finally {
            // Recycling in finally returns the TypedArray even if a getter throws.
            typedArray.recycle();
        }
    }

    public SleepDetailDataView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Any float is accepted, but only values from 0 up to but not including 200 move the bar.
     * Because it calls invalidate, it belongs on the UI thread.
     */
    public void setData(float data) {
        datatemp = data;
        invalidate();
    }

    /**
     * Stacks six bands of height (getHeight - 25) / 6, with band 1 at the bottom, and interpolates
     * linearly inside the band, so a larger value gives a smaller y. Band limits are 50, 60, 100,
     * 120, 150 and 200, each lower bound inclusive. Example, height 325: a sixth is 50, so data 25
     * is band 1 at 250 + (1 - 25/50) * 50 = 275, and data 110 is band 4 at 100 + (1 - 10/20) * 50
     * = 125.
     */
    public void dealWithData(float data, float getHeight) {
        if (data >= 0 && data < 50) {
            Log.i("datatrue1datatrue1", "1");
            datatrue1 = (getHeight - 25) * 5 / 6 + (1 - data / 50) * ((getHeight - 25) / 6);
            isNormal = 1;
        } else if (data >= 50 && data < 60) {
            Log.i("datatrue1datatrue1", "2");
            datatrue1 = (getHeight - 25) * 4 / 6 + (1 - ((data - 50) / 10)) * ((getHeight - 25) / 6);
            isNormal = 2;
        } else if (data >= 60 && data < 100) {
            Log.i("datatrue1datatrue1", "3");
            datatrue1 = (getHeight - 25) * 3 / 6 + (1 - ((data - 60) / 40)) * ((getHeight - 25) / 6);
            isNormal = 3;
        } else if (data >= 100 && data < 120) {
            Log.i("datatrue1datatrue1", "4");
            datatrue1 = (getHeight - 25) * 2 / 6 + (1 - ((data - 100) / 20)) * ((getHeight - 25) / 6);
            isNormal = 4;
        } else if (data >= 120 && data < 150) {
            Log.i("datatrue1datatrue1", "5");
            datatrue1 = (getHeight - 25) * 1 / 6 + (1 - ((data - 120) / 30)) * ((getHeight - 25) / 6);
            isNormal = 5;
        } else if (data >= 150 && data < 200) {
            Log.i("datatrue1datatrue1", "6");
            datatrue1 = (getHeight - 25) * 0 / 6 + (1 - ((data - 150) / 50)) * ((getHeight - 25) / 6);
            isNormal = 6;
        }

    }

    /**
     * Draws in a fixed order, so later items paint over earlier ones: dashed dividers, grid lines,
     * hour labels, category labels, band labels, then the bar. All offsets are raw pixels, not dp.
     */
    @SuppressLint("DrawAllocation")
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
        float heiht = getHeight();

        float startWidth = 80;
        float endWidth = getWidth() - 10;
        // Example: a 610 px wide view gives endWidth 600 and width 200, which puts the right
        // divider at 2 * 200 + 60 = 460.
        float width = endWidth / 3;

        // Must run before the switch and drawRect below, since both read the fields it sets for
        // the current height.
        dealWithData(datatemp, heiht);

        paint.setStyle(Paint.Style.STROKE);
        // Replaces the border color set above, so mBorderColor reaches no drawn item.
        paint.setColor(Color.DKGRAY);

        Path pathh = new Path();

        pathh.moveTo(startWidth - 30, 0);

        pathh.lineTo(startWidth - 30, heiht - 30);

        // 5 px dashes with 5 px gaps, shifted by a phase of 1.
        PathEffect effectss = new DashPathEffect(new float[]{5, 5, 5, 5}, 1);
        paint.setPathEffect(effectss);
        canvas.drawPath(pathh, paint);

        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.DKGRAY);

        Path path1 = new Path();

        path1.moveTo(2 * width + 60, 0);
        path1.lineTo(2 * width + 60, heiht - 30);

        PathEffect effects1s = new DashPathEffect(new float[]{5, 5, 5, 5}, 1);
        paint.setPathEffect(effects1s);
        canvas.drawPath(path1, paint);
        // Splits y = 10 to y = heiht - 35 into four equal rows. Example: height 325 gives 70, with
        // grid lines at 10, 80, 150, 220 and 290.
        float everyHeight = (heiht - 45) / 4;
        // A fresh Paint, so the dash effect does not carry over to the grid lines.
        paint = new Paint();
        paint.setColor(Color.parseColor("#D3D3D3"));
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeWidth(mBorderWidth);
        paint.setAntiAlias(true);
        for (int i = 0; i < 5; i++) {
            // Each row is split into two segments: one from the left divider to 2 * width, and one
            // from just past the right divider to endWidth.
            canvas.drawLine(startWidth - 30, 10 + everyHeight * i, width * 2, 10 + everyHeight * i, paint);
            canvas.drawLine(60 + width * 2, 10 + everyHeight * i, endWidth, 10 + everyHeight * i, paint);
        }

        paint.setTextSize(18);

        paint.setColor(Color.parseColor("#949599"));
        // Hour labels sit on quarters of heiht - 25 rather than on everyHeight rows, in the size
        // 18 set above.
        canvas.drawText("0h", 20, heiht - 25, paint);
        canvas.drawText("4h", 15, 3 * (heiht - 25) / 4, paint);
        canvas.drawText("7h", 15, 2 * (heiht - 25) / 4, paint);
        canvas.drawText("9h", 15, (heiht - 25) / 4, paint);
        canvas.drawText("12h", 5, 20, paint);



        paint.setColor(Color.parseColor("#949599"));
        // Repeats the same labels beside the right divider, offset from 2 * width.
        canvas.drawText("0h", width * 2 + 40, heiht - 25, paint);
        canvas.drawText("4h", width * 2 + 30, 3 * (heiht - 25) / 4, paint);
        canvas.drawText("7h", width * 2 + 30, 2 * (heiht - 25) / 4, paint);
        canvas.drawText("9h", width * 2 + 30, (heiht - 25) / 4, paint);
        canvas.drawText("12h", width * 2 + 20, 20, paint);





        paint.setTextSize(30);
        // With centered alignment, each x passed to drawText below is the label's midpoint,
        // halfway between startWidth and 2 * width.
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setColor(Color.parseColor("#0E3083"));



        paint.setColor(Color.parseColor("#D3D3D3"));

        canvas.drawText("Extreme lack of sleep", (startWidth + width * 2) / 2, everyHeight * 4 - everyHeight / 4, paint);
        canvas.drawText("Lack of sleep", (startWidth + width * 2) / 2, everyHeight * 3 - everyHeight / 4, paint);
        canvas.drawText("Normal", (startWidth + width * 2) / 2, everyHeight * 2 - everyHeight / 4, paint);
        canvas.drawText("Sleep too much", (startWidth + width * 2) / 2, everyHeight * 1 - everyHeight / 4, paint);

        // Draws the six band labels, band n at row 7 - n, in light grey, except the label for
        // isNormal, which is dark. Rows 6 and 5 lie below the last grid line. Each case sets its
        // own colors, so the order of setColor calls inside a case decides which label is dark.
        switch (isNormal) {

            case 1:
                paint.setColor(Color.parseColor("#0E3083"));
                canvas.drawText("abnormal too slow", (startWidth + width * 2) / 2, everyHeight * 6 - everyHeight / 4, paint);

                paint.setColor(Color.parseColor("#D3D3D3"));
                canvas.drawText("slow", (startWidth + width * 2) / 2, everyHeight * 5 - everyHeight / 4, paint);
                canvas.drawText("normal", (startWidth + width * 2) / 2, everyHeight * 4 - everyHeight / 4, paint);
                canvas.drawText("fast", (startWidth + width * 2) / 2, everyHeight * 3 - everyHeight / 4, paint);
                canvas.drawText("too fast", (startWidth + width * 2) / 2, everyHeight * 2 - everyHeight / 4, paint);
                canvas.drawText("abnormal too fast", (startWidth + width * 2) / 2, everyHeight * 1 - everyHeight / 4, paint);
                break;


            case 2:
                paint.setColor(Color.parseColor("#D3D3D3"));

                canvas.drawText("abnormal too slow", (startWidth + width * 2) / 2, everyHeight * 6 - everyHeight / 4, paint);
                paint.setColor(Color.parseColor("#0E3083"));

                canvas.drawText("slow", (startWidth + width * 2) / 2, everyHeight * 5 - everyHeight / 4, paint);
                paint.setColor(Color.parseColor("#D3D3D3"));
                canvas.drawText("normal", (startWidth + width * 2) / 2, everyHeight * 4 - everyHeight / 4, paint);
                canvas.drawText("fast", (startWidth + width * 2) / 2, everyHeight * 3 - everyHeight / 4, paint);
                canvas.drawText("too fast", (startWidth + width * 2) / 2, everyHeight * 2 - everyHeight / 4, paint);
                canvas.drawText("abnormal too fast", (startWidth + width * 2) / 2, everyHeight * 1 - everyHeight / 4, paint);
                break;

            case 3:
                paint.setColor(Color.parseColor("#D3D3D3"));

                canvas.drawText("abnormal too slow", (startWidth + width * 2) / 2, everyHeight * 6 - everyHeight / 4, paint);
                canvas.drawText("slow", (startWidth + width * 2) / 2, everyHeight * 5 - everyHeight / 4, paint);
                paint.setColor(Color.parseColor("#0E3083"));

                canvas.drawText("normal", (startWidth + width * 2) / 2, everyHeight * 4 - everyHeight / 4, paint);
                paint.setColor(Color.parseColor("#D3D3D3"));
                canvas.drawText("fast", (startWidth + width * 2) / 2, everyHeight * 3 - everyHeight / 4, paint);
                canvas.drawText("too fast", (startWidth + width * 2) / 2, everyHeight * 2 - everyHeight / 4, paint);
                canvas.drawText("abnormal too fast", (startWidth + width * 2) / 2, everyHeight * 1 - everyHeight / 4, paint);
                break;

            case 4:
                paint.setColor(Color.parseColor("#D3D3D3"));

                canvas.drawText("abnormal too slow", (startWidth + width * 2) / 2, everyHeight * 6 - everyHeight / 4, paint);
                canvas.drawText("slow", (startWidth + width * 2) / 2, everyHeight * 5 - everyHeight / 4, paint);
                canvas.drawText("normal", (startWidth + width * 2) / 2, everyHeight * 4 - everyHeight / 4, paint);

                paint.setColor(Color.parseColor("#0E3083"));
                canvas.drawText("fast", (startWidth + width * 2) / 2, everyHeight * 3 - everyHeight / 4, paint);
                paint.setColor(Color.parseColor("#D3D3D3"));

                canvas.drawText("too fast", (startWidth + width * 2) / 2, everyHeight * 2 - everyHeight / 4, paint);
                canvas.drawText("abnormal too fast", (startWidth + width * 2) / 2, everyHeight * 1 - everyHeight / 4, paint);
                break;

            case 5:
                paint.setColor(Color.parseColor("#D3D3D3"));

                canvas.drawText("abnormal too slow", (startWidth + width * 2) / 2, everyHeight * 6 - everyHeight / 4, paint);
                canvas.drawText("slow", (startWidth + width * 2) / 2, everyHeight * 5 - everyHeight / 4, paint);
                canvas.drawText("normal", (startWidth + width * 2) / 2, everyHeight * 4 - everyHeight / 4, paint);
                canvas.drawText("fast", (startWidth + width * 2) / 2, everyHeight * 3 - everyHeight / 4, paint);
                paint.setColor(Color.parseColor("#0E3083"));
                canvas.drawText("too fast", (startWidth + width * 2) / 2, everyHeight * 2 - everyHeight / 4, paint);
                paint.setColor(Color.parseColor("#D3D3D3"));
                canvas.drawText("abnormal too fast", (startWidth + width * 2) / 2, everyHeight * 1 - everyHeight / 4, paint);
                break;
            case 6:
                paint.setColor(Color.parseColor("#D3D3D3"));

                canvas.drawText("abnormal too slow", (startWidth + width * 2) / 2, everyHeight * 6 - everyHeight / 4, paint);
                canvas.drawText("slow", (startWidth + width * 2) / 2, everyHeight * 5 - everyHeight / 4, paint);
                canvas.drawText("normal", (startWidth + width * 2) / 2, everyHeight * 4 - everyHeight / 4, paint);
                canvas.drawText("fast", (startWidth + width * 2) / 2, everyHeight * 3 - everyHeight / 4, paint);
                canvas.drawText("too fast", (startWidth + width * 2) / 2, everyHeight * 2 - everyHeight / 4, paint);
                paint.setColor(Color.parseColor("#0E3083"));
                canvas.drawText("abnormal too fast", (startWidth + width * 2) / 2, everyHeight * 1 - everyHeight / 4, paint);
                paint.setColor(Color.parseColor("#D3D3D3"));
                break;

        }




        paint.setColor(Color.parseColor("#0E3083"));
        paint.setStyle(Paint.Style.FILL);

        // The bar is 60 px wide, ends at startWidth + 2.5 * width, and runs from datatrue1 down to
        // the bottom grid line. Example: width 200 gives x 520 to 580; at height 325 with data 110
        // it spans y 125 to 290.
        canvas.drawRect(startWidth + 2 * width + width / 2 - 60, datatrue1, startWidth + 2 * width + width / 2, 10 + everyHeight * 4, paint);

    }


    /**
     * Splits the width less 30 dp into 25 integer steps and marks slot i when x lies strictly
     * between (i + 1) * step and that plus 30 dp; the two 15 dp terms cancel on the left bound.
     * Where windows overlap, the highest matching i is written last and stays set. Every action is
     * checked, not only presses, and View's own handling gives the return value.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Example: 1000 px wide at density 2 gives (1000 - 60) / 25 = 37, so slot 0 covers x from
        // 37 to 97, exclusive.
        int step=(getWidth()-dp2px(30))/25;
        int x= (int) event.getX();
        for (int i = 0; i <24 ; i++) {
            if(x>dp2px(15)+(i+1)*step-dp2px(15)&&x<dp2px(15)+(i+1)*step+dp2px(15)){
                text[i]=1;
                for (int j = 0; j <24 ; j++) {
                    if(i!=j){
                        text[j]=0;
                    }
                }
                // Uses invalidate on the main looper's thread and postInvalidate elsewhere, since
                // invalidate must run on the UI thread.
                if (Looper.getMainLooper() == Looper.myLooper()) {
                    invalidate();
                } else {
                    postInvalidate();
                }
            }
        }
        return super.onTouchEvent(event);
    }

    /**
     * Scales by screen density and adds 0.5 before truncating, which rounds to nearest for
     * positive input. Example: 15 dp at density 1.5 gives 22.5 + 0.5, which truncates to 23.
     */
    private int dp2px(int dpValue) {
        Context context=getContext();
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * Same rounding with scaledDensity, which includes the user's font scale. Example: 20 sp at
     * 1.5 gives 30.
     */
    private int sp2px(int spValue) {
        Context context=getContext();
        final float fontScale = context.getResources().getDisplayMetrics().scaledDensity;
        return (int) (spValue * fontScale + 0.5f);
    }
}
