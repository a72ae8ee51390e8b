/*
 * Draws a monthly bar chart of up to 31 values. Its vertical scale is the largest value rounded up
 * at its leading digit, and one tapped column shows its value. setData stores the array and asks
 * for a redraw. Each onDraw calls dealWithData, which gets the scale from dynamicScale and turns
 * each value into a bar top, then draws the axis, bars and labels. onTouchEvent and onDraw share
 * the text selection array and the same column layout, from x 80 to 10px short of the right edge,
 * so a change to one must be matched in the other.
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
 * Monthly bar chart of 31 values scaled to a rounded maximum; tapping a column shows its value
 * above the bar.
 */
public class Month_StepDataView extends View{
    //画笔
    private Paint paint;
    //颜色
    private int mBorderColor;
    //边框宽度
    private float mBorderWidth;
    private static final int DEFAULT_BORDER_WIDTH = 1;
    private static final int DEFAULT_BORDER_COLOR = Color.RED;


    //定义静态数据，测试用

    private float[] databoo = new float[]{360,415,474,476,442,
            440,360,380,395,394,
            476,392,500,490,410,
            445,434,476,422,510,
            410,352,431,364,360};
    //定义数组，用于存储n个坐标数据
    private float[] datatemp = new float[31];
    //将坐标根据屏幕高分辨率处理过的真实数据
    private float[] datatrue = new float[31];
    /**
     * 1 marks the single selected column and 0 the rest.
     */
    private int[] text = new int[31];
    //TRUE为是
    private final int TRUE = 1;
    //dataInt为最大数据值,由dynamicScale()本地方法求得
    private  Integer dynamicScaleInt = 0;


    public Month_StepDataView(Context context) {
        super(context);
    }

    //属性集合AttributeSet
    /**
     * 重写两个构造函数
     * @param context
     * @param attrs
     */
    public Month_StepDataView(Context context, AttributeSet attrs) {
        // Reads the colour and stroke width from attribute indices 0 and 1 of the MainCensusView
        // styleable, falling back to red and 1; the other constructors leave both at 0. The array
        // is recycled in finally so it is released even if a read throws.
        super(context, attrs);
        TypedArray typedArray = context.getTheme().obtainStyledAttributes(
                attrs, R.styleable.MainCensusView, 0, 0);
        try {
            mBorderColor = typedArray.getColor(0, DEFAULT_BORDER_COLOR);
            mBorderWidth = typedArray.getDimension(1, DEFAULT_BORDER_WIDTH);
        } finally {
            typedArray.recycle();
        }
    }

    public Month_StepDataView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * 获取数据函数
     * @param data
     */
    public void setData(float[] data){
        // Keeps the caller's array itself, not a copy, so later writes to it show on the next
        // draw; it should hold at most 31 entries because dealWithData writes datatrue by the same
        // index.
        datatemp = data;
        invalidate();
    }

    /**
     * 根据屏幕分辨率进行数据处理
     * @param data
     * @param height
     */
    public void dealWithData(float[] data , float height){
        //通过 dynamicScaleInt 获取动态数据坐标
        dynamicScaleInt = dynamicScale(data);
        // A value v maps to y = (1 - v/scale) * (height - 50), so the scale reaches y 0 and zero
        // sits on the baseline; e.g. height 450, scale 600 and v 510 give 0.15 * 400 = 60.
        for(int i=0;i<data.length;i++){
            if(data[i]==0){
                //没有数据，柱形从底部升起
                datatrue[i]=height-50;
            }else{
                datatrue[i] = ((1 - data[i] / dynamicScaleInt ) * (height - 50));
                Log.i("datatrue[i]***",i+":"+datatrue[i]);
                Log.i("data[i]***",i+":"+data[i]);
            }
        }
        // Columns past the end of a short array are reset to the baseline so bars from an earlier,
        // longer array do not stay drawn.
        for(int i=data.length;i<datatrue.length;i++){
            datatrue[i]=height-50;
        }
    }

