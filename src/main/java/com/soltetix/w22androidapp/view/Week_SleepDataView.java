/*
 * Draws a week of durations in minutes as pairs of bars: a light bar scaled so 720 minutes fills
 * the plot height and a darker bar beside it scaled to 2880, with day labels Sunday to Saturday
 * and an hour axis from 0 to 12. setData keeps the raw minutes, and every onDraw passes them
 * through dealWithData, which turns them into the y of each bar top in datatrue and datatrueDeep.
 * A tap picks a day column in onTouchEvent, which sets the text flags that make onDraw write that
 * day's duration as hours and minutes above its light bar.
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

public class Week_SleepDataView extends View {
    private static final int DEFAULT_BORDER_COLOR = Color.RED;
    private static final int DEFAULT_BORDER_WIDTH = 1;
    private Paint paint;

    private int mBorderColor;
    private float mBorderWidth;

    private float[] databoo = new float[]{360, 415, 474, 476, 442, 440, 360, 380, 395, 394, 476, 392, 500, 490, 410, 445, 434, 476, 422, 510, 410, 352, 431, 364, 360};
    /**
     * Raw minutes per day, index 0 being Sunday; all zero until setData runs, which draws bars of
     * no height.
     */
    private float[] datatemp = new float[7];
    /**
     * y of the top of each light bar, rebuilt from datatemp on every onDraw.
     */
    private float[] datatrue = new float[7];
    /**
     * y of the top of each dark bar, on a scale four times larger, so for the same minutes the bar
     * is a quarter as tall.
     */
    private float[] datatrueDeep = new float[7];
    /**
     * Selection flags from onTouchEvent; only entries 0 to 6 are ever set, so entry 7 stays 0.
     */
    private int[] text = new int[8];

    private final int TRUE = 1;
    private String[] weekStr;

    public Week_SleepDataView(Context context) {
        super(context);
        weekStr = new String[]{getResources().getString(R.string.text_myreport_sunday), getResources().getString(R.string.text_myreport_monday), getResources().getString(R.string.text_myreport_tuesday), getResources().getString(R.string.text_myreport_wendesday), getResources().getString(R.string.text_myreport_thursday), getResources().getString(R.string.text_myreport_friday), getResources().getString(R.string.text_myreport_saturday)};
    }

    public Week_SleepDataView(Context context, AttributeSet attrs) {
        super(context, attrs);
        weekStr = new String[]{getResources().getString(R.string.text_myreport_sunday), getResources().getString(R.string.text_myreport_monday), getResources().getString(R.string.text_myreport_tuesday), getResources().getString(R.string.text_myreport_wendesday), getResources().getString(R.string.text_myreport_thursday), getResources().getString(R.string.text_myreport_friday), getResources().getString(R.string.text_myreport_saturday)};
        // Only this constructor reads the styled attributes; the other two leave the border width
        // at 0, a hairline stroke.
        TypedArray attributes = context.getTheme().obtainStyledAttributes(
                attrs,
                R.styleable.MainCensusView,
                0,
                0
        );
        try {
            mBorderColor = attributes.getColor(0, DEFAULT_BORDER_COLOR);
            mBorderWidth = attributes.getDimension(1, DEFAULT_BORDER_WIDTH);
        } finally {
            attributes.recycle();
        }
    }

    public Week_SleepDataView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        weekStr = new String[]{getResources().getString(R.string.text_myreport_sunday), getResources().getString(R.string.text_myreport_monday), getResources().getString(R.string.text_myreport_tuesday), getResources().getString(R.string.text_myreport_wendesday), getResources().getString(R.string.text_myreport_thursday), getResources().getString(R.string.text_myreport_friday), getResources().getString(R.string.text_myreport_saturday)};
    }

    /**
     * Keeps the array as given; scaling waits for onDraw, which knows the height. It should hold 7
     * entries, since dealWithData writes one slot per entry into 7-slot arrays and a tapped column
     * i reads datatemp[i].
     */
    public void setData(float[] data) {
        datatemp = data;
        invalidate();
    }

    //数据处理
    public void dealWithData(float[] data, float getHeight) {
        // A zero maps to the baseline getHeight - 50, giving a bar of no height.
        for (int i = 0; i < data.length; i++) {
            if (data[i] == 0) {
                datatrue[i] = getHeight - 50;
                datatrueDeep[i] = getHeight - 50;
            } else {
                // With getHeight 450 and 360 minutes, datatrue is (1 - 0.5) * 400 = 200 and
                // datatrueDeep (1 - 0.125) * 400 = 350; more than 720 minutes gives a negative y,
                // above the view.
                datatrue[i] = ((1 - data[i] / 720) * (getHeight - 50));
                datatrueDeep[i] = ((1 - data[i] / 2880) * (getHeight - 50));
                Log.i("datatrue[i]", datatrue[i] + "");
                Log.i("data[i]", data[i] + "");
            }
        }

    }

    //睡眠画图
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
        float startWidth = 20;
        float endWidth = getWidth() - 10;

        //调用数据处理方法
        dealWithData(datatemp, heiht);

        // Eight equal columns between x 20 and getWidth() - 10; the axis labels use the first and
        // the days take columns 1 to 7.
        float width = (endWidth - startWidth) / 8f; //对数据进行横轴上的分割
        //画12小时
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.DKGRAY);
        Path path = new Path();
        // A dashed vertical line from y 20 down to the baseline, drawn once before the bars.
        path.moveTo(width - 25, 20);
        path.lineTo(width - 25, heiht - 50);
