/*
 * Shows one value as a filled bar at the right of the view, next to a left panel that a grey line
 * splits into an upper and a lower label. The label of the band the value falls in is coloured.
 * setData stores the value and requests a redraw. onDraw first calls dealWithData with the current
 * height to set the bar top and band, then draws the dashed separators, the dividers, the labels
 * and the bar. A touch near one of 24 columns marks that column in text and redraws.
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

public class EcgDetailDataView extends View {
    private static final int DEFAULT_BORDER_COLOR= Color.RED;
    private static final  int DEFAULT_BORDER_WIDTH= 1;
    private int mBorderColor;
    private float mBorderWidth;
    private Paint  paint;
    /**
     * -1 lies outside both bands. Until setData supplies a value from 0 to 200, no label is drawn
     * and the bar keeps its initial top of 45.
     */
    private float datatemp = -1;
    private final int TRUE = 1;
    private float datatrue1 = 45;
    private int[] text = new int[25];
    /**
     * 1 for the lower range and 2 for the upper range. Any other value, including the initial -1,
     * skips both labels in onDraw.
     */
    private int isNormal = -1;
    public EcgDetailDataView(Context context) {
        super(context);
    }

    public EcgDetailDataView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.getTheme().obtainStyledAttributes(
                attrs,
                R.styleable.MainCensusView,
                0,0);
        try {
            mBorderColor= a.getColor(0,DEFAULT_BORDER_COLOR);
            mBorderWidth =a.getDimension(1,DEFAULT_BORDER_WIDTH);
        }finally {
            a.recycle();
        }
    }

    public EcgDetailDataView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    public void setData(float data1){
        this.datatemp = data1;
        invalidate();
    }

    /***
     * 根据数据计算柱形顶部的位置和所属区间
     */
    public void dealWithData(float data1,float getHeight){
        // 0 and 100 fall in the first band, which puts the bar top on the divider at (h - 20) / 2.
        // Values above 100 up to 200 put it near the top at 20. Values outside 0 to 200 leave the
        // previous top and band unchanged.
        if(data1 >= 0 && data1<= 100){
            Log.i("datatrue1datatrue1","1");
            datatrue1 = (getHeight-20)/2;
            isNormal = 1;
        }else if(data1> 100 && data1 <= 200){
               datatrue1 = 20;
            isNormal = 2;
        }
    }
    @SuppressLint("DrawAllocation")
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // mark:绘制柱状图
        paint = new Paint();
        paint.setColor(mBorderColor);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeWidth(mBorderWidth);
        paint.setAntiAlias(true);
        paint.setTextSize(20);
        float getHeight = (float)getHeight();
        float startPoint = 80; //起点的x坐标
        float endPoint = getWidth()-10;
        // A third of the usable width. With a 610 px wide view, endPoint is 600 and partWidth is
        // 200, which places the dashed separators at x = 50 and 460 and the bar at x = 520 to 580.
        float partWidth = endPoint/3.0f;

        dealWithData(this.datatemp,getHeight);
        paint.setStyle(Paint.Style.STROKE);//设置空心
        paint.setColor(Color.DKGRAY);
        Path path = new Path();
        path.moveTo(startPoint-30,0);
        path.lineTo(startPoint-30,getHeight - 30);
        PathEffect effects = new DashPathEffect(new float[] { 5, 5,5,5 }, 1);
        paint.setPathEffect(effects);
        canvas.drawPath(path, paint);
        paint.setStyle(Paint.Style.STROKE);//设置空心
        paint.setColor(Color.DKGRAY);
        Path path2 = new Path();
        path2.moveTo(2*partWidth + 60,0);
        path2.lineTo(2*partWidth + 60,getHeight - 30);
        PathEffect effects2 = new DashPathEffect(new float[] { 5, 5,5,5 }, 1);
        paint.setPathEffect(effects2);
        canvas.drawPath(path2, paint);
        float segment = (getHeight-45)/6.0f;

        // A fresh Paint drops the dash effect, so the divider lines are solid.
        paint = new Paint();
        paint.setColor(Color.parseColor("#D3D3D3"));
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeWidth(mBorderWidth);
        paint.setAntiAlias(true);
        canvas.drawLine(startPoint-30,(getHeight-20)/2,partWidth*2,(getHeight-20)/2,paint);
        canvas.drawLine(60+2*partWidth,(getHeight-20)/2,endPoint,(getHeight-20)/2,paint);
        paint.setTextSize(40);
        paint.setTextAlign(Paint.Align.CENTER);
        // Labels are centred in the left panel at a quarter and three quarters of h - 20. The
        // active band's label turns orange and the other stays grey, so band 1 highlights the
        // lower label and band 2 the upper.
        switch (isNormal){
            case 1:
                paint.setColor(Color.parseColor("#D3D3D3"));
                canvas.drawText(getResources().getString(R.string.text_detail_ecg_measure1),(startPoint+2*partWidth)/2,(getHeight-20)/4,paint);
                paint.setColor(Color.parseColor("#FF833C"));
                canvas.drawText(getResources().getString(R.string.text_detail_br_measure3),(startPoint+2*partWidth)/2,(3*(getHeight-20))/4,paint);
                break;
            case 2:
                paint.setColor(Color.parseColor("#FF833C"));
                canvas.drawText(getResources().getString(R.string.text_detail_ecg_measure1),(startPoint+2*partWidth)/2,(getHeight-20)/4,paint);
                paint.setColor(Color.parseColor("#D3D3D3"));
                canvas.drawText(getResources().getString(R.string.text_detail_br_measure3),(startPoint+2*partWidth)/2,(3*(getHeight-20))/4,paint);
                break;
        }
        paint.setColor(Color.parseColor("#FF833C"));
        paint.setStyle(Paint.Style.FILL);
        // The bar is 60 px wide and runs from the top set by dealWithData down to h - 20.
        canvas.drawRect(startPoint + 2 * partWidth+(partWidth)/2 - 60,datatrue1,startPoint + 2 * partWidth + (partWidth)/2,getHeight - 20,paint);

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        // Integer column width: the view width less 30 dp, split into 25. For example, 1080 px at
        // density 3 gives (1080 - 90) / 25 = 39.
        int width = (this.getWidth() - dp2px(30))/25 ;
        int X = (int) event.getX();

        for(int i=0; i<24; i++){
            // The two dp2px(15) terms cancel in the lower bound, so column i is hit for X strictly
            // between (i+1)*width and (i+1)*width + 2*dp2px(15). These windows overlap, and each
            // hit clears all the others, so the highest matching column is the one left marked.
            // text[24] is never written.
            if(X>(((i+1)*width)+dp2px(15) - dp2px(15)) && X<(((i+1)*width)+dp2px(15) + dp2px(15))){
                text[i] = 1;
                for(int j = 0; j<24 ;j++){
                    if(i!= j){
                        text[j] = 0;
                    }
                }
                // invalidate is called directly only on the main thread; elsewhere postInvalidate
                // queues the redraw onto it.
                if (Looper.getMainLooper() == Looper.myLooper()) {
                    invalidate();
                } else {
                    postInvalidate();
                }
            }
        }
        return super.onTouchEvent(event);
    }
    //dp转px
    private int dp2px(int values){
        // Rounds half up by adding 0.5 before truncating, so 15 dp at density 3 gives 45.
        float v=getContext().getResources().getDisplayMetrics().density;
        return (int)(values*v+0.5f);
    }


    //sp转px
    private int sp2px(int values){
        float v=getContext().getResources().getDisplayMetrics().scaledDensity;
        return (int)(values*v+0.5f);
    }


}
