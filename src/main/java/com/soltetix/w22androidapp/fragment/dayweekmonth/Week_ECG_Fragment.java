/*
 * Shows a week of ECG results: a chart view given the abnormal and normal shares as angles, the
 * average and max/min heart rate, the count of each reading type, and four labelled markers of
 * which one is highlighted by a heart-rate rule. onCreateView draws the cached JSON at once when
 * there is any. A background thread then fetches new JSON, sends message 1001 so handleMessage
 * calls upDateUi, and caches it. upDateUi checks statusCode through paresStatus, then paresJson
 * fills the rate, count and angle fields that the rest of upDateUi writes into the views.
 */
package com.soltetix.w22androidapp.fragment.dayweekmonth;

import android.content.res.Resources;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.soltetix.w22androidapp.R;
import com.soltetix.w22androidapp.net.HttpUrlRequest;
import com.soltetix.w22androidapp.utils.MyHandler;
import com.soltetix.w22androidapp.utils.PrefUtils2MyReport;
import com.soltetix.w22androidapp.view.ECGDataView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Week_ECG_Fragment extends Fragment {

	/**
	 * Set only by paresStatus; a value of 2 makes upDateUi stop before parsing, and a failed read
	 * keeps the previous value.
	 */
	private int status;// 一周一个状态
	private View view;
	/**
	 * Degrees for the chart: index 0 holds the abnormal share and index 1 the normal share,
	 * together 360.
	 */
	private float[] trueData = new float[2];
	private ECGDataView mECGDataView;
	private TextView tv_title_date, tv_avg, tv_max_and_min, tv_normal,
			tv_abnormal;
	private ImageView iv_ecgday2_yeah1, iv_ecgday2_not1, iv_ecgday2_yeah2,
			iv_ecgday2_not2, iv_ecgday2_yeah3, iv_ecgday2_not3,
			iv_ecgday2_yeah4, iv_ecgday2_not4;// 大拇指
	private TextView tv_ecg2_dxhr1, tv_ecg2_dxhr2, tv_ecg2_dxhr3,
			tv_ecg2_dxhr4;// 第二部分中的四个
	private String maxHrStr, minHrStr;// 最大和最小心率
	private Resources resources;
	private String dateStr = "";// 总的日期
	private double avgHrDouble;// 总的平均心率
	/**
	 * Starts empty, is filled from the cache, then is overwritten by the background thread, with
	 * null when the request fails.
	 */
	private String ecgWeekDataJson = "";// 联网得到的数据--->点的
	private MyHandler handler;
	private int count_normal, count_abnormal;
	private int statusCode = -1;
	private FragmentActivity requestActivity;// 联网线程使用的Activity

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_myreport_ecg_week2,
				container, false);
		resources = getActivity().getResources();
		initView(view);
		getData();
		return view;
	}

	// 初始化控件
	private void initView(View view) {
		tv_title_date = (TextView) view
				.findViewById(R.id.tv_ecg_week_titledate);
		tv_avg = (TextView) view.findViewById(R.id.avg_ecg_week2_tv);
		tv_max_and_min = (TextView) view
				.findViewById(R.id.max_min_ecg_week2_tv);
		mECGDataView = (ECGDataView) view
				.findViewById(R.id.myreport_dataview_week_ecg);
		mECGDataView.start(2);
		tv_normal = (TextView) view.findViewById(R.id.tv_ecg_normal_week_times);
		tv_abnormal = (TextView) view
				.findViewById(R.id.tv_ecg_abnormal_week_times);

		iv_ecgday2_yeah1 = (ImageView) view
				.findViewById(R.id.iv_ecgweek2_yeah1);
		iv_ecgday2_not1 = (ImageView) view.findViewById(R.id.iv_ecgweek2_not1);
		iv_ecgday2_yeah2 = (ImageView) view
				.findViewById(R.id.iv_ecgweek2_yeah2);
		iv_ecgday2_not2 = (ImageView) view.findViewById(R.id.iv_ecgweek2_not2);
		iv_ecgday2_yeah3 = (ImageView) view
				.findViewById(R.id.iv_ecgweek2_yeah3);
		iv_ecgday2_not3 = (ImageView) view.findViewById(R.id.iv_ecgweek2_not3);
		iv_ecgday2_yeah4 = (ImageView) view
				.findViewById(R.id.iv_ecgweek2_yeah4);
		iv_ecgday2_not4 = (ImageView) view.findViewById(R.id.iv_ecgweek2_not4);

		tv_ecg2_dxhr1 = (TextView) view.findViewById(R.id.tv_ecgweek2_dxhr);
		tv_ecg2_dxhr2 = (TextView) view.findViewById(R.id.tv_ecgweek2_dxhr2);
		tv_ecg2_dxhr3 = (TextView) view.findViewById(R.id.tv_ecgweek2_dxhr3);
		tv_ecg2_dxhr4 = (TextView) view.findViewById(R.id.tv_ecgweek2_dxhr4);
	}

	// 获取数据
	private void getData() {
		handler = new MyHandler(getActivity()) {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 1001:
					upDateUi();
					break;
				}
			};
		};
		ecgWeekDataJson = PrefUtils2MyReport.getString(getActivity(),
				"MyReport_Ecg_Week", "");
		if (!"".equals(ecgWeekDataJson)) {
			upDateUi();
		}
		requestActivity = getActivity();
		new Thread(new Runnable() {
			@Override
			public void run() {
				getDataFromNet2Show();
			}
		}).start();
	}

	// 联网请求数据---点数据和评估数据
	private void getDataFromNet2Show() {
		// Reads the saved activity once so the request and the cache write use the same one.
		FragmentActivity activity = requestActivity;
		ecgWeekDataJson = HttpUrlRequest.getInstance().getEcgWeekData(
				activity, "", "0", "getMyreportEcgWeek.do");
		if (ecgWeekDataJson != null) {
			handler.sendEmptyMessage(1001);
			PrefUtils2MyReport.setString(activity,
					"MyReport_Ecg_Week",
					ecgWeekDataJson);
		}
	}

	// 更新UI
	private void upDateUi() {
		// Status is read on its own so that status 2 returns before paresJson changes any count or
		// rate; on null or malformed JSON the previous status stands.
		paresStatus(ecgWeekDataJson);
		if (ecgWeekDataJson == null || "".equals(ecgWeekDataJson)
				|| status == 2) {
			return;
		}
		paresJson(ecgWeekDataJson);// 解析点的数据和维度的数据
		mECGDataView.setData(trueData);
		if (!"".equals(dateStr)) {
			StringBuffer sb = new StringBuffer(dateStr);
			sb.replace(10, 11, " ");// 修改日期格式
			tv_title_date.setText(sb.toString());
		}
		// Truncates, so an average of 72.9 is shown as 72 and tested as 72 by the marker rules
		// below.
		int avg = (int) avgHrDouble;
		tv_avg.setText(Long.toString(avg)
				+ resources.getString(R.string.report_unit_bpm));
		tv_max_and_min.setText(maxHrStr + "/" + minHrStr
				+ resources.getString(R.string.report_unit_bpm));
		// A count of 0 or 1 takes the singular unit string, 2 or more the plural one.
		if (count_normal <= 1) {
			tv_normal.setText(count_normal
					+ resources.getString(R.string.report_unit_time));
		} else {
			tv_normal.setText(count_normal
					+ resources.getString(R.string.report_unit_times));
		}
		if (count_abnormal <= 1) {
			tv_abnormal.setText(count_abnormal
					+ resources.getString(R.string.report_unit_time));
		} else {
			tv_abnormal.setText(count_abnormal
					+ resources.getString(R.string.report_unit_times));
		}
		String avgHr = String.valueOf(avg);
		// The text views are already set; the marker part calls getResources, which needs the
		// fragment to be attached.
		if (getActivity() == null) {
			return;
		}
		// Both strings stay null until a parse reads them.
		if (maxHrStr == null || minHrStr == null) {
			return;
		}
		// Rules run in order and exactly one marker is highlighted: its yeah image is shown, its
		// not image hidden and its label set to color_blacklinecolor, while the other three get
		// the reverse. A max-minus-min spread of 70 or more wins first: max 150 and min 70 give 80
		// and select marker 3 even at an average of 65. Both strings are parsed as floats and
		// truncated, so "98.6" counts as 98.
		if (((int) Float.parseFloat(maxHrStr) - (int) Float
				.parseFloat(minHrStr) >= 70)) {
			iv_ecgday2_yeah4.setVisibility(View.GONE);
			iv_ecgday2_yeah3.setVisibility(View.VISIBLE);
			iv_ecgday2_yeah2.setVisibility(View.GONE);
			iv_ecgday2_yeah1.setVisibility(View.GONE);

			iv_ecgday2_not1.setVisibility(View.VISIBLE);
			iv_ecgday2_not2.setVisibility(View.VISIBLE);
			iv_ecgday2_not3.setVisibility(View.GONE);
			iv_ecgday2_not4.setVisibility(View.VISIBLE);

			tv_ecg2_dxhr1.setTextColor(getResources().getColor(
					R.color.color_maintextcolor));
			tv_ecg2_dxhr2.setTextColor(getResources().getColor(
					R.color.color_maintextcolor));
			tv_ecg2_dxhr3.setTextColor(getResources().getColor(
					R.color.color_blacklinecolor));
			tv_ecg2_dxhr4.setTextColor(getResources().getColor(
					R.color.color_maintextcolor));
		} else if (Integer.parseInt(avgHr) < 60) {
			iv_ecgday2_yeah4.setVisibility(View.VISIBLE);
			iv_ecgday2_yeah3.setVisibility(View.GONE);
			iv_ecgday2_yeah2.setVisibility(View.GONE);
			iv_ecgday2_yeah1.setVisibility(View.GONE);

			iv_ecgday2_not1.setVisibility(View.VISIBLE);
			iv_ecgday2_not2.setVisibility(View.VISIBLE);
			iv_ecgday2_not3.setVisibility(View.VISIBLE);
			iv_ecgday2_not4.setVisibility(View.GONE);

			tv_ecg2_dxhr1.setTextColor(getResources().getColor(
					R.color.color_maintextcolor));
			tv_ecg2_dxhr2.setTextColor(getResources().getColor(
					R.color.color_maintextcolor));
			tv_ecg2_dxhr3.setTextColor(getResources().getColor(
					R.color.color_maintextcolor));
			tv_ecg2_dxhr4.setTextColor(getResources().getColor(
					R.color.color_blacklinecolor));
		} else if (Integer.parseInt(avgHr) >= 60
				&& Integer.parseInt(avgHr) <= 100) {
			iv_ecgday2_yeah4.setVisibility(View.GONE);
			iv_ecgday2_yeah3.setVisibility(View.GONE);
			iv_ecgday2_yeah2.setVisibility(View.GONE);
			iv_ecgday2_yeah1.setVisibility(View.VISIBLE);

			iv_ecgday2_not1.setVisibility(View.GONE);
			iv_ecgday2_not2.setVisibility(View.VISIBLE);
			iv_ecgday2_not3.setVisibility(View.VISIBLE);
			iv_ecgday2_not4.setVisibility(View.VISIBLE);

			tv_ecg2_dxhr1.setTextColor(getResources().getColor(
					R.color.color_blacklinecolor));

			tv_ecg2_dxhr2.setTextColor(getResources().getColor(
					R.color.color_maintextcolor));
			tv_ecg2_dxhr3.setTextColor(getResources().getColor(
					R.color.color_maintextcolor));
			tv_ecg2_dxhr4.setTextColor(getResources().getColor(
					R.color.color_maintextcolor));
		} else if (Integer.parseInt(avgHr) > 100) {
			iv_ecgday2_yeah4.setVisibility(View.GONE);
			iv_ecgday2_yeah3.setVisibility(View.GONE);
			iv_ecgday2_yeah2.setVisibility(View.VISIBLE);
			iv_ecgday2_yeah1.setVisibility(View.GONE);

			iv_ecgday2_not1.setVisibility(View.VISIBLE);
			iv_ecgday2_not2.setVisibility(View.GONE);
			iv_ecgday2_not3.setVisibility(View.VISIBLE);
			iv_ecgday2_not4.setVisibility(View.VISIBLE);

			tv_ecg2_dxhr1.setTextColor(getResources().getColor(
					R.color.color_maintextcolor));
			tv_ecg2_dxhr2.setTextColor(getResources().getColor(
					R.color.color_blacklinecolor));
			tv_ecg2_dxhr3.setTextColor(getResources().getColor(
					R.color.color_maintextcolor));
			tv_ecg2_dxhr4.setTextColor(getResources().getColor(
					R.color.color_maintextcolor));
		}
	}

	// 解析json---得到点的数据和维度的数据
	private void paresJson(String ecgWeekDataJson) {
		// Reset before parsing so each parse counts afresh instead of adding to the last update's
		// totals.
		count_abnormal = 0;
		count_normal = 0;
		try {
			JSONObject jsonObject = new JSONObject(ecgWeekDataJson);
			statusCode = jsonObject.getInt("statusCode");
			avgHrDouble = jsonObject.getDouble("avgHr");// 总的评估数据
			maxHrStr = jsonObject.getString("maxHr");// 最大心率
			minHrStr = jsonObject.getString("minHr");// 最小心率
			dateStr = jsonObject.getString("measuredate");
			JSONArray jsonArray = jsonObject.getJSONArray("info");
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jsonObject2 = jsonArray.getJSONObject(i);
				String typeStr = jsonObject2.getString("measureData");
				// Counts from every entry of the same type are summed; any other measureData value
				// is ignored.
				if ("Abnormal".equals(typeStr)) {
					count_abnormal = count_abnormal
							+ jsonObject2.getInt("count");
				} else if ("Normal".equals(typeStr)) {
					count_normal = count_normal + jsonObject2.getInt("count");
				}
			}
			// The float cast avoids integer division: 3 abnormal and 9 normal give 3/12*360 = 90
			// degrees, leaving 270 for normal; with both counts 0 the result is NaN.
			float abnormaldu = (float) count_abnormal
					/ (count_abnormal + count_normal) * 360;
			float normaldu = 360 - abnormaldu;
			trueData[0] = abnormaldu;
			trueData[1] = normaldu;
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Any exception, including one from null JSON, is swallowed and leaves status unchanged.
	 */
	private void paresStatus(String json) {
		try {
			JSONObject object = new JSONObject(json);
			status = object.getInt("statusCode");
		} catch (Exception e) {
		}
	}
}
