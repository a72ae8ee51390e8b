/*
 * Runs a timed mood-and-fatigue measurement on a connected BLE device, then shows, saves and
 * uploads the result. initData registers a broadcast receiver that fills mfm and mff from device
 * broadcasts. A one-second timetask posted on mHandler counts truesecond down from 40, and
 * MeasureControl re-posts it each tick until zero, when the codes become on-screen text or a
 * failure message. Two scale animations alternate through handler messages 5 and 6 while
 * isMeasuring stays true. The done button opens a star-rating dialog; its result in
 * onActivityResult stores the readings locally, uploads them on a background thread and switches
 * to the main content fragment.
 */
package com.soltetix.w22androidapp.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.soltetix.w22androidapp.R;
import com.soltetix.w22androidapp.activity.MainActivity;
import com.soltetix.w22androidapp.constant.MainDataList;
import com.soltetix.w22androidapp.db.DBManager;
import com.soltetix.w22androidapp.db.Person;
import com.soltetix.w22androidapp.fragment.sos.RateStarDialogFragment;
import com.soltetix.w22androidapp.net.HttpNetworkAccess;
import com.soltetix.w22androidapp.net.HttpUrlRequest;
import com.soltetix.w22androidapp.utils.GetLatAndLng;
import com.soltetix.w22androidapp.utils.PrefUtils;
import com.soltetix.w22androidapp.utils.PrefUtils2SaveObj;
import com.soltetix.w22androidapp.utils.UIToastUtil;
import com.braveto.helo.GlobalData;
import com.braveto.helo.ble.BleServiceHelper;
import com.braveto.helo.ble.LinkBleDevice;
import com.braveto.helo.ble.WriteToDevice;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class FragmentMFMeasure extends Fragment implements View.OnClickListener {

	private ImageView iv_animation;
	private TextView iv_done;
	private TextView iv_repeat;
	private TextView measure_fail_repeat;
	private RelativeLayout rl_measure_fail_all_use;
	private RelativeLayout rl_show;
	private RelativeLayout rl_repeat;
	private RelativeLayout rl_done;
	private TextView tv_time;
	private TextView tv_warnning;
	private TextView tv_mond;
	private TextView tv_fatigue;
	private ScaleAnimation Scalein = null;
	private ScaleAnimation Scaleout = null;
	private String title;
	/**
	 * Remaining countdown seconds. It is static, so every instance shares it; resultState puts it
	 * back to 40 after each run, including the one forced by onDestroy.
	 */
	private static int truesecond = 40; // 测量时间
	private String upString;
	private DBManager dbManager;

	/**
	 * Latest mood code from the receiver, empty until a broadcast arrives; cleared when a repeat
	 * measurement starts and after the rating result has been used.
	 */
	private String mfm = "";
	private String mff = "";
	/**
	 * Static and volatile flag read by the animation listeners to keep looping, and by
	 * startMeasureBr, which only sends a measure command while it is false.
	 */
	private static volatile boolean isMeasuring = false; // 状态标志
	/**
	 * Star rating taken from the rating dialog result, 0 until one is returned; sent as text with
	 * every upload.
	 */
	private int starFlag = 0;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		GlobalData.isMainFragment = false;
		View view = inflater.inflate(R.layout.fragment_newui_mf_measure, null);
		// The database helper is built on the application context rather than the activity.
		dbManager = new DBManager(getActivity().getApplicationContext());
		initUI(view);
		// initData has to run after initUI, because initMesureState touches the views and starts
		// the animations created there.
		initData();
		// The cast assumes the host is MainActivity; onDestroy makes the same cast to restore the
		// menu.
		MainActivity context = (MainActivity) getActivity();
		// 测量期间禁止侧滑菜单
		context.getSlidingMenu().setTouchModeAbove(SlidingMenu.TOUCHMODE_NONE);

		return view;
	}

	private void initUI(View view) {
		rl_measure_fail_all_use = (RelativeLayout) view.findViewById(R.id.rl_measure_fail_all_use);
		measure_fail_repeat = (TextView) view.findViewById(R.id.measure_fail_repeat);
		measure_fail_repeat.setOnClickListener(this);

		tv_time = (TextView) view.findViewById(R.id.mf_measure_time);
		tv_warnning = (TextView) view.findViewById(R.id.mf_measure_warnning);
		tv_mond = (TextView) view.findViewById(R.id.mf_measure_mood_title_data);
		tv_fatigue = (TextView) view.findViewById(R.id.mf_measure_fatigue_title_data);
		iv_animation = (ImageView) view.findViewById(R.id.mf_measure_hand_animation);
		iv_done = (TextView) view.findViewById(R.id.mf_measure_dong);
		iv_repeat = (TextView) view.findViewById(R.id.mf_measure_repeat);
		rl_show = (RelativeLayout) view.findViewById(R.id.layout_mf_measure_show);
		rl_repeat = (RelativeLayout) view.findViewById(R.id.layout_mf_measure_repeat);
		rl_done = (RelativeLayout) view.findViewById(R.id.layout_mf_measure_done);
		iv_done.setOnClickListener(this);
		iv_repeat.setOnClickListener(this);

		// Start in the measuring layout: the countdown warning is shown, and the results and
		// buttons are hidden until resultState.
		iv_done.setVisibility(View.GONE);
		iv_repeat.setVisibility(View.GONE);
		tv_mond.setVisibility(View.GONE);
		tv_fatigue.setVisibility(View.GONE);
		rl_repeat.setVisibility(View.GONE);
		rl_done.setVisibility(View.GONE);
		tv_warnning.setVisibility(View.VISIBLE);

		// Each animation posts the message it is given when it ends: 5 starts Scaleout and 6
		// starts Scalein, so the two alternate for as long as isMeasuring is true.
		Scalein = scaleinInit(5);
		Scaleout = scaleoutInit(6);
	}

	/**
	 * Set from the stored user id in updataTheMeasure and read again by the upload thread.
	 */
	int USER_ID;

	private void initData() {
		upString = getString(R.string.measuremoodfatigue);
		// Paired with unregisterReceiver in onDestroy.
		getActivity().registerReceiver(mfReceiver, makeGattUpdateIntentFilter()); // 注冊
		// The first run only sets the flag and sends no measure command; repeats go through
		// startMeasureBr instead.
		isMeasuring = true;
		// 开启测量
		initMesureState();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

	}

	/**
	 * Returns true only when the device is connected, no measurement is running and measureMF
	 * returns 1. For example, connected with isMeasuring false and measureMF returning 0 leaves
	 * isMeasuring false and returns false. If isMeasuring is already true, nothing is sent and the
	 * caller takes the failure path.
	 */
	private boolean startMeasureBr() {
		boolean b = false;
		if (GlobalData.status_Connected) {
			BleServiceHelper.sendBroadcast(getActivity(), "com.braveto.helo.ACTION_GATTS_CONN_SUCCES", true);
			if (!isMeasuring) {
				int i = WriteToDevice.measureMF(getActivity());
				if (i == 1) {
					isMeasuring = true;
				} else {
					isMeasuring = false;
				}
				if (i == 1) {
					b = true;
				} else {
					b = false;
				}
			}

		}
		return b;
	}

	/**
	 * Every UI change for a run goes through this handler: 5 and 6 drive the animation loop, 2 is
	 * a countdown tick, and 7 switches to the result layout.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 5:
				iv_animation.startAnimation(Scaleout);
				break;
			case 6:
				iv_animation.startAnimation(Scalein);
				break;
			case 2:
				// Pads single digits, so 9 shows as 09' and 12 as 12'.
				tv_time.setText((truesecond >= 10 ? truesecond : ("0" + truesecond)) + "'");
				// MeasureControl either posts the next tick or ends the run.
				MeasureControl(truesecond, mfm, mff);
				break;
			case 7:
				resultState();
				break;
			}
		}
	};

	/**
	 * Same UI reset as mesureState, but it neither sends a command to the device nor clears mfm
	 * and mff.
	 */
	private void initMesureState() {
		iv_done.setVisibility(View.GONE);
		iv_repeat.setVisibility(View.GONE);
		tv_mond.setVisibility(View.GONE);
		tv_fatigue.setVisibility(View.GONE);
		rl_repeat.setVisibility(View.GONE);
		rl_done.setVisibility(View.GONE);
		tv_warnning.setVisibility(View.VISIBLE);

		// The 40' label matches truesecond only because resultState has reset it to 40.
		tv_time.setText("40'");
		tv_time.setTextColor(Color.RED);
		tv_time.setTextSize(40);
		// Removing any pending tick first keeps two countdown chains from running at once, which
		// would double the speed.
		mHandler.removeCallbacks(timetask); // 定时测量
		iv_animation.startAnimation(Scalein);
		mHandler.sendEmptyMessage(5);
		// The first tick comes one second after the start.
		mHandler.postDelayed(timetask, 1000);
	}

	private void mesureState() {
		if (startMeasureBr())
		{
			// Clear the previous codes so a reading from the last run is not shown as this run's
			// result.
			mfm = "";
			mff = "";
			iv_done.setVisibility(View.GONE);
			iv_repeat.setVisibility(View.GONE);
			tv_mond.setVisibility(View.GONE);
			tv_fatigue.setVisibility(View.GONE);
			rl_repeat.setVisibility(View.GONE);
			rl_done.setVisibility(View.GONE);
			tv_warnning.setVisibility(View.VISIBLE);

			tv_time.setText("40'");
			tv_time.setTextColor(Color.RED);
			tv_time.setTextSize(40);
			mHandler.removeCallbacks(timetask); // 定时测量
			iv_animation.startAnimation(Scalein);
			mHandler.sendEmptyMessage(5);
			mHandler.postDelayed(timetask, 1000);
		} else {
			// On failure, show the result layout with the values already on screen.
			mHandler.sendEmptyMessage(7); // 测量失败就显示上一次的结果。
			UIToastUtil.setToast(getActivity(), getActivity().getString(R.string.str_measurementfailed));
		}
	}

	/**
	 * Decrements and posts a tick only; the next run is scheduled by MeasureControl, so the chain
	 * stops as soon as it stops posting.
	 */
	private Runnable timetask = new Runnable() {
		@Override
		public void run() {
			truesecond--;
			mHandler.sendEmptyMessage(2);
		}
	};

	private void resultState() {
		// The flag is cleared first so that animation end listeners remove their messages instead
		// of posting new ones.
		isMeasuring = false;

		mHandler.removeMessages(5);
		mHandler.removeMessages(6);
		mHandler.removeCallbacks(timetask); // 停止循环线程
		Scalein.cancel();
		Scaleout.cancel();
		iv_animation.clearAnimation();

		rl_repeat.setVisibility(View.VISIBLE);
		rl_done.setVisibility(View.VISIBLE);
		rl_show.setVisibility(View.VISIBLE);

		iv_done.setVisibility(View.VISIBLE);
		iv_repeat.setVisibility(View.VISIBLE);
		tv_mond.setVisibility(View.VISIBLE);
		tv_fatigue.setVisibility(View.VISIBLE);
		tv_warnning.setVisibility(View.GONE);
		// Reset here so that the next run, in this instance or in a new one, starts from 40.
		truesecond = 40;
		// Turns off notification for this characteristic when the run ends; MeasureControl and
		// onDestroy make the same call.
		LinkBleDevice.getInstance(getActivity()).setNotifCharacteristic("0aabcdef-1111-2222-0000-facebeadaaaa",
				"facebead-ffff-eeee-0003-facebeadaaaa", false);
	}

	// 一定时间内，测量不准确的情况(未佩戴、密度检测等不合格的情况)视为测量失败
	private void MeasureControl(int truesecond, String mfm, String mff) {
		// The parameters shadow the fields with the same values. At zero, an empty code or "03" in
		// either slot counts as failure; otherwise "00", "01" and "02" each pick a mood and a
		// fatigue string. For example, mfm "01" and mff "02" pick main_Calm and main_Verytired.
		// Any other code leaves that text empty.
		if (truesecond <= 0) {
			LinkBleDevice.getInstance(getActivity()).setNotifCharacteristic("0aabcdef-1111-2222-0000-facebeadaaaa",
					"facebead-ffff-eeee-0003-facebeadaaaa", false);
			{
				String str_mood = "";
				String str_fatigue = "";
				if (mfm.equals("") || mff.equals("")) {
					tv_mond.setText("--");
					tv_fatigue.setText("--");
					// After the fragment is detached the failure text is skipped, but resultState
					// below still runs.
					if (null != getActivity()) {
						Resources r = getActivity().getResources();
						tv_time.setText(r.getString(R.string.str_failed));
						tv_time.setTextSize(50);
						tv_time.setTextColor(r.getColor(R.color.time_color));
						rl_measure_fail_all_use.setVisibility(View.VISIBLE);
					}
				} else if (mfm.equals("03") || mff.equals("03")) {
					tv_mond.setText("--");
					tv_fatigue.setText("--");
					if (null != getActivity()) {
						Resources r = getActivity().getResources();
						tv_time.setText(r.getString(R.string.str_failed));
						tv_time.setTextSize(50);
						tv_time.setTextColor(r.getColor(R.color.time_color));
						rl_measure_fail_all_use.setVisibility(View.VISIBLE);
					}
				} else {
					if (null != getActivity()) {
						Resources r = getActivity().getResources();
						tv_time.setText(r.getString(R.string.str_measurementok));
						tv_time.setTextSize(50);
						tv_time.setTextColor(r.getColor(R.color.time_color_ok));

						if (mfm.equals("00"))
							str_mood = r.getString(R.string.main_Depression);
						if (mff.equals("00"))
							str_fatigue = r.getString(R.string.main_Normal);

						if (mfm.equals("01"))
							str_mood = r.getString(R.string.main_Calm);
						if (mff.equals("01"))
							str_fatigue = r.getString(R.string.main_Tired);

						if (mfm.equals("02"))
							str_mood = r.getString(R.string.main_Excitement);
						if (mff.equals("02"))
							str_fatigue = r.getString(R.string.main_Verytired);
						tv_mond.setText(str_mood);
						tv_fatigue.setText(str_fatigue);
					}
				}
			}
			// Both outcomes end the run here, which stops the ticks and the animation.
			resultState();
		} else {
			// While seconds remain, each tick schedules the next one, so 40 reaches 0 after 40
			// ticks of about one second each.
			mHandler.postDelayed(timetask, 1000);
		}
	}

	/**
	 * Listens only for the mood and fatigue actions; each value is read from an extra whose key
	 * equals its action string.
	 */
	private static IntentFilter makeGattUpdateIntentFilter() {
		final IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.braveto.helo.ble.BluetoothLeService.ACTION_MAIN_DATA_MOOD");
		intentFilter.addAction("com.braveto.helo.ble.BluetoothLeService.ACTION_MAIN_DATA_FATIGUE");
		return intentFilter;
	}

	/**
	 * Stores the raw codes only. A broadcast that arrives after the countdown ends still
	 * overwrites them, and that later value is the one used by the done button and by
	 * onActivityResult.
	 */
	private final BroadcastReceiver mfReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			final String action = intent.getAction();
			if ("com.braveto.helo.ble.BluetoothLeService.ACTION_MAIN_DATA_MOOD".equals(action)) {
				mfm = intent.getStringExtra("com.braveto.helo.ble.BluetoothLeService.ACTION_MAIN_DATA_MOOD");
			} else if ("com.braveto.helo.ble.BluetoothLeService.ACTION_MAIN_DATA_FATIGUE".equals(action)) {
				mff = intent.getStringExtra("com.braveto.helo.ble.BluetoothLeService.ACTION_MAIN_DATA_FATIGUE");
			}
		}
	};

	/**
	 * 保存并上传心情和疲劳测量结果
	 */
	public void updataMeasureCheckMethod(String datamood, String datafatigue) {
		// The empty and Invalid texts are skipped, and each value is checked on its own, so mood
		// can be saved without fatigue or the other way round.
		if (datamood != "" && !datamood.equals(getActivity().getString(R.string.str_Invalid))) {
			updataTheMeasure(datamood, getString(R.string.str_Measuremood));
		}
		if (datafatigue != "" && !datafatigue.equals(getActivity().getString(R.string.str_Invalid))) {
			updataTheMeasure(datafatigue, getString(R.string.str_Measurefatigue));
		}
	}

	protected void updataTheMeasure(String dataresult, String datatype) {
		// ret[0] and ret[1] are the stored latitude and longitude, passed to the upload call.
		String ret[] = GetLatAndLng.getLatAndLngFromSp(getActivity());
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
		Date curDate = new Date(System.currentTimeMillis());
		final String time = formatter.format(curDate);
		final ArrayList<Person> persons = new ArrayList<Person>();
		String userIdStr = PrefUtils.getString(getActivity(), "User_Info_UserId", "");
		Log.i("", "userIdStr = " + userIdStr);
		// Without a stored user id nothing is written to the database, uploaded or saved to
		// preferences; only an error is logged.
		if (!userIdStr.equals("")) {
			USER_ID = Integer.parseInt(userIdStr);
			final Person person = new Person(USER_ID, time, datatype, dataresult,
					PrefUtils.getString(getActivity(), "Target", ""));
			persons.add(person);

			dbManager.add(persons);
			// The activity is captured here because getActivity can return null once the fragment
			// is gone, while the thread is still running.
			final Activity activity = getActivity();
			// The network request runs off the main thread, and its outcome is posted back to
			// mHandler as 1001 or 1002.
			new Thread(new Runnable() {

				@Override
				public void run() {
					if (HttpNetworkAccess.isNetworkAvailable(activity)) {

						System.out.println(USER_ID + "  " + datatype + "    " + dataresult + " " + time);
						int data = HttpUrlRequest.getInstance().queryUserMainDataload(activity, "" + USER_ID, time,
								datatype, dataresult, "" + starFlag, ret[0], ret[1], "add.do");
						if (data == 1) {
							mHandler.sendEmptyMessage(1001);
						} else {
							mHandler.sendEmptyMessage(1002);
						}
					}
				}
			}).start();

			// Mood and fatigue results each go to two preference keys, with a flag set to true
			// that marks a new value.
			if (datatype.equals(getString(R.string.str_Measuremood))) {
				MainDataList ML_measure = new MainDataList();
				ML_measure.setMeasureData(dataresult);
				ML_measure.setMeasuretype(getString(R.string.str_Measuremood));
				ML_measure.setMeasuredate(time);

				PrefUtils2SaveObj.setObject(getActivity(), "maindata12", ML_measure); // 保存到sp里面
				PrefUtils2SaveObj.setObject(getActivity(), "measuremood", ML_measure); // 保存到sp里面
				PrefUtils2SaveObj.setBoolean(getActivity(), "mark2mood", true);
			} else if (datatype.equals(getString(R.string.str_Measurefatigue))) {
				MainDataList ML_measure = new MainDataList();
				ML_measure.setMeasureData(dataresult);
				ML_measure.setMeasuretype(getString(R.string.str_Measurefatigue));
				ML_measure.setMeasuredate(time);

				PrefUtils2SaveObj.setObject(getActivity(), "maindata18", ML_measure); // 保存到sp里面
				PrefUtils2SaveObj.setObject(getActivity(), "measurefatigue", ML_measure); // 保存到sp里面
				PrefUtils2SaveObj.setBoolean(getActivity(), "mark2fatigue", true);
			}
		} else {
			Log.e("", "USER_ID =" + "上传数据失败 ");
		}
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onDestroy() {
		// Capture the flag before resultState clears it, so the stop command is only sent if a
		// measurement was running.
		final boolean wasMeasuring = isMeasuring;
		final Activity activity = getActivity();
		resultState();
		// The stop command is written on a background thread, using the activity captured above.
		new Thread(new Runnable() {

			@Override
			public void run() {
				if (wasMeasuring) {
					WriteToDevice.stopMeasuring(activity);
				}
			}
		}).start();
		LinkBleDevice.getInstance(getActivity()).setNotifCharacteristic("0aabcdef-1111-2222-0000-facebeadaaaa",
				"facebead-ffff-eeee-0003-facebeadaaaa", false);
		// Unregisters the receiver registered in initData.
		getActivity().unregisterReceiver(mfReceiver); // 销毁
		MainActivity context = (MainActivity) getActivity();
		// 恢复侧滑菜单
		context.getSlidingMenu().setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Both repeat buttons start a new run only when connected; otherwise they go straight to
		// the result layout.
		case R.id.mf_measure_repeat: // 响应的是心情疲劳的重复测量按钮
			iv_repeat.startAnimation(scaleImage());
			if (GlobalData.status_Connected)
			{
				mesureState();
			} else {
				mHandler.sendEmptyMessage(7); // 测量失败就显示上一次的结果。
			}
			break;
		case R.id.mf_measure_dong:
			iv_done.startAnimation(scaleImage());
			// If a mood code is present, the rating dialog opens and reports back to
			// onActivityResult with request code 10001; otherwise the screen returns to the main
			// content.
			if (!mfm.equals("")) // 重复测量到正确值的时候  就跳转到评级的界面
			{
				RateStarDialogFragment mRateStarDialogFragment = new RateStarDialogFragment();
				mRateStarDialogFragment.setTargetFragment(FragmentMFMeasure.this, 10001);
				mRateStarDialogFragment.show(getActivity().getSupportFragmentManager(), "");
			} else {
				MainActivity.isHr = false;
				GlobalData.isMain = true;
				Fragment newContent = new MainContentFragment();
				switchFragment(newContent, title, true);
			}
			break;
		case R.id.measure_fail_repeat:
			// Hide the failure overlay before starting the repeat run.
			rl_measure_fail_all_use.setVisibility(View.GONE);
			iv_repeat.startAnimation(scaleImage());
			if (GlobalData.status_Connected)
			{
				mesureState();
			} else {
				mHandler.sendEmptyMessage(7); // 测量失败就显示上一次的结果。
			}
			break;

		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case 10001:
			// 获得星级的数据
			if (resultCode == Activity.RESULT_OK) {
				// The star count defaults to 0 when the extra is missing, and is kept unchanged
				// when the result is not OK.
				starFlag = data.getIntExtra("RATE_STAR_ONACTIVITY_RESULT", 0);
				Log.d("sqs", "starFlag 星星" + starFlag);
			}
			// 把数据对应的心情值，和级别，星星级别标签上传到服务器。
			String tonesName = "";
			String tonesName1 = "";
			// Converts codes into str_ resources, not the main_ ones shown on screen, then clears
			// each code so it cannot be saved a second time.
			if (!mfm.equals("")) {
				if (mfm.equals("00")) {
					tonesName = getActivity().getString(R.string.str_Depression);
				} else if (mfm.equals("01")) {
					tonesName = getActivity().getString(R.string.str_Calm);
				} else if (mfm.equals("02")) {
					tonesName = getActivity().getString(R.string.str_Excitement);
				}
				mfm = "";
			}
			if (!mff.equals("")) {
				if (mff.equals("00")) {
					tonesName1 = getActivity().getString(R.string.str_Normal);
				} else if (mff.equals("01")) {
					tonesName1 = getActivity().getString(R.string.str_Tired);
				} else if (mff.equals("02")) {
					tonesName1 = getActivity().getString(R.string.str_Verytired);
				}
				mff = "";
			}
			// Saving and upload happen for every result code, including a canceled dialog.
			updataMeasureCheckMethod(tonesName, tonesName1);
			// A canceled rating passes GUARDIAN_FLAG_CANCEL1 to the main content fragment; any
			// other result switches without arguments.
			if (resultCode == Activity.RESULT_CANCELED) {
				MainActivity.isHr = false;
				GlobalData.isMain = true;
				Fragment newContent1 = new MainContentFragment();
				Bundle args = new Bundle();
				args.putBoolean("GUARDIAN_FLAG_CANCEL1", true);
				newContent1.setArguments(args);
				switchFragment(newContent1, title, true);
			} else {
				MainActivity.isHr = false;
				GlobalData.isMain = true;
				Fragment newContent1 = new MainContentFragment();
				switchFragment(newContent1, title, true);
			}
			break;
		}

	};

	/**
	 * 切换fragment
	 */
	private void switchFragment(Fragment fragment, String title, Boolean IsMenu) {
		// Does nothing when the fragment is detached or the host is not MainActivity.
		if (null != getActivity() && getActivity() instanceof MainActivity) {
			MainActivity fca = (MainActivity) getActivity();
			fca.switchConent(fragment, IsMenu);
		}
	}

	private ScaleAnimation scaleinInit(final int msg) {
		// Shrinks from 1.5x to 0.2x around the view centre over one second; fillAfter holds the
		// small size until the next animation starts.
		ScaleAnimation scale = new ScaleAnimation(1.5f, .2f, 1.5f, .2f, Animation.RELATIVE_TO_SELF, .5f,
				Animation.RELATIVE_TO_SELF, .5f);
		scale.setDuration(1000); // 设置动画时间
		scale.setFillAfter(true);
		scale.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// While measuring, hand the next step to the handler; once stopped, drop any
				// queued step and reset the image.
				if (isMeasuring) {
					mHandler.sendEmptyMessage(msg);
				} else {
					mHandler.removeMessages(msg);
					iv_animation.clearAnimation();
				}
			}
		});
		return scale;
	}

	private ScaleAnimation scaleoutInit(final int msg) {
		// The mirror of scaleinInit: it grows from 0.2x to 1.5x, so the end size of one is the
		// start size of the other.
		ScaleAnimation scale = new ScaleAnimation(.2f, 1.5f, .2f, 1.5f, Animation.RELATIVE_TO_SELF, .5f,
				Animation.RELATIVE_TO_SELF, .5f);
		scale.setDuration(1000); // 设置动画时间
		scale.setFillAfter(true);
		scale.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				if (isMeasuring) {
					mHandler.sendEmptyMessage(msg);
				} else {
					mHandler.removeMessages(msg);
					iv_animation.clearAnimation();
				}
			}
		});
		return scale;
	}

	private ScaleAnimation scaleImage() {
		// Press feedback that shrinks to 0.8x over 300 ms; without fillAfter the button returns to
		// full size when it ends.
		ScaleAnimation scale = new ScaleAnimation(1f, .8f, 1f, .8f, Animation.RELATIVE_TO_SELF, .5f,
				Animation.RELATIVE_TO_SELF, .5f);
		scale.setDuration(300); // 设置动画时间
		return scale;
	}
}
