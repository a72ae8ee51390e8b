/*
 * Draws a single reading as a vertical bar on a six-band scale and marks which band the reading
 * falls in. A caller passes the value to setData, which stores it and requests a redraw. onDraw
 * then calls dealWithData with the current view height. That call turns the value into the bar's
 * top y in datatrue1 and a band number in isNormal, and onDraw uses both to draw the bar and
 * colour one of six labels. The mapping is redone on every draw because it depends on getHeight,
 * which is 0 before layout. Touch handling records a selected slot in text and redraws.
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
import android.view.MotionEvent;
import android.view.View;

import com.soltetix.w22androidapp.R;

/**
 * Draws one reading as a single bar against six fixed bands (0–12, 12–15, 15–25, 25–30, 30–37,
 * 37–50 and above) and highlights the label of the band the reading falls in.
 */
public class BrDetailDataView extends View {

    /**
     * Selection flags set by onTouchEvent. Only indices 0 to 23 are ever written, and after a
     * matching touch at most one of them holds TRUE.
     */
    private int[] text = new int[25];
    private Paint paint;
    private static final int DEFAULT_BORDER_COLOR = Color.RED;
    /**
     * Fallback of 1 px for the border width when the layout sets none; getDimension returns
     * pixels.
     */
    private static final int DEFAULT_BORDER_WIDTH = 1;
    private float mBorderWidth;
    private int mBorderColor;
    /**
     * Serves both as the flag value stored in text and as the phase argument of the dash effects,
     * where it shifts the dash pattern by 1 px.
     */
    private final int TRUE = 1;
    private int isNormal = -1; //当前测量值所在的区间，1（最低）~6（最高），-1 表示无
    /**
     * Last value passed to setData. Its initial -1 matches no branch of dealWithData, so until
     * setData is called no band label is drawn.
     */
    private float datatemp = -1;
    /**
     * Top y of the bar. It stays 45 until a reading of 0 or more is mapped, and keeps the last
     * mapped position when a later reading is below 0 or NaN.
     */
    private float datatrue1 = 45;
    /**
     * Six band labels from string resources, index 0 for the lowest band (0–12) up to index 5 for
     * the highest, so entry isNormal - 1 is the highlighted one.
     */
    private String[] brMeasureStr;

    /**
     * Reads no attributes, so mBorderColor and mBorderWidth keep their Java defaults of 0; a
     * stroke width of 0 draws hairlines.
     */
    public BrDetailDataView(Context context) {
        super(context);
        this.brMeasureStr = new String[]{getResources().getString(R.string.text_detail_br_measure1),
                getResources().getString(R.string.text_detail_br_measure2),
                getResources().getString(R.string.text_detail_br_measure3),
                getResources().getString(R.string.text_detail_br_measure4),
                getResources().getString(R.string.text_detail_br_measure5),
                getResources().getString(R.string.text_detail_br_measure6)};
    }

    public BrDetailDataView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.brMeasureStr = new String[]{getResources().getString(R.string.text_detail_br_measure1),
                getResources().getString(R.string.text_detail_br_measure2),
                getResources().getString(R.string.text_detail_br_measure3),
                getResources().getString(R.string.text_detail_br_measure4),
                getResources().getString(R.string.text_detail_br_measure5),
                getResources().getString(R.string.text_detail_br_measure6)};

        // Border colour and width are read by position, indices 0 and 1 of the MainCensusView
        // styleable array, so reordering that declaration changes which attribute each call reads.
        TypedArray a = context.getTheme().obtainStyledAttributes(
                attrs, R.styleable.MainCensusView, 0, 0);

