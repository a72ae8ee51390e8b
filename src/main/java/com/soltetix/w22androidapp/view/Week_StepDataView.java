/*
 * Draws a seven-day step bar chart and lets a tap reveal one bar's value. setData stores the
 * values and requests a redraw. Each onDraw passes them through dealWithData, which calls
 * dynamicScale to round the maximum up into dynamicScaleInt and turns every value into a bar-top
 * y-coordinate in datatrue. onDraw then paints a dashed vertical axis, the bars, weekday labels
 * and y-axis tick labels. onTouchEvent marks one bar in text, and the next onDraw prints that
 * bar's number above it.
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

//每周的运动情况数据画图
@SuppressLint("DrawAllocation")
public class Week_StepDataView extends View {
    private float[] databoo = new float[] { 360, 415, 474, 476, 442,
            440, 360, 380, 395, 394, 476, 392, 500, 490, 410, 445, 434, 476,
            422, 510, 410, 352, 431, 364, 360 };
    /**
     * Values shown by the chart, Sunday first. onDraw expects seven of them, matching datatrue and
     * weekStr. Until setData is called it holds zeros, so every bar sits on the baseline.
     */
    private float[] datatemp = new float[7];
    /**
     * Bar-top y-coordinates, refilled by dealWithData on every draw. A smaller value means a
     * taller bar.
     */
    private float[] datatrue = new float[7];
    // 边框宽度
    private static final int DEFAULT_BORDER_WIDTH = 1;
    // 边框颜色
    private static final int DEFAULT_BORDER_COLOR = Color.RED;
    // 边框宽度
    private float mBorderWidth;
    // 边框颜色
    private int mBorderColor;
    private Paint paint;
    private final int TRUE = 1;
    /**
     * Selection flags per column, where 1 marks the bar whose value is printed. onTouchEvent keeps
     * at most one of indices 0-6 set, and index 7 is only read by onDraw's eighth pass.
     */
    private int text[] = new int[8];

    public Week_StepDataView(Context context) {
        super(context);
    }

    public Week_StepDataView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Only this constructor reads the MainCensusView attributes, and it reads them by index.
        // The other two constructors leave mBorderWidth at 0, which Paint draws as a hairline.
        TypedArray a = context.getTheme().obtainStyledAttributes(attrs,
                R.styleable.MainCensusView, 0, 0);
        try {
            // 获取边框颜色（属性下标0）
            mBorderColor = a.getColor(0,
                    DEFAULT_BORDER_COLOR);
            // 获取边框宽度（属性下标1）
            mBorderWidth = a.getDimension(
                    1,
                    DEFAULT_BORDER_WIDTH);
        } finally {
            // The TypedArray must be recycled even if reading an attribute throws, which is why
            // this sits in the finally block.
            a.recycle();
        }
    }

    public Week_StepDataView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Field initializers run after the super constructor call, so getResources() is already usable
     * here. Index 0 is Sunday, matching bar 0.
     */
    private String weekStr[] = {
            getResources().getString(R.string.text_myreport_sunday),
            getResources().getString(R.string.text_myreport_monday),
            getResources().getString(R.string.text_myreport_tuesday),
            getResources().getString(R.string.text_myreport_wendesday),
            getResources().getString(R.string.text_myreport_thursday),
            getResources().getString(R.string.text_myreport_friday),
            getResources().getString(R.string.text_myreport_saturday) };

    /**
     * The array is kept by reference, not copied. A null argument keeps the previous data but
     * still triggers a redraw.
     */
    public void setData(float[] data) {
        if (data != null) {
            datatemp = data;
        }
        invalidate();// 重新绘制
    }

    /***
     * 把原始数据换算成柱子顶端的纵坐标
     *
     * @param data
     * @param getHeight
     */
    public void dealWithData(float[] data, float getHeight) {
        // The usable height is getHeight - 50, leaving room for the day labels. Example: with
        // height 250 and maximum 476 the scale is 500, so 476 maps to (1 - 0.952) * 200 = 9.6,
        // near the top.
        dynamicScaleInt = dynamicScale(data);
        for (int i = 0; i < data.length; i++) {
            // Zero values go straight to the baseline. This also skips the division when every
            // value is 0 and the scale is therefore 0.
            if (data[i] == 0) {
                datatrue[i] = getHeight - 50;
            } else {
                datatrue[i] = (1 - (data[i] / dynamicScaleInt))
                        * (getHeight - 50);
                Log.i("datatrue[i]", datatrue[i] + "");
                Log.i("data[i]", data[i] + "");
            }
        }
    }

    /**
     * Rounded maximum shared with onDraw, which labels the y axis with its fifths.
     */
    Integer dynamicScaleInt = 0;

    /** 所取的动态范围：最大值按最高位向上取整 */
    private Integer dynamicScale(float[] data) {
        // Rounds the largest whole value up to a multiple of its leading digit's place value. For
        // example, 476 has three digits, so the unit is 100 and it becomes 500, while 500 stays
        // 500 and 7 stays 7. Values are truncated to int, and negatives are ignored because the
        // search starts at 0. The table covers at most eight digits.
        Integer staticInt[] = { 1, 10, 100, 1000, 10000, 100000, 1000000,
                10000000 };
        Integer dataInt = 0;
        for (int i = 0; i < data.length; i++) {
            if ((int) data[i] > dataInt) {
                dataInt = (int) data[i];
            }
        }
        String datatoString = String.valueOf(dataInt);
        if (dataInt % staticInt[datatoString.length() - 1] != 0) {
            dataInt = dataInt / staticInt[datatoString.length() - 1] + 1;
            dataInt = dataInt * staticInt[datatoString.length() - 1];
        } else if (dataInt % staticInt[datatoString.length() - 1] == 0) {
            dataInt = dataInt / staticInt[datatoString.length() - 1];
            dataInt = dataInt * staticInt[datatoString.length() - 1];
        }
        return dataInt;
    }

    /**
     * Columns are (getWidth() - 30) / 8 wide, and column 0 holds only the axis. Bar i starts at (i
     * + 1) * width + 20, is 15 px wide, and runs from its datatrue top down to height - 50.
     * Example: an 810 px view gives 97.5 px columns, so bar 0 spans x 117.5 to 132.5.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // A fresh Paint is built on every draw, and mBorderWidth becomes the stroke width of the
        // dashed axis.
        paint = new Paint();
        paint.setColor(mBorderColor);
        paint.setStrokeJoin(Paint.Join.ROUND); // 设置笔触为圆角风格
        paint.setStrokeCap(Paint.Cap.ROUND); // 设置笔触末端为圆角风格
        paint.setStrokeWidth(mBorderWidth); // 设置线宽
        paint.setAntiAlias(true);// 启用抗锯齿
        paint.setTextSize(20);
        float height = this.getHeight();
        float startWidth = 20;
        float endWidth = this.getWidth() - 10;

        // Rescaling on every draw keeps the bars in step with the current height and data.
        dealWithData(datatemp, height);
        float width = (float) (endWidth - startWidth) / 8;
        // 画纵向的虚线
        paint.setStyle(Paint.Style.STROKE);
        // 设置线的颜色
        paint.setColor(Color.DKGRAY);
        Path path = new Path();
        path.moveTo(width - 15, 0);
        path.lineTo(width - 15, height - 40);
        // Dashes of 5 px on and 5 px off, shifted by a phase of 1.
        PathEffect effects = new DashPathEffect(new float[] { 5, 5, 5, 5 }, 1);
        paint.setPathEffect(effects);
        canvas.drawPath(path, paint);

        // 7天的步数柱状图
        for (int i = 0; i < 8; i++) {
            // The loop makes eight passes. Passes 0-6 each draw a bar and a weekday label, while
            // pass 7 draws nothing unless text[7] is set.
            paint.setColor(Color.parseColor("#37A962"));
            paint.setStyle(Paint.Style.FILL);
            if (i < 7) {
                canvas.drawRect(i * width + width + startWidth, datatrue[i],
                        15 + (i + 1) * width + startWidth, height - 50, paint);
            }
            if (text[i] == 1) {
                // The selected bar's value is cast to int and printed 7 px above its top.
                canvas.drawText((int) datatemp[i] + "", (i + 1) * width + startWidth - 5, datatrue[i] - 7, paint);
            }
            // X轴方向
            if (i == 0) {
                canvas.drawText(weekStr[0], (i + 1) * width + startWidth - 20,
                        height - 15, paint);
                // The y-axis labels show 0 and the scale's fifths. Label k/5 sits at (5 - k)/5 of
                // height - 25 from the top, and the full scale sits at y 20. Integer division
                // truncates, so a scale of 500 gives 100, 200, 300 and 400.
                canvas.drawText("0", 30, height - 45, paint);
                canvas.drawText((dynamicScaleInt / 5) + "", 10,
                        4 * (height - 25) / 5, paint);
                canvas.drawText((dynamicScaleInt * 2 / 5) + "", 10,
                        3 * (height - 25) / 5, paint);
                canvas.drawText((dynamicScaleInt * 3 / 5) + "", 5,
                         2 * (height - 25) / 5, paint);
                canvas.drawText((dynamicScaleInt * 4 / 5) + "", 5,
                        (height - 25) / 5, paint);
                canvas.drawText(dynamicScaleInt + "", 5, 20, paint);
            } else if (i == 1) {
                canvas.drawText(weekStr[1], (i + 1) * width + startWidth - 20,
                        height - 15, paint);
            } else if (i == 2) {
                canvas.drawText(weekStr[2], (i + 1) * width + startWidth - 20,
                        height - 15, paint);
            } else if (i == 3) {
                canvas.drawText(weekStr[3], (i + 1) * width + startWidth - 20,
                        height - 15, paint);
            } else if (i == 4) {
                canvas.drawText(weekStr[4], (i + 1) * width + startWidth - 20,
                        height - 15, paint);
            } else if (i == 5) {
                canvas.drawText(weekStr[5], (i + 1) * width + startWidth - 20,
                        height - 15, paint);
            } else if (i == 6) {
                canvas.drawText(weekStr[6], (i + 1) * width + startWidth - 20,
                        height - 15, paint);
            }
        }
    }

    // 根据触摸位置得到当前点中的是第几个柱子，循环更改标识符的状态
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A tap in bar i's column of onDraw, from (i + 1) * width up to (i + 2) * width in px,
        // selects bar i and clears the others. Taps elsewhere keep the current selection.
        float width = (getWidth() - 30) / 8f;
        int w = (int) event.getX();
        for (int i = 0; i < 7; i++) {
            if (w >= (i + 1) * width
                    && w < (i + 2) * width) {
                text[i] = TRUE;
                for (int j = 0; j < 7; j++) {
                    if (i != j) {
                        text[j] = 0;
                    }
                }
                // invalidate() is used on the UI thread. From any other thread, postInvalidate()
                // queues the redraw instead.
                if (android.os.Looper.getMainLooper() == android.os.Looper
                        .myLooper()) {
                    invalidate();
                } else {
                    postInvalidate();
                }
            }
        }
        // Any touch action, including the initial down, updates the selection before the event is
        // passed on.
        return super.onTouchEvent(event);
    }

    /**
     * dp转px
     * @param dpVal
     * @return
     */
    private int dp2px(int dpVal) {
        // Adding 0.5 before truncating rounds to the nearest pixel. For example, 11 dp at density
        // 1.5 gives 16.5 + 0.5 = 17.
        float density = getContext().getResources().getDisplayMetrics().density;
        return (int) (dpVal * density + 0.5f);
    }

    // sp转px
    private int sp2px(int spVal) {
        // Uses the same rounding as dp2px, but scaledDensity also follows the user's font-size
        // setting.
        float scaledDensity = getContext().getResources().getDisplayMetrics().scaledDensity;
        return (int) (spVal * scaledDensity + 0.5f);

    }
}
