/*
 * Draws the day's blood-pressure chart from hourly value pairs in BloodDataView, and shows the
 * latest reading with its time in two text views and in BooldPressureSquare. JSON cached under
 * "MyReport_Bp_Day" is drawn first. A worker thread then fetches myrepotBp.do, hands a non-null
 * response to upDateUi through message 1001 and saves it over the cache. getBpJsonData is the
 * field the worker writes and upDateUi reads.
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
import com.soltetix.w22androidapp.utils.MyHandler;
import com.soltetix.w22androidapp.utils.PrefUtils2MyReport;
import com.soltetix.w22androidapp.view.BloodDataView;
import com.soltetix.w22androidapp.view.BooldPressureSquare;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Day_Bp_Fragment extends Fragment {

	private BloodDataView mBloodDataView;
	/**
	 * Per-hour arrays indexed 0–23; parseJsonData replaces both as a whole.
	 */
	private float[] dataUp = new float[24];
	private float[] dataDwon = new float[24];

	private String measureDataStr;
	private String measuredateStr;
	private String measuredateStr1;
	private String[] sses;
	private TextView item_title_date_tv;
	private TextView bp_up_day_tv1;
	private TextView bp_up_day_tv2;
	private BooldPressureSquare mBooldPressureSquare;
	/**
	 * Latest reading as two numbers separated by "/"; it stays empty until a parse with statusCode
	 * 1.
	 */
	private String upDataStr = "";
	private String[] split2s;
	private String upDateStr = "";
	private String getBpJsonData;
	private int statusCode;
	private MyHandler handler;
	private View view;
	private FragmentActivity hostActivity;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_myreport_bp_day2, container,
				false);
		hostActivity = getActivity();
		initView(view);
		getData();
		return view;
	}

	private void initView(View view) {
		mBloodDataView = (BloodDataView) view.findViewById(R.id.dataview_bp);
		item_title_date_tv = (TextView) view
				.findViewById(R.id.tv_bp_day_itemtitledate);
		bp_up_day_tv1 = (TextView) view.findViewById(R.id.bp_up_big_tv);
		bp_up_day_tv2 = (TextView) view.findViewById(R.id.bp_up_little_tv);
		mBooldPressureSquare = (BooldPressureSquare) view
				.findViewById(R.id.bp_day_zheng_view);

	}

	private void getData() {
		// 缓存
		handler = new MyHandler(getActivity()) {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 1001:
					upDateUi();
					break;

				default:
					break;
				}
			}
		};
		getBpJsonData = PrefUtils2MyReport.getString(getActivity(),
				"MyReport_Bp_Day", "");
		if (!"".equals(getBpJsonData)) {
			upDateUi();
		}

		// 从网络上更新数据
		new Thread(new Runnable() {
			@Override
			public void run() {
				getDataFromNet();
			}
		}).start();

	}

	private void getDataFromNet() {
		getBpJsonData = HttpUrlRequest.getInstance().queryAllFriendsData(
				getActivity(), "", "myrepotBp.do");

		if (getBpJsonData != null) {
			// The message is sent before the cache write; both use the same getBpJsonData value.
			handler.sendEmptyMessage(1001);
			PrefUtils2MyReport.setString(hostActivity,
					"MyReport_Bp_Day", getBpJsonData);
		}

	}

	private void upDateUi() {
		if (getBpJsonData != null) {
			Log.e("sqs", getBpJsonData + "");
			parseJsonData(getBpJsonData);

			mBloodDataView.setData(dataUp, dataDwon);

			if (upDataStr != null && !"".equals(upDataStr)) {
				Log.e("sqs", upDataStr + "");
				// The first part goes to bp_up_day_tv1 and the first argument of setData, the
				// second part to bp_up_day_tv2 and the second argument.
				split2s = upDataStr.split("/");
				// A "0" on either side skips the latest-reading block, leaving the previous text
				// in place.
				if (!"0".equals(split2s[0]) && !"0".equals(split2s[1])) {
					StringBuffer sb = new StringBuffer(upDateStr);
					sb.replace(10, 11, " ");
					item_title_date_tv.setText(sb.toString());// 日，周，月，标题
																// 同步更新的日期时间
					bp_up_day_tv1.setText(split2s[0]);// 日，周，月，血压上数据
					bp_up_day_tv2.setText(split2s[1]);// 日，周，月，血压下数据
					mBooldPressureSquare.setData(Float.parseFloat(split2s[0]),
							Float.parseFloat(split2s[1]));// 设置最近一次血压值
				}
			}

		}
	}

	private void parseJsonData(String getBpJsonData) {
		try {
			JSONObject jsonObject = new JSONObject(getBpJsonData);
			statusCode = jsonObject.getInt("statusCode");
			// Any other statusCode leaves all earlier values untouched.
			if (statusCode == 1) {

				String newUpDataStr = jsonObject.getString("measuredata");

				String newUpDateStr = jsonObject.getString("measuredate");

				JSONArray jsonArray = jsonObject.getJSONArray("info");
				// Built in local arrays and assigned only after the whole loop, so a JSONException
				// partway through keeps the previous chart data.
				float[] newDataUp = new float[24];
				float[] newDataDwon = new float[24];
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject jsonObject2 = jsonArray.getJSONObject(i);
					measureDataStr = jsonObject2.getString("measureData");
					measuredateStr = jsonObject2.getString("measuredate");

					String[] split = measureDataStr.split("/");
					// The hour is read from characters 11–12 of "measuredate", the "HH" in a
					// "yyyy-MM-dd HH:mm:ss" layout.
					String substring = measuredateStr.substring(11, 13);
					int parseInt = Integer.parseInt(substring);

					// Only the slot equal to the hour is written, so an hour outside 0–23 writes
					// nothing; a later entry with the same hour overwrites an earlier one. The
					// second part goes to newDataUp and the first to newDataDwon, e.g. "80/120" at
					// hour 09 gives newDataUp[9]=120 and newDataDwon[9]=80.
					for (int j = 0; j < 24; j++) {
						if (parseInt == j) {
							newDataUp[j] = Integer.parseInt(split[1]);
							newDataDwon[j] = Integer.parseInt(split[0]);
						}
					}
					if (i == jsonArray.length() - 1) {
						sses = split;
						measuredateStr1 = measuredateStr;
					}

				}
				upDataStr = newUpDataStr;
				upDateStr = newUpDateStr;
				dataUp = newDataUp;
				dataDwon = newDataDwon;
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

}
