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
 * 月报睡眠曲线图
 */
public class Month_SleepDataView extends View{


    //定义数组，用于存储n个坐标数据
    private float[] data_up_temp = new float[31];
    private float[] data_down_temp = new float[31];
    /**
     * Y pixel positions for the 31 columns, rebuilt by dealWithData on every draw.
     */
    private float[] data_up_true = new float[31];
    private float[] data_down_true = new float[31];
    private final String[] color_two = new String[]{"#75d2f7","#0e3083"};
    //画笔
    private Paint paint;
    //颜色
    private int mBorderColor;
    //边框宽度
    private float mBorderWidth;
    private static final int DEFAULT_BORDER_WIDTH = 1;
    private static final int DEFAULT_BORDER_COLOR = Color.RED;

    /**
     * onDraw执行在构造函数之后，需要重写onDraw()函数和两个参数的构造函数
     */
    public Month_SleepDataView(Context context) {
        super(context);
    }

    public Month_SleepDataView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Only this constructor reads styled attributes; the one- and three-argument constructors
        // leave the color at 0 and the width at 0. Index 0 is read as the color and index 1 as the
        // width in pixels, default 1.
        TypedArray typedArray = context.getTheme().obtainStyledAttributes(
                attrs, R.styleable.MainCensusView, 0, 0);
        try {
            mBorderColor = typedArray.getColor(0, DEFAULT_BORDER_COLOR);
            mBorderWidth = typedArray.getDimension(1, DEFAULT_BORDER_WIDTH);
        } finally {
            // Recycled in finally so the TypedArray is released even if a read throws; it must not
            // be touched afterwards.
            typedArray.recycle();
        }
    }
    public Month_SleepDataView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Keeps the caller's arrays themselves, not copies. Both need at least 31 entries, since
     * dealWithData reads indices 0 to 30.
     */
    public void setData(float[] data_up,float[] data_down){
        data_up_temp = data_up;
        data_down_temp = data_down;
        invalidate();
    }

    /**
     * Maps 0 to 200 onto y from the bottom line at height-60 up to the top line at 20. Example:
     * height 460 and value 50 give 20 + (1 - 0.25) * 380 = 305.
     */
    public void dealWithData(float[] data_up,float[] data_down,float height){
        for(int i=0;i<31;i++){
            // A zero in either series puts both points of that column on the bottom line.
            if(data_up[i]==0||data_down[i]==0){
                //没有数据，点位于底部
                data_up_true[i]=height-60;
                data_down_true[i]=height-60;
            }
            else{
                // A value over 200 in either series pins both points to y 20, the top end of the
                // grid lines, where a value of 200 is drawn.
                if((data_up[i]>200)||(data_down[i]>200)){
                    data_up_true[i]=20;
                    data_down_true[i]=20;
                }
                else {
                    data_up_true[i] = 20 + (float) (1 - (data_up[i]/200.0)) * (height - 80);
                    data_down_true[i] = 20 + (float) (1 - (data_down[i]/200.0)) * (height - 80);
                    Log.i("data_up_true",""+data_up_true[i]);
                }
            }
        }

    }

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
        float startWidth = 60;
        float endWidth = getWidth()-10;
        // The plot runs from x 60 to 10px short of the right edge in 31 columns. Example: view
        // width 370 gives (360 - 60) / 31 ≈ 9.7px per column.
        float width = (endWidth - startWidth) / 31;

        // Must run before the loop, which reads the converted positions for the current height.
        dealWithData(data_up_temp,data_down_temp,heiht);

        for (int i = 0; i < 31; i++) {
            paint.setColor(Color.parseColor("#D3D3D3"));
            canvas.drawLine(startWidth + i*width, 20, startWidth + i*width, heiht - 60, paint);
            paint.setColor(Color.parseColor("#919191"));
            // Axis labels are drawn once, on the first pass. Y labels sit at quarter steps of
            // height-25.
            if(i==0) {
                canvas.drawText("1",55,heiht-15,paint);
                canvas.drawText("0",35,heiht-45,paint);
                canvas.drawText("3",35,3*(heiht-25)/4,paint);
                canvas.drawText("6",35,2*(heiht-25)/4,paint);
                canvas.drawText("9",35,(heiht-25)/4,paint);
                canvas.drawText("12",25,25,paint);

            }
            else if(i==14){
                canvas.drawText("15",i*width+startWidth-3,heiht-15,paint);
            }else if(i==30) {
                canvas.drawText("31",i*width+startWidth-3,heiht-15,paint);
            }
            paint.setColor(Color.parseColor(color_two[0]));
            canvas.drawCircle(i * width + startWidth, data_up_true[i],5,paint);

            // The down point is drawn after the up point, so it covers the up point where they
            // coincide.
            paint.setColor(Color.parseColor(color_two[1]));
            canvas.drawCircle(i * width + startWidth, data_down_true[i],5,paint);
        }
    }
}