    /**
     * 动态数据区间
     * @param data
     * @return dataInt
     */
    private Integer dynamicScale(float[] data){
        //存储静态数据
        Integer[] staticInt = new Integer[]{1,10,100,1000,10000,100000,1000000,10000000};
        Integer dynamicScale = 0;
        Integer dataInt = 0;
        String dataStr;
        // Takes the largest value truncated to int; starting from 0 means an empty or all-zero
        // array yields 0.
        for(int i=0;i<data.length;i++){
            if((int)data[i]>dataInt){
                dataInt = (int)data[i];
            }
        }
        dataStr = String.valueOf(dataInt);
        // Rounds up to the next multiple of 10 to the power of digits minus one: 510 has three
        // digits, so the step is 100 and it becomes 600, while 500 is already a multiple and stays
        // 500.
        if(dataInt%staticInt[dataStr.length()-1]!=0) {
            dataInt = (dataInt / staticInt[dataStr.length() - 1] + 1) * staticInt[dataStr.length() - 1];
        }else if(dataInt%staticInt[dataStr.length()-1]==0){
            dataInt = (dataInt / staticInt[dataStr.length() - 1]) * staticInt[dataStr.length() - 1];
        }
        return dataInt;
    }
    /**
     * onMeasure: 用于测量视图的尺寸的。  布局中所有的组件都有自己的大小，大小用View的内部类MeasureSpec来说明
     * onLayout: 在该view包含子view时起作用，调用子view的layout方法，传递给它们应该在什么地方被显示
     * onDraw: 实际绘制内容
     * @param canvas 画布（每一个view都有一个画布）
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
        float endWidth = getWidth()-10;
        //调用数据处理方法
        dealWithData(datatemp,heiht);
        //每个条目的宽度
        float width = (endWidth - startWidth) / 31;
        //绘制坐标轴
        //虚线画笔
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.DKGRAY);
        Path path = new Path();
        path.moveTo(70,0+ 0);

        path.lineTo(70,heiht-40);
        //虚线
        PathEffect effects = new DashPathEffect(new float[]{5,5,5,5}, 1);
        paint.setPathEffect(effects);
        canvas.drawPath(path, paint);

        //绘制数据
        for (int i = 0; i < 31; i++) {
            paint.setColor(Color.parseColor("#37A962"));
            paint.setStyle(Paint.Style.FILL);
            //绘制长方形
            // Each bar stops 15px short of the next slot and sits on the height-50 baseline
            // used by dealWithData.
            canvas.drawRect(startWidth + i*width,datatrue[i], (i+1) * width + startWidth-15,heiht-50, paint);
            //显示文字
            if(text[i]==TRUE && i < datatemp.length) {
                // Only the column chosen in onTouchEvent gets its value, drawn 7px above the bar
                // top; the length check keeps a short data array from being read past its end.
                canvas.drawText(String.valueOf((int)datatemp[i]), (i + 1) * width + startWidth-35,  datatrue[i]-7, paint);
            }
            if (i == 0) {
                canvas.drawText("1", startWidth,heiht-15, paint);
                canvas.drawText("0", 25,heiht-45, paint);
                // Five scale labels at fifths of the scale, using integer division; a scale of 600
                // gives 120, 240, 360, 480 and 600.
                canvas.drawText(String.valueOf(dynamicScaleInt*1/5), 7,4*(heiht-25)/5, paint);
                canvas.drawText(String.valueOf(dynamicScaleInt*2/5), 7,3*(heiht-25)/5, paint);
                canvas.drawText(String.valueOf(dynamicScaleInt*3/5), 3,2*(heiht-25)/5, paint);
                canvas.drawText(String.valueOf(dynamicScaleInt*4/5), 3,(heiht-25)/5, paint);
                canvas.drawText(String.valueOf(dynamicScaleInt*5/5), 3,20, paint);
            }
            else if(i==14){
                canvas.drawText("15",i*width+startWidth,heiht-15,paint);
            }else if(i==30) {
                canvas.drawText("31",i*width+startWidth,heiht-15,paint);
            }
        }
    }

    //点击事件，通过写入数组text[]实现数据显示
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Uses the same start of 80 and end of width-10 as onDraw, so a tap maps to the slot drawn
        // under it.
        float step = (this.getWidth() - 10 - 80) / 31f;
        int x = (int) event.getX();
        for (int i = 0; i < 31; i++) {
            // Column i is hit when x lies in its slot as drawn in onDraw, from 80 + i*step up to
            // 80 + (i+1)*step. Each match clears the others.
            if (x >= 80 + i * step && x < 80 + (i+1) * step) {
                // Slots do not overlap, so at most one column matches; selecting it clears every
                // other flag, and a tap outside all slots keeps the previous selection.
                text[i] = TRUE;
                for(int j=0;j<31;j++){
                    if(i!=j){
                        text[j]=0;
                    }
                }
                // 在UI线程直接刷新，否则通过postInvalidate刷新
                if (Looper.getMainLooper() == Looper.myLooper()) {
                    invalidate();
                } else {
                    postInvalidate();
                }
            }
        }
        return super.onTouchEvent(event);
    }
    // dp转px
    private int dp2px(int value) {
        // Rounds to the nearest pixel by adding 0.5 before truncating; density 2.0 turns 10dp into
        // 20.
        float scale = getContext().getResources().getDisplayMetrics().density;
        return (int) (value * scale + 0.5f);
    }

    // sp转px
    private int sp2px(int value) {
        float scale = getContext().getResources().getDisplayMetrics().scaledDensity;
        return (int) (value * scale + 0.5f);
    }
}
