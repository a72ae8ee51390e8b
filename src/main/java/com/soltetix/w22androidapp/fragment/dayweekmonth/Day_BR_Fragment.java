/*
 * Draws the day's breath-rate chart from 24 hourly averages in BreathRateDataView, plus the latest
 * reading and its time. JSON cached under "MyReport_BR_CACHE_DAY" is drawn first. A background
 * thread then fetches getBreathMyreport.do and, on a non-null response, sends message 1001 so
 * upDateUi redraws and the new text is cached. brJson is the field the worker writes and upDateUi
 * reads.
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
import com.soltetix.w22androidapp.utils.MyHandler;
import com.soltetix.w22androidapp.utils.PrefUtils2MyReport;
import com.soltetix.w22androidapp.view.BreathRateDataView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Day_BR_Fragment extends Fragment {
	private View view;
	private FragmentActivity hostActivity;
	private BreathRateDataView mBreathRateDataView;
	private TextView tv_date;
	private TextView tv_up_data;
	private String brJson;

	private MyHandler handler;

	/**
	 * Hourly averages indexed by hour 0–23; paresJson replaces the array on each parse.
	 */
	private float[] data = new float[24];
	private String upMeasuredate ="";
	/**
	 * -1 marks that no reading has been parsed yet, so upDateUi leaves tv_up_data as it is.
	 */
	private double upBrData = -1;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_myreport_br_day2, container,
				false);
		hostActivity = getActivity();
		initView(view);
		getData();
		return view;
	}

	private void initView(View view) {
		mBreathRateDataView = (BreathRateDataView) view
				.findViewById(R.id.dataview_br_day);
		tv_date = (TextView) view.findViewById(R.id.tv_br_day_titledate);
		tv_up_data = (TextView) view.findViewById(R.id.tv_br_day_up_data);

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
		brJson = PrefUtils2MyReport.getString(getActivity(),
				"MyReport_BR_CACHE_DAY", "");
		if (!"".equals(brJson)) {
			upDateUi();
		}
		// 请求接口
		Thread s = new Thread(new Runnable() {
			@Override
			public void run() {
				getDataFromNet2Show();
			}
		});
		s.start();
	}

	// 获取网络数据并更新ui
	private void getDataFromNet2Show() {
		// When the fragment is detached the request is skipped and brJson keeps its cached text,
		// which is then posted and saved again.
		if (getActivity() != null) {
			brJson = HttpUrlRequest.getInstance().queryAllFriendsData(
					getActivity(), "", "getBreathMyreport.do");
		}
		if (brJson != null) {
			// The message is sent before the cache write; both use the same brJson value.
			handler.sendEmptyMessage(1001);
			PrefUtils2MyReport.setString(hostActivity,
					"MyReport_BR_CACHE_DAY", brJson);
		}
	}

	private void upDateUi() {
		if (brJson != null) {
			paresJson(brJson);
			mBreathRateDataView.setData(data);
			if (!"".equals(upMeasuredate)) {

				StringBuffer sb = new StringBuffer(upMeasuredate);
				// Replaces index 10, the character between the date and the time, with a space
				// before showing it.
				sb.replace(10, 11, " ");
				tv_date.setText(sb.toString());
			}
			if (upBrData != -1) {
				// The cast truncates toward zero, so 15.8 is shown as 15.
				int temp = (int) upBrData;
				tv_up_data.setText(temp + "");
			}
		}
	}

	private void paresJson(String brJson) {
		try {
			JSONObject jsonObject = new JSONObject(brJson);
			// "breath" and "measuredate" are read before "info", so a failure inside "info" still
			// updates the latest reading.
			upBrData = jsonObject.getDouble("breath");
			upMeasuredate = jsonObject.getString("measuredate");
			JSONArray jsonArray = jsonObject.getJSONArray("info");
			data = new float[24];
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jsonObject2 = jsonArray.getJSONObject(i);
				String measuredate2 = jsonObject2.getString("measuredate");
				double downAvg = jsonObject2.getDouble("avgBr");
				// Characters 11–12 give the hour slot, as "HH" in "yyyy-MM-dd HH:mm:ss", so "07"
				// fills data[7]. Non-digits or values outside 00–23 throw past the JSONException
				// catch. Slots absent from this JSON stay at 0.
				String substring = measuredate2.substring(11, 13);
				int arrays = Integer.parseInt(substring);
				data[arrays] = (float) downAvg;
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

}
