/*
 * Shows a week of sleep data, first from the cached JSON and then from a background fetch that
 * stores the new JSON and posts 1001 so showUi redraws on the main thread. showUi reads
 * statusCode, and paresJson takes the first data entry as the latest night and turns the info
 * array into minutes per weekday. The chart gets those minutes, and the hour and minute fields are
 * filled by splitting or slicing fixed positions of the time strings.
 */
package com.soltetix.w22androidapp.fragment.dayweekmonth;

import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.soltetix.w22androidapp.R;
import com.soltetix.w22androidapp.net.HttpUrlRequest;
import com.soltetix.w22androidapp.utils.JsonUtil;
import com.soltetix.w22androidapp.utils.MyHandler;
import com.soltetix.w22androidapp.utils.PrefUtils2MyReport;
import com.soltetix.w22androidapp.view.Week_SleepDataView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Arrays;

public class Week_Sleep_Fragment extends Fragment {
	private View view;
	private Week_SleepDataView mWeek_SleepDataView;
	private TextView tv_date;
	private MyHandler handler;
	private TextView tv_up_deep_min;
	private TextView tv_up_deep_hour;
	private TextView tv_up_duration_hour;
	private TextView tv_up_duration_min;
	private TextView tv_up_light_hour;
	private TextView tv_up_light_min;
	private TextView tv_up_times;
	/**
	 * Sleep minutes per day, indexed by JsonUtil.dayForWeek. The values are cleared before each
	 * parse of the info array.
	 */
	private float[] data = new float[7];
	/**
	 * Starts at 0 and keeps its last value when the body has no readable statusCode. A value of 2
	 * stops showUi from drawing.
	 */
	private int statusCode;
	private String sleepWeekJson = "";
	private int wakeUptimes;
	private String upMeasureDuration;
	private String upStartSleepTime;
	private String startSleepTime;
	private String upStopSleepTime;
	private String stopSleepTime;
	private String measureData;
	private String deepSleepTime;
	private String lightSleepTime;
	private FragmentActivity mActivity;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_myreport_sleep_week2, container, false);
		// 得到控件
		initView(view);
		// 得到数据
		getData();
		return view;
	}

	// 得到控件
	private void initView(View view) {
		// 画图
		mWeek_SleepDataView = (Week_SleepDataView) view.findViewById(R.id.sleepDataView_myreport_week);
		// 日期
		tv_date = (TextView) view.findViewById(R.id.tv_step_week_date);
		// 时间小时数据
		tv_up_duration_hour = (TextView) view.findViewById(R.id.tv_day_sleepdata_hourdata);
		// 时间分钟数据
		tv_up_duration_min = (TextView) view.findViewById(R.id.tv_week_duration_min);
		// 深度睡眠的小时
		tv_up_deep_hour = (TextView) view.findViewById(R.id.tv_week_deep_hourdata);
		// 深度睡眠的分钟
		tv_up_deep_min = (TextView) view.findViewById(R.id.tv_week_deep_sleep_min);
		// 浅睡眠分钟
		tv_up_light_min = (TextView) view.findViewById(R.id.tv_week_light_min);
		// 浅睡眠的小时
		tv_up_light_hour = (TextView) view.findViewById(R.id.tv_week_Lightdata_hourdata);
		// 总共的次数
		tv_up_times = (TextView) view.findViewById(R.id.tv_week_times);
	}

	// 显示ui
	private void showUi() {
		// 得到json的statusCode
		getStatusCode();
		// paresJson swallows its exceptions, so after a failed parse this block still draws the
		// values left from an earlier parse.
		if (sleepWeekJson != null && statusCode != 2) {

			paresJson(sleepWeekJson);
			mWeek_SleepDataView.setData(data);
			// 日期
			if (null != upStopSleepTime) {
				// The first ten characters of stopSleepTime are taken as the date shown.
				String substring = upStopSleepTime.substring(0, 10);
				tv_date.setText(substring + "");
			}

			// 时间小时数据
			if (upMeasureDuration != null) {
				// Expects hours:minutes, so 7:35 puts 7 in the hour field and 35 in the minute
				// field.
				String[] splitDuration = upMeasureDuration.split(":");
				tv_up_duration_hour.setText(splitDuration[0] + "");
				tv_up_duration_min.setText(splitDuration[1] + "");
			}

			if (null != deepSleepTime) {
				// 深度睡眠小时
				tv_up_deep_hour.setText(deepSleepTime.subSequence(0, 2) + "");

				// 深度睡眠分钟
				tv_up_deep_min.setText(deepSleepTime.subSequence(3, 5) + "");

			}

			if (null != lightSleepTime) {
				// 浅睡眠小时
				tv_up_light_hour.setText(lightSleepTime.subSequence(0, 2) + "");

				// 浅睡眠的分钟
				tv_up_light_min.setText(lightSleepTime.subSequence(3, 5) + "");
			}
			// 总共的醒的次数
			tv_up_times.setText(wakeUptimes + "");
		}

	}

	// 获取数据
	private void getData() {

		// Only message 1001 is acted on; any other message is ignored.
		handler = new MyHandler(getActivity()) {

			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {

				case 1001:

					showUi();
					break;

				}
			}

		};

		// Drawn at once only when the cache holds something; otherwise the screen waits for the
		// network result.
		sleepWeekJson = PrefUtils2MyReport.getString(getActivity(), "MyReport_SLEEP_CACHE_WEEK", "");

		Log.d("sleepWeekJson0", sleepWeekJson + "");

		if (!"".equals(sleepWeekJson)) {
			// 显示ui
			showUi();
		}

		mActivity = getActivity();
		Thread s = new Thread(new Runnable() {
			@Override
			public void run() {
				getDataFromNet2Show();
			}
		});
		s.start();

	}

	// 从网络获取数据
	private void getDataFromNet2Show() {
		// Runs on the worker thread. A null result skips both the redraw and the cache write.
		sleepWeekJson = HttpUrlRequest.getInstance().getEcgWeekData(mActivity, "", "0", "getWeekSleepMyreport.do");
		Log.d("sleepWeekJson", sleepWeekJson + "");

		if (sleepWeekJson != null) {
			handler.sendEmptyMessage(1001);
			PrefUtils2MyReport.setString(mActivity, "MyReport_SLEEP_CACHE_WEEK", sleepWeekJson);

		}
	}

	// 对json数据进行解析
	private void paresJson(String json) {
		try {
			JSONObject jsonObject = new JSONObject(json);
			// 得到最新的数据
			JSONArray jsonArray = jsonObject.getJSONArray("data");
			// Only index 0 of data is read as the latest night. An empty array throws before the
			// info array is touched, leaving both the chart data and the text values from the
			// previous parse.
			JSONObject jsonObject3 = jsonArray.getJSONObject(0);
			upMeasureDuration = jsonObject3.getString("measureData");
			upStartSleepTime = jsonObject3.getString("startSleepTime");
			upStopSleepTime = jsonObject3.getString("stopSleepTime");
			wakeUptimes = jsonObject3.getInt("wakeupTimes");

			deepSleepTime = jsonObject3.getString("deepSleepTime");
			lightSleepTime = jsonObject3.getString("lightSleepTime");

			// 表的数据
			JSONArray jsonArray2 = jsonObject.getJSONArray("info");
			Arrays.fill(data, 0);

			for (int i = 0; i < jsonArray2.length(); i++) {
				JSONObject jsonObject2 = jsonArray2.getJSONObject(i);
				measureData = jsonObject2.getString("measureData");

				startSleepTime = jsonObject2.getString("startSleepTime");
				stopSleepTime = jsonObject2.getString("stopSleepTime");

				String[] arrayMeasureData = measureData.split(":");

				// Converts hours:minutes to minutes: 7:35 gives 7*60 + 35 = 455.
				int minSleepInt = (Integer.parseInt(arrayMeasureData[0]) * 60) + (Integer.parseInt(arrayMeasureData[1]));
				// The night is filed under the weekday on which it started, and a later night
				// starting on the same weekday replaces it.
				int dayForWeek = JsonUtil.dayForWeek(startSleepTime);
				data[dayForWeek] = minSleepInt;
				Log.d("data[dayForWeek]", data[dayForWeek] + "");

			}

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	// 获取json的statusCode
	private void getStatusCode() {
		// A null or empty body skips the read, and a JSONException is only printed. In both cases
		// statusCode keeps its previous value.
		if (sleepWeekJson != null && !"".equals(sleepWeekJson)) {
			try {
				JSONObject jsonObject = new JSONObject(sleepWeekJson);
				statusCode = jsonObject.getInt("statusCode");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

	}

}