//数组依次为实线和空隙的长度，第二个参数是偏移量
        PathEffect effects = new DashPathEffect(new float[]{5, 5, 5, 5}, 1);
        // The path effect stays on paint for the rest of this pass; the new Paint made on the next
        // draw starts without it.
        paint.setPathEffect(effects);
        canvas.drawPath(path, paint);
        for (int i = 0; i < 8; i++) {
            //浅色矩形的画
            paint.setColor(Color.parseColor("#75D2F7"));
            paint.setStyle(Paint.Style.FILL);
            // Light bar, 10 px wide at the column's left edge, from its mapped top to the
            // baseline; the dark bar takes the next 10 px.
            if (i < 7)
                canvas.drawRect(startWidth + ((i + 1) * width), datatrue[i], startWidth + 10 + ((i + 1) * width), heiht - 50, paint);

            //深色矩形的画
            paint.setColor(Color.parseColor("#0E3083"));
            paint.setStyle(Paint.Style.FILL);
            if (i < 7)
                canvas.drawRect(startWidth + 10 + ((i + 1) * width), datatrueDeep[i], startWidth + 20 + ((i + 1) * width), heiht - 50, paint);

            //画柱子上方的值
            if (text[i] == TRUE && datatemp[i] != 0) {
                // text[i] is tested first, and text[7] is never TRUE, so datatemp[7] is not read
                // on the eighth pass. The cast binds before the division: 450 minutes gives 7 and
                // 30, drawn as 7h 30m in the dark bar colour 7 px above the light bar.
                int hourTemp = (int) datatemp[i] / 60;
                int minTemp = (int) datatemp[i] % 60;
                canvas.drawText(hourTemp + "h" + " " + minTemp + "m", (i + 1) * width + startWidth - 20, datatrue[i] - 7, paint);
            }

            // Day labels are drawn in grey after that day's bars, at heiht - 15, below the
            // baseline.
            if (i == 0) {
                paint.setColor(Color.parseColor("#919193"));
                canvas.drawText(weekStr[0], (i + 1) * width + startWidth - 20, heiht - 55 + 40, paint);
                // Hour labels sit at fixed fractions of heiht - 25, with 0 near the baseline and
                // 12 near the top.
                canvas.drawText("0", 30, heiht - 45, paint);
                canvas.drawText("3", 30, (heiht - 25F) * 3 / 4f, paint);
                canvas.drawText("6", 30, (heiht - 25F) * 2 / 4f, paint);
                canvas.drawText("9", 30, (heiht - 25F) / 4f, paint);
                canvas.drawText("12", 25, 40, paint);
            } else if (i == 1) {
                paint.setColor(Color.parseColor("#919193"));
                canvas.drawText(weekStr[1], (i + 1) * width + startWidth - 20, heiht - 55 + 40, paint);
            } else if (i == 2) {
                paint.setColor(Color.parseColor("#919193"));
                canvas.drawText(weekStr[2], (i + 1) * width + startWidth - 20, heiht - 55 + 40, paint);
            } else if (i == 3) {
                paint.setColor(Color.parseColor("#919193"));
                canvas.drawText(weekStr[3], (i + 1) * width + startWidth - 20, heiht - 55 + 40, paint);
            } else if (i == 4) {
                paint.setColor(Color.parseColor("#919193"));
                canvas.drawText(weekStr[4], (i + 1) * width + startWidth - 20, heiht - 55 + 40, paint);
            } else if (i == 5) {
                paint.setColor(Color.parseColor("#919193"));
                canvas.drawText(weekStr[5], (i + 1) * width + startWidth - 20, heiht - 55 + 40, paint);
            } else if (i == 6) {
                paint.setColor(Color.parseColor("#919193"));
                canvas.drawText(weekStr[6], (i + 1) * width + startWidth - 20, heiht - 55 + 40, paint);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Hit bands in px on the eight columns of onDraw. Width 820 gives step 98.75, so Sunday,
        // whose label and bars lie in its column, is hit for x in [98.75, 197.5).
        float step = (getWidth() - 30) / 8f;
        int x = (int) event.getX();
        int j;
        for (int i = 0; i < 7; i++) {
            // Bands are half-open and start where each day's bars start, since step equals
            // onDraw's column width; x below one step or from eight steps on selects nothing.
            if ((x >= (i + 1) * step) && (x < (i + 2) * step)) {
                text[i] = TRUE; //判断哪一列被点击
                //将其他置回0
                for (j = 0; j < 7; j++) {
                    if (i != j) text[j] = 0;
                }
                // invalidate may only be called on the UI thread; postInvalidate covers the other
                // threads.
                if (Looper.getMainLooper() == Looper.myLooper()) {
                    invalidate();
                } else {
                    postInvalidate();
                }
            }
        }
        // For a view that is not clickable this is false, so later events of the gesture are not
        // delivered and the first touch decides the selection.
        return super.onTouchEvent(event);
    }

    /**
     * dp转px
     */
    private int dp2px(int value) {
        // Adds 0.5 before truncating to round to nearest: at density 2.75, 3 dp gives 8.25 + 0.5,
        // so 8 px.
        float v = getContext().getResources().getDisplayMetrics().density;
        return (int) (value * v + 0.5f);
    }

    /**
     * sp转px
     */
    private int sp2px(int value) {
        // Same rounding on scaledDensity, which also tracks the user's font size setting.
        float v = getContext().getResources().getDisplayMetrics().scaledDensity;
        return (int) (value * v + 0.5f);
    }

}
