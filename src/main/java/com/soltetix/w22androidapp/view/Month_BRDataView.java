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
 * Bar chart of up to 31 daily values on a 0 to 50 scale. Tapping near a bar shows its value above
 * it.
 */
public class Month_BRDataView extends View {
    /**
     * Marker stored in text[] for the one bar whose value label is drawn.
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
    private  float[] databoo;
    private float[] datatemp;
    private float[] datatrue;
    private int[] text;

    public Month_BRDataView(Context context) {
        super(context);
        this.databoo = new float[]{360, 415, 474, 476, 442, 440, 360, 380, 395, 394, 476, 392, 500, 490, 410, 445, 434, 476, 422, 510, 410, 352, 431, 364, 360};
        this.datatemp=new float[31];
        this.datatrue=new float[31];
        // One slot per day of a 31-day month.
        this.text=new int[31];
    }

    public Month_BRDataView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.databoo = new float[]{360, 415, 474, 476, 442, 440, 360, 380, 395, 394, 476, 392, 500, 490, 410, 445, 434, 476, 422, 510, 410, 352, 431, 364, 360};
        this.datatemp=new float[31];
        this.datatrue=new float[31];
        this.text=new int[31];
        // 获得我们所定义的自定义样式属性
        TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.MainCensusView, 0, 0);
        try {
            mBorderColor = a.getColor(0, DEFAULT_BORDER_COLOR);
            mBorderWidth = a.getDimension(1, DEFAULT_BORDER_WIDTH);
        } finally {
            // Recycled in finally so the TypedArray is returned even if a read throws.
            a.recycle();
        }
    }

    public Month_BRDataView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.databoo = new float[]{360, 415, 474, 476, 442, 440, 360, 380, 395, 394, 476, 392, 500, 490, 410, 445, 434, 476, 422, 510, 410, 352, 431, 364, 360};
        this.datatemp=new float[31];
        this.datatrue=new float[31];
        this.text=new int[31];
    }


    /**
     * Keeps the caller's array itself, not a copy, so later changes to it appear at the next draw.
     */
    public void setData(float[] dataText) {
        this.datatemp=dataText;
        invalidate();
    }

    /**
     * Maps each value to a bar top in pixels, measured down from the view top. A value of 0 gives
     * height - 50 (the bar base), a value above 50 is pinned at 25, and anything else gives (1 -
     * v/50) * (height - 50). With height 550 and v = 20, that is 0.6 * 500 = 300. Input may hold
     * at most 31 entries, the size of datatrue.
     */
    public void dealWithData(float[] datatemp, float configTotalHeight){
        for (int j = 0; j < datatemp.length; j++) {
            if (datatemp[j] == 0) {
                this.datatrue[j] = configTotalHeight -50;
            }
            if(datatemp[j]>50){
                this.datatrue[j] = 25;

            }
            else {
                this.datatrue[j] = (1 - (datatemp[j] / 50)) * (configTotalHeight - 50);
                Log.i("datatrue[i]", datatrue[j] + "");
                Log.i("data[i]", datatemp[j] + "");
            }
        }
    }
    @SuppressLint("DrawAllocation")
    @Override
    protected void onDraw(Canvas canvas) {
       super.onDraw(canvas);
        paint = new Paint();
        // 画笔颜色
        paint.setColor(mBorderColor);
        //连接处
        paint.setStrokeJoin(Paint.Join.ROUND);
        //两端
        paint.setStrokeCap(Paint.Cap.ROUND);
        //画笔粗细
        paint.setStrokeWidth(mBorderWidth);
        //是否抗锯齿
        paint.setAntiAlias(true);
        //设置字体大小
        paint.setTextSize(20);
        //获取控件的高度
        float heiht = getHeight();
        //设置绘制起始x轴的坐标位置
        float x = 30 + 20 + 20;
        //获取控件的宽度
        float width = getWidth() - 10;
        //设置每个数据线段的长度（用一行显示下全部的数据，所以用控件总长减去起始位置坐标除以数据量即可。
        float wi = (width - x) / 31;

        // Must run before the bars are drawn, since it fills datatrue from the current height.
        dealWithData(this.datatemp,heiht);
        paint.setStyle(Paint.Style.STROKE);
        // 画笔颜色
        paint.setColor(Color.DKGRAY);
        Path path = new Path();
        path.moveTo(50,0);
        path.lineTo(50,heiht-40);
        // Dashes of 5 px with 5 px gaps, phase 1. The effect stays on the paint for everything
        // drawn after it.
        PathEffect effects = new DashPathEffect(new float[]{5,5,5,5},1);
        paint.setPathEffect(effects);
        canvas.drawPath(path,paint);
        for (int i = 0; i < 31; i++) {
            paint.setColor(Color.parseColor("#D31C68"));
            paint.setStyle(Paint.Style.FILL);
            // One bar per slot. Each bar is wi - 15 wide, leaving a 15 px gap, and ends at
            // height - 50, the zero level.
            canvas.drawRect(x + wi * (i), (float)datatrue[i] , x + wi*(i + 1)- 15, heiht-50,paint);
            paint.setColor(Color.parseColor("#79797C"));
            if(text[i]==TRUE)
                canvas.drawText(new StringBuilder().append((int) datatemp[i]).toString(), x + wi * (i + 1) - 35, ((float) datatrue[i]-7), paint);
            if (i == 0) {
                canvas.drawText("1", x, heiht -15, paint);
                canvas.drawText("0", 25, heiht -45, paint);
                canvas.drawText("10", 14, 4 * (heiht - 25) / 5, paint);
                canvas.drawText("20", 14, 3 * (heiht - 25) / 5, paint);
                canvas.drawText("30", 14, 2 * (heiht - 25) / 5, paint);
                canvas.drawText("40", 14, (heiht - 25) / 5, paint);
                canvas.drawText("50", 14, 20, paint);
            } else if (i == 14) {
                canvas.drawText("15", x + wi * i, heiht -15, paint);
            } else {
                if (i == 30) {
                    canvas.drawText("31", x + wi * i, heiht -15, paint);
                }
            }
        }
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Width of one hit slot in px, the same as the bar slot width wi used in onDraw.
        float fraction = (getWidth() - 10 - 70) / 31f;
        int x = (int) event.getX();
        for (int i = 0; i < 31; i++){
            // Slot i covers the same px range as bar i in onDraw, starting at x = 70. Slots do not
            // overlap, and each match clears all other slots.
            if (x >= 70 + fraction * i && x < 70 + fraction * (i + 1)) {
                this.text[i]=TRUE;
                for (int j = 0; j < 31; j++){
                    if ((i!=j))
                        this.text[j] = 0;
                }
                // invalidate may only be called on the UI thread. postInvalidate queues the redraw
                // from any other thread.
                if (Looper.getMainLooper() == Looper.myLooper()) {
                    invalidate();
                } else {
                    postInvalidate();
                }
            }
        }
        // Every touch action, not only a tap, updates the selection. The super result decides
        // whether later events of the gesture reach this view.
        return super.onTouchEvent(event);
    }

    private int dp2px(int dp) {
        float scale = getContext().getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncation rounds to nearest. For example, 15 dp at density 2.75 is
        // 41.25 + 0.5, giving 41.
        return (int) (dp * scale + 0.5f);
    }

    private int sp2px(int sp) {
        float scale = getContext().getResources().getDisplayMetrics().scaledDensity;
        // scaledDensity also follows the user's font size setting.
        return (int) (sp * scale + 0.5f);
    }
}
