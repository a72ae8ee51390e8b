/*
 * Shows one week of walking data: steps per weekday in a chart, plus total steps, distance and
 * calories. On view creation it binds the views and draws any JSON reply cached in preferences at
 * once. It then starts a thread that fetches a fresh reply. A non-null reply sends message 1001 to
 * the handler, which redraws, and is then written to the cache. Each redraw parses the JSON held
 * in stepWeekJson into the fields and writes them to the views only when statusCode is 1; the
 * fetch thread writes stepWeekJson and the redraw reads it.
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
import com.soltetix.w22androidapp.utils.JsonUtil;
import com.soltetix.w22androidapp.utils.MyHandler;
import com.soltetix.w22androidapp.utils.PrefUtils2MyReport;
import com.soltetix.w22androidapp.view.Week_StepDataView;

import java.text.DecimalFormat;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 类描述:myReport汇总中常规运动中周步行数据
 */
public class Week_Step_Fragment extends Fragment {

	/**
	 * One value per weekday, indexed by the result of JsonUtil.dayForWeek, so that result must be
	 * 0 to 6. Slots are cleared before each parse, so a day missing from a reply shows 0.
	 */
	private float[] data = new float[7];
	private float[] temps = new float[7];
	// 显示常规运动一周步行的自定义数据控件
	private Week_StepDataView mWeek_StepDataView;
	private View view;
	private TextView tv_step_total, tv_step_distance, tv_step_caluli,
			tv_step_day_date, tv_distance_text, tv_distance_text_mile,
			tv_distance_text_mile1;
	/**
	 * Built in getData; the fetch thread sends it message 1001, so the redraw runs through
	 * handleMessage and not on the fetch thread itself.
	 */
	private MyHandler handler;
	// Unit labels from the layout, shown for distances under 1000 m
	private CharSequence distanceUnitText, mileUnitText;

	/**
	 * Week totals filled by parseJson and read by upDateUi; they keep their last values when a
	 * parse fails or statusCode is not 1.
	 */
	private int calorie;
	private double distance;
	private String stepTotal;

