/*
 * Shows a monthly HRV report: a per-day chart of fatigue and mood scores for up to 31 days, two
 * progress bars with texts for the latest fatigue and mood readings, and the latest measurement
 * date. getData paints any JSON cached under "MyReport_HRV_CACHE_MONTH", then starts a worker
 * thread that requests getMonthHRVMyreport.do. A non-null reply goes into monthHrvJson, triggers
 * message 1001 and replaces the cache. upDateUi checks the status. paresJson then fills six
 * per-day count arrays, turns them into scores through caculateFatigue and caculateMood, and reads
 * the latest readings that upDateUi hands to the views.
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
import android.widget.ImageView;
import android.widget.TextView;

import com.soltetix.w22androidapp.R;
import com.soltetix.w22androidapp.net.HttpUrlRequest;
import com.soltetix.w22androidapp.utils.MyHandler;
import com.soltetix.w22androidapp.utils.PrefUtils2MyReport;
import com.soltetix.w22androidapp.view.Month_HRVDataView;
import com.soltetix.w22androidapp.view.ProgressHRV_DataView;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Arrays;

public class Month_HRV_Fragment extends Fragment {

	private View view;
	private Month_HRVDataView mMonth_HRVDataView;
	private TextView tv_title_date, tv_up_little, tv_up_big, tv_up_fatigue,
			tv_up_mood, tv_up_fatigue_description, tv_up_mood_description;
	private ImageView iv_up_fatigue, iv_up_mood;
	private float[] dataUp = new float[31];
	private float[] dataDwon = new float[31];
	private String monthHrvJson, upFatigueStr, upDateStr = "", upDataM;
	private int status;
	private MyHandler handler;
	private FragmentActivity mActivity;
	/**
	 * Per-day counts indexed by day of month minus one. The arrays have 32 slots, but the score
	 * loops read only indices 0 to 30.
	 */
	private int[] fatigueNormal = new int[32];
	private int[] fatigueTired = new int[32];
	private int[] fatigueVeryTired = new int[32];
	private int[] moodCalm = new int[32];
	private int[] moodExcitement = new int[32];
	private int[] moodDepression = new int[32];
	/**
	 * Per-day weighted scores from 25 to 75, or 0 for a day with no readings. Both arrays are
	 * passed to the month chart.
	 */
	private float[] fatigueTrueData = new float[32];
	private float[] moodTrueData = new float[32];
	private TextView tv_titleDate;
	private ProgressHRV_DataView mProgressHRV_DataView_blue,
			mProgressHRV_DataView_green;
	/**
	 * Latest fatigue and mood levels: 25, 50 or 75. They keep their previous values when the
	 * reply's text matches none of the known values.
	 */
	private float upFatigue = 0.0f;
	private float upMood = 0.0f;

	@Override
	public View onCreateView(LayoutInflater inflater, final ViewGroup container,
			final Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_myreport_hrv_month2, container,
				false);
		initView(view);
		getData();
		return view;
	}

	private void initView(View view) {
		mMonth_HRVDataView = (Month_HRVDataView) view
				.findViewById(R.id.dataview_month_hrv);
		tv_title_date = (TextView) view
				.findViewById(R.id.tv_month_hrv_itemtitledate);
		mProgressHRV_DataView_blue = (ProgressHRV_DataView) view
				.findViewById(R.id.dataview_hrv_month_blue);
		mProgressHRV_DataView_green = (ProgressHRV_DataView) view
				.findViewById(R.id.dataview_hrv_month_green);
		tv_up_fatigue = (TextView) view.findViewById(R.id.month_fatigue_code);
		tv_up_mood = (TextView) view.findViewById(R.id.month_mood_code);
		tv_up_fatigue_description = (TextView) view
				.findViewById(R.id.fatigue_up_tv_month);
		iv_up_fatigue = (ImageView) view.findViewById(R.id.fatigue_up_image_month);
		tv_up_mood_description = (TextView) view.findViewById(R.id.mood_up_tv_month);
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
		monthHrvJson = PrefUtils2MyReport.getString(getActivity(),
				"MyReport_HRV_CACHE_MONTH", "");
		if (!"".equals(monthHrvJson)) {
			upDateUi();
		}

		mActivity = getActivity();
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				getDataFromNet2Show();
			}
		});
		thread.start();
	}

	/**
	 * Runs on the worker thread. The message is sent before caching, and a null reply leaves the
	 * cache untouched.
	 */
	private void getDataFromNet2Show() {
		monthHrvJson = HttpUrlRequest.getInstance().getEcgWeekData(
				mActivity, "", "0", "getMonthHRVMyreport.do");
		if (monthHrvJson != null) {
			handler.sendEmptyMessage(1001);
			PrefUtils2MyReport.setString(mActivity,
					"MyReport_HRV_CACHE_MONTH", monthHrvJson);
		}
	}

	private void upDateUi() {
		paresStatus(monthHrvJson);
		// status keeps its previous value when the JSON cannot be read, so an earlier 2 still
		// blocks rendering.
		if (monthHrvJson != null && status != 2) {
			paresJson(monthHrvJson);
			Log.d("monthHrvJson", monthHrvJson+"");
			Log.d("fatigueTrueData", fatigueTrueData.length+"");
			Log.d("moodTrueData", moodTrueData.length+"");
			mMonth_HRVDataView.setData(fatigueTrueData, moodTrueData);
			tv_title_date.setText(upDateStr + "");

			mProgressHRV_DataView_blue.setData(upFatigue, 1);
			mProgressHRV_DataView_green.setData(upMood, 2);
			tv_up_fatigue.setText(upFatigue + "");
			tv_up_mood.setText(upMood + "");
			if (upFatigueStr != null) {
				tv_up_fatigue_description.setText(upFatigueStr + "");
			}
			if (upDataM != null) {
				tv_up_mood_description.setText(upDataM + "");
			}
		}

	}

	private void paresJson(String hrvDayJson) {
		try {
			JSONObject jsonObject = new JSONObject(hrvDayJson);
			Arrays.fill(fatigueNormal, 0);
			Arrays.fill(fatigueTired, 0);
			Arrays.fill(fatigueVeryTired, 0);
			Arrays.fill(moodCalm, 0);
			Arrays.fill(moodExcitement, 0);
			Arrays.fill(moodDepression, 0);
			// fatigue is an array of arrays. Each inner array holds entries with measureData, data
			// and date fields.
			JSONArray fatigueArray = jsonObject.getJSONArray("fatigue");
			for (int i = 0; i < fatigueArray.length(); i++) {
				JSONArray jsonArray = fatigueArray.getJSONArray(i);
				for (int j = 0; j < jsonArray.length(); j++) {
					JSONObject jsonObject2 = jsonArray.getJSONObject(j);
					String measureData = jsonObject2.getString("measureData");
					int data = jsonObject2.getInt("data");
					String measuredate = jsonObject2.getString("date");
					Log.d("", "json yicyock");
					Log.d("", "json yicyock");
					// Characters 8 and 9 of the date are read as the day of month, so day 15 lands
					// at index 14. A date shorter than ten characters, or a non-numeric day,
					// throws and ends the whole parse.
					String substring = measuredate.substring(8, 10);
					int parseInt = Integer.parseInt(substring);
					parseInt = parseInt - 1;
					System.out.println("parseInt=" + parseInt);
					// A second entry for the same day and type overwrites the first rather than
					// adding to it. These arrays are cleared at the start of each parse, so a day
					// missing from a new response counts as zero.
					if ("Tired".equals(measureData)) {
						fatigueTired[parseInt] = data;
					} else if ("Very tired".equals(measureData)) {
						fatigueVeryTired[parseInt] = data;
					} else if ("Normal".equals(measureData)) {
						fatigueNormal[parseInt] = data;
					}
				}
			}
			// Fatigue scores are computed before the mood section is read. If the mood section
			// then throws, the fatigue scores are already updated.
			caculateFatigue();
			JSONArray moodArray = jsonObject.getJSONArray("mood");
			for (int i = 0; i < moodArray.length(); i++) {
				JSONArray jsonArray = moodArray.getJSONArray(i);
				for (int j = 0; j < jsonArray.length(); j++) {
					JSONObject jsonObject2 = jsonArray.getJSONObject(j);
					String measureData = jsonObject2.getString("measureData");
					int data = jsonObject2.getInt("data");
					String measuredate = jsonObject2.getString("date");
					String substring = measuredate.substring(8, 10);
					int parseInt = Integer.parseInt(substring);
					parseInt = parseInt - 1;

					if ("Calm".equals(measureData)) {
						moodCalm[parseInt] = data;
					} else if ("Depression".equals(measureData)) {
						moodDepression[parseInt] = data;
					} else if ("Excitement".equals(measureData)) {
						moodExcitement[parseInt] = data;
					}
				}
			}
			caculateMood();
			// The latest fatigue reading and the date come from element 1 of newfatigue, and the
			// latest mood reading from element 0, so the array needs at least two elements.
			JSONArray upDataArray = jsonObject.getJSONArray("newfatigue");
			JSONObject jsonObject2 = upDataArray.getJSONObject(1);
			upDateStr = jsonObject2.getString("measuredate");
			String upDataF = jsonObject2.getString("measureData");
			if ("Tired".equals(upDataF)) {
				upFatigue = 50f;
				upFatigueStr = getResources().getString(
						R.string.text_detail_fatigue_measure2);
			} else if ("Very tired".equals(upDataF)) {
				upFatigue = 75f;
				upFatigueStr = getResources().getString(
						R.string.text_detail_fatigue_measure1);

			} else if ("Normal".equals(upDataF)) {
				upFatigue = 25f;
				upFatigueStr = getResources().getString(
						R.string.text_detail_fatigue_measure3);
			}

			JSONObject jsonObject3 = upDataArray.getJSONObject(0);
			// A mood value matching none of the three cases stays in upDataM as the raw string and
			// is shown as it is.
			upDataM = jsonObject3.getString("measureData");
			if ("Depression".equals(upDataM)) {
				upMood = 25f;
				upDataM = getResources().getString(R.string.text_detail_mood_low);
			} else if ("Calm".equals(upDataM)) {
				upMood = 50f;
				upDataM = getResources().getString(R.string.text_detail_mood_measure2);
			} else if ("Excitement".equals(upDataM)) {
				upMood = 75f;
				upDataM = getResources().getString(R.string.text_detail_mood_measure1);
			}
		} catch (Exception e) {

			e.printStackTrace();
		}
	}

	/**
	 * Weighted average per day, with Normal 25, Tired 50 and Very tired 75. For example, 2 Normal
	 * and 1 Very tired give (50 + 75) / 3 ≈ 41.7. A day with no readings scores 0 instead of
	 * dividing by zero.
	 */
	private void caculateFatigue() {
		for (int i = 0; i < 31; i++) {
			int fatiguesumData = fatigueTired[i] + fatigueVeryTired[i]
					+ fatigueNormal[i];
			float fatiguecore;
			if (fatiguesumData == 0) {
				fatiguecore = 0;
			} else {
				fatiguecore = (fatigueNormal[i] * 25 + fatigueTired[i] * 50 + fatigueVeryTired[i] * 75)
						/ (float) fatiguesumData;
			}
			fatigueTrueData[i] = fatiguecore;
		}
	}

	/**
	 * Same scheme for mood, with Depression 25, Calm 50 and Excitement 75. For example, 1 Calm and
	 * 1 Excitement give 62.5.
	 */
	private void caculateMood() {
		for (int i = 0; i < 31; i++) {
			int moodsumData = moodCalm[i] + moodDepression[i] + moodExcitement[i];
			float moodcore = 0;

			if (moodsumData == 0) {
				moodcore = 0;
			} else {
				moodcore = (moodDepression[i] * 25 + moodCalm[i] * 50 + moodExcitement[i] * 75)
						/ (float) moodsumData;
			}
			moodTrueData[i] = moodcore;
		}
	}

	/**
	 * Any exception, including one from a null or unparsable string, is swallowed and leaves
	 * status unchanged.
	 */
	private void paresStatus(String json) {
		try {
			JSONObject jsonObject = new JSONObject(json);
			status = jsonObject.getInt("statusCode");
		} catch (Exception e) {
		}
	}
}
