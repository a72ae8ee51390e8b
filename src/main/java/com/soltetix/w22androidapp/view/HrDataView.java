/*
 * Draws a 24-slot line chart of values on a 0–200 vertical scale, with a grid, axis labels, circle
 * markers and joining segments, and prints the value of one slot picked by touch. setData replaces
 * the series and the last slot to draw, then requests a redraw. onDraw reads the series, that
 * cutoff and the per-slot label flags. onTouchEvent sets those flags from the touch x position and
 * redraws. Drawing and touch share one horizontal layout, a 50-pixel left margin and (width - 60)
 * / 24 pixels per slot, so a touch maps to the slot drawn under it.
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

public class HrDataView extends View {


    /**
     * Default series shown until setData is called; onDraw reads indices 0 to 23, so any array
     * passed in must hold at least 24 values or drawing throws ArrayIndexOutOfBoundsException.
     */
    private float[] databoo = {360, 415, 474, 476, 442, 440, 360, 380, 395, 394, 476, 392, 500, 490, 410, 445, 434, 476, 422, 510, 410, 352, 431, 364, 360};
    private final int TRUE = 1;
    private Paint paint;
    /**
     * Last slot index drawn: points above it are skipped and segments start only below it. It
     * stays 0 unless setData is called, so only the first point shows.
     */
    private int dadenow;
    /**
     * Only a slot whose entry equals TRUE gets its value printed; onTouchEvent keeps at most one
     * set.
     */
    private int[] text = new int[25];


    // control variables
    private static final int DEFAULT_BORDER_COLOR = Color.RED; // Def. value
    private static final int DEFAULT_BORDER_WIDTH = 1;        // Def. value

    // Instance variables
    private int mBorderColor;
    private float mBorderWidth;

    /**
     * Only this constructor reads styled attributes; the other two leave the border width at 0,
     * which Android draws as a hairline stroke.
     */
    public HrDataView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Read styled attribute values
        TypedArray attributes = context.getTheme().obtainStyledAttributes(attrs,
                R.styleable.MainCensusView, 0, 0);
        try {
            // Attributes are read by index within the MainCensusView styleable, so the order of
            // its attrs decides what indices 0 and 1 mean.
            mBorderColor = attributes.getColor(0, DEFAULT_BORDER_COLOR);
            // Get border width in pixels
            mBorderWidth = attributes.getDimension(1, DEFAULT_BORDER_WIDTH);
        } finally {
            // release the TypedArray so that it can be reused.
            attributes.recycle();
        }

    }

    public HrDataView(Context context) {
        super(context);
    }

    public HrDataView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * datenow is the last index to draw; any value of 23 or more draws all slots.
     */
    public void setData(float[] data, int datenow) {
        this.databoo = data;
        this.dadenow = datenow;
        invalidate();
    }

    /**
     * Uses 23 so every slot, 0 through 23, is drawn and joined.
     */
    public void setData(float[] data) {
        this.databoo = data;
        this.dadenow = 23;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        super.onDraw(canvas);
        paint = new Paint();  //创建一个画笔
        paint.setColor(mBorderColor);      //设置画笔颜色
        paint.setStrokeJoin(Paint.Join.ROUND); // 笔触转角样式
        paint.setStrokeCap(Paint.Cap.ROUND);   // 笔触端点样式
        paint.setStrokeWidth(mBorderWidth);
        paint.setAntiAlias(true);
        //画刻度
        int number = 24;
        paint.setTextSize(25);
        int padding = 20;
        // Vertical mapping used below: y = height - 60 - v * (height - 90) / 200, so v=0 lands at
        // height-60 and v=200 at 30. With height 490, v=100 gives 430 - 200 = 230.
        float heiht = getHeight();
        float startWidth = 50;
        float endWidth = getWidth() - 10;
        // Slot pitch: with a 1010-pixel view, (1000 - 50) / 24 ≈ 39.6 pixels, and slot i sits at x
        // = 50 + i * width.
        float width = (endWidth - startWidth) / 24;
        // values above 200 are clamped to the top line; others are scaled into the 0..200 range
        for (int i = 0; i < number; i++) {
            paint.setColor(Color.parseColor("#D3D3D3"));
            canvas.drawLine(startWidth + i * width, padding + 10, startWidth + i * width, heiht - padding * 2 - 20, paint);
            paint.setColor(getResources().getColor(R.color.color_gray_title));
            paint.setTextSize(25);
            // Y-axis labels are drawn once; x labels mark slots 11 and 22 as 12 and 23, one more
            // than the index.
            if (i == 0) {
                canvas.drawText("0", 15, heiht - padding - 5, paint);
                canvas.drawText("50", 10, 3 * (heiht - padding - 5) / 4, paint);
                canvas.drawText("100", 5, (heiht - padding - 5) / 2, paint);
                canvas.drawText("150", 5, (heiht - padding - 5) / 4, paint);
                canvas.drawText("200", 5, padding + 5, paint);
            }

            else if (i == 11)
                canvas.drawText("12", 10 + startWidth + i * width, heiht - 15, paint);
            else if (i == 22)
                canvas.drawText("23", 10 + startWidth + i * width, heiht - 15, paint);

            if (databoo[i] > 200) {
                // i < 23 keeps databoo[i + 1] in range; a segment to the next slot is drawn only
                // when that slot is also within the cutoff.
                if (i < 23 && i <= dadenow) {
                    paint.setTextSize(25);
                    float value = databoo[i];
                    paint.setColor(Color.parseColor("#9090F0"));
                    if (databoo[i + 1] > 200 && i < dadenow)
                        canvas.drawLine(startWidth + i * width, padding + 5, startWidth + width * (i + 1), padding + 5, paint);
                    else if (databoo[i + 1] <= 200 && i < dadenow)
                        canvas.drawLine(startWidth + i * width, padding + 5, startWidth + width * (i + 1), heiht - padding * 2 - 20 - databoo[i + 1] * (heiht - 90) / 200, paint);
                }
                paint.setColor(Color.BLUE);
                // The marker sits at 30, the v=200 line, while segments to or from an over-200
                // slot end at 25.
                if (databoo[i] > 0 && i <= dadenow) {
                    paint.setStyle(Paint.Style.STROKE);
                    canvas.drawCircle(width * i + startWidth, padding + 10, 6, paint);
                    paint.setStyle(Paint.Style.FILL);
                }
            } else {
                if (i <= dadenow) {
                    paint.setTextSize(20);
                    // The number appears only for the touched slot and only in this branch, so a
                    // selected slot above 200 shows none; it is drawn 10 pixels above its marker.
                    if (databoo[i] >= 0 && text[i] == TRUE) {
                        paint.setColor(Color.parseColor("#9090F0"));
                        canvas.drawText(String.valueOf((int) databoo[i]), width * i + startWidth - 15, heiht - padding * 2 - 30 - databoo[i] * (heiht - 90) / 200, paint);
                    }
                    paint.setColor(Color.parseColor("#9090F0"));
                    if (i < 23 && databoo[i + 1] > 200 && i < dadenow)
                        canvas.drawLine(startWidth + i * width, heiht - padding * 2 - 20 - databoo[i] * (heiht - 90) / 200, startWidth + width * (i + 1), padding + 5, paint);
                    else if (i < 23 && databoo[i + 1] <= 200 && i < dadenow)
                        canvas.drawLine(startWidth + i * width, heiht - padding * 2 - 20 - databoo[i] * (heiht - 90) / 200, startWidth + width * (i + 1), heiht - padding * 2 - 20 - databoo[i + 1] * (heiht - 90) / 200, paint);
                }
                paint.setColor(Color.BLUE);
                // A value of 0 gets no marker, though a segment can still reach it.
                if (databoo[i] > 0 && i <= dadenow) {
                    paint.setStyle(Paint.Style.STROKE);
                    canvas.drawCircle(width * i + startWidth, heiht - padding * 2 - 20 - databoo[i] * (heiht - 90) / 200, 6, paint);
                    paint.setStyle(Paint.Style.FILL);
                }
            }
        }

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Uses the same 60-pixel margin and 24 slots as onDraw, so step equals the drawing pitch.
        int usableWidth = getWidth() - 60;
        float step = usableWidth / 24f;
        int wid = (int) event.getX();
        for (int i = 0; i < 24; i++) {
            // A touch within half a step either side of 50 + i * step selects index i.
            if (wid > 50 + i * step - step / 2 && wid < 50 + i * step + step / 2) {
                text[i] = TRUE;
                // Clears every other flag so at most one label shows; a touch outside all slot
                // windows leaves the flags unchanged.
                for (int j = 0; j < 24; j++) {
                    if (i != j)
                        text[j] = 0;
                }
                // invalidate must run on the UI thread; postInvalidate queues the redraw from any
                // thread.
                if (Looper.getMainLooper() == Looper.myLooper()) {
                    invalidate();
                } else {
                    postInvalidate();
                }
            }

        }
        // For a view that is not clickable, View's default returns false, so later move and up
        // events of the gesture are not delivered here.
        return super.onTouchEvent(event);
    }

    private int dp2px(int dp) {
        float value = getContext().getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds to nearest: 3 dp at density 1.5 gives 4.5 + 0.5 = 5.
        return (int) (dp * value + 0.5f);
    }

    private int sp2px(int sp) {
        // Same rounding as dp2px but with scaledDensity, which includes the user's font scale.
        float value = getContext().getResources().getDisplayMetrics().scaledDensity;
        return (int) (sp * value + 0.5f);
    }


}
