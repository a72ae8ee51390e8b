/*
 * Shows a week of breathing-rate data: a chart view gets one value per weekday, and two text views
 * show the latest reading and its date. onCreateView draws the cached JSON at once when there is
 * any. A background thread then fetches fresh JSON, stores it in brweekJson, sends message 1001 so
 * handleMessage calls upDateUi, and writes the JSON to the cache. upDateUi parses before it
 * touches any view, so the parsed fields hold values only after a parse.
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
import com.soltetix.w22androidapp.view.Week_BreathRateDataView;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Arrays;

public class Week_BR_Fragment extends Fragment{
	private Week_BreathRateDataView mWeek_BreathRateDataView;
	private View view;
	/**
	 * One value per weekday, indexed by JsonUtil.dayForWeek; cleared before each parse of "info",
	 * so days absent from it show 0.
	 */
	private float[] data = new float[7];//有效
	private String brweekJson;
	private FragmentActivity hostActivity;
	private MyHandler handler;
	private TextView tv_updata, tv_date;
	private String upMeasuredate = "";//总的日期
	/**
	 * Stays -1 until a parse reads "breath"; while it is -1, upDateUi leaves both text views
	 * untouched.
	 */
	private double upBrData = -1;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_myreport_br_week2, container,false);
		initView(view);
		getData();//联网请求数据
		return view;
	}
	//初始化view
	private void initView(View view) {
		mWeek_BreathRateDataView = (Week_BreathRateDataView) view.findViewById(R.id.dataview_br_week);
		tv_updata = (TextView) view.findViewById(R.id.tv_updata_br_week);
		tv_date = (TextView) view.findViewById(R.id.tv_myreport_br_week_titledate);
	}
	//获取数据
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
		// The background thread passes this saved activity to the request and to the cache write.
		hostActivity = getActivity();
		brweekJson = PrefUtils2MyReport.getString(getActivity(), "MyReport_BR_CACHE_WEEK", "");
		if(!"".equals(brweekJson)) {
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
	//更新ui
	private void upDateUi() {
		// Read the field once so the network thread cannot change it between check and parse.
		String json = brweekJson;
		if(json != null) {
			paresJson(json);
			mWeek_BreathRateDataView.setData(data);
			if(upBrData != -1) {
				// The cast truncates, so a reading of 17.8 is shown as 17.
				tv_updata.setText(String.valueOf((int) upBrData));//更新数据
				StringBuffer sb = new StringBuffer(upMeasuredate);
				// Swaps the character at index 10, the one right after a ten-character date such
				// as yyyy-MM-dd, for a space.
				sb.replace(10, 11, " ");//修改日期格式
				tv_date.setText(sb.toString());//更新日期
			}	
		}
	}
	private void getDataFromNet2Show() {
		// Blocking request on the background thread; a null result leaves the JSON, the views and
		// the cache unchanged.
		String json = HttpUrlRequest.getInstance().getEcgWeekData(hostActivity, "", "0", "getWeekBreath.do");
		if(json != null) {
			brweekJson = json;
			handler.sendEmptyMessage(1001);
			PrefUtils2MyReport.setString(hostActivity, "MyReport_BR_CACHE_WEEK", json);
		}
	}
	//解析json
	private void paresJson(String brweekJson) {
		try {
			JSONObject jsonObject = new JSONObject(brweekJson);
			// A missing key throws into the catch before Arrays.fill runs, so data keeps the
			// previous week's values.
			upBrData = jsonObject.getDouble("breath");
			upMeasuredate = jsonObject.getString("measuredate");
			JSONArray jsonArray = jsonObject.getJSONArray("info");
			Arrays.fill(data, 0);
			for(int i = 0; i < jsonArray.length(); i++) {
				JSONObject jsonObject2 = jsonArray.getJSONObject(i);
				String measuredate2 = jsonObject2.getString("date");
				double downAvg = jsonObject2.getDouble("avgBr");
				// Only the date part goes to dayForWeek. A result outside 0–6 throws, and the
				// catch ends the loop with the days filled so far. A later entry for the same
				// weekday overwrites an earlier one.
				String substring = measuredate2.substring(0, 10);
				int dayForWeek = JsonUtil.dayForWeek(substring);
				data[dayForWeek] = (float) downAvg;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
