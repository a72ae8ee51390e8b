/*
 * Draws 24 bars, one per hour, against a fixed scale of 3000 with the bottom line at height-60.
 * setData stores the array and asks for a redraw. Each onDraw passes it through dealWithData to
 * turn values into bar tops, then draws them in 25 equal slots, the last left empty, with hour
 * labels under slots 0, 11 and 22.
 */
package com.soltetix.w22androidapp.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.soltetix.w22androidapp.R;

/**
 * 情绪监测柱状图
 */

public class MoodDataView extends View{



    //定义静态数据，测试用
    private float[] databoo = new float[]{360,415,474,476,442,
            440,360,380,395,394,
            476,392,500,490,410,
            445,434,476,422,510,
            410,352,431,364};

    //定义数组，用于存储n个坐标数据
    private float[] datatemp = new float[24];
    private float[] datatrue = new float[24];

    //画笔
    private Paint paint;
    //颜色
    private int mBorderColor;
    //边框宽度
    private float mBorderWidth;
    private static final int DEFAULT_BORDER_WIDTH = 1;
    private static final int DEFAULT_BORDER_COLOR = Color.RED;

    public MoodDataView(Context context) {
        super(context);
    }

    //这里只需要重写两个参数的构造函数即可，构造函数执行在ondraw之前。
    public MoodDataView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray typedArray = context.getTheme().obtainStyledAttributes(
                attrs, R.styleable.MainCensusView, 0, 0);
        try {
            //获取自定义属性
            mBorderColor = typedArray.getColor(0, DEFAULT_BORDER_COLOR);
            mBorderWidth = typedArray.getDimension(1, DEFAULT_BORDER_WIDTH);
        } finally {
            typedArray.recycle();
        }
    }

    public MoodDataView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

    }
    //接收要显示的数据并刷新
    public void setData(float[] data){
        // Keeps the caller's array itself; it should hold at most 24 entries, the size of
        // datatrue.
        datatemp = data;
        invalidate();
    }

    //将坐标根据屏幕高度处理为真实数据
    public void dealWithData(float[] data , float height){
        for(int i=0;i<data.length;i++){
            if(data[i]==0){
                //没有数据，柱形从底部升起
                datatrue[i]=height-60;
            }else{
                // y = (1 - v/3000) * (height - 60): height 460 and v 1500 give 0.5 * 400 = 200,
                // and 3000 reaches y 0.
                datatrue[i] = ((1 - data[i] / 3000) * (height - 60));
                Log.i("datatrue[i]",""+datatrue[i]);
                Log.i("data[i]",""+data[i]);
            }
        }
    }


    //在view中完成绘制
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        //设置画笔颜色，宽度等
        paint = new Paint();
        paint.setColor(mBorderColor);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeWidth(mBorderWidth);
        paint.setAntiAlias(true);
        paint.setTextSize(20);

        //画布绘制区域距离距离四个边的距离
        float heiht = getHeight();
        float startWidth = 35;
        float endWidth = getWidth()-10;

        //调用数据处理方法
        dealWithData(datatemp,heiht);

        //每个条目的宽度
        float width = (endWidth - startWidth) / 25;




        // Slot width is the span from 35 to 10px short of the right edge divided by 25; a 535px
        // view gives 490/25 = 19.6px, of which the bar fills 4.6px since it stops 15px short of
        // the next slot.
        for (int i = 0; i < 25; i++) {
            paint.setColor(Color.parseColor("#EA4335"));
            paint.setStyle(Paint.Style.FILL);
            // Only slots 0 to 23 carry a bar, matching the 24 entries of datatrue; slot 24 is left
            // as spacing.
            if (i < 24) {//绘制长方形
                canvas.drawRect(startWidth + i*width,datatrue[i], (i+1) * width + startWidth-15,heiht-60, paint);
            }
            if(i==0) {
                canvas.drawText("00:00",15,heiht-15,paint);
            }
            else if(i==11){
                canvas.drawText("12:00",i*width+startWidth,heiht-15,paint);
            }else if(i==22) {
                canvas.drawText("23:00",i*width+startWidth,heiht-15,paint);
            }
        }
    }
}
