/*
 * Draws a dashboard of eight health tiles (three across, three across, then two across) and
 * reports which tile was tapped. On every draw, onDraw reads its values and timestamps from static
 * arrays on MainContentFragment. dealWithData turns the sleep number into a label,
 * dealWithMoodAndEnergy maps mood and energy text, and dealWithTextSize picks a font size for each
 * string so it fits its box. onTouchEvent repeats the tile geometry and passes the tile number (1
 * to 8) to the registered MainNewestDataView.OnClickListener. Tile index k, the title array, the
 * drawables in insertImage and the listener numbers (k + 1) all follow the same order.
 */
package com.soltetix.w22androidapp.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.soltetix.w22androidapp.R;
import com.soltetix.w22androidapp.fragment.MainContentFragment;

import java.text.DecimalFormat;

public class MainNewestDataView extends View {
	/**
	 * 红色,边界颜色
	 */
	private final static int DEFAULT_BORDER_COLOR = 0xFFFF0000;
	/**
	 * 边界宽度
	 */
	private final static int DEFAULT_BORDER_WIDTH = 1;
	/**
	 * Border colour and width are read from attribute indices 0 and 1 of
	 * R.styleable.MainCensusView by the two-argument constructor only; the other two constructors
	 * leave them at 0. The border width is used as the paint's stroke width in onDraw.
	 */
	private int mBorderColor;
	private float mBorderWidth;
	/**
	 * The view's own click callback, separate from View.OnClickListener. It stays null until
	 * setOnClickListener is called, and onTouchEvent checks for null before each call.
	 */
	private MainNewestDataView.OnClickListener listener;
	
	private String[] data;
	private String[] date;
	private String date_test = "21/10|07:32";
	/**
	 * Holds one timestamp per tile, so it needs at least eight entries (one per k). onDraw
	 * replaces it with MainContentFragment.mainNewestArrayTime before it is read.
	 */
	private String[] time_test = {"00/00|00:00","00/00|00:00","00/00|00:00","00/00|00:00","00/00|00:00","00/00|00:00","00/00|00:00","00/00|00:00"};
	/**
	 * Tile values by index: 0 and 1 go in the first tile, 2 in the second, 3 in the third, 4 and 5
	 * are mapped by dealWithMoodAndEnergy, 6 is the sleep value, 8 the step count and 9 the
	 * distance. onDraw replaces this array with MainContentFragment.mainNewestArrayListString,
	 * which must therefore hold at least ten entries.
	 */
	private String[] data_test = {"124","74","85","35","Calm","High","Sufficient","07:45","12000","988"};
    private final String color_two[] = {"#B40A0A", "#0A71B4"};
	private Paint paint;
	/**
	 * This field initializer runs after super(context) returns in each constructor, so
	 * getResources() already has a context. Entry k is the title of tile k and must keep the same
	 * order as the drawables in insertImage.
	 */
	private String [] title ={getResources().getString(R.string.main_Bloodpressure),getResources().getString(R.string.main_Heartrate)
			,getResources().getString(R.string.main_Breathrate),getResources().getString(R.string.main_Mood)
			,getResources().getString(R.string.measurefatigue),getResources().getString(R.string.measuresleep)
			,getResources().getString(R.string.main_activity_eight_trangle_step),getResources().getString(R.string.mainclick_utils_distancetext)};//["血压", "心率", "呼吸","情绪", "疲劳","睡眠","计步","距离"];
	private long endTime = 0;
	private long startTime = 0;
	/**
	 * The value onTouchEvent returns. It is true after DOWN, MOVE, or an UP that came more than 10
	 * ms after the DOWN, and false after a shorter UP.
	 */
	private boolean isclick = false;

	public MainNewestDataView(Context context) {
		super(context);
	}


