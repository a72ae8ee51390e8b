/*
 * Draws a waveform from float samples as straight segments between neighbouring samples. setData
 * swaps in the list and the slot count, then requests a redraw. onDraw clamps each sample into
 * 0..heightpoint, maps heightpoint to the top edge and 0 to the bottom, and places sample i in
 * slot i, using at most the first 1200 samples. Only the two-argument constructor reads stroke
 * color and width from layout attributes.
 */
package com.soltetix.w22androidapp.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.soltetix.w22androidapp.R;

import java.util.ArrayList;

public class DemoView extends View {

    private static final String TAG = DemoView.class.getSimpleName();
    private int mBorderColor;   //波形图的颜色
    private float mBorderWidth; //波形图的width
    private Paint paint;
    private ArrayList<Float> dataList; //这个存放的是整个数据  点
    /**
     * Number of equal slots across the view width. It must be above 0 before two or more samples
     * are drawn, because onDraw divides the width by it.
     */
    private int widthcom; //横坐标方向的点数
    private int flags = 0;
    /**
     * Full-scale sample value: the clamp ceiling in onDraw, the divisor that gives pixels per
     * unit, and the upper limit in jug.
     */
    private float heightpoint = 1200F;
    float scale = 1.0f;

    public DemoView(Context context) {
        super(context);
        dataList = new ArrayList<>();
    }

    public DemoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Index 0 is read as the color and index 1 as the width, both defaulting to 0. recycle
        // sits in finally so the array is released even if a read throws.
        TypedArray a = context.getTheme().obtainStyledAttributes(
                attrs,
                R.styleable.MainCensusView,
                0,0);
        try {
            mBorderColor = a.getColor(0,0);
            mBorderWidth = a.getDimension(1,0);
        }finally {
            a.recycle();
        }
        dataList = new ArrayList<>();

    }

    public DemoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
         dataList = new ArrayList<>();
    }

    /**
     * Keeps the caller's list object rather than a copy, so later edits to that list show up on
     * the next redraw.
     */
    public void setData(ArrayList<Float> data,int width){
        this.dataList = data;
        this.widthcom = width;
        invalidate();
    }

    /**
     * Accepts x only when (x + 5000) / 8 lies strictly between 0 and heightpoint, that is -5000 <
     * x < 4600. For example, 0 maps to 625 and passes, while 4600 maps to exactly 1200 and fails.
     */
    private boolean jug(float datatemp) {
        float day = (datatemp + 5000) / 8;
        return day < heightpoint && day > 0;

    }

    /**设置缩放倍数*/
    public void setScale(float scale){
        this.scale = scale;
    }

    @SuppressLint("DrawAllocation")
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Pixels per sample unit. A 600 px tall view gives 0.5, so a sample of 300 lands at y =
        // 600 - 150 = 450.
        float heightT = getHeight() / heightpoint;
        float width = (float) getWidth() / widthcom;
        // Declared outside the loops so they carry over between segments. A NaN sample fails every
        // comparison below, matches no branch, and reuses the previous segment's value (0 for the
        // first segment).
        float dataTemp1 = 0, dataTemp2 = 0;
        paint = new Paint();
        paint.setColor(mBorderColor);
        paint.setStrokeWidth(mBorderWidth);
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);  //画笔的样式设置为画线
        paint.setAntiAlias(true);

        if (dataList != null &&dataList.size() > 1) {
              // Above 1200 samples, only indices 0 to 1199 are read, giving 1199 segments.
              // Otherwise size - 1 segments are drawn.
              if(dataList.size() > 1200){ //最多绘制1200个点
                  for (int i = 1; i < 1200; i++) {
                      // Clamps the start sample: values at or above heightpoint become
                      // heightpoint, values at or below 0 become 0, and values strictly between
                      // pass through unchanged.
                      if(!(dataList.get(i - 1) > heightpoint) && !(dataList.get(i - 1) == heightpoint)){
                          if(!(dataList.get(i - 1) < 0) && !(dataList.get(i - 1) == 0)){
                              if(dataList.get(i - 1) > 0 && dataList.get(i - 1) < heightpoint){
                                  dataTemp1 = dataList.get(i - 1);
                              }
                          }else{
                              dataTemp1 = 0;
                          }
                      }else{
                          dataTemp1 = heightpoint;
                      }

                      if(!(dataList.get(i) > heightpoint) && !(dataList.get(i) == heightpoint)){
                          if(!(dataList.get(i) < 0) && !(dataList.get(i) == 0)){
                              if(dataList.get(i) > 0 && dataList.get(i) < heightpoint){
                                  dataTemp2 = dataList.get(i);
                              }
                          }else{
                              dataTemp2 = 0;
                          }

                      }else{
                          dataTemp2 = heightpoint;
                      }
                      // Segment i spans slot i to slot i + 1, so drawing starts one slot in from
                      // the left. A 1000 px wide view with widthcom 500 puts segment 1 at x = 2 to
                      // 4.
                      float startX = (i) * width;
                      float endX = ((i + 1)) * width;
                      float startY =getHeight() - ((float)dataTemp1 * heightT) ;
                      float endY = getHeight() -   ( (float)dataTemp2 * heightT);
                      canvas.drawLine(startX, startY, endX, endY, paint);
                  }
              }else{
                  for (int i = 1; i < dataList.size(); i++) {
                      if(!(dataList.get(i - 1) > heightpoint) && !(dataList.get(i - 1) == heightpoint)){
                          if(!(dataList.get(i - 1) < 0) && !(dataList.get(i - 1) == 0)){
                              if(dataList.get(i - 1) > 0 && dataList.get(i - 1) < heightpoint){
                                  dataTemp1 = dataList.get(i - 1);
                              }
                          }else{
                              dataTemp1 = 0;
                          }
                      }else{
                          dataTemp1 = heightpoint;
                      }

                      if(!(dataList.get(i) > heightpoint) && !(dataList.get(i) == heightpoint)){
                          if(!(dataList.get(i) < 0) && !(dataList.get(i) == 0)){
                              if(dataList.get(i) > 0 && dataList.get(i) < heightpoint){
                                  dataTemp2 = dataList.get(i);
                              }
                          }else{
                              dataTemp2 = 0;
                          }

                      }else{
                          dataTemp2 = heightpoint;
                      }
                      float startX = (i) * width;
                      float endX = ((i + 1)) * width;
                      float startY =getHeight() - ((float)dataTemp1 * heightT) ;
                      float endY = getHeight() -   ( (float)dataTemp2 * heightT);
                      canvas.drawLine(startX, startY, endX, endY, paint);
                  }
              }
        }else{

            // Null, empty or single-sample data draws only a zero-length line at the origin.
            float startX = 0;
            float endX = 0;
            float startY = 0;
            float endY = 0;
            canvas.drawLine(startX, startY, endX, endY, paint);
        }
    }


}
