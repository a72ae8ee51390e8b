/*
 * Shows a monthly ECG summary: average, maximum and minimum heart rate, the counts of normal and
 * abnormal readings, a two-slice chart of their shares, and one of four highlighted heart-rate
 * categories. onCreateView binds the views, then getData paints any JSON cached under
 * "MyReport_Ecg_Month" and starts a worker thread that requests getMyreportEcgmonth.do. A non-null
 * reply is stored in the shared ecgWeekDataJson field, message 1001 is sent to the handler, and
 * the reply replaces the cache. upDateUi reads the status code, then has paresJson fill the count,
 * rate and chart fields that it renders.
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

public class Month_ECG_Fragment extends Fragment {

	private String ecgWeekDataJson;
	private View view;
	private ImageView iv_ecgweek2_yeah1, iv_ecgweek2_not1, iv_ecgweek2_yeah2,
			iv_ecgweek2_not2, iv_ecgweek2_yeah3, iv_ecgweek2_not3,
			iv_ecgweek2_yeah4, iv_ecgweek2_not4;
	private TextView tv_ecgweek2_dxhr1, tv_ecgweek2_dxhr2, tv_ecgweek2_dxhr3,
			tv_ecgweek2_dxhr4, tv_title_date, tv_avg, tv_max_min, tv_normal,
			tv_abnormal;
	private Resources resources;
	private ECGDataView mECGDataView;
	/**
	 * Chart slices in degrees. Index 0 is the abnormal share and index 1 the normal share, so
	 * after a complete parse the two add up to 360.
	 */
	private float[] trueData = new float[2];
	/**
	 * Filled by paresJson. They keep their last values when a later parse stops partway through.
	 */
	private String maxHrStr = "", minHrStr = "", dateStr = "";
	private double avgHrDouble;
	/**
	 * statusCode starts at 0 and changes only when the JSON has a readable statusCode. A value of
	 * 2 stops upDateUi from rendering.
	 */
	private int count_abnormal, count_normal, statusCode;
	private MyHandler handler;
	private FragmentActivity hostActivity;

	@Override
	public View onCreateView(LayoutInflater inflater, final ViewGroup container,
			final Bundle savedInstanceState) {
		view = inflater
				.inflate(R.layout.fragment_myreport_ecg_month2, container, false);
		resources = getActivity().getResources();
		initView(view);
		getData();
		return view;
	}

	private void initView(View view) {
		tv_title_date = (TextView) view
				.findViewById(R.id.tv_ecg_month_titledate);
		tv_avg = (TextView) view.findViewById(R.id.avg_ecgmonth2_tv);
		tv_max_min = (TextView) view.findViewById(R.id.max_min_ecg_month2_tv);
		mECGDataView = (ECGDataView) view
				.findViewById(R.id.myreport_dataview_month_ecg);
		mECGDataView.start(2);
		tv_normal = (TextView) view.findViewById(R.id.tv_ecg_month_normal_times);
		tv_abnormal = (TextView) view.findViewById(R.id.tv_ecg_abnormal_month_times);
		
		 iv_ecgweek2_yeah1=(ImageView) view.findViewById(R.id.iv_ecgweek2_yeah1);
		 iv_ecgweek2_not1=(ImageView) view.findViewById(R.id.iv_ecgweek2_not1);
		 iv_ecgweek2_yeah2=(ImageView) view.findViewById(R.id.iv_ecgweek2_yeah2);
		 iv_ecgweek2_not2=(ImageView) view.findViewById(R.id.iv_ecgweek2_not2);
		 iv_ecgweek2_yeah3=(ImageView) view.findViewById(R.id.iv_ecgweek2_yeah3);
		 iv_ecgweek2_not3=(ImageView) view.findViewById(R.id.iv_ecgweek2_not3);
		 iv_ecgweek2_yeah4=(ImageView) view.findViewById(R.id.iv_ecgweek2_yeah4);
		 iv_ecgweek2_not4=(ImageView) view.findViewById(R.id.iv_ecgweek2_not4);
		 
		 tv_ecgweek2_dxhr1=(TextView) view.findViewById(R.id.tv_ecgweek2_dxhr);
		 tv_ecgweek2_dxhr2=(TextView) view.findViewById(R.id.tv_ecgweek2_dxhr2);
		 tv_ecgweek2_dxhr3=(TextView) view.findViewById(R.id.tv_ecgweek2_dxhr3);
		 tv_ecgweek2_dxhr4=(TextView) view.findViewById(R.id.tv_ecgweek2_dxhr4);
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

			}
		};
		// The cached reply is painted before the network call so the screen fills straight away.
		// An empty string means nothing has been cached yet.
		ecgWeekDataJson = PrefUtils2MyReport.getString(getActivity(),
				"MyReport_Ecg_Month", "");
		if (!"".equals(ecgWeekDataJson)) {
			upDateUi();
		}
		// The activity is captured on the calling thread so the worker can pass it to the request
		// and the cache without calling getActivity itself.
		hostActivity = getActivity();
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				getDataFromNet2Show();
			}
		});
		thread.start();
	}

	/**
	 * Runs on the worker thread. The message is sent before the reply is cached. A null reply
	 * sends nothing and leaves the cache as it was, but it still overwrites the field with null.
	 */
	private void getDataFromNet2Show() {
		ecgWeekDataJson = HttpUrlRequest.getInstance().getEcgWeekData(
				hostActivity, "", "0", "getMyreportEcgmonth.do");
		if (ecgWeekDataJson != null) {
			handler.sendEmptyMessage(1001);
			PrefUtils2MyReport.setString(hostActivity,
					"MyReport_Ecg_Month", ecgWeekDataJson);
		}
	}

	/**
	 * Renders only when the status code is not 2. A null field draws nothing.
	 */
	private void upDateUi() {
		getStatusCode();
		if (ecgWeekDataJson != null && statusCode != 2) {
			paresJson(ecgWeekDataJson);
			mECGDataView.setData(trueData);
			if (dateStr != null && !"".equals(dateStr)) {
				// Replaces the character at index 10 with a space. The string needs at least ten
				// characters, or replace throws.
				StringBuffer sb = new StringBuffer(dateStr);
				sb = sb.replace(10, 11, " ");
				tv_title_date.setText(sb.toString() + "");
			}
			// The average is truncated, not rounded: 59.9 becomes 59 and falls into the below-60
			// category further down.
			int avg = (int) avgHrDouble;
			tv_avg.setText(avg + resources.getString(R.string.report_unit_bpm));
			tv_max_min.setText(maxHrStr + "/" + minHrStr
					+ resources.getString(R.string.report_unit_bpm));
			// Zero and one take the singular unit string; two and above take the plural.
			if(count_normal<=1){
				tv_normal.setText(count_normal+resources.getString(R.string.report_unit_time));
			}else {
				tv_normal.setText(count_normal+resources.getString(R.string.report_unit_times));
			}
			if(count_abnormal<=1){
				tv_abnormal.setText(count_abnormal+resources.getString(R.string.report_unit_time));
			}else{
				tv_abnormal.setText(count_abnormal+resources.getString(R.string.report_unit_times));
			}
			//计算有关数值
			String avgHr=String.valueOf(avg);
			if (getActivity() != null
					&& ((maxHrStr!=null) && (minHrStr!=null))) {
				// Max and min arrive as strings and are parsed as floats, then truncated, so
				// "72.9" gives 72. A non-numeric string throws NumberFormatException here.
				int hrMax = (int) Float.parseFloat(maxHrStr);
				int hrMin = (int) Float.parseFloat(minHrStr);
				// Each branch highlights one slot. The spread test runs first and wins over the
				// average, so max 130 and min 55 (a spread of 75) selects slot 3 even when the
				// average is normal. Otherwise the average picks slot 4 below 60, slot 1 for 60 to
				// 100 inclusive, and slot 2 above 100. The chosen slot shows its yeah icon, hides
				// its not icon and colors its label color_blacklinecolor; the other three slots
				// get the reverse.
				if (hrMax - hrMin >= 70){
					iv_ecgweek2_yeah4.setVisibility(View.GONE);
					iv_ecgweek2_yeah3.setVisibility(View.VISIBLE);
					iv_ecgweek2_yeah2.setVisibility(View.GONE);
					iv_ecgweek2_yeah1.setVisibility(View.GONE);
					
					iv_ecgweek2_not1.setVisibility(View.VISIBLE);
					iv_ecgweek2_not2.setVisibility(View.VISIBLE);
					iv_ecgweek2_not3.setVisibility(View.GONE);
					iv_ecgweek2_not4.setVisibility(View.VISIBLE);
					
					tv_ecgweek2_dxhr1.setTextColor(getResources().getColor(R.color.color_maintextcolor));
					tv_ecgweek2_dxhr2.setTextColor(getResources().getColor(R.color.color_maintextcolor));
					tv_ecgweek2_dxhr3.setTextColor(getResources().getColor(R.color.color_blacklinecolor));
					tv_ecgweek2_dxhr4.setTextColor(getResources().getColor(R.color.color_maintextcolor));
				} else if(Integer.parseInt(avgHr)<60){
					iv_ecgweek2_yeah4.setVisibility(View.VISIBLE);
					iv_ecgweek2_yeah3.setVisibility(View.GONE);
					iv_ecgweek2_yeah2.setVisibility(View.GONE);
					iv_ecgweek2_yeah1.setVisibility(View.GONE);
					
					iv_ecgweek2_not1.setVisibility(View.VISIBLE);
					iv_ecgweek2_not2.setVisibility(View.VISIBLE);
					iv_ecgweek2_not3.setVisibility(View.VISIBLE);
					iv_ecgweek2_not4.setVisibility(View.GONE);
					
					tv_ecgweek2_dxhr1.setTextColor(getResources().getColor(R.color.color_maintextcolor));
					tv_ecgweek2_dxhr2.setTextColor(getResources().getColor(R.color.color_maintextcolor));
					tv_ecgweek2_dxhr3.setTextColor(getResources().getColor(R.color.color_maintextcolor));
					tv_ecgweek2_dxhr4.setTextColor(getResources().getColor(R.color.color_blacklinecolor));
				} else if (Integer.parseInt(avgHr)>=60 && Integer.parseInt(avgHr)<=100) {
					iv_ecgweek2_yeah4.setVisibility(View.GONE);
					iv_ecgweek2_yeah3.setVisibility(View.GONE);
					iv_ecgweek2_yeah2.setVisibility(View.GONE);
					iv_ecgweek2_yeah1.setVisibility(View.VISIBLE);
					
					iv_ecgweek2_not1.setVisibility(View.GONE);
					iv_ecgweek2_not2.setVisibility(View.VISIBLE);
					iv_ecgweek2_not3.setVisibility(View.VISIBLE);
					iv_ecgweek2_not4.setVisibility(View.VISIBLE);
					
					tv_ecgweek2_dxhr1.setTextColor(getResources().getColor(R.color.color_blacklinecolor));
					tv_ecgweek2_dxhr2.setTextColor(getResources().getColor(R.color.color_maintextcolor));
					tv_ecgweek2_dxhr3.setTextColor(getResources().getColor(R.color.color_maintextcolor));
					tv_ecgweek2_dxhr4.setTextColor(getResources().getColor(R.color.color_maintextcolor));
				} else if (Integer.parseInt(avgHr)>100) {
					iv_ecgweek2_yeah4.setVisibility(View.GONE);
					iv_ecgweek2_yeah3.setVisibility(View.GONE);
					iv_ecgweek2_yeah2.setVisibility(View.VISIBLE);
					iv_ecgweek2_yeah1.setVisibility(View.GONE);
					
					iv_ecgweek2_not1.setVisibility(View.VISIBLE);
					iv_ecgweek2_not2.setVisibility(View.GONE);
					iv_ecgweek2_not3.setVisibility(View.VISIBLE);
					iv_ecgweek2_not4.setVisibility(View.VISIBLE);
					
					tv_ecgweek2_dxhr1.setTextColor(getResources().getColor(R.color.color_maintextcolor));
					tv_ecgweek2_dxhr2.setTextColor(getResources().getColor(R.color.color_blacklinecolor));
					tv_ecgweek2_dxhr3.setTextColor(getResources().getColor(R.color.color_maintextcolor));
					tv_ecgweek2_dxhr4.setTextColor(getResources().getColor(R.color.color_maintextcolor));
				}
			}
		
		}
	}

	private void paresJson(String ecgWeekDataJson) {
		// Counts are reset before parsing so they do not add onto the previous reply's totals. The
		// other fields are not reset.
		count_abnormal = 0;
		count_normal = 0;
		if (ecgWeekDataJson != null && !"".equals(ecgWeekDataJson)) {
			try {
				JSONObject jsonObject = new JSONObject(ecgWeekDataJson);
				avgHrDouble = jsonObject.getDouble("avgHr");
				maxHrStr = jsonObject.getString("maxHr");
				minHrStr = jsonObject.getString("minHr");
				dateStr = jsonObject.getString("measuredate");
				JSONArray jsonArray = jsonObject.getJSONArray("info");
				// Entries whose measureData is neither Abnormal nor Normal are skipped. Repeated
				// entries of the same type add up.
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject jsonObject2 = jsonArray.getJSONObject(i);
					String typeStr = jsonObject2.getString("measureData");
					if ("Abnormal".equals(typeStr)) {
						count_abnormal += jsonObject2.getInt("count");
					} else if ("Normal".equals(typeStr)) {
						count_normal += jsonObject2.getInt("count");
					}
				}
				// Turns the abnormal share into degrees: 3 abnormal and 9 normal give 3/12*360 =
				// 90, leaving 270 for normal.
				float abnormaldu = count_abnormal / (float) (count_abnormal+count_normal) * 360.0f;
				float normaldu = 360 - abnormaldu;
				trueData[0] = abnormaldu;
				trueData[1] = normaldu;
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Leaves statusCode unchanged when the JSON is null, empty, unparsable or has no statusCode
	 * key.
	 */
	private void getStatusCode() {
		if (ecgWeekDataJson != null && !"".equals(ecgWeekDataJson)) {

			try {
				statusCode = new JSONObject(ecgWeekDataJson)
						.getInt("statusCode");
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}
	}
}
