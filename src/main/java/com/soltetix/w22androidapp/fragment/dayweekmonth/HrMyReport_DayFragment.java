/*
 * Draws three 24-slot hourly heart-rate charts for the day: onCreateView finds the three
 * HrDataView widgets, then getData requests myreportHr.do, parses the response into data1, data2
 * and data3 and hands each array to its view. The second element of info holds three arrays, one
 * per chart, whose entries give avgHr and measuredate; each entry fills the slot of its hour and
 * hours without an entry stay 0.
 */
package com.soltetix.w22androidapp.fragment.dayweekmonth;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

import com.soltetix.w22androidapp.R;
import com.soltetix.w22androidapp.net.HttpUrlRequest;
import com.soltetix.w22androidapp.view.HrDataView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

//我的Fragment
public class HrMyReport_DayFragment extends Fragment {
	
	private HrDataView mHrDataView1,mHrDataView2,mHrDataView3;
	
	private ScrollView mScrollView;
	
	private View view;
	
	/**
	 * Fields, not locals, so if onCreateView runs again on the same instance, slots missing from
	 * the new response keep their old values.
	 */
	private float[] data1 = new float[24];
	private float[] data2 = new float[24];
	private float[] data3 = new float[24];
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_myreport_hr_day, container,false);
		
		initView(view);
		
		getData();
		
		return view;
	}

	private void initView(View view) {
		mScrollView = (ScrollView)view.findViewById(R.id.sv_dataview);
		
		mHrDataView1 = (HrDataView)view.findViewById(R.id.myreport_dataview_hr1);
		mHrDataView2 = (HrDataView)view.findViewById(R.id.myreport_dataview_hr2);
		mHrDataView3 = (HrDataView)view.findViewById(R.id.myreport_dataview_hr3);
	}
	
	private void getData() {
		// The request runs on the thread calling onCreateView, and the views are given data only
		// after it returns and parsing ends.
		String hrJsonData = HttpUrlRequest.getInstance().queryAllFriendsData(getActivity(),"1","myreportHr.do");
		paresJsonData(hrJsonData);
		
	    mHrDataView1.setData(data1);
		mHrDataView2.setData(data2);
		mHrDataView3.setData(data3);
	}
	
	private void paresJsonData(String jsonData) {
		try {
			JSONObject jsonObject = new JSONObject(jsonData);
			JSONArray jsonArray = jsonObject.getJSONArray("info");
			// Only the second element of info is read; its first three arrays feed the three
			// charts in order.
			JSONArray jsonArray2 = jsonArray.getJSONArray(1);
			JSONArray todayJsonArray0 = jsonArray2.getJSONArray(0);
			JSONArray todayJsonArray1 = jsonArray2.getJSONArray(1);
			JSONArray todayJsonArray2 = jsonArray2.getJSONArray(2);
			
			for (int i = 0; i < todayJsonArray0.length(); i++) {
				JSONObject hourJsonObject = todayJsonArray0.getJSONObject(i);
				double avgHr = hourJsonObject.getDouble("avgHr");
				String measuredateStr = hourJsonObject.getString("measuredate");
				// Characters 11 and 12 of measuredate are taken as the hour, matching a yyyy-MM-dd
				// HH:mm:ss form: an entry at hour 09 sets slot 9. A non-numeric hour or one above
				// 23 throws out of this method, since only JSONException is caught.
				String substring = measuredateStr.substring(11, 13);
				int parseInt = Integer.parseInt(substring);//str.并转换成int
				data1[parseInt] = (float)avgHr;
			}
			
			for (int i = 0; i < todayJsonArray1.length(); i++) {
				JSONObject hourJsonObject = todayJsonArray1.getJSONObject(i);
				double avgHr = hourJsonObject.getDouble("avgHr");
				String measuredateStr = hourJsonObject.getString("measuredate");
				String substring = measuredateStr.substring(11, 13);
				int parseInt = Integer.parseInt(substring);//str.并转换成int
				data2[parseInt] = (float)avgHr;
			}
			
			for (int i = 0; i < todayJsonArray2.length(); i++) {
				JSONObject hourJsonObject = todayJsonArray2.getJSONObject(i);
				double avgHr = hourJsonObject.getDouble("avgHr");
				String measuredateStr = hourJsonObject.getString("measuredate");
				String substring = measuredateStr.substring(11, 13);
				int parseInt = Integer.parseInt(substring);//str.并转换成int
				data3[parseInt] = (float)avgHr;
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
