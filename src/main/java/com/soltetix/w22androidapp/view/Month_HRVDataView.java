/*
 * Draws a month chart of two series of 31 daily values as two polylines with dots, on a scale
 * labelled 0 to 100. setData stores the raw arrays and requests a redraw. Each onDraw hands them,
 * with the current height, to dealWithData, which fills the y position arrays. It then draws grid
 * lines, gray axis labels, and the blue first series and green second series from those positions.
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

public class Month_HRVDataView extends View {
    private static final int DEFAULT_BORDER_COLOR = 0xFFFF0000;
    private static final int DEFAULT_BORDER_WIDTH = 1;
    /**
     * Only the AttributeSet constructor fills this and the width below. The other constructors
     * leave both at 0, and a color of 0 is transparent.
     */
    private int mBorderColor;
    /**
     边框宽度
     */
    private float mBorderWidth;
    private Paint paint;
    /**
     * Index 0 (blue) is used for the first array passed to setData, and index 1 (green) for the
     * second.
     */
    private final String[] color_two = {"#186EAB","#48A136"};
    /**
     * Raw values from setData. They start as 31 zeros, which all land on the baseline.
     */
    private float[] data_up_temp;
    private float[] data_down_temp;
    /**
     * Pixel y positions from the view top, recomputed on every draw for the height at that moment.
     */
    private float[] data_up_true;
    private float[] data_down_true;


    public Month_HRVDataView(Context context) {
        super(context);
        //数据长度
        this.data_up_temp=new float[31];
        this.data_down_temp=new float[31];
        this.data_up_true = new float[31];
        this.data_down_true= new float[31];
    }

    /**
     * Takes the color from attribute index 0 and the width from index 1, with red and 1 as
     * fallbacks. The finally block recycles the TypedArray even when a read fails.
     */
    public Month_HRVDataView(Context context, AttributeSet attrs) {
        super(context, attrs);
        //数据长度
        this.data_up_temp=new float[31];
        this.data_down_temp=new float[31];
        this.data_up_true = new float[31];
        this.data_down_true= new float[31];
        // 获得我们所定义的自定义样式属性
        TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.MainCensusView, 0, 0);
        try {
            mBorderColor = a.getColor(0, DEFAULT_BORDER_COLOR);
            mBorderWidth = a.getDimension(1, DEFAULT_BORDER_WIDTH);
        } finally {
            a.recycle();
        }
    }

    public Month_HRVDataView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        //数据长度
        this.data_up_temp=new float[31];
        this.data_down_temp=new float[31];
        this.data_up_true = new float[31];
        this.data_down_true= new float[31];
    }


    /**
     * Stores the given arrays as they are, without copying. Both need at least 31 entries, since
     * indices 0 to 30 are read on every draw.
     */
    public void setData(float[] datapre,float[] datapost) {
        this.data_up_temp=datapre;
        this.data_down_temp=datapost;
        invalidate();
    }
    /**
     * Maps each pair to y positions from the view top. A 0 in either series sends both points to
     * the baseline at height - 60. A value over 100 in either series pins both at 20, where 100 is
     * drawn. Otherwise y = 20 + (1 - v/100) * (height - 80); with height 460 and v = 40, that is
     * 20 + 0.6 * 380 = 248.
     */
    public void dealWithData(float[] data_up_temp, float[] data_down_temp,float configTotalHeight){
        // The loop runs a fixed 31 times whatever the array lengths. A shorter array throws
        // ArrayIndexOutOfBoundsException, and longer ones are cut at index 30.
        for (int j = 0; j < 31; j++) {
            // Zero is tested first, so a pair of 0 and 150 sits on the baseline rather than being
            // pinned at the top.
            if ((data_up_temp[j] == 0) || (data_down_temp[j] == 0)) {
                this.data_up_true[j] = configTotalHeight - 60;
                this.data_down_true[j] = configTotalHeight - 60;
            } else if ((data_up_temp[j] > 100) || (data_down_temp[j] > 100)) {
                this.data_up_true[j] = 20;
                this.data_down_true[j] = 20;
            } else {
                this.data_up_true[j] = 20 + (float) (1.0 - data_up_temp[j] / 100.0) * (configTotalHeight - 80);
                this.data_down_true[j] = 20 + (float) (1.0 - data_down_temp[j] / 100.0) * (configTotalHeight - 80);
                Log.i("data_up_true",this.data_up_true[j]+"");
            }

        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // A new Paint per draw, so style changes made during the loop start fresh each time.
        paint = new Paint();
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
        float x =60;
        //获取控件的宽度
        float width = getWidth() - 10;
        //设置每个数据线段的长度（用一行显示下全部的数据，所以用控件总长减去起始位置坐标除以数据量即可。
        float wi = (width - x) / 31;

        // Runs before drawing because every y position depends on the height just read.
        dealWithData(this.data_up_temp, this.data_down_temp, heiht);

        for (int i = 0; i < 31; i++) {
            paint.setColor(Color.parseColor("#D3D3D3"));
            // Grid line per day from y 20 to the baseline. With a width of 720, wi is (710 - 60) /
            // 31, about 20.97.
            canvas.drawLine(x + wi * i, 20, x + wi * i, heiht - 60,paint);
            paint.setColor(Color.parseColor("#919191"));
            // Scale labels are drawn once, on the first pass. Day labels appear only under days 1,
            // 15 and 31.
            if (i == 0) {
                //当i=0，即控件最左端的时候绘制横轴文字1及纵轴刻度文字
                canvas.drawText("1", 50, heiht - 15, paint);
                canvas.drawText("0", 25, heiht - 45, paint);
                canvas.drawText("25", 20, 3 * (heiht - 25) / 4, paint);
                canvas.drawText("50", 15, 2 * (heiht - 25) / 4, paint);
                canvas.drawText("75", 15, (heiht - 25) / 4, paint);
                canvas.drawText("100", 15, 25, paint);
            } else if (i == 14) {
                //当i=14，即中间位置绘制坐标轴文字15
                canvas.drawText("15", x + wi * i, heiht-15, paint);
            } else {
                //当i=30，即坐标轴最右端绘制坐标轴文字31
                if (i == 30) {
                    canvas.drawText("31", x + wi * i,heiht-15, paint);
                }
            }
            // Segments run from day i to day i + 1. Stopping at i = 29 keeps index i + 1 inside
            // the 31 entries.
            if (i<30){
                paint.setColor(Color.parseColor(color_two[0]));
                canvas.drawLine(x + wi * i, this.data_up_true[i], x + wi * (i + 1), this.data_up_true[i + 1],paint);
                paint.setColor(Color.parseColor(color_two[1]));
                canvas.drawLine(x + wi * i, this.data_down_true[i], x + wi * (i + 1), this.data_down_true[i + 1],paint);

            }
            paint.setColor(Color.parseColor(color_two[0]));
            // Each dot is drawn after the segments that touch it, so it stays visible over the
            // lines.
            canvas.drawCircle(x + wi * i, this.data_up_true[i], 4.0f, paint);
            paint.setColor(Color.parseColor(color_two[1]));
            canvas.drawCircle(x + wi * i, this.data_down_true[i], 4.0f, paint);
        }
    }
}
