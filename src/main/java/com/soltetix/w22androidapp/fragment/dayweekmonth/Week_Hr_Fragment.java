/*
 * Shows a week of heart-rate figures, first from the cached JSON and then from a background fetch
 * that posts message 1001 so the handler redraws on the main thread. upDateUi checks statusCode,
 * parses the average, maximum, minimum, date and per-day info array into fields, and pushes them
 * to the chart and text views. It shows a failure toast when the JSON is null and the status is
 * not 2.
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
import android.widget.Toast;

import com.soltetix.w22androidapp.R;
import com.soltetix.w22androidapp.net.HttpUrlRequest;
import com.soltetix.w22androidapp.utils.JsonUtil;
import com.soltetix.w22androidapp.utils.MyHandler;
import com.soltetix.w22androidapp.utils.PrefUtils2MyReport;
import com.soltetix.w22androidapp.view.Week_HrDataView;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Arrays;

public class Week_Hr_Fragment extends Fragment {
	private View view;
	private Week_HrDataView mWeek_Hr_Fragment;
	private String minHrStr;
	private MyHandler handler;
	private String weekHrJson;
	private double avgHrDouble;
	private double maxHrStr;
	/**
	 * Eight slots, indexed by JsonUtil.dayForWeek and cleared before each parse, so a day missing
	 * from a response draws as 0.
	 */
	private float[] dataFloatArray = new float[8];
	private TextView tv_avg;
	private TextView tv_max;
	private TextView tv_min;
	private String upMeasureDate = "";
	private FragmentActivity hostActivity;
	private TextView tv_date;
	/**
	 * Defaults to 0. It keeps its last value when a body has no readable statusCode, and a value
	 * of 2 suppresses both drawing and the toast.
	 */
	private int status; // status,接口状态

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_myreport_hr_week2, container, false);
		initView(view);
		// 得到数据,显示在页面上
		getData();
		return view;
	}

	// 得到控件
	private void initView(View view) {
		// 画图
		mWeek_Hr_Fragment = (Week_HrDataView) view.findViewById(R.id.myreport_dataview_hr_week2);
		// 日期
		tv_date = (TextView) view.findViewById(R.id.tv_hr_week_itemtitledate);
		// 第一组平均心率bpm
		tv_avg = (TextView) view.findViewById(R.id.average_title_text_tv2);
		// 最大
		tv_max = (TextView) view.findViewById(R.id.average_title_tv_week_max2);
		// 最小
		tv_min = (TextView) view.findViewById(R.id.average_title_tv_week_min2);
	}

	// 得到数据
	private void getData() {
		// The handler is created before the worker starts, so the 1001 message always has a
		// receiver.
		handler = new MyHandler(getActivity()) {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 1001:
					// 更新ui
					upDateUi();
					break;
				default:
					break;
				}
			};
		};
		// 显示本地缓存数据
		hostActivity = getActivity();
		weekHrJson = PrefUtils2MyReport.getString(getActivity(), "MyReport_Hr_Week", "");
		if (!"".equals(weekHrJson)) {
			// 显示数据
			upDateUi();
		}

		// 从网络获取数据
		new Thread(new Runnable() {
			@Override
			public void run() {
				getDataFromNet2Show();
			}
		}).start();

	}

	// 对json数据进行解析
	private void paresJson(String weekHrJson) {
		// Fields are assigned one by one, so an exception partway through leaves earlier fields
		// from this response and later ones from the previous parse. upDateUi draws them either
		// way.
		try {
			JSONObject jsonObject = new JSONObject(weekHrJson);

			// 平均心率
			avgHrDouble = jsonObject.getDouble("avgHr");

			// 最大心率
			maxHrStr = jsonObject.getDouble("maxHr");

			minHrStr = jsonObject.getString("minHr");

			// 日期
			upMeasureDate = jsonObject.getString("measuredate");

			// 表的数据
			JSONArray jsonArray = jsonObject.getJSONArray("info");
			// Cleared just before the loop, so if info is missing, the chart values from the last
			// parse remain.
			Arrays.fill(dataFloatArray, 0f);
			for (int i = 0; i < jsonArray.length(); i++) {

				JSONObject jsonObject2 = jsonArray.getJSONObject(i);

				double avgHrStr2 = jsonObject2.getDouble("avgHr");

				String measuredateStr = jsonObject2.getString("date");

				int dayForWeek = JsonUtil.dayForWeek(measuredateStr);

				Log.d("dayForWeekdayForWeekdayForWeek", dayForWeek + "");

				// A later entry whose date falls on the same weekday overwrites the earlier
				// average.
				dataFloatArray[dayForWeek] = (float) avgHrStr2;

			}

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	// 从网络获取数据
	private void getDataFromNet2Show() {
		// 请求数据
		weekHrJson = HttpUrlRequest.getInstance().getEcgWeekData(hostActivity, "", "0", "getWeekHrMyreport.do");
		if (weekHrJson != null) {
			// The redraw is posted before the cache write, and both happen only for a non-null
			// response.
			handler.sendEmptyMessage(1001);
			PrefUtils2MyReport.setString(hostActivity, "MyReport_Hr_Week", weekHrJson);
		}
	}

	// 更新ui
	private void upDateUi() {
		paresStatus(weekHrJson);
		if (weekHrJson != null && status != 2) {
			// 对json解析
			paresJson(weekHrJson);
			// 数据
			mWeek_Hr_Fragment.setData(dataFloatArray);
			// 平均值数值
			int avg = (int) avgHrDouble;
			tv_avg.setText(avg + " BPM");

			// 最大心率
			int max = (int) maxHrStr;
			tv_max.setText(max + "");
			// 最小心率
			tv_min.setText(minHrStr + "");
			if (!"".equals(upMeasureDate)) {
				StringBuffer sb = new StringBuffer(upMeasureDate);
				// The character at index 10 is replaced by a space, so a value shaped like
				// yyyy-MM-ddTHH:mm shows as yyyy-MM-dd HH:mm.
				sb.replace(10, 11, " ");
				tv_date.setText(sb.toString() + "");
			}

		} else if (status != 2 && getActivity() != null) {
			Toast.makeText(getActivity(), getResources().getString(R.string.text_myreport_getDatafail), Toast.LENGTH_LONG).show();
		}

	}

	// 解析status
	private void paresStatus(String json) {
		try {
			JSONObject jsonObject = new JSONObject(json);
			status = jsonObject.getInt("statusCode");
		} catch (Exception e) {
			// 解析失败时保留原来的status
		}

	}

}
