/*
 * Shows a day view of blood-pressure readings in three BloodDataView charts, each fed a pair of
 * 24-slot arrays indexed by hour. onCreateView binds the views, then getData requests the report,
 * parses it into the arrays and hands each pair to its chart. The six arrays are fields reused on
 * every getData call, so they are zeroed first and hours without readings chart as 0.
 */
package com.soltetix.w22androidapp.fragment.dayweekmonth;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

import com.soltetix.w22androidapp.R;
import com.soltetix.w22androidapp.net.HttpUrlRequest;
import com.soltetix.w22androidapp.view.BloodDataView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Arrays;

public class BpMyReport_DayFragment extends Fragment{
	private View view;
	private ScrollView mScrollView;
	private BloodDataView mBloodDataView1;
	private BloodDataView mBloodDataView2;
	private BloodDataView mBloodDataView3;
	public BpMyReport_DayFragment() {
	}
	
	/**
	 * Slot i holds the reading for hour i; the 1/2/3 suffix matches the first, second and third
	 * inner array of the response's "info" field and the chart with the same number.
	 */
	private float[] dataUp1 = new float[24];
	private float[] dataDown1 = new float[24];
	private float[] dataUp2 = new float[24];
	private float[] dataDown2 = new float[24];
	private float[] dataUp3 = new float[24];
	private float[] dataDown3 = new float[24];
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_myreport_bp_day,
				container, false);
		initView(view);
		getData();//初始化数据填充控件
		return view;
	}
	
	private void initView(View view) {
		mScrollView = (ScrollView) view.findViewById(R.id.sv_dataview);
		mBloodDataView1 = (BloodDataView) view.findViewById(R.id.dataview_blood1);
		mBloodDataView2 = (BloodDataView) view.findViewById(R.id.dataview_blood2);
		mBloodDataView3 = (BloodDataView) view.findViewById(R.id.dataview_blood3);
	}

	private void getData() {//获取数据showUI(填数据,填固定数据)
		// Zeroing first keeps values from an earlier call out of hours the new response lacks.
		Arrays.fill(dataUp1, 0);
		Arrays.fill(dataDown1, 0);
		Arrays.fill(dataUp2, 0);
		Arrays.fill(dataDown2, 0);
		Arrays.fill(dataUp3, 0);
		Arrays.fill(dataDown3, 0);
		String bpJsonData = HttpUrlRequest.getInstance().queryAllFriendsData(getActivity(), "1","myrepotBp.do");
		// A null or empty response skips parsing, so the charts still receive all-zero arrays.
		if (null!=bpJsonData&&!"".equals(bpJsonData)) {
			Log.i("bpJsonData", ""+bpJsonData);
			paresJsonData(bpJsonData);
		}
		mBloodDataView1.setData(dataUp1, dataDown1);
		mBloodDataView2.setData(dataUp2, dataDown2);
		mBloodDataView3.setData(dataUp3, dataDown3);
	}

	/**
	 * Expects "info" to be an array of at least three arrays whose objects carry measureData as
	 * "a/b" and measuredate with the hour at characters 11 and 12; a JSONException stops parsing
	 * there and keeps the slots already filled.
	 */
	private void paresJsonData(String jsonStr) {
		JSONArray jsonArrayInfo;
		try {
			jsonArrayInfo = new JSONObject(jsonStr).getJSONArray("info");
			JSONArray jsonArray0 = jsonArrayInfo.getJSONArray(0);
			JSONArray jsonArray1 = jsonArrayInfo.getJSONArray(1);
			JSONArray jsonArray2 = jsonArrayInfo.getJSONArray(2);
			for (int i = 0; i < jsonArray0.length(); i++) {
				JSONObject jsonObject = jsonArray0.getJSONObject(i);
				String measureDataStr = jsonObject.getString("measureData");
				String measuredateStr = jsonObject.getString("measuredate");
				// The value is discarded, but a missing key still throws JSONException and ends
				// parsing.
				jsonObject.getString("measuretype");
				String[] split = measureDataStr.split("/");
				// For a value shaped like yyyy-MM-dd HH:mm:ss this is HH, so a time of 22:06:44
				// gives slot 22; the hour must be 0 to 23 to index the 24 slots.
				String hourStr = measuredateStr.substring(11, 13);
				int parseInt = Integer.parseInt(hourStr);
				// "80/120" puts 120 in the up array and 80 in the down array; a later entry for
				// the same hour overwrites an earlier one.
				dataUp1[parseInt] = Float.parseFloat(split[1]);
				dataDown1[parseInt] = Float.parseFloat(split[0]);
			}
			for (int i = 0; i < jsonArray1.length(); i++) {
				JSONObject jsonObject = jsonArray1.getJSONObject(i);
				String measureDataStr = jsonObject.getString("measureData");
				String measuredateStr = jsonObject.getString("measuredate");
				jsonObject.getString("measuretype");
				String[] split = measureDataStr.split("/");
				String hourStr = measuredateStr.substring(11, 13);
				int parseInt = Integer.parseInt(hourStr);
				dataUp2[parseInt] = Float.parseFloat(split[1]);
				dataDown2[parseInt] = Float.parseFloat(split[0]);
			}
			for (int i = 0; i < jsonArray2.length(); i++) {
				JSONObject jsonObject = jsonArray2.getJSONObject(i);
				String measureDataStr = jsonObject.getString("measureData");
				String measuredateStr = jsonObject.getString("measuredate");
				jsonObject.getString("measuretype");
				String hourStr = measuredateStr.substring(11, 13);
				String[] split = measureDataStr.split("/");
				int parseInt = Integer.parseInt(hourStr);
				dataUp3[parseInt] = Float.parseFloat(split[1]);
				dataDown3[parseInt] = Float.parseFloat(split[0]);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
}
