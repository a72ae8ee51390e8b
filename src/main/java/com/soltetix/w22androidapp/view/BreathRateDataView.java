/*
 * Draws a day of 24 values as a bar chart on a 0–50 scale, one bar per hour slot, and shows the
 * value of a slot the user touches. setData stores the array. Each onDraw passes it, with the
 * current height, to dealWithData, which fills datatrue with bar-top y positions. onDraw then
 * draws the bars and axis labels, plus the value for the slot flagged in text. onTouchEvent sets
 * that flag from the touch x and redraws, so the three arrays are shared between the touch path
 * and the draw path.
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

public class BreathRateDataView extends View {
    private float[] databoo = {360, 415, 474, 476, 442, 440, 360, 380, 395, 394, 476, 392, 500, 490, 410, 445, 434, 476, 422, 510, 410, 352, 431, 364, 360};
    /**
     * Starts as 24 zeros, so before setData every bar maps to the baseline and is empty.
     */
    private float[] datatemp = new float[24];
    /**
     * Bar-top y for each slot, rewritten by dealWithData on every draw.
     */
    private float[] datatrue = new float[24];
    /**
     * Touch selection flags; after a matching touch only one of indices 0 to 23 holds TRUE.
     */
    private int[] text = new int[25];
    private Paint paint;
    private static final int DEFAULT_BORDER_COLOR = Color.RED;
    private static final int DEFAULT_BORDER_WIDTH = 1;
    private float mBorderWidth;
    private int mBorderColor;
    private final int TRUE = 1;

    public BreathRateDataView(Context context) {
        super(context);
    }

    public BreathRateDataView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Attributes are read by position, indices 0 and 1 of the MainCensusView styleable array;
        // the other two constructors leave colour and width at 0.
        TypedArray a = context.getTheme().obtainStyledAttributes(
                attrs, R.styleable.MainCensusView, 0, 0);

        try {
            mBorderColor = a.getColor(0, DEFAULT_BORDER_COLOR);//这是获取自定义颜色属性的方法
            mBorderWidth = a.getDimension(1, DEFAULT_BORDER_WIDTH);//这是获取自定义宽度属性的方法


        } finally {
            a.recycle();
        }
    }

    public BreathRateDataView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

    }

    /**
     * The array is kept, not copied, so later changes by the caller show on the next redraw. It
     * must hold at most 24 values, the size of datatrue.
     */
    public void setData(float[] temp) {
        datatemp = temp;
        this.invalidate();
    }

    /**
     * Example: height 300 leaves a 250 px range, so 20 maps to (1 - 0.4)*250 = 150 and 50 maps to
     * 0.
     */
    public void dealWithData(float[] data, float getHeight) {
        /*
           data[i] 的值为0的情况，则把它的坐标值设为 getHeight - 50
           大于50的值设为 0（顶部）
           其他情况下按照坐标轴的映射转换为矩形顶点坐标，处于0~50范围内（记为data[i]）的值，会被映射成0~(getHeight - 50)范围内的值（坐标轴的位置）（记为datatrue[i]）
        * */

        for (int i = 0; i < data.length; ++i) {
            if (data[i] == 0) {
                datatrue[i] = getHeight - 50;
            } else if (data[i] > 50) {
                datatrue[i] = 0;
            } else {
                datatrue[i] = (1 - data[i] / 50) * (getHeight - 50);
                Log.i("datatrue[i]", "" + datatrue[i]);
                Log.i("data[i]", "" + data[i]);
            }

        }
    }

    @SuppressLint("DrawAllocation")
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // 画笔创建及配置
        float width, startWidth, endWidth, heiht;
        paint = new Paint();
        paint.setColor(mBorderColor);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeWidth(mBorderWidth);
        paint.setAntiAlias(true);
        paint.setTextSize(20);
        heiht = getHeight();
        startWidth = 70;
        endWidth = getWidth() - 10;
        // Mapping runs on each draw because the bar positions depend on the current height.
        dealWithData(datatemp, heiht);

        //坐标线
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.DKGRAY);
        Path path = new Path();
        path.moveTo(startWidth - 25, 0);
        path.lineTo(startWidth - 25, heiht - 40);
        PathEffect effects = new DashPathEffect(new float[]{5, 5, 5, 5}, TRUE);
        paint.setPathEffect(effects);
        canvas.drawPath(path, paint);

        // Example: getWidth 1080 gives endWidth 1070 and width 40, so bar i spans x 70 + 40i to 95
        // + 40i, 25 px wide with a 15 px gap.
        width = (endWidth - startWidth) / 25;//25等分一个长度
        for (int i = 0; i < 25; ++i) {
            paint.setColor(Color.parseColor("#D31C68"));
            paint.setStyle(Paint.Style.FILL);
            // The loop runs 25 times, but bars are drawn only for the first 24 slots.
            if (i < 24) {
                //绘制矩形，原理：矩形四个顶点的坐标都是已知的，于是可以绘制出一个矩形形状
                canvas.drawRect(startWidth + i * width, datatrue[i],
                        (i + 1) * width + startWidth - 15, heiht - 50, paint);
            }
            paint.setColor(Color.parseColor("#79797C"));//灰色

            // The length check keeps a short array from being read past its end. The value is
            // printed as an integer 7 px above the bar top, starting 20 px left of the bar's right
            // edge.
            if (text[i] == TRUE && i < datatemp.length) {
                //被选中的格子上方显示对应的数值
                canvas.drawText(String.valueOf((int) datatemp[i]), (i + 1) * width + startWidth - 35, datatrue[i] - 7, paint);
            }

            //横纵轴坐标文字
            if (i == 0) {
                // Axis labels are drawn once, on the first pass. The 0 sits at height - 45, just
                // above the baseline, while 10 to 40 use a (height - 25)/5 spacing.
                canvas.drawText("00:00", 40, heiht - 15, paint);
                canvas.drawText("0", 25, heiht - 45, paint);
                canvas.drawText("10", 14, 4 * (heiht - 25) / 5, paint);
                canvas.drawText("20", 14, 3 * (heiht - 25) / 5, paint);
                canvas.drawText("30", 14, 2 * (heiht - 25) / 5, paint);
                canvas.drawText("40", 14, (heiht - 25) / 5, paint);
                canvas.drawText("50", 14, 20, paint);
            } else if (i == 11) {
                canvas.drawText("12:00", i * width + startWidth, heiht - 15, paint);
            } else if (i == 22) {
                canvas.drawText("23:00", i * width + startWidth, heiht - 15, paint);
            }
        }

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The constants 10 and 70 repeat endWidth and startWidth from onDraw; changing one without
        // the other moves the touch slots off the bars.
        float step = (getWidth() - 10 - 70) / 25f;//25等分一个长度
        int x = (int) event.getX();//事件触发的x坐标
        for (int i = 0; i < 24; ++i) {
            // The window is 70 + i*step <= x < 70 + (i+1)*step, matching the drawn slot.
            // Example: at width 1080, step is 40, so slot 0 covers 70–110 and slot 1
            // covers 110–150.
            if (x >= 70 + i * step && x < 70 + (i + 1) * step) {
                text[i] = TRUE; //如果手指的横坐标在某一格的区域内，则该格子全显

                for (int j = 0; j < 24; ++j) {
                    if (i != j) {
                        text[j] = 0;
                    }
                }

                // invalidate only on the UI thread; otherwise postInvalidate queues the redraw
                // there.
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
     * Adds 0.5 before truncating, which rounds positive sizes to the nearest pixel.
     */
    private int dp2px(int dp) {
        float scale = getContext().getResources().getDisplayMetrics().density;
        return (int) (dp * scale + 0.5f);
    }

    private int sp2px(int sp) {
        float scale = getContext().getResources().getDisplayMetrics().scaledDensity;
        return (int) (sp * scale + 0.5f);

    }
}
