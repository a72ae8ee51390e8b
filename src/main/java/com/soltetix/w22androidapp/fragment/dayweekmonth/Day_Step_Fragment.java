/*
 * Shows one day's step report: 24 hourly step values drawn by mStepDataView, plus total steps,
 * calories, date and distance in metric and imperial units. onCreateView inflates the layout and
 * looks up the views, then getData builds the handler. If JSON is cached in PrefUtils2MyReport,
 * getData shows it at once, then starts a worker thread to fetch fresh JSON. The worker stores the
 * reply in the shared stepDayJson field, posts message 1001 and writes the reply to the cache. The
 * handler answers 1001 by calling upDateUi, which parses stepDayJson into the fields and fills the
 * views.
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
import com.soltetix.w22androidapp.utils.PrefUtils;
import com.soltetix.w22androidapp.utils.PrefUtils2MyReport;
import com.soltetix.w22androidapp.view.StepDataView;

import java.text.DecimalFormat;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Day_Step_Fragment extends Fragment {

	private View view;
	private FragmentActivity hostActivity;

	private StepDataView mStepDataView;

	private TextView tv_step_total,tv_step_distance,tv_step_caluli,tv_step_day_date,tv_distance_text,tv_distance_text_mile,tv_distance_text_mile1;

	/**
	 * Unit labels read from the layout, so the under-1000 branch can put them back after the other
	 * branch has set kilometre and mile labels.
	 */
	private CharSequence distanceUnitText,distanceUnitTextMile;

	/**
	 * Index is the hour of day, 0 to 23, and the value is that hour's reading; paresJson fills it
	 * and upDateUi hands it to mStepDataView.
	 */
	private float test[] = new float[24]; // 为每天时间点的步数
	private MyHandler handler;

	private String stepTotal;
	private String upDate;
	/**
	 * Treated as metres: divided by 1000 for kilometres and for the mile conversion.
	 */
	private double distance;
	private int calorie;
	private String stepDayJson;

	private String measuredate;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_myreport_steps_day2, container, false);
		hostActivity = getActivity();
		initView(view);
		getData();
					
		String userIds = PrefUtils.getString(getActivity(), "User_Info_UserId", "");					
		Log.d("***userIds111", "list userid give me :"+userIds);

		return view;
	}

	private void initView(View view) {
		mStepDataView = (StepDataView) view.findViewById(R.id.dataview_steps_myreport_day);

		tv_step_total = (TextView) view.findViewById(R.id.tv_myreport_day_stepstotal);
		tv_step_distance = (TextView) view.findViewById(R.id.tv_myreport_day_steps_distance);
		tv_step_caluli = (TextView) view.findViewById(R.id.tv_myreport_steps_kll_day);
		tv_step_day_date = (TextView) view.findViewById(R.id.tv_step_day_title_date);
		tv_distance_text = (TextView) view.findViewById(R.id.tv_child_rangedata_text);
		
		//英里
		tv_distance_text_mile = (TextView) view.findViewById(R.id.tv_myreport_day_steps_distance_mile_data);
		tv_distance_text_mile1 = (TextView) view.findViewById(R.id.tv_myreport_day_steps_distance_mile);
		distanceUnitText = tv_distance_text.getText();
		distanceUnitTextMile = tv_distance_text_mile1.getText();
	}

	private void getData() {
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
		
		// Same cache key that getDataFromNet2Show writes; an empty string means nothing is cached
		// yet.
		stepDayJson = PrefUtils2MyReport.getString(getActivity(), "MyReport_STEP_CACHE_DAY", "");

		if(!("".equals(stepDayJson))){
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
		
		// Runs on the worker thread and replaces the shared field that the handler later parses; a
		// null reply leaves the cached view in place and sends no message.
		stepDayJson = HttpUrlRequest.getInstance().queryAllFriendsData(getActivity(),"0","getDayStepMyreport.do");
		if(stepDayJson!=null){	  
            // The message carries no data; upDateUi reads stepDayJson itself.
            handler.sendEmptyMessage(1001);
			PrefUtils2MyReport.setString(hostActivity, "MyReport_STEP_CACHE_DAY", stepDayJson);
		}
	}

	private void upDateUi() {
		// Returns when the fragment has no activity, because getResources is used further down.
		if ((getActivity() == null) || (getActivity() == null)) {
			return;
		}
		if (null != stepDayJson) {
			
			Log.d("stepDayJson",stepDayJson+"");

			paresJson(stepDayJson);

			// upDate stays null until a parse reaches "measuredate", so nothing is drawn before
			// that.
			if(upDate!=null){
			tv_step_day_date.setText(upDate + "" );
			mStepDataView.setData(test);
			tv_step_total.setText(stepTotal + " ");
			tv_step_caluli.setText(calorie + " ");
			
			// 0.621 miles per kilometre, e.g. 2500 gives 2.5 km and 1.5525 miles, shown as "2.5"
			// and "1.6".
			double miles = distance/1000*0.621;
			
			// Under 1000 the raw metres are shown and miles become whole feet, e.g. 500 gives
			// 0.3105 miles times 5280, so 1639. A distance of 0 matches neither branch, so the
			// distance views keep their old text.
			if((distance>0) && (distance<1000)){
				tv_distance_text.setText(distanceUnitText);
				tv_distance_text_mile1.setText(distanceUnitTextMile);
				tv_step_distance.setText(distance + " ");
				// 英里换算为英尺
				int p =(int) (miles*5280);
				tv_distance_text_mile.setText(p+"");
			}
			else if(distance >=1000)
			{
				DecimalFormat decimalFormat = new DecimalFormat("0.0");
				String p = decimalFormat.format(distance/1000);
				tv_distance_text.setText(getResources().getString(R.string.mainclick_utils_kmtext) + "");
				tv_step_distance.setText(p + "");
				
				DecimalFormat decimalFormat_mile = new DecimalFormat("0.0");
				String p_mile = decimalFormat_mile.format(miles);
				tv_distance_text_mile1.setText(getResources().getString(R.string.mainclick_utils_miles) + "");
				tv_distance_text_mile.setText(p_mile + "");
			}
			
			}
		}
	}
	

	/**
	 * A missing key stops parsing there, and fields read before it keep their new values. Hours
	 * absent from "info" are set to zero.
	 */
	private void paresJson(String stepDayJson2) {
		try {
			JSONObject jsonObject = new JSONObject(stepDayJson2);
			distance = jsonObject.getDouble("distance");
			stepTotal = jsonObject.getString("stepsInTotal");
			upDate = jsonObject.getString("measuredate");
			calorie = jsonObject.getInt("caloriesburned");

			JSONArray jsonArray = jsonObject.getJSONArray("info");
			Arrays.fill(test, 0f);

			for (int j = 0; j < jsonArray.length(); j++) {

				JSONObject jsonObject2 = jsonArray.getJSONObject(j);
				String measureData = jsonObject2.getString("measureData");
				measuredate = jsonObject2.getString("measuredate");
				float measureF = Float.parseFloat(measureData);
				// Expects a timestamp whose characters 11 and 12 are the hour, as in "yyyy-MM-dd
				// HH:mm:ss". Only JSONException is caught, so a non-numeric hour, or one outside 0
				// to 23, throws out of this method.
				String measureData_hour = measuredate.substring(11, 13);
				measuredate = measuredate.substring(0, 10);
				int hour = Integer.parseInt(measureData_hour);

				// A repeated hour overwrites the earlier value.
				test[hour] = measureF;

			}

		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

}