	/**
	 * Starts as the cached string, then is replaced by the fetch thread's reply, which may be
	 * null.
	 */
	private String stepWeekJson = null;
	private String measuredate, date;
	/**
	 * Null until a parse reads statusCode; upDateUi draws only when it equals 1.
	 */
	private Integer status;
	/**
	 * Captured before the fetch thread starts; that thread uses it for the request and for the
	 * cache write.
	 */
	private FragmentActivity mActivity;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_myreport_steps_week2,
				container, false);
		initView(view);
		getData();
		return view;
	}

	private void initView(View view) {
		mWeek_StepDataView = (Week_StepDataView) view
				.findViewById(R.id.dataview_steps_myreport_week);
		tv_step_total = (TextView) view
				.findViewById(R.id.tv_myreport_week_stepstotal);
		tv_step_distance = (TextView) view
				.findViewById(R.id.tv_myreport_week_steps_distance);
		tv_step_caluli = (TextView) view
				.findViewById(R.id.tv_myreport_steps_kll_week);
		tv_step_day_date = (TextView) view
				.findViewById(R.id.tv_step_title_date_week);
		tv_distance_text = (TextView) view
				.findViewById(R.id.tv_child_rangedata_text_week);
		tv_distance_text_mile = (TextView) view
				.findViewById(R.id.tv_myreport_week_steps_distance_mile_data);
		tv_distance_text_mile1 = (TextView) view
				.findViewById(R.id.tv_myreport_week_steps_distance_mile);
		// Kept because the branch for 1000 m or more swaps these labels for km and mile strings; a
		// later reply under 1000 m puts the layout's own labels back.
		distanceUnitText = tv_distance_text.getText();
		mileUnitText = tv_distance_text_mile1.getText();
	}

	private void getData() {
		// Only message 1001 is handled; it re-parses stepWeekJson and redraws.
		handler = new MyHandler(getActivity()) {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 1001:
					upDateUi();
					break;
				}
			}
		};
		mActivity = getActivity();
		stepWeekJson = PrefUtils2MyReport.getString(getActivity(),
				"MyReport_STEP_CACHE_WEEK", "");
		Log.d("stepWeekJson", stepWeekJson + "********");
		// An empty string is the preference default and means nothing is cached; otherwise the
		// cached week is drawn before the network reply arrives.
		if (!"".equals(stepWeekJson)) {
			upDateUi();
		}
		Thread thread = new Thread(new Runnable() {
			public void run() {
				getDataFromNet2Show();
			}
		});
		thread.start();
	}

	private void getDataFromNet2Show() {
		// Overwrites the cached string; a null reply skips both the redraw and the cache write, so
		// the screen keeps what it showed.
		stepWeekJson = HttpUrlRequest.getInstance().getEcgWeekData(
				mActivity, "", "0", "getWeekStepMyreport.do");
		Log.d("stepWeekJson", stepWeekJson + "......");
		if (stepWeekJson != null) {
			handler.sendEmptyMessage(1001);
			PrefUtils2MyReport.setString(mActivity,
					"MyReport_STEP_CACHE_WEEK", stepWeekJson);
		}
	}

	private void upDateUi() {
		if (stepWeekJson != null) {
			parseJson(stepWeekJson);
			Log.d("stepWeekJson", stepWeekJson);
			if (status != null && status.equals(1)) {
				mWeek_StepDataView.setData(data);
				tv_step_day_date.setText(measuredate + "");
				// 显示步数、距离、卡路里
				tv_step_total.setText(stepTotal + " ");
				tv_step_caluli.setText(calorie + " ");
				// distance is in metres: 800 m gives 0.8 × 0.621 = 0.4968 miles.
				double miles = distance / 1000 * 0.621;
				// Below 1000 m it shows metres and whole feet: 800 m shows 800.0 and (int)(0.4968
				// × 5280) = 2623. Otherwise it shows km and miles to one decimal: 2500 m shows 2.5
				// and 1.5525 formatted as 1.6.
				if (distance < 1000) {
					tv_distance_text.setText(distanceUnitText);
					tv_distance_text_mile1.setText(mileUnitText);
					tv_step_distance.setText(distance + " ");
					String p = (int) (miles * 5280) + "";
					tv_distance_text_mile.setText(p + "");
				} else {
					DecimalFormat decimalFormat = new DecimalFormat("0.0");// 格式化小数
					String p = decimalFormat.format(distance / 1000);// 返回的是String类型
					// getResources needs the fragment attached to an activity; when it is not, the
					// unit label keeps its old text but the number is still written.
					if (getActivity() != null) {
						tv_distance_text.setText(getResources().getString(
								R.string.mainclick_utils_kmtext)
								+ "");
					}
					tv_step_distance.setText(p + "");
					DecimalFormat decimalFormat2 = new DecimalFormat("0.0");// 格式化小数
					String p2 = decimalFormat2.format(miles);// 返回的是String类型
					if (getActivity() != null) {
						tv_distance_text_mile1.setText(getResources().getString(
								R.string.mainclick_utils_miles)
								+ "");
					}
					tv_distance_text_mile.setText(p2 + "");
				}
			}
		}
	}

	/**
	 * Only statusCode 1 fills the fields; other codes change only status. Any exception, such as
	 * bad JSON, a missing key or a non-numeric measureData, is printed and swallowed, so fields
	 * set before it keep their new values and the rest keep their old ones.
	 */
	private void parseJson(String stepWeekJson) {
		try {
			JSONObject jsonObject = new JSONObject(stepWeekJson);
			status = jsonObject.getInt("statusCode");
			if (status.intValue() == 1) {
				calorie = jsonObject.getInt("caloriesburned");
				distance = jsonObject.getDouble("distance");
				stepTotal = jsonObject.getString("stepsInTotal");
				measuredate = jsonObject.getString("measuredate");
				Log.d("measuredate", measuredate + "");
				JSONArray jsonArray = jsonObject.getJSONArray("info");
				// Cleared on each parse so that days absent from info stay 0.
				Arrays.fill(data, 0);
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject itemObject = jsonArray.getJSONObject(i);
					String measureData = itemObject.getString("measureData");
					Log.d("measureData", measureData + "");
					date = itemObject.getString("date");
					// Entries that fall on the same weekday overwrite each other, and the last one
					// in info wins.
					int dayForWeek = JsonUtil.dayForWeek(date);// 获取是周几
					Log.d("dayForWeek", dayForWeek + "");
					float parseFloat = Float.parseFloat(measureData);
					data[dayForWeek] = parseFloat;
				}
			} else if (status.equals(2)) {
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
