/*
 * Draws a vertical bar that shows one heart-rate reading against a six-band scale from 0 to 200,
 * next to a column of band labels with the band holding the reading highlighted. setData stores
 * the value and requests a redraw. onDraw then calls dealWithData with the current height, which
 * turns the value into the bar's top y in datatrue1 and a band number 1 to 6 in isNormal, and the
 * same onDraw pass reads both fields afterwards. Grid lines, scale labels and band texts are
 * placed at fixed pixel offsets from the view's width and height. A touch picks one of 24
 * horizontal slots and marks it in text.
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

/**
 * 心率详情数据 自定义视图
 */

public class HrDetailDataView extends View {

    // 默认参数
    private static final int DEFAULT_BORDER_COLOR = Color.RED;
    /**
     * Used as the border width in pixels when the xml attribute is absent; getDimension returns it
     * as a float.
     */
    private static final int DEFAULT_BORDER_WIDTH = 1;

    // 用于获取xml中写好的参数
    private int mBorderColor;
    /**
     * Stroke width for the dashed and grid lines; only the two-argument constructor sets it.
     */
    private float mBorderWidth;

    // 用于设定数据
    private float datatemp = -1;
    /**
     * Y coordinate of the bar's top, computed by dealWithData; it stays 45 until a reading from 0
     * up to 200 is mapped.
     */
    private float datatrue1 = 45;
    /**
     * One flag per touch slot; onTouchEvent sets the touched slot's entry to 1 and the rest of the
     * first 24 to 0, leaving index 24 as it was.
     */
    private int[] text = new int[25];


    // 画笔
    private Paint paint;

    /**
     * 构造--直接实例化
     *
     * @param context
     */
    public HrDetailDataView(Context context) {
        super(context);
    }

