/*
 * Shows one value between 0 and 75 as a filled bar on the right, beside a left panel divided into
 * three bands, each with a label. The band the value falls in is shaded and its label coloured.
 * Both panels carry grid lines with 0, 25, 50 and 75 ticks at the band edges. setData stores the
 * value and requests a redraw. onDraw first calls dealWithData with the current height to set the
 * bar top and band index, then draws the separators, grid, ticks, labels, band highlight and bar.
 * A touch near one of 24 columns marks that column in text and redraws.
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

public class FatigueDetailDataView extends View {
    private static final int DEFAULT_BORDER_COLOR= Color.RED;
    private static final  int DEFAULT_BORDER_WIDTH= 1;
    private int mBorderColor;
    private float mBorderWidth;
    private Paint  paint;
    /**
     * -1 is outside every band. Until setData supplies a value from 0 to 75, no label or highlight
     * is drawn and the bar keeps its initial top of 45.
     */
    private float datatemp1 = -1;
    private float datatemp2 = -1;
    private final int TRUE = 1;
    private float datatrue1 = 45,datatrue2 = 45;
    private int[] text = new int[25];
    /**
     * Band index from dealWithData: 1 for 0 to 25, 2 for up to 50, 3 for up to 75. It stays -1
     * until an in-range value arrives.
     */
    private int isheightNormal = -1;
    /**
     * Resolved while the object is being built, after the View superclass constructor has run, so
     * the array holds the strings as they were at construction. Index 0 labels the top band and
     * index 2 the bottom one.
     */
    private String[] fatigueStrMeasure = {getResources().getString(R.string.text_detail_fatigue_measure1),
                                          getResources().getString(R.string.text_detail_fatigue_measure2),
                                          getResources().getString(R.string.text_detail_fatigue_measure3)};
    public FatigueDetailDataView(Context context) {
        super(context);
    }

    public FatigueDetailDataView(Context context, AttributeSet attrs) {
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

    public FatigueDetailDataView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    public void setData(float data1 ){
        this.datatemp1 = data1;
        invalidate();
    }

    /***
     * 根据数据计算柱形顶部的位置和所属区间
     */
    public void dealWithData(float data1,float getHeight){
        // Upper bounds are inclusive, so 25 falls in the first band and 50 in the second. With H =
        // h-25 = 300, 0 maps to 300, 12.5 to 250, 25 to 200 and 50 to 100. The top band is
        // scaled from 100 at 50 up to y=22 at 75. Values that are negative or
        // above 75 leave the earlier state unchanged.
        if(data1 >= 0 && data1<= 25){
            Log.i("datatrue1datatrue1","1");
           datatrue1 = (getHeight - 25)*2/3 + (getHeight - 25) *(1 - (data1)/25)/3;
            isheightNormal = 1;
        }else if(data1>25 && data1 <= 50){
            Log.i("datatrue1datatrue1","2");
            datatrue1 = (getHeight - 25)*(1.0f)/3 + (getHeight - 25) *(1 - (data1 - 25)/25)/3;
            isheightNormal = 2;
        }else if(data1>50 && data1 <= 75){
            // The top band stops at y = 22, just below the top grid line at 20, so its scale per
            // unit is (H / 3 - 22) / 25 rather than the H / 75 the lower bands use.
            datatrue1 = 22 + ((getHeight - 25)/3 - 22) *(1 - (data1 - 50)/25);
            isheightNormal = 3;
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
        // With a 610 px wide view, partWidth is 200. That puts the separators at x = 50 and 460,
        // the left grid from 50 to 400, the right grid from 480 to 600, and the bar from 520 to
        // 570.
        float partWidth = endPoint/3.0f;

        // Called on every draw with the current height, so the bar and band follow size changes
        // without a new setData.
        dealWithData(this.datatemp1,getHeight);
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

        // A fresh Paint drops the dash effect, so the grid lines are solid.
        paint = new Paint();
        paint.setColor(Color.parseColor("#D3D3D3"));
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeWidth(mBorderWidth);
        paint.setAntiAlias(true);
        // Grid lines sit at y = 20 and at H / 3, 2H / 3 and H, where H = h - 25 is the zero line.
        // With h = 325 these are 20, 100, 200 and 300, the positions dealWithData gives 50, 25 and
        // 0.
        canvas.drawLine(startPoint-30,20,partWidth*2,20,paint);
        canvas.drawLine(startPoint-30,(getHeight-25)*(1.0f)/3,partWidth*2,(getHeight-25)*(1.0f)/3,paint);
        canvas.drawLine(startPoint-30,(getHeight-25)*(2.0f)/3,partWidth*2,(getHeight-25)*(2.0f)/3,paint);
        canvas.drawLine(startPoint-30,getHeight-25,partWidth*2,getHeight - 25,paint);

        canvas.drawLine(startPoint+2*partWidth,20,3*partWidth,20,paint);
        canvas.drawLine(startPoint+2*partWidth,(getHeight-25)*(1.0f)/3,3*partWidth,(getHeight-25)*(1.0f)/3,paint);
        canvas.drawLine(startPoint+2*partWidth,(getHeight-25)*(2.0f)/3,3*partWidth,(getHeight-25)*(2.0f)/3,paint);
        canvas.drawLine(startPoint+2*partWidth,getHeight-25,3*partWidth,getHeight-25,paint);

        paint.setTextSize(18);
        paint.setColor(Color.parseColor("#949599"));
        // Tick text is left-aligned with its baseline on each grid line; "0" starts at x = 20 and
        // the other ticks at 5.
        canvas.drawText("0",20,getHeight - 25,paint);
        canvas.drawText("25",5,(2.0f )*(getHeight -25)/3 ,paint);
        canvas.drawText("50",5,(1.0f)*(getHeight-25)/3,paint);
        canvas.drawText("75",5,20,paint);

        paint.setColor(Color.parseColor("#949599"));
        canvas.drawText("0",2*partWidth+40,getHeight - 25,paint);
        canvas.drawText("25",2*partWidth+20,(2.0f )*(getHeight -25)/3 ,paint);
        canvas.drawText("50",2*partWidth+20,(1.0f)*(getHeight-25)/3,paint);
        canvas.drawText("75",2*partWidth+20,20,paint);

        paint.setTextSize(40);
        paint.setTextAlign(Paint.Align.CENTER);
        // Each case fills the active band's rectangle pink and draws its label in magenta, with
        // the other two labels in grey. Band 1 uses the bottom label and band 3 the top. Label
        // baselines are H / 6 + 20, H / 2 and 23H / 28, which for H = 300 gives 70, 150 and about
        // 246.
        switch (isheightNormal){
            case 1:
                paint.setColor(Color.parseColor("#D3D3D3"));
                canvas.drawText(fatigueStrMeasure[0],(startPoint+2*partWidth)/2,(getHeight-25)/6+20,paint);
                canvas.drawText(fatigueStrMeasure[1],(startPoint+2*partWidth)/2,(getHeight-25)/2,paint);

                paint.setColor(Color.parseColor("#F1D4EC"));
                paint.setStyle(Paint.Style.FILL);
                // The bottom-band fill is inset by 1 px from the grid lines at 2H / 3 and H.
                canvas.drawRect(startPoint-28,1+(2.0f)*(getHeight - 25)/3,partWidth*2,getHeight - 26,paint);
                paint.setColor(Color.parseColor("#E72D92"));
                canvas.drawText(fatigueStrMeasure[2],(startPoint+2*partWidth)/2,(6*(getHeight-25)/7 ) - (getHeight - 25)/28,paint);
                paint.setColor(Color.parseColor("#D3D3D3"));
                break;
            case 2:
                paint.setColor(Color.parseColor("#D3D3D3"));
                canvas.drawText(fatigueStrMeasure[0],(startPoint+2*partWidth)/2,(getHeight-25)/6+20,paint);
                paint.setColor(Color.parseColor("#F1D4EC"));
                paint.setStyle(Paint.Style.FILL);
                canvas.drawRect(startPoint-28,1+(1.0f)*(getHeight - 25)/3,partWidth*2,1+(2.0f)*(getHeight - 25)/3,paint);
                paint.setColor(Color.parseColor("#E72D92"));
                canvas.drawText(fatigueStrMeasure[1],(startPoint+2*partWidth)/2,(getHeight-25)/2,paint);
                paint.setColor(Color.parseColor("#D3D3D3"));

                canvas.drawText(fatigueStrMeasure[2],(startPoint+2*partWidth)/2,(6*(getHeight-25)/7 ) - (getHeight - 25)/28,paint);
                break;
            case 3:
                paint.setColor(Color.parseColor("#F1D4EC"));
                paint.setStyle(Paint.Style.FILL);
                // The top-band fill starts at y = 22, the highest bar top dealWithData can
                // produce.
                canvas.drawRect(startPoint-29,22,partWidth*2, (1.0f)*(getHeight - 25)/3 ,paint);
                paint.setColor(Color.parseColor("#E72D92"));
                canvas.drawText(fatigueStrMeasure[0],(startPoint+2*partWidth)/2,(getHeight-25)/6+20,paint);
                paint.setColor(Color.parseColor("#D3D3D3"));

                canvas.drawText(fatigueStrMeasure[1],(startPoint+2*partWidth)/2,(getHeight-25)/2,paint);
                canvas.drawText(fatigueStrMeasure[2],(startPoint+2*partWidth)/2,(6*(getHeight-25)/7 ) - (getHeight - 25)/28,paint);
                break;
        }


        paint.setColor(Color.parseColor("#E72D92"));
        paint.setStyle(Paint.Style.FILL);
        // The bar is a quarter of partWidth wide and rises from the zero line at h - 25 up to
        // datatrue1.
        canvas.drawRect(20 +  (2 * partWidth+(partWidth/2) ),datatrue1,20 + (2 * partWidth + 3 * (partWidth)/4),getHeight - 25,paint);

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        // Integer column width: the view width less 30 dp, split into 25. For example, 1080 px at
        // density 3 gives 39.
        int width = (this.getWidth() - dp2px(30))/25 ;
        int X = (int) event.getX();

        for(int i=0; i<24; i++){
            // The lower bound's dp2px(15) terms cancel, so column i is hit for X strictly between
            // (i+1)*width and (i+1)*width + 2*dp2px(15). These windows overlap, and each hit
            // clears the others, so the highest matching column stays marked. text[24] is never
            // written.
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
        // scaledDensity also includes the user's font size setting, unlike density.
        float v=getContext().getResources().getDisplayMetrics().scaledDensity;
        return (int)(values*v+0.5f);
    }


}
