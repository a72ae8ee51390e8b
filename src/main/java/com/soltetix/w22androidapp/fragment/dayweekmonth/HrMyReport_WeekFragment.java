/*
 * Draws three weekly heart-rate charts, each a Week_HrDataView with one value per weekday.
 * initView first calls getData, which requests getWeekHrMyreport.do on the calling thread and
 * parses the first three arrays in info into data1, data2 and data3; only then are the views found
 * and given their arrays. Each entry's date is turned into a weekday through TimeUtils.dayForWeek
 * and its avgHr stored in that slot, while days without an entry keep 0.
 */
package com.soltetix.w22androidapp.fragment.dayweekmonth;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.soltetix.w22androidapp.R;
import com.soltetix.w22androidapp.net.HttpUrlRequest;
import com.soltetix.w22androidapp.utils.TimeUtils;
import com.soltetix.w22androidapp.view.Week_HrDataView;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

//我的Fragment
public class HrMyReport_WeekFragment extends Fragment {
	
	private Week_HrDataView mWeek_HrDataView;
	
	private View view;
	
    /**
     * One slot per weekday, Sunday first as Week_HrDataView draws them (dayForWeek modulo 7); a day
     * with no entry keeps 0.
     */
    private float[] data1 = new float[7];
	private float[] data2 = new float[7];
	private float[] data3 = new float[7];
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_myreport_hr_week, container,false);
		
		initView(view);
		
		return view;
	}

	private void initView(View view) {
		
		// Must come before the setData calls below, which are handed the arrays right after
		// parsing.
		getData();
		
		// One field is reused for all three views, so after this method it refers to the third.
		mWeek_HrDataView = (Week_HrDataView)view.findViewById(R.id.myreport_dataview_hr1_week);
		mWeek_HrDataView.setData(data1);
		
		mWeek_HrDataView = (Week_HrDataView)view.findViewById(R.id.myreport_dataview_hr2_week);
		mWeek_HrDataView.setData(data2);
		
		mWeek_HrDataView = (Week_HrDataView)view.findViewById(R.id.myreport_dataview_hr3_week);
		mWeek_HrDataView.setData(data3);
		
	}
	
	private void getData() {
		String hrWeekData = HttpUrlRequest.getInstance().queryAllFriendsData(getActivity(), "1", "getWeekHrMyreport.do");
		
		parseJsonData(hrWeekData);
	}
	
	private void parseJsonData(String jsonStr) {
		try {
			JSONObject jsonObject = new JSONObject(jsonStr);
			JSONArray jsonArray = jsonObject.getJSONArray("info");
			// Unlike the day report, the first three elements of info are the three series
			// themselves.
			JSONArray weekAvgJsonArray1 = jsonArray.getJSONArray(0);
			JSONArray weekAvgJsonArray2 = jsonArray.getJSONArray(1);
			JSONArray weekAvgJsonArray3 = jsonArray.getJSONArray(2);
			for (int i = 0; i < weekAvgJsonArray1.length(); i++) {
				JSONObject jsonObject2 = weekAvgJsonArray1.getJSONObject(i);
				double avgDouble = jsonObject2.getDouble("avgHr");
				String dateStr = jsonObject2.getString("date");
				
				try {
					// The try wraps a single entry, so an unparsable date skips only that entry
					// and the loop goes on.
					int weekDay = dayForWeek(dateStr);
					
					// The remainder sends a weekday of 7 to slot 0 while 1 to 6 keep their slots,
					// given the numbering stated on dayForWeek; a second entry for the same
					// weekday overwrites the first.
					data1[weekDay % 7] = (float)avgDouble;
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			
			for (int i = 0; i < weekAvgJsonArray2.length(); i++) {
				JSONObject jsonObject2 = weekAvgJsonArray2.getJSONObject(i);
				double avgDouble = jsonObject2.getDouble("avgHr");
				String dateStr = jsonObject2.getString("date");
				
				try {
					int weekDay = dayForWeek(dateStr);
					
					data2[weekDay % 7] = (float)avgDouble;
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			
			for (int i = 0; i < weekAvgJsonArray3.length(); i++) {
				JSONObject jsonObject2 = weekAvgJsonArray3.getJSONObject(i);
				double avgDouble = jsonObject2.getDouble("avgHr");
				String dateStr = jsonObject2.getString("date");
				
				try {
					int weekDay = dayForWeek(dateStr);
					
					data3[weekDay % 7] = (float)avgDouble;
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 日期转为星期几：周一为1，周日为7
	 */
	public static int dayForWeek(String pTime) throws Exception {
		// Static and only delegating, so it needs no fragment instance and throws whatever
		// TimeUtils throws.
		return TimeUtils.dayForWeek(pTime);
	}
}