    /**
     * 构造--实例化并读取xml参数
     *
     * @param context
     */
    public HrDetailDataView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Reads the MainCensusView styleable set, taking index 0 as the color and index 1 as the
        // dimension; recycling in finally releases the array even if a read throws.
        TypedArray attributes = context.getTheme().obtainStyledAttributes(attrs, R.styleable.MainCensusView, 0, 0);
        try {
            mBorderColor = attributes.getColor(0, DEFAULT_BORDER_COLOR);
            mBorderWidth = attributes.getDimension(1, DEFAULT_BORDER_WIDTH);
        } finally {
            attributes.recycle();
        }
    }

    /**
     * 构造--实例化、xml参数、自定义样式
     *
     * @param context
     */
    public HrDetailDataView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

    }

    //设置数据
    public void setData(float data) {
        // Any float is accepted here; a value outside 0 to 200 is not rejected but leaves the bar
        // and highlight as they were when onDraw maps it.
        datatemp = data;
        // invalidate must be called on the UI thread; the later redraw, not this call, recomputes
        // the bar.
        invalidate();
    }


    //处理数据
    public void dealWithData(float data, float getHeight) {
        // Maps a rate onto six stacked bands, each (h - 45) / 6 tall and starting 10 px down, with edges at 0, 50, 60,
        // 100, 120, 150 and 200, so each band has its own scale. Values below 0 or from 200 up,
        // including the initial -1, match no branch and keep the previous datatrue1 and isNormal.
        if (data >= 0 && data < 50) {
            Log.i("datatrue1datatrue1", "1");
            // Bottom band. Example: h = 345 and data 25 give 10 + 250 + 0.5 * 50 = 285.
            datatrue1 = 10 + 5 * (getHeight - 45) / 6 + (1 - data / 50) * ((getHeight - 45) / 6);
            // TRUE holds 1, so this value selects the case TRUE branch in onDraw.
            isNormal = TRUE;
        } else if (data >= 50 && data < 60) {   //60-50
            Log.i("datatrue1datatrue1", "2");
            datatrue1 = 10 + 4 * (getHeight - 45) / 6 + (1 - (data - 50) / 10) * ((getHeight - 45) / 6);
            isNormal = 2;
        } else if (data >= 60 && data < 100) {  //100-60=40
            Log.i("datatrue1datatrue1", "3");
            // Example: h = 345 gives bands of 50 px. Data 80 gives 10 + 3 * 50 + (1 - 20 / 40) * 50 =
            // 185, so the bar top sits 185 px from the top.
            datatrue1 = 10 + 3 * (getHeight - 45) / 6 + (1 - (data - 60) / 40) * ((getHeight - 45) / 6);
            isNormal = 3;
        } else if (data >= 100 && data < 120) { //120-100
            Log.i("datatrue1datatrue1", "4");
            datatrue1 = 10 + 2 * (getHeight - 45) / 6 + (1 - (data - 100) / 20) * ((getHeight - 45) / 6);
            isNormal = 4;
        } else if (data >= 120 && data < 150) { //150-120
            Log.i("datatrue1datatrue1", "5");
            datatrue1 = 10 + 1 * (getHeight - 45) / 6 + (1 - (data - 120) / 30) * ((getHeight - 45) / 6);
            isNormal = 5;
        } else if (data >= 150 && data < 200) { //200-150
            Log.i("datatrue1datatrue1", "6");
            // Top band: at h = 345, data 150 gives 10 + 50 = 60, and values nearing 200 approach y
            // = 10, the top grid line.
            datatrue1 = 10 + 0 * (getHeight - 45) / 6 + (1 - (data - 150) / 50) * ((getHeight - 45) / 6);
            isNormal = 6;
        }

    }

    /**
     * Being final with a constant initializer makes TRUE a constant expression, which lets it
     * serve as a case label in onDraw.
     */
    private final int TRUE = 1;
    /**
     * Six band labels, bottom band first: onDraw draws index 0 lowest and index 5 highest. As a
     * field initializer it runs after the View super constructor returns, so getResources is
     * usable.
     */
    private String[] hrMeasureStr = new String[]{
            getResources().getString(R.string.text_detail_br_measure1),
            getResources().getString(R.string.text_detail_br_measure2),
            getResources().getString(R.string.text_detail_br_measure3),
            getResources().getString(R.string.text_detail_br_measure4),
            getResources().getString(R.string.text_detail_br_measure5),
            getResources().getString(R.string.text_detail_br_measure6)
    };

    /**
     * Band number 1 to 6 set by dealWithData; -1 matches no case in onDraw, so no band labels
     * appear until a reading in range is mapped.
     */
    private int isNormal = -1;

    /**
     * 重写onDraw方法, 画出自定义样式
     */
    @SuppressLint("DrawAllocation")
    @Override
    protected void onDraw(Canvas canvas) {

        super.onDraw(canvas);
        // A fresh Paint on each draw; it starts from the border color and width, and the dashed
        // lines then override its color and style.
        paint = new Paint();
        paint.setColor(mBorderColor);
        paint.setStrokeJoin(Paint.Join.ROUND);    // set the join to round you want
        paint.setStrokeCap(Paint.Cap.ROUND);      // set the paint cap to round too
        paint.setStrokeWidth(mBorderWidth);       // set the widths
        paint.setAntiAlias(true);
        paint.setTextSize(20);

        float heiht = getHeight();
        float startWidth = 80;
        float endWidth = getWidth() - 10;

        // A third of the drawable span: the band labels are centered left of 2 * width, while the
        // second axis, right scale and bar lie beyond it.
        float width = (endWidth) / 3;

        // Must come before the switch and drawRect below, since they read the isNormal and
        // datatrue1 that this call sets.
        dealWithData(datatemp, heiht);

        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.DKGRAY);
        Path path = new Path();
        // Left dashed axis at x = 50, running from the top to 30 px above the bottom.
        path.moveTo(startWidth - 30, 0);

        path.lineTo(startWidth - 30, heiht - 30);
        // Dashes 5 px on and 5 px off, with a phase of 1.
        PathEffect effects = new DashPathEffect(new float[]{5, 5, 5, 5}, 1);
        paint.setPathEffect(effects);
        canvas.drawPath(path, paint);

        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.DKGRAY);
        Path path2 = new Path();
        // Second dashed axis at x = 60 + 2 * width, just left of the right-hand scale labels.
        path2.moveTo(60 + 2 * width, 0);

        path2.lineTo(60 + 2 * width, heiht - 30);
        PathEffect effects2 = new DashPathEffect(new float[]{5, 5, 5, 5}, 1);
        paint.setPathEffect(effects2);
        canvas.drawPath(path2, paint);

        // ***每个部分的长度***
        float everyHeight = (heiht - 45) / 6;
        // ******画灰色线*******/
        paint = new Paint();
        // A new Paint carries no dash effect, so the grid lines come out solid.
        paint.setColor(Color.parseColor("#D3D3D3"));
        paint.setStrokeJoin(Paint.Join.ROUND);    // set the join to round you want
        paint.setStrokeCap(Paint.Cap.ROUND);      // set the paint cap to round too
        paint.setStrokeWidth(mBorderWidth);       // set the widths
        paint.setAntiAlias(true);
        // Seven lines, i = 0 to 6, bound the six bands from y = 10 to y = 10 + 6 * everyHeight,
        // the same offsets dealWithData uses; each row is split into a left segment and a right
        // segment with a gap around the second axis.
        for (int i = 0; i < 7; i++) {
            canvas.drawLine(startWidth - 30, i * everyHeight + 10, 2 * width, i * everyHeight + 10, paint);
            canvas.drawLine(2 * width + 60, i * everyHeight + 10, endWidth, i * everyHeight + 10, paint);
        }


        //画数值0-200
        paint.setTextSize(18);
        paint.setColor(Color.parseColor("#949599"));
        // Tick labels sit at y = k * (h - 25) / 6. The
        // exceptions are 0, drawn at h - 25, and 200, fixed at 20.
        canvas.drawText("0", 20, heiht - 25, paint);
        canvas.drawText("50", 15, 5 * (heiht - 25) / 6, paint);
        canvas.drawText("60", 15, 4 * (heiht - 25) / 6, paint);
        canvas.drawText("100", 5, 3 * (heiht - 25) / 6, paint);

        canvas.drawText("120", 5, 2 * (heiht - 25) / 6, paint);
        canvas.drawText("150", 5, (heiht - 25) / 6, paint);
        canvas.drawText("200", 5, 20, paint);

        paint.setColor(Color.parseColor("#949599"));
        // The same scale is repeated beside the bar, shifted right of 2 * width.
        canvas.drawText("0", 2 * width + 40, heiht - 25, paint);
        canvas.drawText("50", 2 * width + 30, 5 * (heiht - 25) / 6, paint);
        canvas.drawText("60", 2 * width + 30, 4 * (heiht - 25) / 6, paint);
        canvas.drawText("100", 2 * width + 20, 3 * (heiht - 25) / 6, paint);

        canvas.drawText("120", 2 * width + 20, 2 * (heiht - 25) / 6, paint);
        canvas.drawText("150", 2 * width + 20, (heiht - 25) / 6, paint);
        canvas.drawText("200", 2 * width + 20, 20, paint);

        paint.setTextSize(30);
        // With center alignment, the x passed to each drawText below is the middle of its label.
        paint.setTextAlign(Paint.Align.CENTER);//设置文本居中对齐
        // Each case draws all six labels in the dim color and only the label of the reading's band
        // in the highlight color. Label k sits at (6 - k) * everyHeight - everyHeight / 4, near
        // the bottom of band k: at h = 345, label 0 is at 287.5 inside band 0's range 260 to 310.
        switch (isNormal) {
            case TRUE:
                paint.setColor(Color.parseColor("#CE070C"));
                // x = (80 + 2 * width) / 2 centers the labels between the left axis and the second
                // axis.
                canvas.drawText(hrMeasureStr[0], (startWidth + 2 * width) / 2, 6 * everyHeight - everyHeight / 4, paint);
                paint.setColor(Color.parseColor("#D3D3D3"));
                canvas.drawText(hrMeasureStr[1], (startWidth + 2 * width) / 2, 5 * everyHeight - everyHeight / 4, paint);
                canvas.drawText(hrMeasureStr[2], (startWidth + 2 * width) / 2, 4 * everyHeight - everyHeight / 4, paint);
                canvas.drawText(hrMeasureStr[3], (startWidth + 2 * width) / 2, 3 * everyHeight - everyHeight / 4, paint);
                canvas.drawText(hrMeasureStr[4], (startWidth + 2 * width) / 2, 2 * everyHeight - everyHeight / 4, paint);
                canvas.drawText(hrMeasureStr[5], (startWidth + 2 * width) / 2, 1 * everyHeight - everyHeight / 4, paint);
                break;
            case 2:
                paint.setColor(Color.parseColor("#D3D3D3"));
                canvas.drawText(hrMeasureStr[0], (startWidth + 2 * width) / 2, 6 * everyHeight - everyHeight / 4, paint);
                paint.setColor(Color.parseColor("#CE070C"));
                canvas.drawText(hrMeasureStr[1], (startWidth + 2 * width) / 2, 5 * everyHeight - everyHeight / 4, paint);
                paint.setColor(Color.parseColor("#D3D3D3"));
                canvas.drawText(hrMeasureStr[2], (startWidth + 2 * width) / 2, 4 * everyHeight - everyHeight / 4, paint);
                canvas.drawText(hrMeasureStr[3], (startWidth + 2 * width) / 2, 3 * everyHeight - everyHeight / 4, paint);
                canvas.drawText(hrMeasureStr[4], (startWidth + 2 * width) / 2, 2 * everyHeight - everyHeight / 4, paint);
                canvas.drawText(hrMeasureStr[5], (startWidth + 2 * width) / 2, 1 * everyHeight - everyHeight / 4, paint);
                break;
            case 3:
                paint.setColor(Color.parseColor("#D3D3D3"));
                canvas.drawText(hrMeasureStr[0], (startWidth + 2 * width) / 2, 6 * everyHeight - everyHeight / 4, paint);
                canvas.drawText(hrMeasureStr[1], (startWidth + 2 * width) / 2, 5 * everyHeight - everyHeight / 4, paint);
                paint.setColor(Color.parseColor("#CE070C"));
                canvas.drawText(hrMeasureStr[2], (startWidth + 2 * width) / 2, 4 * everyHeight - everyHeight / 4, paint);
                paint.setColor(Color.parseColor("#D3D3D3"));
                canvas.drawText(hrMeasureStr[3], (startWidth + 2 * width) / 2, 3 * everyHeight - everyHeight / 4, paint);
                canvas.drawText(hrMeasureStr[4], (startWidth + 2 * width) / 2, 2 * everyHeight - everyHeight / 4, paint);
                canvas.drawText(hrMeasureStr[5], (startWidth + 2 * width) / 2, 1 * everyHeight - everyHeight / 4, paint);
                break;
            case 4:
                paint.setColor(Color.parseColor("#D3D3D3"));
                canvas.drawText(hrMeasureStr[0], (startWidth + 2 * width) / 2, 6 * everyHeight - everyHeight / 4, paint);
                canvas.drawText(hrMeasureStr[1], (startWidth + 2 * width) / 2, 5 * everyHeight - everyHeight / 4, paint);
                canvas.drawText(hrMeasureStr[2], (startWidth + 2 * width) / 2, 4 * everyHeight - everyHeight / 4, paint);
                paint.setColor(Color.parseColor("#CE070C"));
                canvas.drawText(hrMeasureStr[3], (startWidth + 2 * width) / 2, 3 * everyHeight - everyHeight / 4, paint);
                paint.setColor(Color.parseColor("#D3D3D3"));
                canvas.drawText(hrMeasureStr[4], (startWidth + 2 * width) / 2, 2 * everyHeight - everyHeight / 4, paint);
                canvas.drawText(hrMeasureStr[5], (startWidth + 2 * width) / 2, 1 * everyHeight - everyHeight / 4, paint);
                break;
            case 5:
                paint.setColor(Color.parseColor("#D3D3D3"));
                canvas.drawText(hrMeasureStr[0], (startWidth + 2 * width) / 2, 6 * everyHeight - everyHeight / 4, paint);
                canvas.drawText(hrMeasureStr[1], (startWidth + 2 * width) / 2, 5 * everyHeight - everyHeight / 4, paint);
                canvas.drawText(hrMeasureStr[2], (startWidth + 2 * width) / 2, 4 * everyHeight - everyHeight / 4, paint);
                canvas.drawText(hrMeasureStr[3], (startWidth + 2 * width) / 2, 3 * everyHeight - everyHeight / 4, paint);
                paint.setColor(Color.parseColor("#CE070C"));
                canvas.drawText(hrMeasureStr[4], (startWidth + 2 * width) / 2, 2 * everyHeight - everyHeight / 4, paint);
                paint.setColor(Color.parseColor("#D3D3D3"));
                canvas.drawText(hrMeasureStr[5], (startWidth + 2 * width) / 2, 1 * everyHeight - everyHeight / 4, paint);
                break;
            case 6:
                paint.setColor(Color.parseColor("#D3D3D3"));
                canvas.drawText(hrMeasureStr[0], (startWidth + 2 * width) / 2, 6 * everyHeight - everyHeight / 4, paint);
                canvas.drawText(hrMeasureStr[1], (startWidth + 2 * width) / 2, 5 * everyHeight - everyHeight / 4, paint);
                canvas.drawText(hrMeasureStr[2], (startWidth + 2 * width) / 2, 4 * everyHeight - everyHeight / 4, paint);
                canvas.drawText(hrMeasureStr[3], (startWidth + 2 * width) / 2, 3 * everyHeight - everyHeight / 4, paint);
                canvas.drawText(hrMeasureStr[4], (startWidth + 2 * width) / 2, 2 * everyHeight - everyHeight / 4, paint);
                paint.setColor(Color.parseColor("#CE070C"));
                canvas.drawText(hrMeasureStr[5], (startWidth + 2 * width) / 2, 1 * everyHeight - everyHeight / 4, paint);
                paint.setColor(Color.parseColor("#D3D3D3"));
                break;
        }

        // The bar is drawn last, so it covers the grid lines beneath it.
        paint.setColor(Color.parseColor("#CE070C"));
        paint.setStyle(Paint.Style.FILL);
        // The bar is 60 px wide, ends at startWidth + 2.5 * width, and runs from datatrue1 down to
        // the bottom grid line; with h = 345 and data 80 it spans y 185 to 310.
        canvas.drawRect(startWidth + 2 * width + width / 2 - 60, datatrue1, startWidth + 2 * width + width / 2, 10 + 6 * everyHeight, paint);

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {


        // Splits the width minus 30 dp into 25 integer steps. Because the two dp2px(15) terms
        // cancel on the left bound, slot i accepts x strictly between (i + 1) * step and (i + 1) *
        // step + 30 dp. Example: width 1080 at density 3 gives step 39, so slot 0 takes 39 < x <
        // 129. Slots overlap when step is under 30 dp, and the loop leaves the highest matching i
        // selected.
        int step = ((getWidth() - dp2px(30)) / 25);       //步长一小格的左右边界
        int x = (int) event.getX();
        for (int i = 0; i < 24; i++) {
            if ((x > (i + 1) * step + dp2px(15) - dp2px(15)) && (x < ((i + 1) * step + dp2px(15)) + dp2px(15))) {
                //选中下标i，其余取消选中
                text[i] = 1;
                for (int j = 0; j < 24; j++) {
                    if (i != j) {
                        text[j] = 0;
                    }
                }

                // 非主线程时使用postInvalidate重绘
                if (Looper.getMainLooper() == Looper.myLooper()) {
                    invalidate();
                } else {
                    postInvalidate();
                }
            }
        }


        // Returns the base View handling's result; if that is false for the down event, the rest
        // of the gesture is not delivered here.
        return super.onTouchEvent(event);
    }


    //dp2px,手机的需要
    private int dp2px(int dpVal) {
        float density = getContext().getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds positive results to the nearest pixel; 15 dp at
        // density 2.0 gives 30.
        return (int) (dpVal * density + 0.5f);
    }

    //sp2px,手机的需要
    private int sp2px(int spVal) {
        float scaledDensity = getContext().getResources().getDisplayMetrics().scaledDensity;
        // Same rounding as dp2px, but scaled by scaledDensity, which also follows the user's font
        // scale.
        return (int) (spVal * scaledDensity + 0.5f);
    }

}
