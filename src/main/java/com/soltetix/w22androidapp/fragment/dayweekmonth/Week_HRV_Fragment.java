/*
 * Shows a week of fatigue and mood results, first from the JSON cached in preferences and then
 * from a fresh network response. A background thread fetches the new JSON, posts message 1001 and
 * writes it to the cache, and the handler then redraws on the main thread. upDateUi reads
 * statusCode, then paresJson turns the newfatigue, fatigue and mood arrays into the latest
 * readings and into per-day counts. caculateFatigue and caculateMood reduce those counts to one
 * weighted score per weekday. The chart, the two progress views and the text fields are set only
 * when the whole parse completes without an exception.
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
import com.soltetix.w22androidapp.utils.JsonUtil;
import com.soltetix.w22androidapp.utils.MyHandler;
import com.soltetix.w22androidapp.utils.PrefUtils2MyReport;
import com.soltetix.w22androidapp.view.ProgressHRV_DataView;
import com.soltetix.w22androidapp.view.Week_HRV_DataView;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Arrays;

public class Week_HRV_Fragment extends Fragment {

	private ProgressHRV_DataView mProgressHRV_DataView_blue;
	private ProgressHRV_DataView mProgressHRV_DataView_green;
	private Week_HRV_DataView mWeek_HRV_DataView;
	private View view;
	private MyHandler handler;
	private TextView tv_date;// 日期
	private TextView tv_up_fatigue;
	private TextView tv_up_mood;
	private ImageView iv_up_mood;
	private ImageView iv_up_fatigue;
	private TextView tv_up_fatigue_description;
	private TextView tv_up_mood_description;
	private TextView tv_title_date;
	private TextView tv_titleDate;
	/**
	 * Per-day counts, indexed by JsonUtil.dayForWeek. They are cleared before each parse, so a day
	 * missing from a later response shows no count. An index outside 0..6 throws, and the catch
	 * in paresJson swallows it.
	 */
	private int[] fatigueNormal = new int[7];
	private int[] fatigueTired = new int[7];
	private int[] fatigueVeryTired = new int[7];
	private int[] moodCalm = new int[7];
	private int[] moodExcitement = new int[7];
	private int[] moodDepression = new int[7];
	private float[] fatigueTrueData = new float[7];
	private float[] moodTrueData = new float[7];
	/**
	 * Latest fatigue score: 25 for Normal, 50 for Tired, 75 for Very tired. A label matching none
	 * of these leaves the value from the previous parse.
	 */
	private float upFatigue = 0;// 疲劳度
	private float upMood = 0;// 心情
	private TextView tv_up_big;
	private TextView tv_up_little;
	private String upDataF;
	private String upDataM;
	/**
	 * Holds the JSON being shown. The main thread sets it from the cache, then the fetch thread
	 * overwrites it before posting 1001.
	 */
	private String hrvData;
	private String upDateStr = "";
	private String upFatigueStr = null;
	/**
	 * Starts at 0, so upDateUi proceeds until a body carrying statusCode arrives. A value of 2
	 * makes upDateUi leave the views as they are.
	 */
	private int status = 0; // status,接口状态
	/**
	 * Set true on entry to paresJson and cleared only after both the fatigue and mood arrays are
	 * processed, so upDateUi draws nothing from a response that threw partway through.
	 */
	private boolean parseFailed = false;
	private FragmentActivity mActivity;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_myreport_hrv_week2, container, false);
		initView(view);
		getData();
		return view;
	}

	// 得到控件
	private void initView(View view) {
		mWeek_HRV_DataView = (Week_HRV_DataView) view.findViewById(R.id.dataview_week_hrv);
		tv_date = (TextView) view.findViewById(R.id.tv_week_hrv_itemtitledate);
		mProgressHRV_DataView_blue = (ProgressHRV_DataView) view.findViewById(R.id.dataview_hrv_week_blue);
		mProgressHRV_DataView_green = (ProgressHRV_DataView) view.findViewById(R.id.dataview_hrv_week_green);
		// 最新HRV的分数和状态描述
		tv_up_fatigue = (TextView) view.findViewById(R.id.week_fatigue_code);
		tv_up_mood = (TextView) view.findViewById(R.id.week_mood_code);
		tv_up_fatigue_description = (TextView) view.findViewById(R.id.fatigue_up_tv_week);
		iv_up_fatigue = (ImageView) view.findViewById(R.id.fatigue_up_image_week);

		tv_up_mood_description = (TextView) view.findViewById(R.id.mood_up_tv_week);
	}

	// 获取数据
	private void getData() {
		// The handler is created before the cache read and before the thread starts, so
		// getDataFromNet2Show always has a handler to post to.
		handler = new MyHandler(getActivity()) {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 1001:
					// 更新ui
					upDateUi();
					break;
				default:
					break;
				}
			};
		};
		hrvData = PrefUtils2MyReport.getString(getActivity(), "MyReport_HRV_CACHE_WEEK", "");
		if (!"".equals(hrvData)) {
			upDateUi();
		}

		// The activity is captured on the main thread so the worker uses this reference for the
		// request and for the cache write.
		mActivity = getActivity();
		Thread s = new Thread(new Runnable() {
			@Override
			public void run() {
				getDataFromNet2Show();
			}
		});
		s.start();

	}

	// 从网络获取数据,显示ui
	private void getDataFromNet2Show() {
		// 请求数据
		hrvData = HttpUrlRequest.getInstance().getEcgWeekData(mActivity, "", "0", "getWeekHRVMyreport.do");
		// A null response leaves both the screen and the cache as they were.
		if (hrvData != null) {
			handler.sendEmptyMessage(1001);
			PrefUtils2MyReport.setString(mActivity, "MyReport_HRV_CACHE_WEEK", hrvData);
		}
	}

	// 更新ui
	private void upDateUi() {
		// Status is read before anything else, so a body whose statusCode is 2 leaves whatever was
		// drawn earlier on screen.
		paresStatus(hrvData);
		if (hrvData != null && status != 2) {
			Log.d("weekhrvData", hrvData + "");
			// 对json数据进行解析
			paresJson(hrvData);
			// Returning here keeps the result of a parse that threw off the views, including
			// values it had already filled in.
			if (parseFailed) {
				return;
			}

			// 设置数据
			mWeek_HRV_DataView.setData(fatigueTrueData, moodTrueData);
			// 日期区域
			tv_date.setText(upDateStr + "");
			// 为蓝色和绿色view设置数据
			mProgressHRV_DataView_blue.setData(upFatigue, 1);
			mProgressHRV_DataView_green.setData(upMood, 2);

			// 疲劳度分数
			tv_up_fatigue.setText(upFatigue + "");
			// 心情分数
			tv_up_mood.setText(upMood + "");
			// 疲劳度描述
			if (null != upFatigueStr) {
				tv_up_fatigue_description.setText(upFatigueStr + "");
			}

			// 心情描述
			if (null != upDataM) {
				tv_up_mood_description.setText(upDataM + "");
			}

		}
	}

	// 对json数据进行解析
	private void paresJson(String hrvDayJson) {
		parseFailed = true;
		try {
			JSONObject jsonObject = new JSONObject(hrvDayJson);
			// 最新的心情疲劳的值
			JSONArray upDataArray = jsonObject.getJSONArray("newfatigue");
			// 疲劳度在第二条
			JSONObject jsonObject5 = upDataArray.getJSONObject(1);
			upDateStr = jsonObject5.getString("measuredate");
			upDataF = jsonObject5.getString("measureData");

			// Labels are matched exactly, including case. Any other label keeps upFatigue and
			// upFatigueStr from the previous parse.
			if ("Tired".equals(upDataF)) {
				upFatigue = 50;
				upFatigueStr = getResources().getString(R.string.text_detail_fatigue_measure2);
			} else if ("Very tired".equals(upDataF)) {
				upFatigue = 75;
				upFatigueStr = getResources().getString(R.string.text_detail_fatigue_measure1);
			} else if ("Normal".equals(upDataF)) {
				upFatigue = 25;
				upFatigueStr = getResources().getString(R.string.text_detail_fatigue_measure3);
			}

			// 心情在第一条
			JSONObject jsonObject3 = upDataArray.getJSONObject(0);

			// upDataM first holds the raw label and is then replaced by the localized description
			// that upDateUi displays. An unrecognised label stays as the raw text, and upMood
			// keeps its old value.
			upDataM = jsonObject3.getString("measureData");
			if ("Calm".equals(upDataM)) {
				upMood = 50;
				upDataM = getResources().getString(R.string.text_detail_mood_measure2);
			} else if ("Depression".equals(upDataM)) {
				upMood = 25;
				upDataM = getResources().getString(R.string.text_detail_mood_low);
			} else if ("Excitement".equals(upDataM)) {
				upMood = 75;
				upDataM = getResources().getString(R.string.text_detail_mood_measure1);
			}
			// 疲劳度
			Arrays.fill(fatigueTired, 0);
			Arrays.fill(fatigueVeryTired, 0);
			Arrays.fill(fatigueNormal, 0);
			JSONArray fatigueArray = jsonObject.getJSONArray("fatigue");

			// fatigue is an array of arrays of objects with measureData, data and date. Each
			// object stores its count in the slot for its weekday, so a second entry for the same
			// day and label overwrites the first rather than adding to it.
			for (int i = 0; i < fatigueArray.length(); i++) {

				JSONArray jsonArray = fatigueArray.getJSONArray(i);

				for (int j = 0; j < jsonArray.length(); j++) {

					JSONObject jsonObject4 = jsonArray.getJSONObject(j);

					String measureData = jsonObject4.getString("measureData");

					int data = jsonObject4.getInt("data");
					String measuredate = jsonObject4.getString("date");

					int dayForWeek = JsonUtil.dayForWeek(measuredate);
					Log.d("dayForWeek", dayForWeek + "");

					if ("Tired".equals(measureData)) {

						fatigueTired[dayForWeek] = data;
					} else if ("Very tired".equals(measureData)) {

						fatigueVeryTired[dayForWeek] = data;
					} else if ("Normal".equals(measureData)) {

						fatigueNormal[dayForWeek] = data;
					}

				}
			}

			// Runs before mood parsing. If mood parsing then throws, fatigueTrueData has already
			// changed, but parseFailed keeps it from being drawn.
			caculateFatigue();

			// 心情
			Arrays.fill(moodCalm, 0);
			Arrays.fill(moodDepression, 0);
			Arrays.fill(moodExcitement, 0);
			JSONArray moodArray = jsonObject.getJSONArray("mood");

			for (int i = 0; i < moodArray.length(); i++) {

				JSONArray jsonArray = moodArray.getJSONArray(i);

				for (int j = 0; j < jsonArray.length(); j++) {

					JSONObject jsonObject6 = jsonArray.getJSONObject(j);

					String measureData = jsonObject6.getString("measureData");
					int data = jsonObject6.getInt("data");
					String measuredate = jsonObject6.getString("date");

					int dayForWeek = JsonUtil.dayForWeek(measuredate);

					// Same day-slot rule as fatigue: a repeated day and label replaces the earlier
					// count.
					if ("Calm".equals(measureData)) {
						moodCalm[dayForWeek] = data;
					} else if ("Depression".equals(measureData)) {
						moodDepression[dayForWeek] = data;
					} else if ("Excitement".equals(measureData)) {
						moodExcitement[dayForWeek] = data;
					}

				}

			}
			caculateMood();
			parseFailed = false;

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	// 计算fatigue
	private void caculateFatigue() {

		for (int i = 0; i < 7; i++) {
			int fatiguesumData = 0;
			fatiguesumData += fatigueTired[i];
			fatiguesumData += fatigueVeryTired[i];
			fatiguesumData += fatigueNormal[i];
			float fatiguecore = 0;
			// A day with no counts gets a score of 0, and this check also avoids dividing by zero.
			if (fatiguesumData != 0) {
				// The cast makes the numerator a float, so the fraction is kept. Example: Normal
				// 2, Tired 1, Very tired 1 gives (50 + 50 + 75) / 4 = 43.75.
				fatiguecore = (float) (fatigueNormal[i] * 25 + fatigueTired[i] * 50 + fatigueVeryTired[i] * 75) / fatiguesumData;
				Log.d("fatiguecore", fatiguecore + "::::" + i);

			}
			fatigueTrueData[i] = fatiguecore;

		}
	}

	// 计算Mood
	private void caculateMood() {

		for (int i = 0; i < 7; i++) {
			int moodsumData = 0;
			moodsumData += moodCalm[i];
			moodsumData += moodDepression[i];
			moodsumData += moodExcitement[i];

			float moodcore = 0;

			if (moodsumData != 0) {
				// Depression weighs 25, Calm 50 and Excitement 75. Example: Calm 3 and Excitement
				// 1 give (150 + 75) / 4 = 56.25.
				moodcore = (float) (moodDepression[i] * 25 + moodCalm[i] * 50 + moodExcitement[i] * 75) / moodsumData;

			}
			moodTrueData[i] = moodcore;

		}

	}

	// 解析status
	private void paresStatus(String json) {
		try {
			// Any exception is swallowed, including one from a body without statusCode.
			JSONObject jsonObject = new JSONObject(json);
			status = jsonObject.getInt("statusCode");
		} catch (Exception e) {
			// 解析失败时保留原来的status
		}

	}

}
