/*
 * Draws a week of values on a 0 to 200 scale as a line chart, with one grey grid line and day
 * label per column from Sunday to Saturday, and shows the number for a tapped day. setData stores
 * the values and the index of the last day to plot, then asks for a redraw. onDraw maps each value
 * to a y position, circles it and joins it to the next day with a segment. onTouchEvent sets the
 * per-column flags in text that onDraw reads, so both must agree on the column geometry, which
 * each recomputes from getWidth(). Values above 200 are pinned to the top of the plot instead of
 * being scaled.
 */
package com.soltetix.w22androidapp.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.soltetix.w22androidapp.R;

public class Week_HrDataView extends View {
    private static final int DEFAULT_BORDER_COLOR = Color.RED;
    /**
     * Used as a pixel width when the attribute is missing, since getDimension returns pixels.
     */
    private static final int DEFAULT_BORDER_WIDTH = 1;
    private Paint paint;

    private int mBorderColor;
    private float mBorderWidth;
    /**
     * Index of the last day plotted: points are drawn for days 0 to dadenow and segments only
     * start from days before it; it stays 0 until setData runs, so only Sunday shows.
     */
    private int dadenow;

    /**
     * One value per day, index 0 being Sunday to match weekStr; onDraw reads indices 0 to 7, the
     * last only as the point after Saturday.
     */
    private float[] databoo = new float[]{360, 415, 474, 476, 442, 440, 360, 0};
    /**
     * Per-column flags written by onTouchEvent; after a tap at most one of entries 0 to 6 holds
     * TRUE, because the hit bands do not overlap.
     */
    private int[] text = new int[8];

    private final int TRUE = 1;
    private String[] weekStr;

    public Week_HrDataView(Context context) {
        super(context);
        // The labels run Sunday to Saturday, so index i of weekStr and of the data always refer to
        // the same day.
        weekStr = new String[]{getResources().getString(R.string.text_myreport_sunday), getResources().getString(R.string.text_myreport_monday), getResources().getString(R.string.text_myreport_tuesday), getResources().getString(R.string.text_myreport_wendesday), getResources().getString(R.string.text_myreport_thursday), getResources().getString(R.string.text_myreport_friday), getResources().getString(R.string.text_myreport_saturday)};
    }

