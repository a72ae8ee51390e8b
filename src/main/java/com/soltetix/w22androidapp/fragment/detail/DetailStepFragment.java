/*
 * Shows one day's step detail: an hourly bar view plus totals for steps, distance and calories. On
 * creation it reads the launching activity's intent extras. For a friend it puts a single value
 * into one hour slot; otherwise it loads the signed-in user's "Steps" records from the local
 * database into 24 hourly slots. A receiver registered on the activity listens for
 * STEPSAVE_SUCCESS, stores the broadcast extras and posts message 1 to the handler, which reloads
 * the slots for the broadcast date and rewrites the labels. The receiver is unregistered in
 * onDestroy.
 */
package com.soltetix.w22androidapp.fragment.detail;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.soltetix.w22androidapp.R;
import com.soltetix.w22androidapp.activity.ShareActivity;
import com.soltetix.w22androidapp.constant.MainDataList;
import com.soltetix.w22androidapp.db.DBManager;
import com.soltetix.w22androidapp.db.Person;
import com.soltetix.w22androidapp.utils.PrefUtils;
import com.soltetix.w22androidapp.utils.TimeUtils;
import com.soltetix.w22androidapp.view.StepDataView;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class DetailStepFragment extends Fragment {

	private View view;
	private TextView tv_date, tv_up_data,tv_distance_text_mile,tv_distance_text_mile1;
	private TextView tv_distance;
	private TextView tv_calorie;
	private TextView ig_share,tv_distance_text;
	/**
	 * The unit labels as inflated from the layout, kept so that getDataFromLeft can put them back
	 * when a later total falls below 1000 m after an earlier switch to km and miles.
	 */
	private CharSequence distanceUnitDefault, mileUnitDefault;
	private StepDataView mStepDataView;
	private DBManager dbManager;
	private String title;
	private String datacount;
	private String datadate = null;
	private String dataday;
	/**
	 * Set again from the stored user id string each time the database is read.
	 */
	public static int USER_ID;
	private float dataStep;
	/**
	 * One slot per hour, 0 to 23. A refresh clears all slots, then fills the hours that have a
	 * record.
	 */
	private float[] dataStepArray = new float[24];

	// 广播传来的步数数据
	private String dataDate_byBd;
	private String dataSource_byBd;
	private String dataType_byBd;
	/**
	 * Set by initMainDataFromDB2 from the broadcast date, split on spaces. splits[0] is matched
	 * against the first 10 characters of record dates, and splits[1] supplies the hour cutoff and
	 * the time text.
	 */
	private String[] splits;

	private BroadcastReceiver mBroadcastReceiver;
	public static final String BROADCAST_RECEIVER_TAG = "STEPSAVE_SUCCESS";

	private boolean isFriendMain;

	/**
	 * Message 1 comes only from MyBroadcastReceiver. The refresh runs only while the fragment has
	 * an activity, because getDataFromLeft reads string resources and preferences through it.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 1:
					Log.d("sqs", "准备刷新页面咯！！！！！");
					if (getActivity() != null){ //防止BUG
						getDataFromLeft();
					}
					break;
				default:
					break;
			}
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {

		// Created before getData runs, because getData reads the database through it.
		dbManager = new DBManager(getActivity());
		view = inflater.inflate(R.layout.detail_step_fragment, container, false);
		// Registers the receiver on the host activity, so it must be matched by the unregister in
		// onDestroy.
		intentFilter();
		initView(view);
		// Read before getData, which branches on it.
		isFriendMain = getActivity().getIntent().getBooleanExtra("isFriendData", false);
		getData();
		return view;
	}

	private void initView(View view) {
		tv_date = (TextView) view.findViewById(R.id.tv_step_detail_title_date);
		tv_up_data = (TextView) view.findViewById(R.id.tv_detail_stepstotal);
		mStepDataView = (StepDataView) view.findViewById(R.id.dataview_steps_myreport_day);
		tv_distance = (TextView) view.findViewById(R.id.tv_detail_steps_distance);
		tv_calorie = (TextView) view.findViewById(R.id.tv_detail_steps_kll_day);
		tv_distance_text = (TextView) view.findViewById(R.id.tv_detail_rangedata_text); //距离单位
		tv_distance_text_mile= (TextView) view.findViewById(R.id.tv_detail_steps_distance_mile_data);
		tv_distance_text_mile1= (TextView) view.findViewById(R.id.tv_detail_steps_distance_mile); //里程单位
		distanceUnitDefault = tv_distance_text.getText();
		mileUnitDefault = tv_distance_text_mile1.getText();
		ig_share = (TextView) view.findViewById(R.id.tv_step_day_detail_share);
		ig_share.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), ShareActivity.class);
				// Shares the current datacount and datadate, which getDataFromLeft overwrites
				// after a broadcast. The same value 7 is used as the request code.
				intent.putExtra("flag", 7);
				intent.putExtra("data", datacount);
				intent.putExtra("date", datadate);
				getActivity().startActivityForResult(intent, 7);
			}
		});
	}


	/***
	 * 从数据库读取存储，跟数据库获取24小时阶梯的值
	 */
	private void initMainDataFromDB() {
		String userIdStr = PrefUtils.getString(getActivity(), "User_Info_UserId", "");
		Log.i("userIdStr", userIdStr);
		// Requires the stored id to be an integer string, or parseInt throws.
		USER_ID = Integer.parseInt(userIdStr);
		List<MainDataList> mainDataLists = new ArrayList<MainDataList>();
		List<String> datadatesLsits = new ArrayList<String>();
		if (dbManager != null) {
			List<Person> mainDataList = dbManager.queryFromType(
					USER_ID + "", "Steps");
			for (Person person : mainDataList) {
				MainDataList mainData = new MainDataList();
				mainData.setMeasureData(person.measureData);
				mainData.setMeasuredate(person.measuredate);
				mainData.setMeasuretype(person.measuretype);
				mainDataLists.add(mainData);
				datadatesLsits.add(person.measuredate);
			}
		}
		// Keeps records whose first 10 characters equal dataday. Characters 11 and 12 give the
		// hour slot, and the two characters before the last three of datadate give the cutoff. For
		// a datadate ending "14:30" the cutoff is 14, so hours 0 to 14 are filled.
		for (int i = 0; i < mainDataLists.size(); i++) {
			if (mainDataLists.get(i).getMeasuredate().substring(0, 10)
					.equals(dataday)) {
				dataStep = Float
						.parseFloat(mainDataLists.get(i).getMeasureData());
				String hourStr = mainDataLists.get(i).getMeasuredate()
						.substring(11, 13);
				String today = datadate.substring(datadate.length() - 5,
						datadate.length() - 3);
				int hourInt = Integer.parseInt(hourStr);
				int todayInt = Integer.parseInt(today);
				if (hourInt <= todayInt) {
					// A later record for the same hour overwrites an earlier one. The array is not
					// cleared here, so this relies on running once on a fresh array.
					dataStepArray[hourInt] = dataStep;
				}
			}
		}
	}
	private void getData() {
		Intent intent = getActivity().getIntent();
		if(intent != null) {
			title = intent.getStringExtra("title");
			datacount = intent.getStringExtra("data");
			datadate = intent.getStringExtra("date");
			dataday = intent.getStringExtra("dateday");

			Log.i("sqs", dataday + "正常点进来dataday");
			Log.i("sqs", datadate + "正常点进来datadate");

			if (isFriendMain){
				if (datadate != null && datacount != null && !"--".equals(datacount)) {
					// In friend mode, characters 6 and 7 of datadate are taken as the hour index,
					// so they must parse to 0 to 23.
					String substring = datadate.substring(6, 8);
					dataStepArray[Integer.valueOf(substring).intValue()] = Float.valueOf(datacount).floatValue();
				}
			}else {
				initMainDataFromDB();
			}

			mStepDataView.setData(dataStepArray);
			// The labels change only when datacount is a real number, not empty or the "--"
			// placeholder.
			if (datacount != null && !"".equals(datacount) && !"--".equals(datacount)) {
				tv_date.setText(datadate + "");
				tv_up_data.setText(datacount + "");

				// Needs a whole number, because parseInt rejects decimals.
				int count = Integer.parseInt(datacount);
				// 热量=步数*4.5u*（每厘米步长/100）*体重kg/1800
				int calorie = (int) (count * 4.5 * 1.75 / 4 / 2 * 75 / 1800);
				// Uses 0.762 m per step, converts km to miles with 0.621 and miles to feet with
				// 5280. For example, 1000 steps gives 762 m, 0.473 mi, and 2498 ft after
				// truncation.
				float speed_mile1 = (float) (count * 0.762);

				double speed_mile2=((float) (count * 0.762)/1000)*0.621; //里程

				// Below 1000 m it shows whole metres and feet under the default labels. Otherwise
				// it shows km and miles with one decimal and switches the labels. For example,
				// 2000 steps gives 1524 m, shown as "1.5" km and "0.9" miles.
				if(speed_mile1 < 1000.0f){

					tv_distance.setText((int)speed_mile1+""); //米*

					String sss=(int)(speed_mile2*5280)+"";
					tv_distance_text_mile.setText(sss); //里程//英尺

				} else{
					DecimalFormat df = new DecimalFormat("0.0");

					float speed_mile = (float) (count * 0.762);

					String result = df.format(speed_mile / 1000f);

					tv_distance_text.setText(getResources().getString(R.string.mainclick_utils_kmtext)); //距离单位
					tv_distance.setText(result);

					DecimalFormat df2 = new DecimalFormat("0.0");
					String result2 = df2.format(speed_mile2);
					tv_distance_text_mile1.setText(getResources().getString(R.string.mainclick_utils_miles)); //里程单位
					tv_distance_text_mile.setText(result2);

				}
				tv_calorie.setText(calorie + "");
			}
		}
	}

	private void intentFilter() {
		// Guards against a second registration by the same fragment instance.
		if (mBroadcastReceiver != null) {
			return;
		}
		mBroadcastReceiver = new MyBroadcastReceiver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(BROADCAST_RECEIVER_TAG);
		getActivity().registerReceiver(mBroadcastReceiver, intentFilter);
	}

	class MyBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {

			String action = intent.getAction();
			// Only stores the extras and defers the work, so the database read and view updates
			// run in the handler.
			if (BROADCAST_RECEIVER_TAG.equals(action)) {
				dataType_byBd = intent.getStringExtra("dataType");
				dataDate_byBd = intent.getStringExtra("dataDate");
				dataSource_byBd = intent.getStringExtra("dataSource");
				Log.i("sqs", "dataType_byBd" + dataType_byBd);
				Log.i("sqs", "dataDate_byBd" + dataDate_byBd);
				Log.i("sqs", "dataSource_byBd" + dataSource_byBd);
				handler.sendEmptyMessage(1);
			}
		}
	}

	private void getDataFromLeft() {
		Log.i("sqs", dataDate_byBd + "侧边栏进来dataday");
		Log.i("sqs", dataSource_byBd + "侧边栏进来刷新datadate");
		// Monday comes first. It is indexed with dayForWeek - 1, so a result of 1 selects the
		// Monday string.
		String[] weekName = new String[]{getString(R.string.text_myreport_monday),getString(R.string.text_myreport_tuesday)
				,getString(R.string.text_myreport_wendesday), getString(R.string.text_myreport_thursday),getString(R.string.text_myreport_friday)
				,getString(R.string.text_myreport_saturday),getString(R.string.text_myreport_sunday)}; //保存星期几的值


		// Must run before the block below, because it fills splits and refreshes dataStepArray for
		// the broadcast date.
		initMainDataFromDB2();	//从数据库读取的值要通过该方法加工
		mStepDataView.setData(dataStepArray);

		// The chart above is redrawn every time, but the labels change only when the broadcast
		// carried a step count.
		if(dataSource_byBd != null && !"".equals(dataSource_byBd)) { //收到新的步数数据
			try {
				int dayForWeek = TimeUtils.dayForWeek(splits[0]);
				datacount = dataSource_byBd;
				// Builds text of the shape "<weekday> dd /HH:MM" from characters 8 and 9 of the
				// date part and the first five of the time part. Its trailing HH:MM matches what
				// initMainDataFromDB reads as the hour cutoff.
				datadate = weekName[dayForWeek - 1] + " " + splits[0].substring(8, 10) + " " + "/" + splits[1].substring(0, 5);
				tv_date.setText(datadate + "");
				tv_up_data.setText(dataSource_byBd + "");
				int count = Integer.parseInt(dataSource_byBd);
				// 热量=步数*4.5u*（每厘米步长/100）*体重kg/1800
				int calorie = (int) (count * 4.5 * 1.75 / 4 / 2 * 75 / 1800);
				float speed_mile1 = (float) (count * 0.762); //米

				double speed_mile2=((float) (count * 0.762)/1000)*0.621; //里程

				// Unlike getData, this restores the default unit labels, because an earlier
				// refresh may have switched them to km and miles.
				if(speed_mile1 < 1000.0f){
					tv_distance_text.setText(distanceUnitDefault);
					tv_distance_text_mile1.setText(mileUnitDefault);

					tv_distance.setText((int)speed_mile1+""); //米*

					String sss=(int)(speed_mile2*5280)+"";
					tv_distance_text_mile.setText(sss); //里程//英尺

				} else{
					DecimalFormat df = new DecimalFormat("0.0");

					float speed_mile = (float) (count * 0.762);

					String result = df.format(speed_mile / 1000f);

					tv_distance_text.setText(getResources().getString(R.string.mainclick_utils_kmtext)); //距离单位
					tv_distance.setText(result);

					DecimalFormat df2 = new DecimalFormat("0.0");
					String result2 = df2.format(speed_mile2);
					tv_distance_text_mile1.setText(getResources().getString(R.string.mainclick_utils_miles)); //里程单位
					tv_distance_text_mile.setText(result2);

				}
				tv_calorie.setText(calorie + "");
			} catch (Exception e){
				e.printStackTrace();
			}
		}
	}

	/***
	 * 从数据库读取存储，跟数据库获取24小时阶梯的值
	 */
	private void initMainDataFromDB2() {
		String userIdStr = PrefUtils.getString(getActivity(), "User_Info_UserId", "");
		Log.i("userIdStr", userIdStr);
		USER_ID = Integer.parseInt(userIdStr);
		splits = dataDate_byBd.split(" ");
		if(splits == null || splits.length == 0){
			return;
		}
		// Cleared before filling, so hours with no record on the new date do not keep values from
		// a previous day.
		Arrays.fill(dataStepArray, 0f);
		List<MainDataList> mainDataLists = new ArrayList<MainDataList>();
		List<String> datadatesLsits = new ArrayList<String>();
		if(dbManager != null){
			List<Person> mainDataList = dbManager.queryFromType(
					USER_ID+"", "Steps");
			for (Person person : mainDataList) {
				MainDataList mainData = new MainDataList();
				mainData.setMeasureData(person.measureData);
				mainData.setMeasuredate(person.measuredate);
				mainData.setMeasuretype(person.measuretype);
				mainDataLists.add(mainData);
				datadatesLsits.add(person.measuredate);
			}
		}
		for(int i = 0; i < mainDataLists.size(); i++){
			if(mainDataLists.get(i).getMeasuredate().substring(0, 10).equals(splits[0])){
				dataStep = Float.parseFloat(mainDataLists.get(i).getMeasureData());
				String hourStr = mainDataLists.get(i).getMeasuredate().substring(11, 13);
				// The hour of the broadcast time caps the slots filled. For example, "09:…" fills
				// only hours 0 to 9.
				String today = splits[1].substring(0, 2);
				int hourInt = Integer.parseInt(hourStr);
				int todayInt = Integer.parseInt(today);
				if(hourInt <= todayInt){
					dataStepArray[hourInt] = dataStep;
				}
			}
		}
	}


	@Override
	public void onDestroy() {
		super.onDestroy();
		// Releases the receiver registered on the same activity in intentFilter.
		getActivity().unregisterReceiver(mBroadcastReceiver);
	}
}
