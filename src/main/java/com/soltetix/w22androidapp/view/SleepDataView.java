/*
 * Draws a night's sleep as a timeline: a light band over the whole period, taller dark blocks for
 * deep-sleep intervals, thin grey marks for wake-ups, and start, middle and end clock times
 * underneath. setData supplies the deep-sleep and wake-up entries plus the period's start and end
 * timestamps, then requests a redraw. Each onDraw first runs dealWithData, which turns every
 * timestamp into an x offset using caculateWidth and strParseDate. It then fills the clock labels
 * with caculateTextTime. Every offset is measured against the start and end timestamps, so those
 * must be set before any entry can be placed.
 */
package com.soltetix.w22androidapp.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathEffect;
import android.util.AttributeSet;
import android.view.View;

import com.soltetix.w22androidapp.R;
import com.soltetix.w22androidapp.constant.SleepDayCount;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class SleepDataView extends View  {
	
	private final static int DEFAULT_BORDER_WIDTH = 1;
	private final static int DEFAULT_BORDER_COLOR = Color.RED;
	private int mBorderColor;
	private float mBorderWidth;
    private Paint paint;
    /**
     * Top y values: index 0 for the deep-sleep blocks and index 1 for the light band and wake
     * marks. All of them end at height - 60.
     */
    private float [] data = {200,300};
    private float [] databoo = {360,415,474,476,442,440,360,380,395,394,476,392,500,490,410,445,434,476,422,510,410,352,431,364,360};
    /**
     * The period's start and end timestamps. While either is empty, caculateTextTime treats the
     * period as missing.
     */
    private String[] starSleepToEndSleep = {"",""};
    private String[] wakeuptime = new String[10000];
    /**
     * Clock labels under the band, shown as "-" until a valid period arrives.
     */
    private String[] textTimeArray = {"-","-","-"};
    private List<SleepDayCount.SleepDeep> sleepDeeps = new ArrayList<>();
    private List<SleepDayCount.SleepWakeUp> wakeUpTimesOnDraw = new ArrayList<>();
    /**
     * The next five arrays are rebuilt by dealWithData on each draw, in parallel with sleepDeeps
     * and wakeUpTimesOnDraw.
     */
    private  String[] startDeepSleep;
    private  String[] endDeepSleep;
    float[] startDeepSleepWidth;
    float[] endDeepSleepWidth;
    private float[] wakeUptimeArray;
	
	/**
	 * Only the three-argument constructor reads the styled attributes. This one and the
	 * one-argument constructor leave the border colour at 0 and the width at 0, which draws
	 * hairline strokes.
	 */
	public SleepDataView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
    public SleepDataView(Context context) {
        super(context);
    }
    
    public SleepDataView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    	TypedArray a = context.getTheme().obtainStyledAttributes(attrs,
				R.styleable.MainCensusView, 0, 0);
		try {
			mBorderColor = a.getColor(0, DEFAULT_BORDER_COLOR);
			mBorderWidth = a.getDimension(1, DEFAULT_BORDER_WIDTH);
		} finally {
			a.recycle();
		}
    }
    
    /**
     * Reallocates every array at the current list sizes, so the loops in onDraw index arrays that
     * match the lists. The deep-sleep arrays follow the parameter, while the wake-up array follows
     * the field.
     */
    public void dealWithData(float width, List<SleepDayCount.SleepDeep>  sleepDeep) {
		int size = sleepDeep.size();
		startDeepSleep = new String[size];
		endDeepSleep = new String[size];
		startDeepSleepWidth = new float[size];
		endDeepSleepWidth = new float[size];
		wakeUptimeArray = new float[wakeUpTimesOnDraw.size()];
		String wakeuptimeStr;
		for (int i = 0; i < size; i++) {
			startDeepSleep[i] = sleepDeep.get(i).getStartdeepsleep();
			endDeepSleep[i] = sleepDeep.get(i).getStopdeepsleep();
			startDeepSleepWidth[i] = caculateWidth(width, startDeepSleep[i]);
			endDeepSleepWidth[i] = caculateWidth(width, endDeepSleep[i]);
		}
		for (int j = 0; j < wakeUpTimesOnDraw.size(); j++) {
			wakeuptimeStr = wakeUpTimesOnDraw.get(j).getWakeuptime();
			wakeUptimeArray[j] = caculateWidth(width, wakeuptimeStr);
		}
		
	}

    /**
     * Deep-sleep entries are copied in place of the previous ones. The wake-up list and the
     * start/end pair replace the previous ones. start2End holds two "yyyy-MM-dd HH:mm:ss" strings.
     */
    public void setData(List<SleepDayCount.SleepDeep>  sleepShip, List<SleepDayCount.SleepWakeUp> wakeUpTimes, String[] start2End) {
    	SleepDayCount.SleepDeep sleepDeep;
    	sleepDeeps.clear();
    	for (int i = 0; i < sleepShip.size(); i++) {
    		sleepDeep = sleepShip.get(i);
            sleepDeeps.add(sleepDeep);
		}
    	wakeUpTimesOnDraw = wakeUpTimes;
    	starSleepToEndSleep = start2End;
    	postInvalidate();
    }
    
  //开始结束睡眠时间的范围
    public float caculateWidth(float width, String deepSleepStr) {
		                                               
		// Example: with the period running from 22:00 to 06:00 (8 h), an entry at 02:00 gives a =
		// 4 h and b = 8 h, so it lands at half the width: 200 for a width of 400. Entries before
		// the start come out negative and entries after the end exceed the width. If both ends
		// fail to parse, both become 0, so b is 0 and the float division gives infinity or NaN
		// rather than throwing.
		float a = strParseDate(deepSleepStr) - strParseDate(starSleepToEndSleep[0]);
		float b = strParseDate(starSleepToEndSleep[1]) - strParseDate(starSleepToEndSleep[0]);
		float c = (a/b) * width ;
		return c;
	}
    
    public long strParseDate(String str) {
    	// Builds a new formatter on every call, using the default locale and time zone.
    	SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",Locale.getDefault());
    	long strSS = 0;
		Date date;
		try {
			date = sdf.parse(str);
			strSS = date.getTime();
		} catch (ParseException e) {
			// Only ParseException is caught. A failed parse returns 0, the epoch, after printing
			// the stack trace.
			e.printStackTrace();
		}
		return strSS;
	}
    
	/**
	 * Does nothing when the period is null or has an empty end, so the labels keep their previous
	 * text. Otherwise it fills the start, the midpoint (start plus half the span) and the end:
	 * 22:00 to 06:00 gives 02:00 as the middle.
	 */
	public void caculateTextTime() {
		if (starSleepToEndSleep==null||("".equals(starSleepToEndSleep[0])||"".equals(starSleepToEndSleep[1]))) {
			
		}else {
			String st = starSleepToEndSleep[0].substring(11, 13);
			String et = starSleepToEndSleep[1].substring(11, 13);
			// Formats in the default time zone, the same one used for parsing, so the labels show
			// the clock times as given.
			SimpleDateFormat sdf1 = new SimpleDateFormat("HH:mm");
			long startValue = strParseDate(starSleepToEndSleep[0]);
			textTimeArray[0] = sdf1.format(new Date(startValue));
			
			long middleValue = (strParseDate(starSleepToEndSleep[1]) - strParseDate(starSleepToEndSleep[0])) / 2;
			long middleValue1 = strParseDate(starSleepToEndSleep[0]) + middleValue;
			Date d = new Date(middleValue1);
			String middleStr = sdf1.format(d);
			textTimeArray[1] = middleStr;
			
			long endValue = strParseDate(starSleepToEndSleep[1]);
			textTimeArray[2] = sdf1.format(new Date(endValue));
		}
		
	}
	
    @Override
    protected void onDraw(Canvas canvas) {
		
		super.onDraw(canvas);
		super.onDraw(canvas);
		paint = new Paint();
		paint.setColor(mBorderColor);
		paint.setStrokeJoin(Paint.Join.ROUND);
		paint.setStrokeCap(Paint.Cap.ROUND);
		paint.setStrokeWidth(mBorderWidth);
		paint.setAntiAlias(true);
		paint.setTextSize(20);
		final float heiht = getHeight();
        // The band's left edge is at x 35 and its right edge at endWidth - 35, which is getWidth()
        // - 45.
        final float startWidth = 35;
        final float endWidth = getWidth() - 10;
        final float width = (endWidth - startWidth + 10)/ 12;
        
        paint.setColor(Color.parseColor("#D3D3D3"));
        // Solid guide lines at both band edges, running from y 20 down to height - 60.
        canvas.drawLine(startWidth, 20, startWidth, heiht - 60, paint);
        canvas.drawLine(endWidth - 35, 20, endWidth - 35, heiht - 60, paint);
        paint.setColor(Color.parseColor("#75D2F7"));
        paint.setStyle(Paint.Style.FILL);
        canvas.drawRect(startWidth,data[1],endWidth - 35, heiht - 60,paint);
        // Passes the band's width as the span. Computed x values start at 0 and are offset by startWidth when drawn.
        dealWithData(endWidth - 35 - startWidth, sleepDeeps);
        caculateTextTime();
        paint.setColor(Color.parseColor("#0E3083"));
        paint.setStyle(Paint.Style.FILL);
        //画深睡
        for (int i = 0; i < sleepDeeps.size(); i++) {
        	// Deep-sleep blocks start higher than the light band (y 200 against 300) and overlap
        	// it.
        	canvas.drawRect(startWidth + startDeepSleepWidth[i],data[0], startWidth + endDeepSleepWidth[i],heiht - 60,paint);
		}
        //画醒时
        paint.setColor(Color.parseColor("#6E6E70"));
        paint.setStyle(Paint.Style.FILL);
		for (int j = 0; j < wakeUpTimesOnDraw.size(); j++) {
			// Each wake-up mark is a fixed 10 px wide, starting at its computed offset.
			canvas.drawRect(startWidth + wakeUptimeArray[j],data[1], startWidth + wakeUptimeArray[j] + 10,heiht - 60,paint);
		}
        paint.setColor(Color.parseColor("#6E6E70"));
		// The labels share the baseline height - 15: the start at x 15, the middle at (getWidth()
		// - 45) / 2 and the end at getWidth() - 55.
		canvas.drawText(textTimeArray[0], 15, heiht - 15, paint);
		canvas.drawText(textTimeArray[1], (endWidth - startWidth)/2, heiht - 15, paint);
		canvas.drawText(textTimeArray[2], endWidth - startWidth - 10, heiht - 15, paint);
        
		paint.setStyle(Paint.Style.STROKE);   
        paint.setColor(Color.DKGRAY);   
        Path path=new Path();       
        // startWidth is reused here as a y value, so the left dashed line runs from y 35 down to
        // height - 60.
        path.moveTo(startWidth, startWidth);        
        path.lineTo(startWidth, heiht - 60);        
        PathEffect effects = new DashPathEffect(new float[]{5,5,5,5},1);        
        paint.setPathEffect(effects);       
        canvas.drawPath(path, paint); 
        
        Path path1=new Path();       
        // The right dashed line runs up from height - 60 to y 30, over the solid guide at the
        // right band edge.
        path1.moveTo(endWidth - 35, heiht - 60);        
        path1.lineTo(endWidth - 35, 30);        
        PathEffect effects1 = new DashPathEffect(new float[]{5,5,5,5},1);        
        paint.setPathEffect(effects1);       
        canvas.drawPath(path1, paint); 
        
        
    }
}
