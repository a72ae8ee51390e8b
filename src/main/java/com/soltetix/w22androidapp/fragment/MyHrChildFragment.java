/*
 * Shows one day's heart rate as a 24-hour chart plus headline average, maximum and minimum, with a
 * marker placed on a colour bar. getData fetches the day's records, takes the headline values from
 * the last record, and buckets each record's average into its hour for HrDataView. Tapping the
 * chart maps the last average onto the bar through avgLast2Select and stores the result in selectX
 * and avgLast. onResume re-places the marker after layout using those same fields. Two tip areas
 * switch the screen between the chart and a text explanation.
 */
package com.soltetix.w22androidapp.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.soltetix.w22androidapp.R;
import com.soltetix.w22androidapp.activity.ChildMainClickDataActivity;
import com.soltetix.w22androidapp.constant.HeartRateDayCount;
import com.soltetix.w22androidapp.constant.MainDataList;
import com.soltetix.w22androidapp.net.HttpUrlRequest;
import com.soltetix.w22androidapp.utils.JsonUtil;
import com.soltetix.w22androidapp.view.HrDataView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class MyHrChildFragment extends Fragment implements OnClickListener {

	private HrDataView hrDataView;
	private TextView tv_datetime, tv_datacount, tv_hr_color_rect,tv_average_text,tv_max_text,tv_min_text,tv_tips1,over_line_tv;
	private ImageView iv_hr_color_select;
	private ScrollView hrScrollView;
	private RelativeLayout mRelativeLayoutClick,mRelativeLayoutClick2,hr_title_rv,rl_tips2;
	private LinearLayout hr_average_ll;

	private String dataday;
	private int[] location = new int[2];
	/**
	 * One slot per hour of the day (0 to 23), refilled on every getData call.
	 */
	private float[] data = new float[24];

	private List<MainDataList> list;
	private List<HeartRateDayCount.HeartRateDataMain> listInfo;

	private HeartRateDayCount mHeartRateDayCount;
	/**
	 * Marker x position in pixels. The value 0 means no tap has computed a position yet.
	 */
	private float selectX = 0f;
	private float avgLast = 0f;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_mainchilren_hr, null);
		initUI(view);
		getData();
		return view;
	}

	private void getData() {
		
		// When dataday is empty, listInfo keeps its earlier value. On first creation that value is
		// null, so the chart gets 24 zeros.
		if (!ChildMainClickDataActivity.dataday.equals("")) {
			// The headline first shows datacount. It is replaced by the server average only when
			// the response has status 1.
			tv_average_text.setText(ChildMainClickDataActivity.datacount+" BMP");
			
			dataday = ChildMainClickDataActivity.dataday;
			String queryMainStepsDataUp = HttpUrlRequest.getInstance()
					.queryMainStepsDataUp(getActivity(), "1", dataday,
							"getHr.do");
			mHeartRateDayCount = JsonUtil.parseOneDay(queryMainStepsDataUp,
					HeartRateDayCount.class);

			if (mHeartRateDayCount != null) // json解析成功
			{
				// Any other status leaves listInfo unchanged. On first creation it stays null and
				// the chart gets zeros.
				if (mHeartRateDayCount.getStatusCode() == 1)// 当天记录查询成功
				{
					listInfo = mHeartRateDayCount.getInfo();
					
					// The last record supplies all headline values, so the list must be non-empty
					// here or get() throws.
					String max = listInfo.get(listInfo.size()-1).getMaxHr();
					String min = listInfo.get(listInfo.size()-1).getMinHr();
					Float avg = listInfo.get(listInfo.size()-1).getAvgHr();
					
					int floatToInt = floatToInt(avg);
					
					tv_average_text.setText(floatToInt+" BMP");
					tv_max_text.setText(max+"");
					tv_min_text.setText(min+"");
					
				}
			} else {
				// An unparsable response gives an empty list. The chart then gets all zeros but
				// still takes the date-based branch below.
				listInfo = new ArrayList<HeartRateDayCount.HeartRateDataMain>();
			}
		}
		if (null != listInfo) {
			// For each hour, every record is scanned and its hour is read from characters 11-13 of
			// measuredate (for example "14" from "... 14:05:00"). When several records share an
			// hour, the last one wins. Hours with no record stay 0.
			for (int i = 0; i < data.length; i++) {
				data[i] = 0f;
				for (int j = 0; j < listInfo.size(); j++) {
					int dataline = Integer.parseInt(listInfo.get(j)
							.getMeasuredate().substring(11, 13));
					if (dataline == i) {
						data[i] = listInfo.get(j)
								.getAvgHr();

					}

				}
			}

			// The first ten characters of this format give the date compared with dataday.
			// Characters 11-13 give the current hour passed to the chart.
			SimpleDateFormat sdf = new SimpleDateFormat(
					"yyyy-MM-dd HH:mm:ss");
			String currTime = sdf.format(new Date());

			// The hour limit is passed only when dataday equals the current date.
			if (currTime.substring(0, 10).equals(dataday)) {
				hrDataView.setData(data, Integer.parseInt(currTime.substring(
						11, 13)));
			} else {
				hrDataView.setData(data);
			}
		} else {
			// With no record list at all, a fresh zero-filled array is shown.
			float[] data1 = new float[24];
			hrDataView.setData(data1);
		}

	}

	

	private void initUI(View view) {
		System.out.println(ChildMainClickDataActivity.datadate+"heih");
		tv_datetime = (TextView) view
				.findViewById(R.id.tv_childenhr_itemtitledate);
		tv_datetime.setText(ChildMainClickDataActivity.datadate);
		
		tv_datacount = (TextView) view
				.findViewById(R.id.tv_childenhr_itemtitledata);
		hrDataView = (HrDataView) view.findViewById(R.id.dataview_hr);
		hrDataView.isEnabled();
		// Chart taps go to the dataview_hr case of onClick.
		hrDataView.setOnClickListener(this);
		tv_hr_color_rect = (TextView) view
				.findViewById(R.id.heartrate_color_rect_tv);
		iv_hr_color_select = (ImageView) view
				.findViewById(R.id.heartrate_color_select);
		hrScrollView = (ScrollView) view.findViewById(R.id.heartrate_sv);
		mRelativeLayoutClick = (RelativeLayout) view.findViewById(R.id.layout_childenhr_tipsclick);
		mRelativeLayoutClick2 = (RelativeLayout) view.findViewById(R.id.layout_childen_hr_tipsclick2);
		rl_tips2 = (RelativeLayout) view.findViewById(R.id.rl_tips2);
		tv_tips1 = (TextView) view.findViewById(R.id.tv_tips1);
		tv_tips1.setText("The contraction of the heart muscle constantly regulates the flow of blood in the form of a pulse, measured in heartbeats per minute. The right atrium, which is one of four heart chambers, contains the sinus node, which acts as the pacemaker for the heart. The body's nervous system, neurotransmitters and hormones regulate the sinus node. In addition, exercise, physical activity and emotional and physical stress also affect heart rate.");
		hr_average_ll = (LinearLayout) view.findViewById(R.id.hr_average_ll);
		hr_title_rv = (RelativeLayout) view.findViewById(R.id.hr_title_rv);
		
		mRelativeLayoutClick.setOnClickListener(this);
		mRelativeLayoutClick2.setOnClickListener(this);
		over_line_tv = (TextView) view.findViewById(R.id.over_line_tv);
		tv_average_text = (TextView) view.findViewById(R.id.average_title_text_tv);
		tv_max_text = (TextView) view.findViewById(R.id.average_title_max_tv);
		tv_min_text = (TextView) view.findViewById(R.id.average_title_min_tv);
		
	}

	@Override
	public void onResume() {
		super.onResume();
		// Posting defers this until the bar has been laid out. Without it, getLocationOnScreen,
		// getLeft and getWidth could still return 0.
		tv_hr_color_rect.post(new Runnable() {

			@Override
			public void run() {

				tv_hr_color_rect.getLocationOnScreen(location);
				int x = location[0];
				int y = location[1];
				int top = tv_hr_color_rect.getTop();
				int left = tv_hr_color_rect.getLeft();
				int width = tv_hr_color_rect.getWidth();
				Log.i("hr\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd", "X:" + x + "y:" + y + "\u037c\u01ac\ufffd\ufffd\ufffd\ufffd\ufffd\ufffdLeft\ufffd\ufffd" + tv_hr_color_rect.getLeft()
						+ "Right\ufffd\ufffd" + tv_hr_color_rect.getRight() + "Top\ufffd\ufffd"
						+ tv_hr_color_rect.getTop() + "Bottom\ufffd\ufffd"
						+ tv_hr_color_rect.getBottom() + "width" + width);
				
				// avgLast is set only by tapping the chart, and the tap also moves the marker
				// at once; here the marker is placed again after layout.
				if(avgLast!=0f)
				{
					// width/6 treats the colour bar as six equal segments, the same split onClick
					// uses.
					avgLast2Select(avgLast,left,width/6);
					Log.i("\ufffd\ufffd\ufffd\u00f7\ufffd\ufffd\ufffdavgLast2Select", "");
				}
				
				
				// Before any tap, the marker sits at the bar's on-screen x.
				if(selectX == 0f){
					iv_hr_color_select.setX(x);
					
				}else{
					iv_hr_color_select.setX(selectX);
				}
				// The marker's y is aligned with the bar's top.
				iv_hr_color_select.setY(top);
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Opens the tips: shows the tips area and its close control, and hides the chart,
		// averages, title and divider.
		case R.id.layout_childenhr_tipsclick:
			rl_tips2.setVisibility(View.VISIBLE);
			mRelativeLayoutClick2.setVisibility(View.VISIBLE);
			
			mRelativeLayoutClick .setVisibility(View.GONE);
			hrScrollView.setVisibility(View.GONE);
			hr_average_ll.setVisibility(View.GONE);
			hr_title_rv.setVisibility(View.GONE);
			over_line_tv.setVisibility(View.GONE);
			break;
		// Reverses the first case, restoring the chart screen and hiding the tips.
		case R.id.layout_childen_hr_tipsclick2:
			mRelativeLayoutClick .setVisibility(View.VISIBLE);
			hrScrollView.setVisibility(View.VISIBLE);
			hr_average_ll.setVisibility(View.VISIBLE);
			hr_title_rv.setVisibility(View.VISIBLE);
			over_line_tv.setVisibility(View.VISIBLE);
			rl_tips2.setVisibility(View.GONE);
			mRelativeLayoutClick2.setVisibility(View.GONE);
			break;
		case R.id.dataview_hr:
			Log.i("\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\u0536\ufffd\ufffd\ufffdView", "");
			// The marker moves only when records exist. The redraw message below is sent either
			// way.
			if (null != listInfo && listInfo.size() != 0) {
				avgLast = listInfo.get(listInfo.size() - 1).getAvgHr();// 平均心率
				avgLast2Select(avgLast, tv_hr_color_rect.getLeft(), tv_hr_color_rect.getWidth() / 6);
				iv_hr_color_select.setX(selectX);
			}
			handler.sendEmptyMessage(1);

			break;

		}
	}

	/**
	 * Maps an average to a bar position in piecewise-linear bands. 40-60 spans segments 0-2,
	 * 60-100 spans segments 2-3, and 100-130 spans segments 3-6. Values at or below 40 pin to the
	 * left edge, and values above 130 pin to the right end. With left 0 and segment 100: 50 gives
	 * 100, 80 gives 250 and 115 gives 450. The bands meet exactly at 60 and 130, so the position
	 * has no jumps. A NaN matches no band and leaves selectX unchanged.
	 */
	private void avgLast2Select(float avgLast,float leftwidth,float singleWidth) {
		
		if(avgLast<=60&&avgLast>40){
			selectX = ((avgLast-40)/20)*(singleWidth*2)+leftwidth;
		}else if(avgLast>60&&avgLast<=100){
			selectX = ((avgLast-60)/40)*(singleWidth)+leftwidth+(singleWidth*2);
		}else if(avgLast>100&&avgLast<=130){
			selectX = ((avgLast-100)/30)*(singleWidth*3)+leftwidth+(singleWidth*3);
		}else if(avgLast<=40){
			selectX = leftwidth;
		}else if(avgLast>130){
			selectX = leftwidth+(singleWidth*6);
		}
		
	}
	/**
	 * Rounds half away from zero, because adding 0.5 before truncation toward zero rounds up. For
	 * example, 72.4 gives 72, 72.5 gives 73, -2.5 gives -3 and 0 gives 0.
	 */
	int floatToInt(float f) {
		int blocks = 0;
		if (f > 0)
			blocks = (int) ((f * 10 + 5) / 10);
		else if (f < 0)
			blocks = (int) ((f * 10 - 5) / 10);
		return blocks;
	}
	

	/**
	 * Created with the no-argument constructor, so it runs on the looper of the thread that builds
	 * the fragment. Message 1 only asks the scroll view to redraw.
	 */
	private Handler handler = new Handler() {

		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				hrScrollView.postInvalidate();
				break;
			}

		}
	};
}