    public Week_HrDataView(Context context, AttributeSet attrs) {
        super(context, attrs);
        weekStr = new String[]{getResources().getString(R.string.text_myreport_sunday), getResources().getString(R.string.text_myreport_monday), getResources().getString(R.string.text_myreport_tuesday), getResources().getString(R.string.text_myreport_wendesday), getResources().getString(R.string.text_myreport_thursday), getResources().getString(R.string.text_myreport_friday), getResources().getString(R.string.text_myreport_saturday)};
        // Only this constructor reads the styled attributes; views built with the other two keep a
        // border width of 0, which Paint draws as a one-pixel hairline.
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
            // Recycling in finally returns the TypedArray to its pool even if reading a value
            // throws.
            attributes.recycle();
        }
    }

    public Week_HrDataView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        weekStr = new String[]{getResources().getString(R.string.text_myreport_sunday), getResources().getString(R.string.text_myreport_monday), getResources().getString(R.string.text_myreport_tuesday), getResources().getString(R.string.text_myreport_wendesday), getResources().getString(R.string.text_myreport_thursday), getResources().getString(R.string.text_myreport_friday), getResources().getString(R.string.text_myreport_saturday)};
    }

    /**
     * Replaces the values and the last plotted day; invalidate must be called on the UI thread,
     * unlike the postInvalidate path in onTouchEvent.
     */
    public void setData(float[] data, int dadenow) {
        this.databoo = data;
        this.dadenow = dadenow;
        invalidate();
    }

    /**
     * Plots the whole week by setting dadenow to 6, the Saturday index.
     */
    public void setData(float[] data) {
        this.databoo = data;
        this.dadenow = 6;
        invalidate();
    }

    //Hr画图
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        super.onDraw(canvas);
        paint = new Paint();
        paint.setColor(mBorderColor);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeWidth(mBorderWidth);
        paint.setAntiAlias(true);
        paint.setTextSize(20);
        float heiht = getHeight();
        // getWidth() / 7 is integer division: at width 700 startWidth is 90, endWidth 690 and the
        // column step 600 / 7, about 85.7 px.
        float wid = getWidth() / 7;
        float startWidth = wid - 10;
        float endWidth = getWidth() - 10;

        // 趋势折线点的绘制
        float width = (endWidth - startWidth) / 7f; //对数据进行横轴上的分割
        // 每一段点绘制纵坐标
        for (int i = 0; i < 7; i++) {
            // 纵向分割线
            paint.setColor(Color.parseColor("#D3D3D3"));
            // The grid line spans y 30 to heiht - 60, the band values are mapped into.
            canvas.drawLine(startWidth + i * width, 30, startWidth + i * width, heiht - 60, paint);
            paint.setColor(getResources().getColor(R.color.color_gray_title));
            paint.setTextSize(20);

            if (i == 0) {
                canvas.drawText(weekStr[0], startWidth - 22, heiht - 15, paint);
                canvas.drawText("0", startWidth - 30, heiht - 60, paint);
                // The 50 to 150 labels sit at fixed fractions of heiht - 25 and 200 at y 25, where
                // values above 200 are drawn.
                canvas.drawText("50", startWidth - 30, (heiht - 25F) * 3 / 4f, paint);
                canvas.drawText("100", startWidth - 40, (heiht - 25F) / 2f, paint);
                canvas.drawText("150", startWidth - 40, (heiht - 25F) / 4f, paint);
                canvas.drawText("200", startWidth - 40, 25, paint);
            } else if (i == 1) {
                canvas.drawText(weekStr[1], i * width + startWidth - 22, heiht - 15, paint);
            } else if (i == 2) {
                canvas.drawText(weekStr[2], i * width + startWidth - 22, heiht - 15, paint);
            } else if (i == 3) {
                canvas.drawText(weekStr[3], i * width + startWidth - 22, heiht - 15, paint);
            } else if (i == 4) {
                canvas.drawText(weekStr[4], i * width + startWidth - 22, heiht - 15, paint);
            } else if (i == 5) {
                canvas.drawText(weekStr[5], i * width + startWidth - 22, heiht - 15, paint);
            } else if (i == 6) {
                canvas.drawText(weekStr[6], i * width + startWidth - 22, heiht - 15, paint);
            }

            //根据200来判断
            if (this.databoo[(i)] > 200) {
                //超出200的值画在顶部
                if ((i) < 6 && (i) <= dadenow) {
                    // From a value above 200 the segment starts at y 25; the i < 6 test keeps
                    // Saturday from reading index 7 here.
                    paint.setTextSize(30);
                    float f = this.databoo[(i)];
                    paint.setColor(Color.parseColor("#9090F0"));
                    if (this.databoo[(i + 1)] > 200 && (i) < dadenow) {
                        canvas.drawLine(startWidth + (i) * width, 25, startWidth + (i + 1) * width, 25, paint);
                    } else if (this.databoo[(i + 1)] <= 200 && (i) < dadenow) {
                        // Values map by y = heiht - 60 - v * (heiht - 90) / 200: with heiht 400,
                        // 100 lands at 340 - 170 = 170, 0 at 340 and 200 at 30.
                        canvas.drawLine(startWidth + (i) * width, 25, startWidth + (i + 1) * width, heiht - 60 - this.databoo[(i + 1)] * (heiht - 90) / 200, paint);
                    }
                }
                //描点
                paint.setColor(Color.BLUE); //描点
                // Only positive values get a circle, so a zero day still ends a segment at the
                // baseline but has no marker.
                if (this.databoo[(i)] > 0 && (i) <= dadenow) {
                    paint.setStyle(Paint.Style.STROKE);
                    canvas.drawCircle(i * width + startWidth, 30, 6, paint);
                    paint.setStyle(Paint.Style.FILL);
                }
            } else {
                //画点旁边的值
                if ((i) < 23 && (i) <= dadenow) {
                    paint.setTextSize(30);
                    // The number is written only for the tapped column and only in this branch, so
                    // a tapped day above 200 shows none; it sits 10 px above its point.
                    if (text[i] == TRUE && this.databoo[(i)] >= 0) {
                        paint.setColor(Color.parseColor("#9090F0"));
                        canvas.drawText(String.valueOf((int) this.databoo[(i)]), (i) * width + startWidth - 15, heiht - 70 - (this.databoo[(i)]) * (heiht - 90) / 200, paint);
                    }
                    //画两点间折线
                    paint.setColor(Color.parseColor("#9090F0"));
                    // The next-value test runs before i < dadenow, so with i at 6 and dadenow 6 or
                    // more this reads index 7; data given to setData then needs 8 entries, as the
                    // default array has.
                    if (this.databoo[(i + 1)] > 200 && (i) < dadenow) {
                        canvas.drawLine(startWidth + (i) * width, (heiht - 60 - this.databoo[(i)] * (heiht - 90) / 200), startWidth + (i + 1) * width, 25, paint);
                    } else if (this.databoo[(i + 1)] <= 200 && (i) < dadenow) {
                        canvas.drawLine(startWidth + (i) * width, (heiht - 60 - this.databoo[(i)] * (heiht - 90) / 200), startWidth + (i + 1) * width, heiht - 60 - (this.databoo[(i + 1)]) * (heiht - 90) / 200, paint);
                    }

                }
                //描点
                paint.setColor(Color.BLUE); //描点
                if (this.databoo[(i)] > 0 && (i) <= dadenow) {
                    paint.setStyle(Paint.Style.STROKE);
                    //画一个圈
                    canvas.drawCircle((i) * width + startWidth, heiht - 60 - (this.databoo[(i)]) * (heiht - 90) / 200, 6, paint);
                    paint.setStyle(Paint.Style.FILL);
                }
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The hit band for day i is centered on the column drawn in onDraw and reaches half a
        // column step to either side.
        float startWidth = getWidth() / 7 - 10;
        // Same step as onDraw: at width 700 it is about 85.7, so Sunday is hit for x between about
        // 47.1 and 132.9.
        float step = (getWidth() - 10 - startWidth) / 7f;
        // x is truncated to whole pixels before the band tests.
        int x = (int) event.getX();

        int j;
        for (int i = 0; i < 7; i++) {
            // Bands are open intervals, so a touch exactly on a boundary or outside all seven
            // columns changes no flag and causes no redraw.
            if ((x > startWidth + i * step - step / 2) && (x < startWidth + i * step + step / 2)) {
                text[i] = TRUE; //判断哪一列被点击
                //将其他置回0
                for (j = 0; j < 7; j++) {
                    if (i != j) text[j] = 0;
                }

                // invalidate may only be called from the UI thread; postInvalidate queues the
                // redraw from any other thread.
                if (Looper.getMainLooper() == Looper.myLooper()) {
                    invalidate();
                } else {
                    postInvalidate();
                }
            }
        }
        // View.onTouchEvent returns false for a view that is not clickable, and later events of
        // that gesture are then not delivered, so the first touch decides the selection.
        return super.onTouchEvent(event);
    }

    /**
     * dp转px
     */
    private int dp2px(int value) {
        // Rounds to nearest by adding 0.5 before truncating: at density 1.5, 5 dp gives 7.5 + 0.5
        // = 8 px.
        float v = getContext().getResources().getDisplayMetrics().density;
        return (int) (value * v + 0.5f);
    }

    /**
     * sp转px
     */
    private int sp2px(int value) {
        // Same rounding, but scaledDensity also follows the user's font size setting.
        float v = getContext().getResources().getDisplayMetrics().scaledDensity;
        return (int) (value * v + 0.5f);
    }

}
