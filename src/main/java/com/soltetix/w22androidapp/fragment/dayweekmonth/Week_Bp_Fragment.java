/*
 * Shows a week of blood-pressure data: a chart view gets two values per weekday, and a square view
 * and two text views show the latest pair with its date. onCreateView draws the cached JSON at
 * once when there is any. A background thread then fetches new JSON into week_bp_json, sends
 * message 1001 so handleMessage calls upDateUi, and caches it. Each reading is a string of two
 * numbers separated by "/", split both for the summary and for every day.
 */
package com.soltetix.w22androidapp.fragment.dayweekmonth;

import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.soltetix.w22androidapp.R;
import com.soltetix.w22androidapp.net.HttpUrlRequest;
import com.soltetix.w22androidapp.utils.JsonUtil;
import com.soltetix.w22androidapp.utils.MyHandler;
import com.soltetix.w22androidapp.utils.PrefUtils2MyReport;
import com.soltetix.w22androidapp.view.BooldPressureSquare;
import com.soltetix.w22androidapp.view.Week_BloodDataView;

import org.json.JSONArray;
import org.json.JSONObject;

public class Week_Bp_Fragment extends Fragment {
	private View view;
	private Week_BloodDataView mWeek_BloodDataView;
	private BooldPressureSquare mBooldPressureSquare;// 正方形的
	/**
	 * Written directly by the background thread; a failed request sets it to null, after which
	 * upDateUi does nothing.
	 */
	private String week_bp_json;// 联网的到的数据就存在这
	private String measureDataStr;
	private String date;
	private String[] sses;
	/**
	 * Indexed by the weekday from JsonUtil.dayForWeek; paresJson replaces both arrays with zeroed
	 * ones, so days missing from "info" read 0.
	 */
	private float[] dataUp = new float[7];
	private float[] dataDwon = new float[7];
	private MyHandler handler;
	private String upDate;
	private TextView tv_up_big, tv_up_little, tv_title_date;
	/**
	 * Null until a parse reads "measuredata"; upDateUi skips the whole summary while it is null.
	 */
	private String upMesureData;
	private FragmentActivity mActivity;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_myreport_bp_week2, container,
				false);
		initView(view);
		getData();// 联网请求数据
		return view;
	}

	private void initView(View view) {
		tv_title_date = (TextView) view
				.findViewById(R.id.tv_bp_week_title_date);
		tv_up_big = (TextView) view.findViewById(R.id.bp_up_big_week_tv);
		tv_up_little = (TextView) view.findViewById(R.id.bp_up_little_week_tv);
		mWeek_BloodDataView = (Week_BloodDataView) view
				.findViewById(R.id.dataview_week_bp);
		mBooldPressureSquare = (BooldPressureSquare) view
				.findViewById(R.id.bp_week_zheng_view);
	}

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
		mActivity = getActivity();
		week_bp_json = PrefUtils2MyReport.getString(getActivity(),
				"MyReport_BP_Week", "");
		if (!"".equals(week_bp_json)) {
			upDateUi();
		}
		Thread s = new Thread(new Runnable() {
			@Override
			public void run() {
				getDataFromNet2Show();
			}
		});
		s.start();
	}

	private void getDataFromNet2Show() {
		week_bp_json = HttpUrlRequest.getInstance().getEcgWeekData(
				mActivity, "", "0", "findBpWeekMyreport.do");
		if (week_bp_json != null) {
			handler.sendEmptyMessage(1001);
			PrefUtils2MyReport.setString(mActivity,
					"MyReport_BP_Week", week_bp_json);
		}
	}

	private void upDateUi() {
		if (week_bp_json != null) {
			paresJson(week_bp_json);
			mWeek_BloodDataView.setData(dataUp, dataDwon);
			if (upMesureData != null) {
				sses = upMesureData.split("/");
				// A summary with either part equal to "0" leaves the date, numbers and square as
				// they were; the string needs a "/" or sses[1] throws.
				if (!"0".equals(sses[0]) && !"0".equals(sses[1])) {
					if (upDate != null) {
						StringBuffer sb = new StringBuffer(upDate);
						// Index 10 follows a ten-character date, so the separator there becomes a
						// space.
						sb.replace(10, 11, " ");// 修改日期格式
						tv_title_date.setText(sb.toString());
					}
					tv_up_big.setText(sses[0]);
					tv_up_little.setText(sses[1]);
					mBooldPressureSquare.setData(Float.parseFloat(sses[0]),
							Float.parseFloat(sses[1]));
				}
			}
		}
	}

	// 解析json
	private void paresJson(String week_bp_json) {
		try {
			JSONObject jsonObject = new JSONObject(week_bp_json);
			upMesureData = jsonObject.getString("measuredata");
			upDate = jsonObject.getString("measuredate");
			JSONArray jsonArray = jsonObject.getJSONArray("info");
			dataUp = new float[7];
			dataDwon = new float[7];
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jsonObject2 = jsonArray.getJSONObject(i);
				measureDataStr = jsonObject2.getString("measureData");
				date = jsonObject2.getString("date");

				String[] split = measureDataStr.split("/");
				int dayForWeek = JsonUtil.dayForWeek(date);
				// Only the slot equal to dayForWeek is written, so a value outside 0–6 drops the
				// entry without an error; for "120/80" on day 3, dataUp[3] becomes 120 and
				// dataDwon[3] becomes 80.
				for (int j = 0; j < 7; j++) {
					if (dayForWeek == j) {
						dataUp[j] = Float.parseFloat(split[0]);
						dataDwon[j] = Float.parseFloat(split[1]);
					}
				}
			}
		} catch (Exception e) {
			// A parse error stops at that entry, keeping the days filled so far; if "info" is
			// missing, the old arrays stay in place.
			e.printStackTrace();
		}
	}
}
