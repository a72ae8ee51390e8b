/*
 * Draws a month line chart of one series of daily values, labelled 0 to 200, and writes the value
 * of a tapped day above its point. setData stores the array and sets dadenow to 30 so all 31 days
 * are drawn. onTouchEvent maps the touch x to a day slot, marks it in text and requests a redraw.
 * onDraw reads the values, dadenow and text together, converting each value to a y position
 * inline. Values above 200 are pinned near the top, and values of 0 or below get no dot.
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

public class Month_HrDataView extends View {
    /**
     * Flag value stored in text for the one selected day.
     */
    private final  int TRUE = 1;
    private static final int DEFAULT_BORDER_COLOR = 0xFFFF0000;
    private static final int DEFAULT_BORDER_WIDTH = 1;
    private int mBorderColor;
    /**
     边框宽度
     */
    private float mBorderWidth;
    private Paint paint;
    /**
     * Values by day index. They start as 32 zeros and are replaced by the caller's array in
     * setData.
     */
    private  float[] databoo;
    /**
     * Highest index that gets drawn. It is 0 until setData sets it to 30, so before that only the
     * first point can appear.
     */
    private int dadenow;
    /**
     * One flag per day. onTouchEvent sets at most one of indices 0 to 30 to TRUE and clears the
     * rest.
     */
    private int[] text;

    public Month_HrDataView(Context context) {
        super(context);
        this.databoo=new float[32];
        this.text=new int[32];
    }

    public Month_HrDataView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.databoo=new float[32];
        this.text = new int[32];
        // 获得我们所定义的自定义样式属性
        TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.MainCensusView, 0, 0);
        try {
            mBorderColor = a.getColor(0, DEFAULT_BORDER_COLOR);
            mBorderWidth = a.getDimension(1, DEFAULT_BORDER_WIDTH);
        } finally {
            a.recycle();
        }
    }

    public Month_HrDataView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.databoo=new float[32];
        this.text=new int[32];
    }


    /**
     * Keeps the caller's array itself. It needs at least 32 entries, because onDraw reads index i
     * + 1 for i up to 30 before testing dadenow.
     */
    public void setData(float[] dataText) {
        this.databoo=dataText;
        this.dadenow=30;

        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        super.onDraw(canvas);
        paint = new Paint();
        // 画笔颜色
        paint.setColor(mBorderColor);
        // 连接处
        paint.setStrokeJoin(Paint.Join.ROUND);
        // 两端
        paint.setStrokeCap(Paint.Cap.ROUND);
        // 画笔粗细
        paint.setStrokeWidth(mBorderWidth);
        // 是否抗锯齿
        paint.setAntiAlias(true);
        // 设置字体大小
        paint.setTextSize(20);

        //获取控件的高度
        float heiht=getHeight();
        //设置绘制起始x轴的坐标位置
        float x =getWidth()/31+20;
        //获取控件的宽度
        float width=getWidth() - 10;
        //设置每个数据线段的长度（用一行显示下全部的数据，所以用控件总长减去起始位置坐标除以数据量即可。
        float wi = (width - x) / 31;
        // The start x uses integer division before adding 20. With a width of 720 it is 23 + 20 =
        // 43, and the step wi is (710 - 43) / 31, about 21.5.
        for (int i = 0; i < 31; i++) {
            paint.setColor(Color.parseColor("#D3D3D3"));
            // Grid line per day from y 30 down to the baseline at height - 60.
            canvas.drawLine(x + wi * i, 30, x + wi * i, heiht - 60,paint);
            paint.setColor(getResources().getColor(R.color.color_gray_title));
            paint.setTextSize(20);
            if (i == 0) {
                //当i=0，即控件最左端的时候绘制横轴文字1及纵轴刻度文字
                canvas.drawText("1", x-10, heiht-15, paint);
                // The 0 label sits at the baseline, where a value of 0 is plotted.
                canvas.drawText("0", x-40, heiht-60, paint);
                canvas.drawText("50",x-40, 3*(heiht - 25) / 4, paint);
                canvas.drawText("100", x-40, (heiht - 25) / 2, paint);
                canvas.drawText("150", x-40,  (heiht - 25) / 4, paint);
                canvas.drawText("200", x-40,  25, paint);
            } else if (i == 14) {
                //当i=14，即中间位置绘制坐标轴文字15
                canvas.drawText("15", x + wi * i - 10, heiht-15, paint);
            } else {
                //当i=30，即坐标轴最右端绘制坐标轴文字31
                if (i == 30) {
                    canvas.drawText("31", x + wi * i - 10, heiht-15, paint);
                }
            }
            //当前数据超过200，则将其点绘制在顶端
            if (this.databoo[i]>200) {
                if (i<31 && i<=this.dadenow) {
                    //不是最后一个点，则与后一点连线，绘制为一条折线图
                    paint.setTextSize(30);
                    float word=this.databoo[i];
                    paint.setColor(Color.parseColor("#9090F0"));
                    // A segment is drawn only while i < dadenow. If the next day is also above
                    // 200, the segment is a flat line at y 25.
                    if((this.databoo[i+1]>200) && i<this.dadenow){
                        canvas.drawLine(x + wi * i, 25, x + wi * (i + 1), 25,paint);
                    }
                    else if(this.databoo[i+1]<=200 && i<this.dadenow){
                        //后一点为有效点，则进行折线图的绘制，将两点连线
                        canvas.drawLine(x + wi * i, 25, x + wi * (i + 1),  heiht- 60 - this.databoo[i + 1] * (heiht - 90) / 200,paint);
                    }
                }
                //绘制圆点（空心）
                paint.setColor(Color.BLUE);
                // Only positive values within dadenow get a dot.
                if (this.databoo[i]>0 && i<=this.dadenow){
                    paint.setStyle(Paint.Style.STROKE);
                    canvas.drawCircle(x + wi * i, 30, 6, paint);
                    paint.setStyle(Paint.Style.FILL);
                }
            } else {
                //当前点为有效点，则进行其他步骤操作（先对该点进行绘制）
                if (i<31 && i<=this.dadenow) {
                    //不是最后一个点，则与后一点连线，绘制为一条折线图
                    paint.setTextSize(25);
                    // The label is drawn only for the selected day and for values from 0 to 200,
                    // in size 25 text.
                    if (this.databoo[i]>=0 && this.text[i]==this.TRUE){
                        // The label sits 10 px above the point. With height 490 and value 100 it
                        // is at 490 - 70 - 100 * 400 / 200 = 220, above the dot at 230.
                        canvas.drawText((String.valueOf((int) this.databoo[i])), x+wi*i-15, heiht- 70 - this.databoo[i] * (heiht - 90) / 200,paint);
                    }
                    paint.setColor(Color.parseColor("#9090F0"));
                    if((this.databoo[i+1]>200) && i<this.dadenow){
                        // When the next day is above 200, the segment climbs to the pinned level
                        // at y 25.
                        canvas.drawLine(x + wi * i, heiht- 60 - this.databoo[i] * (heiht - 90) / 200, x + wi * (i + 1), 25,paint);
                    }
                    else if(this.databoo[i+1]<=200 && i<this.dadenow){
                        // Points use y = height - 60 - v * (height - 90) / 200, so 0 lands on the
                        // baseline and 200 at y 30, the same height as a pinned dot.
                        canvas.drawLine(x + wi * i, heiht- 60 - this.databoo[i] * (heiht - 90) / 200, x + wi * (i + 1),  heiht- 60 - this.databoo[i + 1] * (heiht - 90) / 200,paint);
                    }

                }
                //绘制圆点（空心）
                paint.setColor(Color.BLUE);
                // Values of 0 or below get no dot, although segments still reach the baseline for
                // a value of 0.
                if (this.databoo[i]>0 && i<=this.dadenow) {
                    paint.setStyle(Paint.Style.STROKE);
                    canvas.drawCircle(x + wi * i, heiht- 60 - this.databoo[i] * (heiht - 90) / 200, 6, paint);
                    paint.setStyle(Paint.Style.FILL);
                }
            }
        }
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Hit slots use the drawing start and step of onDraw. With width 1080, the start is 54
        // and the step about 32.8.
        float start = getWidth() / 31 + 20;
        float fraction = (getWidth() - 10 - start) / 31;
        // The touch x is truncated to whole pixels before it is compared with the slots.
        int x = (int) event.getX();
        for (int i = 0; i < 31; i++){
            // Slot i accepts x within half a step either side of the point drawn at start + i *
            // fraction.
            if (x > start + fraction * i - fraction / 2 && x < start + fraction * i + fraction / 2) {
                this.text[i]=this.TRUE;
                // Clearing the other flags keeps one label on screen at a time. A touch outside
                // every slot leaves the previous selection as it was.
                for (int j = 0; j < 31; j++){
                    if ((i!=j))
                        this.text[j] = 0;
                }
                // invalidate is used on the main thread, and postInvalidate from any other thread.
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
     * Adding 0.5 before truncation rounds to the nearest pixel. For 10 dp at density 2.625, that
     * gives 26.75, which becomes 26.
     */
    private int dp2px(int dp) {
        float scale = getContext().getResources().getDisplayMetrics().density;
        return (int) (dp * scale + 0.5f);
    }

    /**
     * Uses scaledDensity, so the result also follows the user's font size setting. The rounding is
     * the same as in dp2px.
     */
    private int sp2px(int sp) {
        float scale = getContext().getResources().getDisplayMetrics().scaledDensity;
        return (int) (sp * scale + 0.5f);
    }
}