        try {
            mBorderColor = a.getColor(0, DEFAULT_BORDER_COLOR);
            mBorderWidth = a.getDimension(1, DEFAULT_BORDER_WIDTH);
        } finally {
            // Recycling in finally releases the TypedArray even if a read throws; it must not be
            // touched after this.
            a.recycle();
        }
    }

    /**
     * Like the one-argument constructor, this ignores attrs and defStyle, leaving border colour
     * and width at 0.
     */
    public BrDetailDataView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.brMeasureStr = new String[]{getResources().getString(R.string.text_detail_br_measure1),
                getResources().getString(R.string.text_detail_br_measure2),
                getResources().getString(R.string.text_detail_br_measure3),
                getResources().getString(R.string.text_detail_br_measure4),
                getResources().getString(R.string.text_detail_br_measure5),
                getResources().getString(R.string.text_detail_br_measure6)};
    }

    /**
     * Only stores the value and requests a redraw; the mapping to a y position happens in onDraw.
     * invalidate must run on the UI thread, so callers on other threads need to post to it.
     */
    public void setData(float data) {
        datatemp = data;
        this.invalidate();
    }

    /**
     * Each band gets an equal sixth of (getHeight - 45), starting 10 px down like the grid lines,
     * whatever its numeric width, so the scale is piecewise linear and larger values give smaller
     * y. Band k spans (6-k)/6 to (7-k)/6 of that height. Example: height 345 gives 50 px per band;
     * 20 is halfway through 15–25, so y = 10 + 0.5*50 + 3*50 = 185. Values of 50 or more fill the
     * top band. Values below 0 or NaN match no branch and leave datatrue1 and isNormal unchanged.
     */
    public void dealWithData(float data, float getHeight) {
        // Each band's upper bound belongs to the next band, but the formulas meet there. With h =
        // getHeight - 45, 12 in band 2 gives 10 + 1*h/6 + 4h/6 = 10 + 5h/6, exactly where band 1
        // tops out.
        if (data >= 0 && data < 12) {
            datatrue1 = 10 + (1 - data / 12) * ((getHeight - 45) / 6) + 5 * (getHeight - 45) / 6;
            isNormal = 1;
        } else if (data >= 12 && data < 15) {
            datatrue1 = 10 + (1 - (data - 12) / 3) * ((getHeight - 45) / 6) + 4 * (getHeight - 45) / 6;
            isNormal = 2;

        } else if (data >= 15 && data < 25) {
            datatrue1 = 10 + (1 - (data - 15) / 10) * ((getHeight - 45) / 6) + 3 * (getHeight - 45) / 6;
            isNormal = 3;

        } else if (data >= 25 && data < 30) {
            datatrue1 = 10 + (1 - (data - 25) / 5) * ((getHeight - 45) / 6) + 2 * (getHeight - 45) / 6;
            isNormal = 4;

        } else if (data >= 30 && data < 37) {
            datatrue1 = 10 + (1 - (data - 30) / 7) * ((getHeight - 45) / 6) + (getHeight - 45) * 1 / 6;
            isNormal = 5;

        } else if (data >= 37) {
            // Math.min caps the value at 50, so 50 and anything above it give y = 10, the topmost
            // grid line, and the bar cannot rise past the chart.
            datatrue1 = 10 + (1 - (Math.min(data, 50) - 37) / 13) * ((getHeight - 45) / 6) + 0 * (getHeight - 45) / 6;
            isNormal = 6;

        }

    }

    /**
     * The lint check on allocations in onDraw is silenced; this method builds new Paints, Paths
     * and dash effects on every frame.
     */
    @SuppressLint("DrawAllocation")
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float width, startWidth, endWidth, heiht;
        paint = new Paint();
        paint.setColor(mBorderColor);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeWidth(mBorderWidth);
        paint.setAntiAlias(true);
        paint.setTextSize(20);
        heiht = getHeight();
        startWidth = 80;
        endWidth = getWidth() - 10;
        // width is a third of the drawable width and sets every horizontal position. Example:
        // getWidth 610 gives endWidth 600 and width 200, so the left axis sits at x 50, the right
        // axis at 460, labels are centred at 240 and the bar spans x 520 to 580.
        width = endWidth / 3;
        //测量值
        dealWithData(datatemp, heiht);

        //坐标轴用的线
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.DKGRAY);
        Path path = new Path();
        // The left dashed axis runs from the top edge to 30 px above the bottom, which is 5 px
        // below the lowest grid line at height - 35.
        path.moveTo(startWidth - 30, 0);
        path.lineTo(startWidth - 30, heiht - 30);
        PathEffect effects = new DashPathEffect(new float[]{5, 5, 5, 5}, TRUE);
        paint.setPathEffect(effects);
        canvas.drawPath(path, paint);

        //坐标轴用的线
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.DKGRAY);
        Path path2 = new Path();
        // The right dashed axis sits 60 px right of 2*width and separates the label column from
        // the bar area.
        path2.moveTo(2 * width + 60, 0);
        path2.lineTo(2 * width + 60, heiht - 30);
        PathEffect effects2 = new DashPathEffect(new float[]{5, 5, 5, 5}, TRUE);
        paint.setPathEffect(effects2);
        canvas.drawPath(path2, paint);

        //每格距离
        float everyHeight = (heiht - 45) / 6;

        //坐标轴上显示的横线
        paint = new Paint();
        // The Paint created just above carries no dash effect, so the grid lines drawn with it are
        // solid.
        paint.setColor(Color.parseColor("#D3D3D3"));
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeWidth(mBorderWidth);
        paint.setAntiAlias(true);

        // Seven lines at y = 10 + i*everyHeight bound the six bands; the last lands at height -
        // 35, the bar's baseline. Each row has a left segment ending at 2*width and a right
        // segment running from the right axis to endWidth.
        for (int i = 0; i < 7; ++i) {
            canvas.drawLine(startWidth - 30, 10 + (float) i * (everyHeight), 2 * width, (float) 10 + i * (everyHeight), paint);
            canvas.drawLine(60 + 2 * width, 10 + (float) i * (everyHeight), endWidth, i * (everyHeight) + 10, paint);
        }


        paint.setTextSize(18);
        paint.setColor(Color.parseColor("#949599"));
        // Tick labels use the (heiht - 25)/6 spacing rather than everyHeight.
        canvas.drawText("0", 20, heiht - 25, paint);
        canvas.drawText("12", 15, 5 * (heiht - 25) / 6, paint);
        canvas.drawText("15", 15, 4 * (heiht - 25) / 6, paint);
        canvas.drawText("25", 5, 3 * (heiht - 25) / 6, paint);
        canvas.drawText("30", 5, 2 * (heiht - 25) / 6, paint);
        canvas.drawText("37", 5, (heiht - 25) / 6, paint);
        canvas.drawText("50", 5, 20, paint);


        paint.setColor(Color.parseColor("#949599"));
        // Right-hand copies of the scale labels sit 20 to 40 px left of the right axis, with
        // longer numbers shifted further left.
        canvas.drawText("0", 2 * width + 40, heiht - 25, paint);
        canvas.drawText("12", 2 * width + 30, 5 * (heiht - 25) / 6, paint);
        canvas.drawText("15", 2 * width + 30, 4 * (heiht - 25) / 6, paint);
        canvas.drawText("25", 2 * width + 20, 3 * (heiht - 25) / 6, paint);
        canvas.drawText("30", 2 * width + 20, 2 * (heiht - 25) / 6, paint);
        canvas.drawText("37", 2 * width + 20, (heiht - 25) / 6, paint);
        canvas.drawText("50", 2 * width + 20, 20, paint);

        // The band labels use size 30, and CENTER alignment makes the x passed to drawText the
        // middle of each label.
        paint.setTextSize(30);
        paint.setTextAlign(Paint.Align.CENTER);
        // Only the label of the band in isNormal is drawn in the bar's blue, and the rest use the
        // grid grey. For -1 the default case draws no labels at all.
        switch (isNormal) {
            case 1:

                //纵轴替换
                paint.setColor(Color.parseColor("#2582E1"));
                // Label j has its baseline at (6 - j)*everyHeight - everyHeight/4, inside its
                // band. With everyHeight 50, label 0 is at y 287.5, within band 1's span of 260 to
                // 310.
                canvas.drawText(brMeasureStr[0], (2 * width + startWidth) / 2, 6
                        * everyHeight - everyHeight / 4, paint);
                paint.setColor(Color.parseColor("#D3D3D3"));
                canvas.drawText(brMeasureStr[1], (2 * width + startWidth) / 2, 5
                        * everyHeight - everyHeight / 4, paint);
                canvas.drawText(brMeasureStr[2], (2 * width + startWidth) / 2, 4
                        * everyHeight - everyHeight / 4, paint);
                canvas.drawText(brMeasureStr[3], (2 * width + startWidth) / 2, 3
                        * everyHeight - everyHeight / 4, paint);
                canvas.drawText(brMeasureStr[4], (2 * width + startWidth) / 2, 2
                        * everyHeight - everyHeight / 4, paint);
                canvas.drawText(brMeasureStr[5], (2 * width + startWidth) / 2, 1
                        * everyHeight - everyHeight / 4, paint);


                break;
            case 2:
                //纵轴替换
                paint.setColor(Color.parseColor("#D3D3D3"));
                canvas.drawText(brMeasureStr[0], (2 * width + startWidth) / 2, 6
                        * everyHeight - everyHeight / 4, paint);
                paint.setColor(Color.parseColor("#2582E1"));
                canvas.drawText(brMeasureStr[1], (2 * width + startWidth) / 2, 5
                        * everyHeight - everyHeight / 4, paint);
                paint.setColor(Color.parseColor("#D3D3D3"));
                canvas.drawText(brMeasureStr[2], (2 * width + startWidth) / 2, 4
                        * everyHeight - everyHeight / 4, paint);
                canvas.drawText(brMeasureStr[3], (2 * width + startWidth) / 2, 3
                        * everyHeight - everyHeight / 4, paint);
                canvas.drawText(brMeasureStr[4], (2 * width + startWidth) / 2, 2
                        * everyHeight - everyHeight / 4, paint);
                canvas.drawText(brMeasureStr[5], (2 * width + startWidth) / 2, 1
                        * everyHeight - everyHeight / 4, paint);
                break;
            case 3:
                //纵轴替换
                paint.setColor(Color.parseColor("#D3D3D3"));
                canvas.drawText(brMeasureStr[0], (2 * width + startWidth) / 2, 6
                        * everyHeight - everyHeight / 4, paint);
                canvas.drawText(brMeasureStr[1], (2 * width + startWidth) / 2, 5
                        * everyHeight - everyHeight / 4, paint);
                paint.setColor(Color.parseColor("#2582E1"));
                canvas.drawText(brMeasureStr[2], (2 * width + startWidth) / 2, 4
                        * everyHeight - everyHeight / 4, paint);
                paint.setColor(Color.parseColor("#D3D3D3"));
                canvas.drawText(brMeasureStr[3], (2 * width + startWidth) / 2, 3
                        * everyHeight - everyHeight / 4, paint);
                canvas.drawText(brMeasureStr[4], (2 * width + startWidth) / 2, 2
                        * everyHeight - everyHeight / 4, paint);
                canvas.drawText(brMeasureStr[5], (2 * width + startWidth) / 2, 1
                        * everyHeight - everyHeight / 4, paint);
                break;
            case 4:
                //纵轴替换
                paint.setColor(Color.parseColor("#D3D3D3"));
                canvas.drawText(brMeasureStr[0], (2 * width + startWidth) / 2, 6
                        * everyHeight - everyHeight / 4, paint);
                canvas.drawText(brMeasureStr[1], (2 * width + startWidth) / 2, 5
                        * everyHeight - everyHeight / 4, paint);
                canvas.drawText(brMeasureStr[2], (2 * width + startWidth) / 2, 4
                        * everyHeight - everyHeight / 4, paint);
                paint.setColor(Color.parseColor("#2582E1"));
                canvas.drawText(brMeasureStr[3], (2 * width + startWidth) / 2, 3
                        * everyHeight - everyHeight / 4, paint);
                paint.setColor(Color.parseColor("#D3D3D3"));
                canvas.drawText(brMeasureStr[4], (2 * width + startWidth) / 2, 2
                        * everyHeight - everyHeight / 4, paint);
                canvas.drawText(brMeasureStr[5], (2 * width + startWidth) / 2, 1
                        * everyHeight - everyHeight / 4, paint);
                break;
            case 5:
                //纵轴替换
                paint.setColor(Color.parseColor("#D3D3D3"));
                canvas.drawText(brMeasureStr[0], (2 * width + startWidth) / 2, 6
                        * everyHeight - everyHeight / 4, paint);
                canvas.drawText(brMeasureStr[1], (2 * width + startWidth) / 2, 5
                        * everyHeight - everyHeight / 4, paint);
                canvas.drawText(brMeasureStr[2], (2 * width + startWidth) / 2, 4
                        * everyHeight - everyHeight / 4, paint);
                canvas.drawText(brMeasureStr[3], (2 * width + startWidth) / 2, 3
                        * everyHeight - everyHeight / 4, paint);
                paint.setColor(Color.parseColor("#2582E1"));
                canvas.drawText(brMeasureStr[4], (2 * width + startWidth) / 2, 2
                        * everyHeight - everyHeight / 4, paint);
                paint.setColor(Color.parseColor("#D3D3D3"));
                canvas.drawText(brMeasureStr[5], (2 * width + startWidth) / 2, 1
                        * everyHeight - everyHeight / 4, paint);
                break;
            case 6:
                //纵轴替换
                paint.setColor(Color.parseColor("#D3D3D3"));
                canvas.drawText(brMeasureStr[0], (2 * width + startWidth) / 2, 6
                        * everyHeight - everyHeight / 4, paint);
                canvas.drawText(brMeasureStr[1], (2 * width + startWidth) / 2, 5
                        * everyHeight - everyHeight / 4, paint);
                canvas.drawText(brMeasureStr[2], (2 * width + startWidth) / 2, 4
                        * everyHeight - everyHeight / 4, paint);
                canvas.drawText(brMeasureStr[3], (2 * width + startWidth) / 2, 3
                        * everyHeight - everyHeight / 4, paint);
                canvas.drawText(brMeasureStr[4], (2 * width + startWidth) / 2, 2
                        * everyHeight - everyHeight / 4, paint);
                paint.setColor(Color.parseColor("#2582E1"));
                canvas.drawText(brMeasureStr[5], (2 * width + startWidth) / 2, 1
                        * everyHeight - everyHeight / 4, paint);
                paint.setColor(Color.parseColor("#D3D3D3"));
                break;
            default:
                break;
        }

        //画测量值矩形
        paint.setColor(Color.parseColor("#2582E1"));
        paint.setStyle(Paint.Style.FILL);
        // The bar runs from datatrue1 down to 10 + 6*everyHeight, the lowest grid line, and is
        // always 60 px wide. A reading of 0 maps to that baseline and draws an empty bar.
        canvas.drawRect(2 * width + startWidth + width / 2 - 60, (float) datatrue1,
                width / 2 + (2 * width + startWidth), (float) 10 + (float) (6 * everyHeight), paint);
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // step is truncated to an int. Example: at density 2 and width 1060, dp2px(30) is 60, so
        // step is 40, while dp2px(15) is 30.
        int step = (int) (getWidth() - dp2px(30)) / 25;//25等分一个长度
        int x = (int) event.getX();//事件触发的x坐标
        for (int i = 0; i < 24; ++i) {
            // The dp2px(15) terms cancel on the left, so slot i matches when (i+1)*step < x <
            // (i+1)*step + 30dp. With step 40 and 30dp = 60, slot 0 covers x 41 to 99.
            if (x > dp2px(15) + (i + 1) * step - dp2px(15) && x < dp2px(15) + (i + 1) * step + dp2px(15)) {
                text[i] = TRUE; //如果手指的横坐标在某一格的区域内，则该格子全显

                // Windows overlap when 30dp exceeds step, and the outer loop keeps going, so the
                // last matching slot ends up as the only TRUE one.
                for (int j = 0; j < 24; ++j) {
                    if (i != j) {
                        text[j] = 0;
                    }
                }

                // invalidate is only allowed on the UI thread; postInvalidate queues the redraw
                // from any other thread.
                if (Looper.getMainLooper() == Looper.myLooper()) {
                    this.invalidate();
                } else {
                    this.postInvalidate();
                }
            }
        }
        return super.onTouchEvent(event);
    }


    /**
     * Adding 0.5 before truncating rounds positive sizes to the nearest pixel: 15 dp at density
     * 2.75 is 41.25, giving 41.
     */
    private int dp2px(int dp) {
        float scale = getContext().getResources().getDisplayMetrics().density;
        return (int) (dp * scale + 0.5f);
    }

    /**
     * Uses the same rounding, but scaledDensity also follows the user's font size setting.
     */
    private int sp2px(int sp) {
        float scale = getContext().getResources().getDisplayMetrics().scaledDensity;
        return (int) (sp * scale + 0.5f);

    }
}