	public MainNewestDataView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The styled attributes are read with index 0 as colour and index 1 as dimension, so the
		// attribute order in MainCensusView must match. Missing attributes fall back to red and a
		// width of 1.
		TypedArray attributes = context.getTheme().obtainStyledAttributes(attrs, R.styleable.MainCensusView, 0, 0);
		try {
			mBorderColor = attributes.getColor(0, DEFAULT_BORDER_COLOR);
			mBorderWidth = attributes.getDimension(1, DEFAULT_BORDER_WIDTH);
		} finally {
			// Recycling in finally frees the TypedArray even when a read throws. It must not be
			// used after this call.
			attributes.recycle();
		}
	}

	public MainNewestDataView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * 设置数据并重绘
	 */
	public void setData(String[] data,String[] date){
		this.data = data;
		this.date = date;
		// invalidate only schedules a redraw. Drawing then happens in onDraw on the UI thread.
		invalidate();
	}
	
	/**
	 * Replaces data_test[6] with a sleep label chosen from four numeric buckets: below 60, 60 to
	 * below 120, 120 to below 180, and 180 or more. For example, "95" parses to 95 and falls in
	 * the 60 to 120 bucket, so it becomes text_detail_sleep_measure7. A null value, "--" or text
	 * that doesn't parse leaves num_f at -1, and the entry is left unchanged. data_test is the
	 * fragment's own array, so the label is written back there too. On the next draw the label no
	 * longer parses as a number, so it is not mapped again.
	 */
	private void dealWithData(){
		float num_f = -1;
		if(data_test[6] != null && !"--".equals(data_test[6])){

			try{
				// A NumberFormatException is ignored on purpose, so the value keeps its -1
				// sentinel and no branch below matches.
				num_f = Float.parseFloat(data_test[6]);
			}catch(NumberFormatException nfe){}

		}
			
			//状态：0 - 60   60 - 120  120 - 180  >= 180
			if(num_f >= 0 && num_f <60){
				data_test[6] =getResources().getString(R.string.text_detail_sleep_measure8);
			}else if(num_f >= 60 && num_f <120){
				data_test[6] =getResources().getString(R.string.text_detail_sleep_measure7);
			}else if(num_f >= 120 && num_f <180){
				data_test[6] =getResources().getString(R.string.text_detail_sleep_measure6);
			}else if(num_f >= 180){
				data_test[6] =getResources().getString(R.string.text_detail_sleep_measure5);
			}
		
	}

	/*
	 * 动态计算文字大小
	 * @param paint 画笔
	 * @param text  文字内容
	 * @param rectW 画布显示文字的宽度 
	 * @param rectH 显示文字的高度
	 * */
	private int dealWithTextSize(Paint paint, String text, float rectW, float rectH) {
    	// Tries sizes from 60 down to 10 and returns the first one where the text is narrower than
    	// rectW - 10 and shorter than rectH - 5. If no size fits, it returns 10. For example, if
    	// the text measures 2 px wide per point, a box 90 px wide needs 2i < 80, so the result is
    	// 39. The paint is left at the last size tried, so callers must set the returned size
    	// again before drawing anything else.
    	int MAX_SIZE_TEXT = 60;
    	int MIN_SIZE_TEXT = 10;
    	int tempSize = 10;
        for(int i = MAX_SIZE_TEXT; i >= MIN_SIZE_TEXT; i --) {
            paint.setTextSize(i);
            float measureTextWidth = paint.measureText(text);
            // Height is measured from the ascent to the descent of the paint's current font
            // metrics. The typeface set on the paint affects both measurements.
            float measureTextHigh = Math.abs(paint.ascent()) + Math.abs(paint.descent());
            if (measureTextWidth < rectW - 10 && measureTextHigh < rectH - 5) {
                tempSize = i;
                break;
            }
        }
        // The result is a whole point size, so the fit is checked in steps of 1.
        return tempSize;
    }

	/*
	 * 插入图片显示
	 * @param RectF oval3
	 * @param Canvas canvas
	 * @param Paint paint
	 * @param flag 标示要插入图片的索引
	 */
	private void insertImage(Canvas canvas, RectF oval3, Paint paint, int flag) {
		// Decodes the icon for tile index flag (0 to 7) and stretches it over the given rectangle.
		// Only flags 0 through 7 select a drawable; any other flag leaves bmp null. The bitmap is
		// decoded from resources again on every call, which means eight decodes per draw.
		Bitmap bmp=null;
		switch(flag){
		case 0:
			bmp=BitmapFactory.decodeResource(getResources(), R.drawable.main_newest_blood_pressure_01);
			break;
		case 1:
			bmp=BitmapFactory.decodeResource(getResources(), R.drawable.main_newest_heart_rate_01);
			break;
		case 2:
			bmp=BitmapFactory.decodeResource(getResources(), R.drawable.main_newest_breath_rate_01);
			break;
		case 3:
			bmp=BitmapFactory.decodeResource(getResources(), R.drawable.main_newest_mood_01);
			break;
		case 4:
			bmp=BitmapFactory.decodeResource(getResources(), R.drawable.main_newest_energy_01);
			break;
		case 5:
			bmp=BitmapFactory.decodeResource(getResources(), R.drawable.main_newest_seep_01);
			break;
		case 6:
			bmp=BitmapFactory.decodeResource(getResources(), R.drawable.main_newest_step_01);
			break;
		case 7:
			bmp=BitmapFactory.decodeResource(getResources(), R.drawable.main_newest_distance_01);
			break;
		}
		// A null source rectangle draws the whole bitmap, scaled to fill oval3. The image's aspect
		// ratio is not kept.
		canvas.drawBitmap(bmp,null,oval3, paint);  
	}


	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int i = 0;


		// These are reference assignments, so data_test and time_test point at the fragment's
		// arrays, and any write to them (such as in dealWithData) changes the fragment's data.
		// Both arrays must be filled before the first draw.
		data_test = MainContentFragment.mainNewestArrayListString;
		time_test = MainContentFragment.mainNewestArrayTime;

		// The sleep entry must be mapped before the loop, because tile 5 draws data_test[6] as
		// text.
		dealWithData();

		// A new Paint is made on every draw, so size, alignment and typeface changes from the
		// previous frame do not carry over. Within this draw they do carry from one tile to the
		// next.
		paint = new Paint();
		paint.setColor(mBorderColor);
		paint.setStrokeJoin(Paint.Join.ROUND);
		paint.setStrokeCap(Paint.Cap.ROUND);
		paint.setStrokeWidth(mBorderWidth);
		paint.setAntiAlias(true);
		paint.setTextSize(20);


		// Worked example for a 720 x 660 view: trangleWidth = (720 - 22) / 3 ≈ 232.7,
		// trangleHeight = (660 - 60) / 3 = 200, trangleWidth2 = (720 - 20) / 2 = 350, and
		// rectDistance = 2.2 × 200 / 19 ≈ 23.2. Value text sits about rectDistance above the
		// middle of a tile, and its unit sits the same distance below.
		float heiht = getHeight();
		float contentWidth = getWidth() - 10;
        float paddingWidth = 2;
        //控件内部横向间隔大小
        float midPaddingWidth = 10;
        //上方三个区域的宽度
		float trangleWidth = (getWidth() - (midPaddingWidth * 2 + paddingWidth)) / 3;
		//区域的高度，上下左右五八图标间距自适应
		float trangleHeight = (heiht - 60) / 3;
		//下方两个数据显示区域左右边界间隔为10
		float trangleWidth2 = (getWidth() - 20) / 2;
		//数据显示Y轴偏移量
		float rectDistance = (float)(2.2*trangleHeight/19);
		//大数字显示Y轴偏移量
		float topPadding = 40;
		paint.setStyle(Paint.Style.FILL);
		paint.setAntiAlias(true);

		// Each pass draws the icon for tile k, then its title and time, then its value and unit.
		// Tiles 0 to 5 use the three-column width and tiles 6 and 7 use the two-column width.
		for (int k = 0; k < 8; k++) {
            if (k < 6) {
                paint.setColor(Color.parseColor("#206852"));
                if (k >= 3) {
                    i = k - 3;
                    // Middle row: with the 720 x 660 example the tiles span y 230 to 430, and tile
                    // 3 spans x 0 to 232.7. Each column is shifted right by 10 px for each column
                    // before it.
                    RectF oval3 = new RectF(i * trangleWidth + i * midPaddingWidth,
                            trangleHeight + 10 + 10 + 10,
                            (i + 1) * trangleWidth + i * midPaddingWidth,
                            trangleHeight * 2 + 10 + 10 + 10);
                    insertImage(canvas, oval3, paint, k);
                } else {
                    i = k;

                    // Top row: with the example the tiles span y 20 to 220. Tile 1 spans x 242.7
                    // to 475.3, and tile 2 spans x 485.3 to 718.
                    RectF oval3 = new RectF(i * trangleWidth + i * midPaddingWidth,
                            0 + 10 + 10,
                            (i + 1) * trangleWidth + i * midPaddingWidth,
                            trangleHeight + 10 + 10);
                    insertImage(canvas, oval3, paint, k);
                }
            } else {
                i = k - 6;
                paint.setColor(Color.parseColor("#1A465E"));
                // Bottom row: the tiles are trangleHeight + 10 tall. With the example they span y
                // 440 to 650, with tile 6 at x 0 to 350 and tile 7 at x 360 to 710.
                RectF oval4 = new RectF(i * trangleWidth2 + i * midPaddingWidth,
                        trangleHeight * 2 + 10 + 10 + 10 + 10,
                        (i + 1) * trangleWidth2 + i * midPaddingWidth,
                        trangleHeight * 3 + 10 + 10 + 10 + 10 + 10);
                insertImage(canvas, oval4, paint, k);
            }
            paint.setColor(Color.parseColor("#FFFFFF"));
            paint.setTextAlign(Paint.Align.CENTER);

            int fontSize = 22;
            paint.setTextSize(fontSize);
            // The title is fitted to the full tile width and a sixth of the tile height. With
            // trangleHeight 200, its text must stay under 200/6 - 5 ≈ 28.3 px tall.
            int zoomFontSize = dealWithTextSize(paint, title[k], trangleWidth, trangleHeight/6);
            paint.setTextSize(zoomFontSize);

            // This call resets the paint to the time size, so the title size is set again after it.
            int tiemTextSize = dealWithTextSize(paint, time_test[k], trangleWidth, trangleHeight/7);
            paint.setTextSize(zoomFontSize);

            // Text is centre-aligned, so x is the column centre: 2 + trangleWidth/2 +
            // (trangleWidth + 10) × column. In the top row the title baseline is at y 60 and the
            // time is at y trangleHeight. In the middle row the title is at trangleHeight + 70 and
            // the time at 2 × trangleHeight + 20.
            if (k < 6) {
                //第一二三块区域标题及时间信息
                if (k < 3) {
                    //第一二三块区域标题信息
                    canvas.drawText(
                            title[k],
                            paddingWidth + trangleWidth / 2 + (trangleWidth + midPaddingWidth) * (k),
                            30 * 2,
                            paint);
                    //第一二三块区域时间信息
                    paint.setTextSize(18);
                    // The time is drawn at the size fitted before the title was reset, and that
                    // size stays on the paint for the start of the value section.
                    paint.setTextSize(tiemTextSize);
                    canvas.drawText(
                            time_test[k],
                            paddingWidth + trangleWidth / 2 + (trangleWidth + midPaddingWidth) * k,
                            trangleHeight,
                            paint);
                } else {
                    //第四五六块区域标题信息
                    canvas.drawText(
                            title[k],
                            paddingWidth + trangleWidth / 2 + (trangleWidth + midPaddingWidth) * (k - 3),
                            30 + trangleHeight + 10 + 30,
                            paint);
                    //第四五六块区域时间信息
                    paint.setTextSize(18);
                    paint.setTextSize(tiemTextSize);
                    canvas.drawText(
                            time_test[k],
                            paddingWidth + trangleWidth / 2 + (trangleWidth + midPaddingWidth) * (k - 3),
                            30 + trangleHeight + 10 + trangleHeight - 20,
                            paint);
                }
            } else {
                //第七八区域标题信息
                canvas.drawText(
                        title[k],
                        paddingWidth + (getWidth() - (midPaddingWidth + paddingWidth)) / 4
                                + (getWidth() - (midPaddingWidth * 2 + paddingWidth)) / 2 * (k - 6) + (k - 6) * 10,
                        2 * trangleHeight + 30 + 30 + 10 + 10,
                        paint);
                //第七八区域时间信息
                paint.setTextSize(20);
                // The bottom-row centre x is 2 + (W - 12)/4, plus (W - 22)/2 + 10 for tile 7. With
                // W = 720 that gives 179 and 538. The title sits at 2 × trangleHeight + 80 and the
                // time at 3 × trangleHeight + 30.
                paint.setTextSize(tiemTextSize);
                canvas.drawText(
                        time_test[k],
                        paddingWidth + (getWidth() - (midPaddingWidth + paddingWidth)) / 4
                                + (getWidth() - (midPaddingWidth * 2 + paddingWidth)) / 2 * (k - 6) + (k - 6) * 10,
                        (3 * trangleHeight + 30 + +10 + 10) - 20,
                        paint);
            }
            //数据信息字体
            paint.setTextSize(32);
            // Values are drawn bold. dealWithTextSize measures with the paint's current typeface,
            // so the typeface is always switched before a size is fitted, which makes the fit
            // match the face that is drawn.
            paint.setTypeface(Typeface.DEFAULT_BOLD);
            switch (k) {
                case 0:
                    //第一区域血压信息—高压
                    int zoomFontSize1 = dealWithTextSize(paint, data_test[0], trangleWidth / 2, trangleHeight/3);
                    // One size, fitted from data_test[0] in half the tile width, is used for both
                    // numbers in this tile. Their centres sit at a quarter and three quarters of
                    // the tile width (x ≈ 60 and ≈ 176.5 in the example), at y = trangleHeight/2 +
                    // 40 - rectDistance (≈ 116.8).
                    paint.setTextSize(zoomFontSize1);
                    canvas.drawText(
                            data_test[0] + "",
                            (paddingWidth + trangleWidth / 2 - trangleWidth / 4) ,
                            trangleHeight / 2 + topPadding - rectDistance,
                            paint);
                    //第一区域血压信息—低压
                    canvas.drawText(
                            data_test[1] + "",
                            (paddingWidth + trangleWidth / 4 + trangleWidth / 2),
                            trangleHeight / 2  + topPadding - rectDistance,
                            paint);
                    //第一区域血压信息—高压单位
                    paint.setTextSize(22);
                    paint.setTypeface(Typeface.DEFAULT);

                    // The two labels are fitted one at a time to the full tile width and centred
                    // under their numbers. Because of centre alignment, a label wider than half
                    // the tile runs into its neighbour.
                    int zoomFontSize3 = dealWithTextSize(paint, getResources().getString(R.string.bp_new_systolic), trangleWidth, trangleHeight/6);
                    paint.setTextSize(zoomFontSize3);
                    canvas.drawText(
                            "" + getResources().getString(R.string.bp_new_systolic),
                            (paddingWidth + trangleWidth / 2 - trangleWidth / 4) ,
                            trangleHeight / 2 + topPadding + rectDistance,
                            paint);
                    //第一区域血压信息—低压单位
                    int zoomFontSize2 = dealWithTextSize(paint, getResources().getString(R.string.bp_new_diastolic), trangleWidth, trangleHeight/6);
                    paint.setTextSize(zoomFontSize2);
                    canvas.drawText(
                            "" + getResources().getString(R.string.bp_new_diastolic),
                            (paddingWidth + trangleWidth / 4 + trangleWidth / 2),
                            trangleHeight / 2 + topPadding + rectDistance,
                            paint);
                    break;
                    //第二区域心率信息
                case 1:
                    // The heart-rate value is centred in the second column (2 + 1.5 × trangleWidth
                    // + 10), with its unit the same distance below the middle as the value sits
                    // above it.
                    int zoomFontSize4 = dealWithTextSize(paint, data_test[2], trangleWidth, trangleHeight/3);
                    paint.setTextSize(zoomFontSize4);
                    canvas.drawText(
                            data_test[2] + "",
                            paddingWidth + trangleWidth / 2 + trangleWidth + 10,
                            trangleHeight / 2 + topPadding  - rectDistance,
                            paint);
                    //第二区域心率信息单位
                    int fontSize1 = 22;
                    paint.setTextSize(fontSize1);
                    paint.setTypeface(Typeface.DEFAULT);
                    int zoomFontSize5 = dealWithTextSize(paint, getResources().getString(R.string.main_activity_eight_trangle_hr), trangleWidth, trangleHeight/6);
                    paint.setTextSize(zoomFontSize5);
                    canvas.drawText(
                            "" + getResources().getString(R.string.main_activity_eight_trangle_hr),
                            paddingWidth + trangleWidth / 2 + trangleWidth + 10,
                            trangleHeight / 2 + topPadding + rectDistance,
                            paint);
                    break;
                //第三区域呼吸信息
                case 2:
                    // The third-column value's x adds 10 more than its unit's x does, so the two
                    // are centred slightly apart.
                    int zoomFontSize6 = dealWithTextSize(paint, data_test[3], trangleWidth, trangleHeight/3);
                    paint.setTextSize(zoomFontSize6);
                    canvas.drawText(
                            data_test[3] + "",
                            paddingWidth + trangleWidth / 2 + trangleWidth + +trangleWidth + 10 + 10,
                            trangleHeight / 2 + topPadding  - rectDistance,
                            paint);
                    //第三区域呼吸信息单位br
                    fontSize1 = 22;
                    paint.setTextSize(fontSize1);
                    paint.setTypeface(Typeface.DEFAULT);
                    int zoomFontSize7 = dealWithTextSize(paint, getResources().getString(R.string.main_activity_eight_trangle_br), trangleWidth, trangleHeight/6);
                    paint.setTextSize(zoomFontSize7);
                    canvas.drawText(
                            "" + getResources().getString(R.string.main_activity_eight_trangle_br),
                            paddingWidth + trangleWidth / 2 + trangleWidth + +trangleWidth + 10,
                            trangleHeight / 2 + topPadding + rectDistance,
                            paint);
                    break;
                //第四区域情绪信息
                case 3:
                    /*
                     *  情绪：
                        抑郁
                        平静
                        正常
                        兴奋
                     */
                    String mood = dealWithMoodAndEnergy(data_test[4]);

                    // The mapped mood text is fitted to the full tile width and a third of its
                    // height. It is drawn once, with no unit, at y = 1.5 × trangleHeight + 50.
                    int zoomFontSize8 = dealWithTextSize(paint, mood, trangleWidth, trangleHeight/3);
                    paint.setTextSize(zoomFontSize8);
                    canvas.drawText(
                            mood + "",
                            paddingWidth + trangleWidth / 2,
                            trangleHeight + trangleHeight / 2 + 40 + 10,
                            paint);

                    break;
                //第五区域疲劳信息
                case 4:
                    // The energy text goes through the same mapping as mood, so matching server
                    // words are shown with their display string, and any other text is drawn as
                    // received.
                    String energy = dealWithMoodAndEnergy(data_test[5]);

                    // The fit is measured on the mapped energy text, which is what gets drawn.
                    int zoomFontSize9 = dealWithTextSize(paint, energy, trangleWidth, trangleHeight/3);
                    paint.setTextSize(zoomFontSize9);
                    canvas.drawText(
                            energy + "",
                            paddingWidth + trangleWidth / 2 + trangleWidth + +10,
                            trangleHeight + trangleHeight / 2 + 40 + 10,
                            paint);
                    break;
                //第六区域睡眠信息
                case 5:

                    // data_test[6] has already been replaced by a sleep label in dealWithData when
                    // it held a number from 0 up.
                    int zoomFontSize10 = dealWithTextSize(paint, data_test[6], trangleWidth, trangleHeight/3);
                    paint.setTextSize(zoomFontSize10);
                    canvas.drawText(
                            data_test[6] + "",
                            paddingWidth + trangleWidth / 2 + trangleWidth + +trangleWidth + 10 + 10,
                            trangleHeight + trangleHeight / 2 + topPadding - rectDistance +10,
                            paint);
                    //第六区域睡眠信息单位
                    fontSize1 = 22;
                    paint.setTextSize(fontSize1);
                    paint.setTypeface(Typeface.DEFAULT);
                    int zoomFontSize11 = dealWithTextSize(paint, getResources().getString(R.string.main_activity_eight_trangle_sleep), trangleWidth, trangleHeight/6);
                    paint.setTextSize(zoomFontSize11);
                    // subSequence(0, 5) needs MainContentFragment.mesureDate to hold at least five
                    // characters. Its first five characters are prefixed to the sleep unit string.
                    canvas.drawText(
                            MainContentFragment.mesureDate.subSequence(0,5) + getResources().getString(R.string.main_activity_eight_trangle_sleep),
                            paddingWidth + trangleWidth / 2 + trangleWidth + +trangleWidth + 10 + 10,
                            trangleHeight + trangleHeight / 2 + topPadding  + rectDistance +10,
                            paint);
                    break;
                //第七区域计步信息
                case 6:
                    // The step count is drawn as received, centred in the left bottom tile at y =
                    // 2.5 × trangleHeight + 60 - rectDistance.
                    int zoomFontSize12 = dealWithTextSize(paint, data_test[8], trangleWidth, trangleHeight/3);
                    paint.setTextSize(zoomFontSize12);
                    canvas.drawText(
                            data_test[8] + "",
                            paddingWidth + (getWidth() - (midPaddingWidth + paddingWidth)) / 4,
                            trangleHeight * 3 - trangleHeight / 2 + topPadding - rectDistance + 10 + 10,
                            paint);
                    //第七区域计步信息单位
                    fontSize1 = 22;
                    paint.setTextSize(fontSize1);
                    paint.setTypeface(Typeface.DEFAULT);
                    int zoomFontSize13 = dealWithTextSize(paint, getResources().getString(R.string.main_activity_eight_trangle_steps), trangleWidth, trangleHeight/6);
                    paint.setTextSize(zoomFontSize13);
                    canvas.drawText(
                            "" + getResources().getString(R.string.main_activity_eight_trangle_steps),
                            paddingWidth + (getWidth() - (midPaddingWidth + paddingWidth)) / 4,
                            trangleHeight * 3 - trangleHeight / 2 + topPadding + rectDistance + 10 + 10,
                            paint);
                    break;
                case 7:
                    //第八区域距离信息
                    paint.setTextSize(36);
                    // A null distance skips the whole tile-7 value block, so the icon, title and
                    // time are drawn but no value is.
                    if(data_test[9] !=null){
                        int zoomFontSize15 = 0;

                        // This size, fitted to half the tile width, is used for the metre number
                        // and for the "--" text. The kilometre value fits its own size again
                        // below.
                        zoomFontSize15 = dealWithTextSize(paint, data_test[9], trangleWidth/2, trangleHeight/3);
                        paint.setTextSize(zoomFontSize15);

                        // For "--", that text and the metre unit are centred at x = 3 × (W - 12)/4
                        // + 12, with no second line. Any other text must parse as a float;
                        // Float.parseFloat throws NumberFormatException otherwise, and nothing in
                        // this block catches it.
                        if (!"--".equals(data_test[9])) {
                            Log.d("sqs","传过来的计步:" + data_test[9]);
                            //第八区域距离信息转换成公里单位
                            int disInt = (int)Float.parseFloat(data_test[9]);

                            //英里为公里*0.621
                            double miles = (Float.parseFloat(data_test[9])/1000 * 0.621);
                            //英尺为英里*5280
                            double foot = miles * 5280;

                            // For values under 1000 the metre number and feet are shown. Example:
                            // "850.7" gives disInt 850, miles = 0.8507 × 0.621 ≈ 0.5283, and feet
                            // ≈ 2789.3, drawn as "2789". Values are centred at 11 × (W - 12)/16 +
                            // 50 and units at 13 × (W - 12)/16 + 65, which is ≈ 536.8 and ≈ 640.3
                            // for W = 720.
                            if(disInt < 1000){
                                //数据
                                canvas.drawText(
                                        disInt + "",
                                        11 * (getWidth() - (midPaddingWidth + paddingWidth)) / 16 + 40 + 10,
                                        trangleHeight * 3 - trangleHeight / 2 + topPadding - rectDistance + 10 + 10,
                                        paint);
                                //单位
                                paint.setTextSize(22);
                                paint.setTypeface(Typeface.DEFAULT);
                                int zoomFontSize14 = dealWithTextSize(paint, getResources().getString(R.string.mainclick_utils_mtext), trangleWidth, trangleHeight/6);
                                paint.setTextSize(zoomFontSize14);
                                canvas.drawText(
                                        "" + getResources().getString(R.string.mainclick_utils_mtext),
                                        13 * (getWidth() - (midPaddingWidth + paddingWidth)) / 16 + 40 + 10 + 15,
                                        trangleHeight * 3 - trangleHeight / 2 + topPadding - rectDistance + 10 + 10,
                                        paint);

                                //脚数
                                paint.setTypeface(Typeface.DEFAULT_BOLD);
                                // The cast truncates rather than rounds, so 2789.9 feet shows as
                                // 2789.
                                String p = (int) foot + "";
                                int zoomFontSize17 = dealWithTextSize(paint, p, trangleWidth/2, trangleHeight/3);
                                paint.setTextSize(zoomFontSize17);
                                canvas.drawText(
                                        p + "",
                                        11 * (getWidth() - (midPaddingWidth + paddingWidth)) / 16 + 40 + 10,
                                        trangleHeight * 3 - trangleHeight / 2 + topPadding + rectDistance + 10 + 10,
                                        paint);

                                //脚单位
                                paint.setTextSize(22);
                                paint.setTypeface(Typeface.DEFAULT);
                                int zoomFontSize18 = dealWithTextSize(paint, getResources().getString(R.string.mainclick_utils_foot), trangleWidth, trangleHeight/6);
                                paint.setTextSize(zoomFontSize18);
                                canvas.drawText(
                                        "" + getResources().getString(R.string.mainclick_utils_foot),
                                        13 * (getWidth() - (midPaddingWidth + paddingWidth)) / 16 + 40 + 10 + 15,
                                        trangleHeight * 3 - trangleHeight / 2 + topPadding + rectDistance + 10 + 10,
                                        paint);



                            }else{
                                //公里
                                DecimalFormat decimalFormat=new DecimalFormat("0.0");
                                // From 1000 metres up, kilometres are shown to one decimal.
                                // Example: "12000" gives "12.0", and miles = 12 × 0.621 = 7.452,
                                // which is formatted as "7.5". The kilometre value uses the
                                // truncated disInt, so 1999.9 metres shows as "2.0", since 1999 /
                                // 1000 = 1.999 rounds to 2.0.
                                String p = decimalFormat.format(disInt / 1000f);
                                Log.d("sqs", p +":\u3000公里数据");

                                int zoomFontSize16 = dealWithTextSize(paint, p, trangleWidth/2, trangleHeight/3);
                                paint.setTextSize(zoomFontSize16);
                                if(p !=null){

                                    //数据
                                    canvas.drawText(
                                            p + "",
                                            11 * (getWidth() - (midPaddingWidth + paddingWidth)) / 16 + 40 + 10,
                                            trangleHeight * 3 - trangleHeight / 2 + topPadding - rectDistance + 10 + 10,
                                            paint);

                                }

                                //单位
                                paint.setTextSize(22);
                                paint.setTypeface(Typeface.DEFAULT);
                                int zoomFontSize19 = dealWithTextSize(paint, getResources().getString(R.string.mainclick_utils_kmtext), trangleWidth, trangleHeight/6);
                                paint.setTextSize(zoomFontSize19);
                                canvas.drawText(
                                        "" + getResources().getString(R.string.mainclick_utils_kmtext),
                                        13 * (getWidth() - (midPaddingWidth + paddingWidth)) / 16 + 40 + 10 + 15,
                                        trangleHeight * 3 - trangleHeight / 2 + topPadding - rectDistance + 10 + 10,
                                        paint);

                                //英里
                                paint.setTypeface(Typeface.DEFAULT_BOLD);
                                decimalFormat=new DecimalFormat("0.0");
                                // DecimalFormat uses HALF_EVEN rounding by default, so a miles
                                // value exactly halfway between two tenths rounds toward the even
                                // digit.
                                p = decimalFormat.format(miles);
                                int zoomFontSize17 = dealWithTextSize(paint, p, trangleWidth/2, trangleHeight/3);
                                paint.setTextSize(zoomFontSize17);
                                canvas.drawText(
                                        p + "",
                                        11 * (getWidth() - (midPaddingWidth + paddingWidth)) / 16 + 40 + 10,
                                        trangleHeight * 3 - trangleHeight / 2 + topPadding + rectDistance + 10 + 10,
                                        paint);

                                //英里单位
                                paint.setTextSize(22);
                                paint.setTypeface(Typeface.DEFAULT);
                                int zoomFontSize18 = dealWithTextSize(paint, getResources().getString(R.string.mainclick_utils_miles), trangleWidth, trangleHeight/6);
                                paint.setTextSize(zoomFontSize18);
                                canvas.drawText(
                                        "" + getResources().getString(R.string.mainclick_utils_miles),
                                        13 * (getWidth() - (midPaddingWidth + paddingWidth)) / 16 + 40 + 10 + 15,
                                        trangleHeight * 3 - trangleHeight / 2 + topPadding + rectDistance + 10 + 10,
                                        paint);

                            }


                        } else {
                            //如果数据为空的状态
                            //数据
                            canvas.drawText(
                                    data_test[9] + "",
                                    3 * (getWidth() - (midPaddingWidth + paddingWidth)) / 4 + midPaddingWidth + paddingWidth,
                                    trangleHeight * 3 - trangleHeight / 2 + topPadding - rectDistance + 10 + 10,
                                    paint);
                            //单位
                            paint.setTextSize(22);
                            paint.setTypeface(Typeface.DEFAULT);
                            canvas.drawText(
                                    "" + getResources().getString(R.string.mainclick_utils_mtext),
                                    3 * (getWidth() - (midPaddingWidth + paddingWidth)) / 4 + midPaddingWidth + paddingWidth,
                                    trangleHeight * 3 - trangleHeight / 2 + topPadding + rectDistance + 10 + 10,
                                    paint);
                        }
                    }
                    break;
            }

		}
		
		
	}
	/**
	 * Compares the input with each str_* resource and swaps in the matching main_* string. The
	 * checks are separate ifs, not else-ifs, so a replaced value is compared again with the later
	 * keys. Text that matches nothing, including null, is returned as given.
	 */
	private String dealWithMoodAndEnergy(String serverData) {
		// 抑郁
		if(getResources().getString(R.string.str_Depression).equals(serverData)){
			serverData = getResources().getString(R.string.main_Depression);
		}
		// 平静
		if(getResources().getString(R.string.str_Calm).equals(serverData)){
			serverData = getResources().getString(R.string.main_Calm);
		}
		// 正常
		if(getResources().getString(R.string.str_Normal).equals(serverData)){
			serverData = getResources().getString(R.string.main_Normal);
		}
		// 兴奋
		if(getResources().getString(R.string.str_Excitement).equals(serverData)){
			serverData = getResources().getString(R.string.main_Excitement);
		}

		//疲劳：
		if(getResources().getString(R.string.str_Tired).equals(serverData)){
			serverData = getResources().getString(R.string.main_Tired);
		}
		if(getResources().getString(R.string.str_Verytired).equals(serverData)){
			serverData = getResources().getString(R.string.main_Verytired);
		}
		return serverData;
	}
	/**
	 * This overloads View.setOnClickListener rather than overriding it, because the parameter is
	 * the nested interface. Passing null clears the callback.
	 */
	public void setOnClickListener(MainNewestDataView.OnClickListener listener){
         this.listener = listener;		
	}

	/**
	 * Handles the press on UP. If the UP comes more than 10 ms after the DOWN, the touch point is
	 * tested against eight rectangles that follow the tile layout, and the listener is called with
	 * the tile number. Tests use strict inequalities, so points exactly on an edge or in a gap
	 * between tiles match no tile.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		float x = event.getX();
		float y = event.getY();
		Log.d("sqs", "进入MainNewest点击事件.");
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// Returning true from DOWN makes the view keep getting the MOVE and UP events of the
			// same gesture.
			isclick = true;
			startTime = System.currentTimeMillis();
			break;
		case MotionEvent.ACTION_UP:
			Log.d("sqs", "响应MainNewest UP抬起抬起！事件.");
			endTime = System.currentTimeMillis();
			int paddingWidth = 5;
			// Widths here use integer division on getWidth(). For W = 720 and H = 660 (tileHeight
			// 200), the column bounds are x 5 to 238, 248 to 481 and 491 to 725. The bottom halves
			// are 5 to 355 and 365 to 715. The rows are y 30 to 220, 230 to 430 and 440 to 650.
			// These ranges don't overlap, so at most one onClick fires per UP.
			float tileHeight = (getHeight() - 60) / 3f;

			// Only presses lasting more than 10 ms count. The position is read at UP, so a finger
			// that slid to another tile reports that tile.
			if((endTime - startTime) > 10){
				isclick = true;
				// 判断点击所在区域
				if(x > paddingWidth && x < (getWidth() - 20) / 3 + paddingWidth && y > 30 && y < tileHeight + 20){
					//血压
					if( listener != null){
						listener.onClick(1);
					}
					Log.d("sqs", "点击在第一块区域.");
				}
				if(x > ((getWidth() - 20) / 3 + paddingWidth + 10) && x <  ((getWidth() - 20) * 2/ 3 + paddingWidth + 10) && y > 30 && y < tileHeight + 20){
					//心率
					if( listener != null){
						listener.onClick(2);
					}
					Log.d("sqs", "点击在第二块区域.");
				}
				//呼吸
				if(x >( (getWidth() - 20) * 2/ 3 + paddingWidth + 10 + 10) && x < ((getWidth() - 20) * 3/ 3 + paddingWidth + 10 + 10) && y > 30 && y < tileHeight + 20){
					if( listener != null){
						listener.onClick(3);
					}
					Log.d("sqs", "点击在第三块区域.");
				}
				//情绪
				if(x > paddingWidth && x < (getWidth() - 20) / 3 + paddingWidth && y > tileHeight + 30 && y < tileHeight * 2 + 30){
					if( listener != null){
						listener.onClick(4);
					}
					Log.d("sqs", "点击在第四块区域.");
				}
				//疲劳
				if(x > ((getWidth() - 20) / 3 + paddingWidth + 10) && x < (getWidth() - 20) * 2 / 3 + paddingWidth + 10 && y > tileHeight + 30 && y < tileHeight * 2 + 30){
					if( listener != null){
						listener.onClick(5);
					}
					Log.d("sqs", "点击在第五块区域.");
				}
				//睡眠
				if(x >( (getWidth() - 20) * 2/ 3 + paddingWidth + 10 + 10) && x < ((getWidth() - 20) * 3/ 3 + paddingWidth + 10 + 10) && y > tileHeight + 30 && y < tileHeight * 2 + 30){
					if( listener != null){
						listener.onClick(6);
					}
					Log.d("sqs", "点击在第六块区域.");
				}
				//计步数
				if(x > paddingWidth + 0  && x < (getWidth() - 20) / 2 + paddingWidth && y > tileHeight * 2 + 40 && y < tileHeight * 3 + 50){
					if( listener != null){
						listener.onClick(7);
					}
					Log.d("sqs", "点击在第七块区域.");
				}
				//距离
				if(x > ((getWidth() - 20) / 2 + paddingWidth + 10) && x < (getWidth() - 20) * 2 / 2 + paddingWidth + 10 && y > tileHeight * 2 + 40 && y < tileHeight * 3 + 50){
					if( listener != null){
						listener.onClick(8);
					}
					Log.d("sqs", "点击在第八块区域.");
				}
			}else{
				// A press of 10 ms or less returns false and reports no tile.
				isclick = false;
			}
			System.out.println("执行顺序up");

			break;
		case MotionEvent.ACTION_MOVE:
			System.out.println("执行顺序move");
			// MOVE keeps the gesture claimed but fires nothing. The click is decided only at UP.
			isclick = true;
			break;
		default:
			break;
		}
		// Any other action, such as CANCEL, returns isclick as the last event left it.
		return isclick;
	}

	/**
	 * ver is the tile number from 1 to 8 in drawing order: the top row left to right, then the
	 * middle row, then the bottom row.
	 */
	public interface OnClickListener {
		void onClick(int ver);
	}


}
