/*
 * Runs a 40-second blood-pressure measurement against a connected BLE device and lets the user
 * calibrate it with values picked by hand. Creation registers a broadcast receiver that collects
 * the device's BP result text, pulse-wave samples and noise records. It also starts a one-second
 * countdown on a Handler, which swaps two scale animations back and forth while isMeasuring is
 * true. When the count reaches zero the stored BP text is parsed and resultState shows the result.
 * The Done button stores calibration data, writes the pulse-wave text file, and then either opens
 * a rating dialog whose result triggers the database insert and server upload, or returns to the
 * main content fragment; the nested dialog fragment writes its choices back into this fragment
 * through its target fragment.
 */
package com.soltetix.w22androidapp.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.soltetix.w22androidapp.R;
import com.soltetix.w22androidapp.activity.MainActivity;
import com.soltetix.w22androidapp.constant.MainDataList;
import com.soltetix.w22androidapp.db.DBManager;
import com.soltetix.w22androidapp.db.Person;
import com.soltetix.w22androidapp.fragment.sos.RateStarDialogFragment;
import com.soltetix.w22androidapp.net.NetWorkAccessTools;
import com.soltetix.w22androidapp.utils.GetLatAndLng;
import com.soltetix.w22androidapp.utils.HexUtil;
import com.soltetix.w22androidapp.utils.HttpUtil;
import com.soltetix.w22androidapp.utils.PrefUtils;
import com.soltetix.w22androidapp.utils.PrefUtils2SaveObj;
import com.soltetix.w22androidapp.utils.UIToastUtil;
import com.soltetix.w22androidapp.utils.UserInformationUtils;
import com.braveto.helo.GlobalData;
import com.braveto.helo.ble.LinkBleDevice;
import com.braveto.helo.ble.WriteToDevice;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

/**
 * 血压测量界面，支持手动输入血压进行标定。
 */
@SuppressLint("CutPasteId")
public class FragmentBpMeasure extends Fragment implements
		View.OnClickListener, NetWorkAccessTools.RequestTaskListener<JSONObject> {
	/**
	 * Request code passed to the network helper for the upload; the listener callbacks switch on
	 * it.
	 */
	private static final int BPUPDATA = 8;
	/**
	 * Handler message that leaves this screen for the main content fragment; onRequestFinish sends
	 * it.
	 */
	private static final int GOBACKTOMAINACTIVITY = 9;
	private TextView bp_measure_systolic_data;
	private TextView bp_measure_diastolic_data;
	private String diastolicStr = "";
	private String systolicStr = "";
	/**
	 * Raw BP result text from the device broadcast; empty means no result has arrived, and the
	 * repeat and calibrate paths clear it before a new run.
	 */
	private String br = "";
	private String title;
	/**
	 * Seconds left in the countdown; static, so every instance shares it; it is reset to 40 on
	 * each start and in resultState.
	 */
	private static int truesecond = 40;
	/**
	 * Static and volatile because the animation end listeners read it to decide whether to keep
	 * looping, and onDestroy reads it to decide whether to tell the device to stop.
	 */
	private static volatile boolean isMeasuring = false;

	private TextView tv_time;
	private TextView tv_systolic_data;
	private TextView tv_diastolic_data;
	private TextView tv_systolic;
	private TextView tv_diastolic;
	private ImageView iv_animation;
	private TextView iv_repeat;
	private TextView ivCalibrate;
	private TextView iv_done;
	private LinearLayout llTips;
	public static final String BP_MEASUMENT_TO_STATUS = "bp_measument_to_status";
	public static final String BP_MEASUMENT_TO_LOCAL = "bp_measument_to_local";
	/**
	 * Static, so it keeps the last "KEY" argument across instances; it is only set when arguments
	 * are present.
	 */
	public static String flag_bp_measure = "";
	private ScaleAnimation Scalein = null;
	private ScaleAnimation Scaleout = null;
	private RelativeLayout rl_circle_show;
	private RelativeLayout rl_circle_button;
	private LinearLayout rl_warnning_message;
	private Spinner spinnerMeasureBpHigh;
	private Spinner spinnerMeasureBpLow;
	private String datastr = "";
	private String strHigh = "";
	private String strLow = "";
	private String positionHigh = "";// 收缩压 下拉框列表位置
	private String positionLow = "";// 舒张压 下拉框列表位置
	private RelativeLayout rl_measure_fail_all_use;
	private ScrollView sl_measure_bp;
	private TextView measure_fail_repeat;
	/**
	 * Decoded pulse-wave values, with the newest packet's values at the front because each
	 * packet's five values are inserted at index 0.
	 */
	private ArrayList<Float> pwdataAllList = new ArrayList<Float>();
	private List<String> pwDataSaveStr = new ArrayList<String>();// PPG写本地
																	// 有排序所以用有序的
																	// List
	private String dataStrArray2 = null;
	/**
	 * Timestamp of the last pulse-wave file written; updataTheMeasure rebuilds the same path from
	 * it, so the file must be written before the upload.
	 */
	private String saveFileTime;
	int USER_ID;
	String[] data;
	long dataresult;
	private DBManager dbManager;
	private String upString;
	/**
	 * Rating from the star dialog, sent as the "rating" upload field; 0 until a result arrives.
	 */
	private int starFlag = 0;
	/**
	 * "type:value," entries built by parseNoiseData.
	 */
	private List<String> noiseList = new ArrayList<String>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		GlobalData.isMainFragment = false;
		View view = inflater.inflate(R.layout.fragment_newui_bp_measure, null);
		dbManager = new DBManager(getActivity().getApplicationContext());
		// 从哪个界面进来的
		Bundle bundle = getArguments();
		if (bundle != null) {
			flag_bp_measure = bundle.getString("KEY");
		}
		// initUI must run before initData, because initMesureState uses the views and animations
		// created there.
		initUI(view);
		initData();
		MainActivity context = (MainActivity) getActivity();
		SlidingMenu slidingMenu = context.getSlidingMenu();
		// Touch on the sliding menu is turned off while this screen is shown; onDestroy switches
		// it back to full screen.
		slidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_NONE);
		return view;
	}

	@SuppressLint("CutPasteId")
	private void initUI(View view) {

		rl_measure_fail_all_use = (RelativeLayout) view
				.findViewById(R.id.rl_measure_fail_all_use);
		measure_fail_repeat = (TextView) view
				.findViewById(R.id.measure_fail_repeat);
		measure_fail_repeat.setOnClickListener(this);
		sl_measure_bp = (ScrollView) view.findViewById(R.id.sl_measure_bp);
		tv_time = (TextView) view.findViewById(R.id.bp_measure_time);
		tv_systolic_data = (TextView) view
				.findViewById(R.id.bp_measure_diastolic_data);
		tv_systolic = (TextView) view.findViewById(R.id.bp_measure_diastolic);
		tv_diastolic_data = (TextView) view
				.findViewById(R.id.bp_measure_systolic_data);

		tv_diastolic = (TextView) view.findViewById(R.id.bp_measure_systolic);
		bp_measure_systolic_data = (TextView) view
				.findViewById(R.id.bp_measure_systolic_data);
		bp_measure_diastolic_data = (TextView) view
				.findViewById(R.id.bp_measure_diastolic_data);
		llTips = (LinearLayout) view.findViewById(R.id.ll_tips);
		iv_animation = (ImageView) view
				.findViewById(R.id.bp_measure_hand_animation);
		iv_done = (TextView) view.findViewById(R.id.bp_measure_done);
		iv_repeat = (TextView) view.findViewById(R.id.bp_measure_repeat);
		iv_done.setOnClickListener(this);
		iv_repeat.setOnClickListener(this);

		rl_circle_show = (RelativeLayout) view
				.findViewById(R.id.layout_bp_measure_show);
		rl_circle_button = (RelativeLayout) view
				.findViewById(R.id.layout_bp_measure_button);

		rl_warnning_message = (LinearLayout) view
				.findViewById(R.id.layout_bp_measure_warnning);
		ivCalibrate = (TextView) view.findViewById(R.id.bp_measure_calibrate);
		ivCalibrate.setOnClickListener(this);
		rl_circle_show.setVisibility(View.GONE);
		rl_circle_button.setVisibility(View.GONE);
		tv_systolic.setVisibility(View.GONE);
		tv_diastolic.setVisibility(View.GONE);
		rl_warnning_message.setVisibility(View.VISIBLE);
		llTips.setVisibility(View.GONE);
		ivCalibrate.setVisibility(View.GONE);
		// Each animation gets the message id that starts the other one when it ends, which gives
		// the in/out loop handled in mHandler.
		Scalein = scaleinInit(MEASURESTATEINSETTSGH);
		Scaleout = scaleoutInit(MEASURESTATEOUTSTTSSH);
	}

	private void initData() {
		upString = getString(R.string.str_Measureblood);
		// Unregistered in onDestroy; from here on, BP, pulse-wave and noise broadcasts update this
		// fragment's fields.
		getActivity().registerReceiver(BrReceiver, makeGattUpdateIntentFilter());
		// Setting the flag before initMesureState keeps the animation loop going; it also stops
		// startMeasureBr from sending device commands until resultState clears it.
		isMeasuring = true;
		initMesureState();
	}

	final private static int MEASURESTATEINSETTSGH = 5;
	final private static int MEASURESTATEOUTSTTSSH = 6;
	final private static int BPSTATESH = 7;
	/**
	 * All view updates from the timer and the animation listeners are funnelled through this
	 * handler.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MEASURESTATEINSETTSGH:
				iv_animation.startAnimation(Scaleout);
				break;
			case MEASURESTATEOUTSTTSSH:
				iv_animation.startAnimation(Scalein);
				break;
			case BPSTATESH:
				resultState(true);
				break;
			// Countdown tick from timetask: 9 seconds shows "09'" and 12 shows "12'", then
			// MeasureControl decides whether to tick again.
			case 2: {
				tv_time.setText((truesecond >= 10 ? String.valueOf(truesecond)
						: "0" + truesecond) + "'");
				// 判断血压
				MeasureControl(truesecond, br);
			}
				break;
			case GOBACKTOMAINACTIVITY:
				MainActivity.isBp = false;
				GlobalData.isMain = true;
				Fragment newContent = new MainContentFragment();
				switchFragment(newContent, title, true);
				break;
			}
		}
	};

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.d("sqs", "进入onactivity星星回调");
		switch (requestCode) {
		case 10001:
			switch (resultCode) {
			case Activity.RESULT_OK:
				// The rating is read only on RESULT_OK; otherwise starFlag keeps its earlier
				// value.
				starFlag = data.getIntExtra("RATE_STAR_ONACTIVITY_RESULT", 0);
				Log.d("sqs", "starFlag " + "星星" + starFlag);
				break;
			}

			// If a BP text was received and both values were parsed, the record is stored and
			// uploaded with the rating now in starFlag; br is then cleared so a later call does
			// not upload again.
			if (!br.equals("")) {
				if (!"".equals(systolicStr) && !"".equals(diastolicStr)) {
					if (getActivity() != null) {
						updataTheMeasure(systolicStr + "/" + diastolicStr);
					}
				}
				br = "";
			}
			// Both branches return to the main content; a cancelled rating adds the
			// "GUARDIAN_FLAG_CANCEL1" argument.
			if (resultCode == Activity.RESULT_CANCELED) {
				MainActivity.isBp = false;
				GlobalData.isMain = true;
				Fragment newContent = new MainContentFragment();
				Bundle args = new Bundle();
				args.putBoolean("GUARDIAN_FLAG_CANCEL1", true);
				newContent.setArguments(args);
				switchFragment(newContent, title, true);
			} else {
				MainActivity.isBp = false;
				GlobalData.isMain = true;
				Fragment newContent = new MainContentFragment();
				switchFragment(newContent, title, true);
			}
			break;
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	/**
	 * Shows the countdown screen without sending any device command; it is used once, on creation.
	 */
	private void initMesureState() {
		Log.d("FragmentBpMeasure", "\ufffd\ufffd\u02bc\ufffd\ufffd\ufffd\ufffd\u05f4\u032c \ufffd\ufffd\ufffd\ufffd\u05f4\u032c \ufffd\ufffd\u02bc\ufffd\ufffd\ufffd\ufffd \ufffd\ufffd\ufffd\ufffd \ufffd\ufffd \ufffd\ufffd\ufffd\ufffd\u02b1");
		llTips.setVisibility(View.GONE);
		ivCalibrate.setVisibility(View.GONE);
		rl_circle_show.setVisibility(View.GONE);
		rl_circle_button.setVisibility(View.GONE);
		tv_systolic.setVisibility(View.GONE);
		tv_diastolic.setVisibility(View.GONE);
		rl_warnning_message.setVisibility(View.VISIBLE);
		truesecond = 40;
		tv_time.setText("40'");
		tv_time.setTextColor(Color.RED);
		tv_time.setTextSize(40);
		// Removing pending ticks first keeps a single countdown; two posted timetasks would take
		// two seconds off per second.
		mHandler.removeCallbacks(timetask);
		iv_animation.startAnimation(Scalein);
		// Sending message 5 at once starts the scale-out animation, which replaces the scale-in
		// just set; from there each animation end starts the other.
		mHandler.sendEmptyMessage(MEASURESTATEINSETTSGH);
		mHandler.postDelayed(timetask, 1000);
	}

	/**
	 * Sends the BP and pulse-wave commands only when connected and no run is active, and returns
	 * true only when the BP command returned 1. isMeasuring becomes true if either command
	 * returned 1, so a pulse-wave-only success still counts as a run in progress while the method
	 * reports failure.
	 */
	private boolean startMeasureBr() {
		boolean flag = true;
		if (GlobalData.status_Connected && !isMeasuring) {
			int reBP = WriteToDevice.measureBp(getActivity());
			int rePW = WriteToDevice.measurePW(getActivity());
			if (reBP == 1 || rePW == 1) {
				isMeasuring = true;
			} else {
				isMeasuring = false;
			}
			if (reBP != 1) {
				flag = false;
			}
		}else{
			flag = false;
		}
		return flag;
	}

	/**
	 * Restarts a measurement. On success it clears the last run's pulse-wave buffers and repeats
	 * the countdown and animation steps of initMesureState; on failure it goes straight to the
	 * result view and shows a failure toast.
	 */
	private void mesureState() {
		Log.d("FragmentBpMeasure", "\ufffd\ufffd\ufffd\ufffd\u05f4\u032c \ufffd\ufffd\u02bc\ufffd\ufffd\ufffd\ufffd \ufffd\ufffd\ufffd\ufffd \ufffd\ufffd \ufffd\ufffd\ufffd\ufffd\u02b1");
		if(startMeasureBr()){
			// Fresh buffers keep samples from the previous run out of the next pulse-wave file.
			pwdataAllList = new ArrayList<Float>();
			pwDataSaveStr = new ArrayList<String>();
			dataStrArray2 = null;
			llTips.setVisibility(View.GONE);
			rl_circle_show.setVisibility(View.GONE);
			rl_circle_button.setVisibility(View.GONE);
			tv_systolic.setVisibility(View.GONE);
			tv_diastolic.setVisibility(View.GONE);
			rl_warnning_message.setVisibility(View.VISIBLE);
			truesecond = 40;
			tv_time.setText("40'");
			tv_time.setTextColor(Color.RED);
			tv_time.setTextSize(40);
			mHandler.removeCallbacks(timetask);
			iv_animation.startAnimation(Scalein);
			mHandler.sendEmptyMessage(MEASURESTATEINSETTSGH);
			mHandler.postDelayed(timetask, 1000);
		}else{
			mHandler.sendEmptyMessage(BPSTATESH);
			UIToastUtil.setToast(getActivity(), getActivity().getResources().getString(R.string.str_measurementfailed));
		}
	}

	/**
	 * Ends a run: clearing isMeasuring stops the animation listeners from looping, and queued
	 * animation messages and the timer are removed before the result circle and buttons appear.
	 */
	private void resultState(Boolean getdata) {
		Log.d("", "\ufffd\ufffd\ufffd\ufffd\u05f4\u032c \u0363\u05b9\ufffd\ufffd\ufffd\ufffd");
		isMeasuring = false;
		mHandler.removeMessages(MEASURESTATEINSETTSGH);
		mHandler.removeMessages(MEASURESTATEOUTSTTSSH);
		mHandler.removeCallbacks(timetask);
		Scalein.cancel();
		Scaleout.cancel();
		iv_animation.clearAnimation();
		rl_warnning_message.setVisibility(View.GONE);
		rl_circle_show.setVisibility(View.VISIBLE);
		tv_systolic_data.setVisibility(View.VISIBLE);
		tv_systolic.setVisibility(View.VISIBLE);
		tv_diastolic_data.setVisibility(View.VISIBLE);
		tv_diastolic.setVisibility(View.VISIBLE);
		rl_circle_button.setVisibility(View.VISIBLE);
		// With data, the tips and calibrate button appear only when no calibration is stored under
		// BP_MEASUMENT_TO_LOCAL; without data they stay hidden.
		if (getdata) {
			String BP_MEASUMENT = PrefUtils.getString(getActivity(),
					BP_MEASUMENT_TO_STATUS, "");
			System.out.println(" BP_MEASUMENT_TO_STATUS" + BP_MEASUMENT);
			if (TextUtils.isEmpty(PrefUtils.getString(getActivity(),
					BP_MEASUMENT_TO_LOCAL, ""))) {
				llTips.setVisibility(View.VISIBLE);
				ivCalibrate.setVisibility(View.VISIBLE);
			} else {
				llTips.setVisibility(View.GONE);
				ivCalibrate.setVisibility(View.GONE);
			}
		} else {
			System.out.println(" BP_MEASUMENT" + getdata);
			llTips.setVisibility(View.GONE);
			ivCalibrate.setVisibility(View.GONE);
		}

		// Resets the count, then calls setNotifCharacteristic with false for the same identifier
		// pair used in MeasureControl and onDestroy.
		truesecond = 40;
		LinkBleDevice.getInstance(getActivity()).setNotifCharacteristic(
				"0aabcdef-1111-2222-0000-facebeadaaaa",
				"facebead-ffff-eeee-0002-facebeadaaaa", false);
	}

	/**
	 * One tick: it lowers the shared count and posts message 2. It does not repeat itself;
	 * MeasureControl reposts it while time remains.
	 */
	private Runnable timetask = new Runnable() {
		@Override
		public void run() {
			truesecond = truesecond - 1;
			mHandler.sendEmptyMessage(2);
		}
	};

	/**
	 * Called on each tick; while second is above zero it reposts the timer one second later, so 40
	 * ticks take about 40 seconds.
	 */
	private void MeasureControl(int second, String br) {
		boolean dataget = true;
		if (second <= 0) {
			LinkBleDevice.getInstance(getActivity()).setNotifCharacteristic(
					"0aabcdef-1111-2222-0000-facebeadaaaa",
					"facebead-ffff-eeee-0002-facebeadaaaa", false);
			System.out.println("XXXXX" + br);
			if (!br.equals("")) {
				Log.d("\ufffd\ufffd\ufffd\ufffd", "br=" + br);
				// br holds two hex fields: characters 0-1 are systolic, and from index 3 to the
				// end is diastolic, with index 2 skipped. For example "78,50" gives s = 0x78 = 120
				// and d1 = 0x50 = 80.
				int d1 = Integer.parseInt(br.substring(3), 16);
				int s = Integer.parseInt(br.substring(0, 2), 16);
				// A value of zero marks the result as missing, so resultState hides calibration
				// and the numbers are not shown.
				if (d1 <= 0 || s <= 0) {
					dataget = false;
				} else {
					diastolicStr = d1 + "";
					systolicStr = s + "";
					bp_measure_diastolic_data.setText(d1 + "");
					bp_measure_systolic_data.setText(s + "");

					if (getActivity() != null) {
						Resources resource = getActivity().getResources();
						tv_time.setText(resource
								.getString(R.string.str_measurementok));
						tv_time.setTextSize(50);
						tv_time.setTextColor(resource
								.getColor(R.color.time_color_ok));
					}
				}

			} else {
				// No result by the deadline: both values become "--" and the failure panel
				// replaces the scroll view; the measure_fail_repeat click restores them.
				Log.d("\ufffd\ufffd\ufffd\ufffd", "br=" + br);
				diastolicStr = "--";
				systolicStr = "--";
				bp_measure_diastolic_data.setText("--");
				bp_measure_systolic_data.setText("--");
				dataget = false;
				if (getActivity() != null) {
					Resources resource = getActivity().getResources();
					tv_time.setText(resource.getString(R.string.str_failed));
					tv_time.setTextSize(50);
					tv_time.setTextColor(resource.getColor(R.color.time_color));
					rl_measure_fail_all_use.setVisibility(View.VISIBLE);
					sl_measure_bp.setVisibility(View.GONE);
				}
			}
			resultState(dataget);
		} else {
			mHandler.postDelayed(timetask, 1000);
		}
	}

	/**
	 * The three actions match the three branches of BrReceiver.
	 */
	private static IntentFilter makeGattUpdateIntentFilter() {
		final IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.braveto.helo.ble.BluetoothLeService.ACTION_MAIN_DATA_BP");
		intentFilter.addAction("com.braveto.helo.ble.BluetoothLeService.ACTION_MAIN_DATA_PW");
		intentFilter.addAction("com.braveto.helo.ble.BluetoothLeService.ACTION_GATT_BLOOD_PRESSURE_NOISE");
		return intentFilter;
	}

	/**
	 * Active from initData until onDestroy. BP text is only stored for MeasureControl, noise is
	 * parsed into noiseList, and pulse-wave lines are decoded into the buffers.
	 */
	private final BroadcastReceiver BrReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			final String action = intent.getAction();
			if ("com.braveto.helo.ble.BluetoothLeService.ACTION_MAIN_DATA_BP".equals(action)) {
				br = intent.getStringExtra("com.braveto.helo.ble.BluetoothLeService.ACTION_MAIN_DATA_BP");
			} else if ("com.braveto.helo.ble.BluetoothLeService.ACTION_GATT_BLOOD_PRESSURE_NOISE".equals(action)) {
				Log.d("sqs", "成功收到bp噪声广播开始判断");
				String noiseStr = intent
						.getStringExtra("com.braveto.helo.ble.BluetoothLeService.ACTION_GATT_BLOOD_PRESSURE_NOISE");
				parseNoiseData(noiseStr);
			} else if ("com.braveto.helo.ble.BluetoothLeService.ACTION_MAIN_DATA_PW".equals(action)) {
				// A pulse-wave line holds five 11-character groups at offsets 0, 12, 24, 36 and
				// 48, with one separator character between them.
				String pwdataString = intent.getStringExtra("com.braveto.helo.ble.BluetoothLeService.ACTION_MAIN_DATA_PW");
				
				if (pwdataString != null) {
					if (pwdataAllList == null) {
						pwdataAllList.add(parsePwdata(pwdataString.substring(48)));
						pwdataAllList.add(parsePwdata(pwdataString.substring(36,47)));
						pwdataAllList.add(parsePwdata(pwdataString.substring(24,35)));
						pwdataAllList.add(parsePwdata(pwdataString.substring(12,23)));
						pwdataAllList.add(parsePwdata(pwdataString.substring(0, 11)));
						float pwNumber1 =  pwdataAllList.get(0);
				     	float pwNumber2 = pwdataAllList.get(1);
				     	float pwNumber3 = pwdataAllList.get(2);
				     	float pwNumber4 = pwdataAllList.get(3);
				     	float pwNumber5 = pwdataAllList.get(4);
				     	String pwNumber1Strs = String.valueOf((int)pwNumber1);
				     	String pwNumber2Strs = String.valueOf((int)pwNumber2);
				     	String pwNumber3Strs = String.valueOf((int)pwNumber3);
				     	String pwNumber4Strs = String.valueOf((int)pwNumber4);
				     	String pwNumber5Strs = String.valueOf((int)pwNumber5);
				    	pwDataSaveStr.add(0, pwNumber1Strs + "," + pwNumber2Strs + ","
								+ pwNumber3Strs + "," + pwNumber4Strs + ","
								+ pwNumber5Strs + ",");
					} else {
						// Each value is inserted at index 0 in offset order, so after the five
						// inserts index 0 holds the group at offset 48 and index 4 holds the group
						// at offset 0.
						pwdataAllList.add(0,parsePwdata(pwdataString.substring(0, 11)));
						pwdataAllList.add(0,parsePwdata(pwdataString.substring(12, 23)));
						pwdataAllList.add(0,parsePwdata(pwdataString.substring(24, 35)));
						pwdataAllList.add(0,parsePwdata(pwdataString.substring(36, 47)));
						pwdataAllList.add(0,parsePwdata(pwdataString.substring(48)));
						float pwNumber1 =  pwdataAllList.get(0);
						float pwNumber2 =  pwdataAllList.get(1);
				     	float pwNumber3 = pwdataAllList.get(2);
				     	float pwNumber4 = pwdataAllList.get(3);
				     	float pwNumber5 = pwdataAllList.get(4);
				     	String pwNumber1Strs = String.valueOf((int)pwNumber1);
				     	String pwNumber2Strs = String.valueOf((int)pwNumber2);
				     	String pwNumber3Strs = String.valueOf((int)pwNumber3);
				     	String pwNumber4Strs = String.valueOf((int)pwNumber4);
				     	String pwNumber5Strs = String.valueOf((int)pwNumber5);
				    	// Writing pwNumber5 first restores packet order: groups decoding to 1, 2,
				    	// 3, 4, 5 at offsets 0 to 48 give "1,2,3,4,5,".
				    	pwDataSaveStr.add(0,pwNumber5Strs + "," +  pwNumber4Strs + "," +   pwNumber3Strs + "," +  pwNumber2Strs + "," + pwNumber1Strs + ",");
					}
					if(pwDataSaveStr.size()!=0){
						// The newest line sits at index 0 of pwDataSaveStr, so appending it keeps
						// dataStrArray2 in arrival order.
						dataStrArray2 = (dataStrArray2 == null ? "" : dataStrArray2) + pwDataSaveStr.get(0);
					}
				}
			}
		}
	};

	/***
	 * 解析bp噪声数据
	 */

	private long parseNoiseData(String noiseStr) {
		// Uses characters 15-29 of the noise text. The first two are logged as the noise type, and
		// the four two-digit hex bytes at 3, 6, 9 and 12 are joined in reverse order: "0A 01 02 03
		// 04" yields "04030201" = 67305985, stored as "0A:67305985,".
		String str = noiseStr.substring(15, 30);
		String finalNoiseData="";
		String noiseData = str.substring(0, 2);
		Log.d("sqs", "此次noise类型是" + noiseData);
		String valueData = str.substring(12, 14) + str.substring(9, 11)
				+ str.substring(6, 8) + str.substring(3, 5);
		long finalData = Long.parseLong(valueData, 16);
		Log.d("sqs", "此次noise差值是" + finalData);
		finalNoiseData=noiseData + ":" + finalData+",";
		noiseList.add(finalNoiseData);
		return finalData;
	}

	protected float parsePwdata(String pwdata) {

		// Reverses the four hex byte pairs at 0, 3, 6 and 9 of an 11-character group, so
		// "01-02-03-04" becomes "04030201". The bytes are then turned into an int by HexUtil and
		// returned as a float.
		String mStringData = pwdata.substring(9, 11) + pwdata.substring(6, 8)
				+ pwdata.substring(3, 5) + pwdata.substring(0, 2);
		Log.d("sqs", "hex:  " + mStringData);
		byte[] data1 = HexUtil.hexStringToBytes(mStringData);
		String s = HexUtil.bytesToHexString(data1);
		Log.d("sqs", "PPG+bytesToString:  " + s);

		int m = HexUtil.getInt(data1, false, 4);
		Log.d("sqs", "PPG+bytesToInt" + m);
		return m;
	}

	@SuppressLint("SimpleDateFormat")
	protected void updataTheMeasure(String dataresult) {
		System.out.println(dataresult + "");
		SimpleDateFormat formatter = new SimpleDateFormat(
				"yyyy-MM-dd HH:mm:ss");

		Date curDate = new Date(System.currentTimeMillis());// 获取当前时间
		String time = formatter.format(curDate);

		String userIdStr = PrefUtils.getString(getActivity(),
				"User_Info_UserId", "");
		Log.i("", "userIdStr = " + userIdStr);
		// Without a saved user id only an error is logged; nothing is stored or uploaded.
		if (!userIdStr.equals("")) {
			USER_ID = Integer.parseInt(userIdStr);
			ArrayList<Person> persons = new ArrayList<Person>();
			Person person1 = new Person(USER_ID, time, upString, dataresult,
					PrefUtils.getString(getActivity(), "Target", ""));
			persons.add(person1);
			// The record is added to the local database before the upload, so it is kept even if
			// the request fails.
			dbManager.add(persons);
			System.out.println("XXXX"
					+ PrefUtils.getString(getActivity(), "Target", ""));
			// Same path that savePWData2File1 writes, rebuilt from saveFileTime.
			String fileName = Environment.getExternalStorageDirectory()
					+ "/PWData/" + "pw" + saveFileTime + ".txt";
			postPWData2Server(time, upString, dataresult, fileName);
			MainDataList bpdata = new MainDataList();
			bpdata.setMeasureData(dataresult);
			bpdata.setMeasuretype(getString(R.string.str_Measureblood));
			bpdata.setMeasuredate(time);
			// Also caches the record in preferences under two keys and sets the "measureblood"
			// flag.
			PrefUtils2SaveObj.setObject(getActivity(), "maindata3", bpdata);
			PrefUtils2SaveObj.setObject(getActivity(), "mark2blood", bpdata);
			PrefUtils2SaveObj.setBoolean(getActivity(), "measureblood", true);

		} else {
			Log.e("", "USER_ID =" + "上传数据失败 ");
		}
	}

	/***
	 * 血压PPG上传
	 */
	private void postPWData2Server(String time, String upString,
			String dataresult, String fileName) {
		// 上传经纬度信息

		String[] latAndLngFromSp = GetLatAndLng.getLatAndLngFromSp(getActivity());
		// Indices 0 and 1 of the stored position are sent as latitude and longitude.
		Log.d("sqs", "打印经纬度 : latAndLngFromSp0 = "
				+ latAndLngFromSp[0] + ", latAndLngFromSp1 = "
				+ latAndLngFromSp[1]);

		// 传递的bp pp数据
				Map<String, String> resultMap = NetWorkAccessTools.getParameterMap(new String[]{"userID", "measuredate",
						"measuretype", "measureData", "rating", "latitude", "longitude"},
						UserInformationUtils.getUserIDLocal(getActivity()), time,
						upString, dataresult, starFlag+"",latAndLngFromSp[0],latAndLngFromSp[1]);
				//传递到服务器的数据，血压PW数据
				Map<String, File> file = new HashMap<String, File>();
				file.put("ppgVedio", new File(fileName));
				// The pulse-wave file travels under "ppgVedio" with the reading and rating as form
				// fields; results come back through the RequestTaskListener methods with code
				// BPUPDATA.
				NetWorkAccessTools netWorkAccessTools = NetWorkAccessTools.initNetWorkAccessTools(getActivity());
				netWorkAccessTools.postRequest(
						HttpUtil.getURLWithActionName("add.do"),
						resultMap, file, BPUPDATA, this);
	}
	
	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onDestroy() {
		// Captured before resultState sets isMeasuring to false, so the stop command goes out only
		// if a run was in progress.
		final boolean wasMeasuring = isMeasuring;
		resultState(true);
		Log.i("onDestroy", "no");
		// The stop command is sent on a separate thread rather than the main thread.
		new Thread(new Runnable() {
			@Override
			public void run() {
				if (wasMeasuring) {
					WriteToDevice.stopMeasuring(getActivity());
				}
			}
		}).start();
		LinkBleDevice.getInstance(getActivity()).setNotifCharacteristic(
				"0aabcdef-1111-2222-0000-facebeadaaaa",
				"facebead-ffff-eeee-0002-facebeadaaaa", false);
		// Pairs with the registration in initData.
		getActivity().unregisterReceiver(BrReceiver);
		MainActivity context = (MainActivity) getActivity();
		SlidingMenu slidingMenu = context.getSlidingMenu();
		slidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
		super.onDestroy();
	}

	/**
	 * Calibration dialog: two spinners pick systolic and diastolic values, which are written into
	 * the host's strHigh, strLow and position fields, and the confirm button sends them to the
	 * device.
	 */
	@SuppressLint("ValidFragment")
	public static class BPDialogFragment extends DialogFragment {
		// The measuring screen it calibrates (its target); a static class, as the fragment manager requires.
		private FragmentBpMeasure host;

		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			// The host comes from setTargetFragment, which the calibrate click sets before showing
			// the dialog.
			host = (FragmentBpMeasure) getTargetFragment();
			Dialog dialog = new Dialog(getActivity());
			dialog.getWindow().getAttributes().windowAnimations = R.style.Animation_CustomDialog;
			dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
			dialog.setContentView(R.layout.layout_dialog_blood_pressure);
			host.spinnerMeasureBpHigh = (Spinner) dialog
					.findViewById(R.id.spinner_measurebp_high);
			host.spinnerMeasureBpHigh.setSelection(20, true);
			host.spinnerMeasureBpHigh
					.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
						@Override
						public void onItemSelected(AdapterView<?> parent,
								View view, int position, long id) {
							String[] high = getResources().getStringArray(
									R.array.high);
							// The chosen text is kept as is and only parsed on confirm.
							host.strHigh = high[position];// 获得数字
							host.positionHigh = position + "";
						}

						@Override
						public void onNothingSelected(AdapterView<?> parent) {
						}
					});
			host.spinnerMeasureBpLow = (Spinner) dialog
					.findViewById(R.id.spinner_measurebp_low);
			host.spinnerMeasureBpLow.setSelection(15, true);
			host.spinnerMeasureBpLow
					.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
						@Override
						public void onItemSelected(AdapterView<?> parent,
								View view, int position, long id) {
							String[] low = getResources().getStringArray(R.array.low);
							host.strLow = low[position];// 获得数字
							host.positionLow = position + "";
						}

						@Override
						public void onNothingSelected(AdapterView<?> parent) {
						}
					});
			dialog.findViewById(R.id.bt_yes).setOnClickListener(
					new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							// Accepts only values from 1 to 299 with systolic above diastolic:
							// 120/80 passes, while 80/120 and 120/120 show a toast.
							int sb = Integer.parseInt(host.strHigh);
							int db = Integer.parseInt(host.strLow);
							if (sb <= 0 || sb >= 300 || db <= 0 || db >= 300
									|| sb <= db) {
								UIToastUtil.setToast(getActivity(),
										getString(R.string.string_measure_bp_toast));
							} else {

								if (GlobalData.status_Connected) {
									int rebp = WriteToDevice.sendStandardBP(
											getActivity(), sb, db);
									// On a reply of 1 the calibrated status is stored, so the Done
									// handler later saves these values under
									// BP_MEASUMENT_TO_LOCAL, and a new measurement starts at once.
									if (rebp == 1) {
										InputMethodManager imm = (InputMethodManager) getActivity()
												.getSystemService(
														Context.INPUT_METHOD_SERVICE);
										imm.isActive();
										PrefUtils.setString(getActivity(),
												BP_MEASUMENT_TO_STATUS, "TRUE");
										System.out
												.println("PrefUtils.setString"
														+ PrefUtils
																.getString(
																		getActivity(),
																		BP_MEASUMENT_TO_STATUS,
																		""));
										if (!host.br.equals("")) {
											host.br = "";
										}
										host.iv_repeat.startAnimation(host.scaleImage());
										try {
											// Blocks the click thread for 200 ms before the new
											// run starts.
											Thread.sleep(200);
										} catch (InterruptedException e) {
											e.printStackTrace();
										}
										host.mesureState();
										dismiss();
									} else {
										UIToastUtil.setToast(
												getActivity(),
												getActivity()
														.getResources()
														.getString(
																R.string.str_calibration_failed));
										dismiss();
									}
								} else {
									// When disconnected, the host switches to its result view and
									// the dialog stays open.
									host.mHandler.sendEmptyMessage(BPSTATESH);
								}
							}
						}
					});
			dialog.findViewById(R.id.bt_no).setOnClickListener(
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// Cancel clears the choices, so Done does not save a calibration while
							// they are empty.
							host.strHigh = "";
							host.strLow = "";
							host.positionHigh = "";
							host.positionLow = "";
							dismiss();
						}
					});
			return dialog;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Repeat clears the old result first, so a new result must arrive for this run.
		case R.id.bp_measure_repeat:
			iv_repeat.startAnimation(scaleImage());
			if (!br.equals("")) {
				br = "";
			}
			if (GlobalData.status_Connected) {
				mesureState();
			} else {
				mHandler.sendEmptyMessage(BPSTATESH);
			}
			break;
		case R.id.bp_measure_calibrate:
			// Stored calibration format is "high#low#posHigh#posLow", with "120#80#0#0" when none
			// is stored; the dialog reads and overwrites these fields.
			datastr = PrefUtils.getString(getActivity(), BP_MEASUMENT_TO_LOCAL,
					"120#80#0#0");
			if (!datastr.isEmpty()) {
				data = datastr.split("#");
				strHigh = data[0];
				strLow = data[1];
				positionHigh = data[2];
				positionLow = data[3];
			} else {
				strHigh = "120";
				strLow = "80";
				positionHigh = "0";
				positionLow = "0";
			}
			ivCalibrate.startAnimation(scaleImage());
			BPDialogFragment bpdialog = new BPDialogFragment();
			bpdialog.setTargetFragment(this, 0);
			bpdialog.show(getActivity().getSupportFragmentManager(), "dialog");
			break;
		case R.id.bp_measure_done:
			datastr = PrefUtils.getString(getActivity(),
					BP_MEASUMENT_TO_STATUS, "");
			System.out.println("bp_measure_done1=" + datastr);
			iv_done.startAnimation(scaleImage());
			// After a calibration (status "TRUE") the dialog values are saved as the stored
			// calibration. Otherwise a valid measured result becomes the stored calibration, with
			// positions 0, and also sets the status.
			if (datastr.equals("TRUE")) {
				if (!TextUtils.isEmpty(strHigh) && !TextUtils.isEmpty(strLow)) {
					System.out.println("3");
					PrefUtils.setString(getActivity(), BP_MEASUMENT_TO_LOCAL,
							"" + strHigh + "#" + strLow + "#" + positionHigh
									+ "#" + positionLow);
				} else {
					System.out.println("4");
				}
				System.out.println("2");
			} else {
				if (!br.equals("")) {
					Log.d("\ufffd\ufffd\ufffd\ufffd", "br=" + br);
					// Same hex split as in MeasureControl: "78,50" gives 120 and 80.
					int d1 = Integer.parseInt(br.substring(3), 16);
					int s = Integer.parseInt(br.substring(0, 2), 16);
					if (d1 <= 0 || s <= 0) {
						br = "";
					} else {
						diastolicStr = d1 + "";
						systolicStr = s + "";
						PrefUtils.setString(getActivity(),
								BP_MEASUMENT_TO_STATUS, "TRUE");

						PrefUtils.setString(getActivity(),
								BP_MEASUMENT_TO_LOCAL, "" + systolicStr + "#"
										+ diastolicStr + "#" + 0 + "#" + 0);
					}
				}
			}

			// Writing the file here sets saveFileTime, which the later upload uses for its path.
			if (dataStrArray2 != null) {
				savePWData2File1();
			}

			// With a result, the rating dialog opens and onActivityResult (code 10001) finishes
			// storing, uploading and leaving; without one the screen returns to main content at
			// once.
			if (!br.equals("")) {
				RateStarDialogFragment mRateStarDialogFragment = new RateStarDialogFragment();
				mRateStarDialogFragment.setTargetFragment(this, 10001);
				mRateStarDialogFragment.show(getActivity().getSupportFragmentManager(), "");
			} else {
					MainActivity.isBp = false;
					GlobalData.isMain = true;
					Fragment newContent = new MainContentFragment();
					switchFragment(newContent, title, true);
			}
			break;
		case R.id.measure_fail_repeat:
			// Brings back the normal view hidden by the failure path before the run restarts.
			rl_measure_fail_all_use.setVisibility(View.GONE);
			sl_measure_bp.setVisibility(View.VISIBLE);
			iv_repeat.startAnimation(scaleImage());
			if (!br.equals("")) {
				br = "";
			}
			if (GlobalData.status_Connected) {
				mesureState();
			} else {
				mHandler.sendEmptyMessage(BPSTATESH);
			}
			break;
		default:
			break;
		}
	}

	private void switchFragment(Fragment fragment, String title, Boolean IsMenu) {
		// Does nothing when detached or when the host activity is not MainActivity.
		if (getActivity() == null) {
			return;
		}
		if (getActivity() instanceof MainActivity) {
			MainActivity fca = (MainActivity) getActivity();
			fca.switchConent(fragment, IsMenu);
		}
	}

	private ScaleAnimation scaleinInit(final int msg) {
		// Shrinks from 1.5x to 0.2x about the centre over one second. When it ends it posts msg
		// while isMeasuring is true; otherwise it drops queued copies and clears the view's
		// animation, which ends the loop.
		ScaleAnimation scale = new ScaleAnimation(1.5f, 0.2f, 1.5f, 0.2f,
				ScaleAnimation.RELATIVE_TO_SELF, 0.5f,
				ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
		scale.setDuration(1000);
		scale.setFillAfter(true);
		scale.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation arg0) {

			}

			@Override
			public void onAnimationRepeat(Animation arg0) {
			}

			@Override
			public void onAnimationEnd(Animation arg0) {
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
		// Mirror of scaleinInit, growing from 0.2x to 1.5x, with the same end rule.
		ScaleAnimation scale = new ScaleAnimation(0.2f, 1.5f, 0.2f, 1.5f,
				ScaleAnimation.RELATIVE_TO_SELF, 0.5f,
				ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
		scale.setDuration(1000);
		scale.setFillAfter(true);
		scale.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation arg0) {

			}

			@Override
			public void onAnimationRepeat(Animation arg0) {

			}

			@Override
			public void onAnimationEnd(Animation arg0) {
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
		// Press feedback that shrinks a button to 80% over 300 ms without keeping the end state.
		ScaleAnimation scale = new ScaleAnimation(1.0f, 0.8f, 1.0f, 0.8f,
				ScaleAnimation.RELATIVE_TO_SELF, 0.5f,
				ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
		scale.setDuration(300);
		return scale;
	}

	private void saveNoise() {
		// Joins the noiseList entries into one file under BPNoiseData, named with the current
		// time; nothing is written when the list is empty, and errors are only printed.
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",
				Locale.getDefault());
		String mDate = df.format(new Date());
		FileOutputStream outStream = null;
		String result = null;
		try {
			if (noiseList != null && noiseList.size() != 0) {
				for (int i = 0; i < noiseList.size(); i++) {
					result += noiseList.get(i);
				}
				// 设定保存文件夹
				File sdCardDir = Environment.getExternalStorageDirectory();
				String saveDir = sdCardDir.getAbsolutePath()
						+ "/BPNoiseData";
				File fileDir = new File(saveDir);
				// 文件夹不存在则创建
				if (!fileDir.exists()) {
					fileDir.mkdirs();
				}
				File file_name = new File(saveDir, "bpNoise" + mDate + ".txt");
				outStream = new FileOutputStream(file_name);
				outStream.write(result.getBytes());
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (outStream != null) {
				try {
					outStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	// PPG数据写到本地
	private void savePWData2File1() {
		// Writes dataStrArray2 to PWData/pw<time>.txt on external storage, creating the folder if
		// needed; the same time string goes into saveFileTime, and errors are only printed.
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",
				Locale.getDefault());
		String mDate = df.format(new Date());
		saveFileTime = mDate;
		FileOutputStream outStream = null;
		try {
			if (dataStrArray2 != null) {
				// 设定保存文件夹
				File sdCardDir = Environment.getExternalStorageDirectory();
				String saveDir = sdCardDir.getAbsolutePath()
						+ "/PWData";
				File fileDir = new File(saveDir);
				// 文件夹不存在则创建
				if (!fileDir.exists()) {
					fileDir.mkdirs();
				}
				File file_name = new File(saveDir, "pw" + saveFileTime + ".txt");
				outStream = new FileOutputStream(file_name);
				outStream.write(dataStrArray2.getBytes());
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (outStream != null) {
				try {
					outStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	@Override
	public void onRequestStart(int requestCode) {

		// Only BPUPDATA requests are logged; other codes are ignored.
		switch (requestCode) {
		case BPUPDATA:
			Log.d("sqs", "开始bp原始数据上传...");
			break;
		}

	}

	@Override
	public void onRequestLoading(int requestCode, long progress, long total) {

	}

	@Override
	public void onRequestSuccess(JSONObject resultinfo, int requestCode) {
		// Success is only logged; the record was already added to the database before the request.
		switch (requestCode) {
		case BPUPDATA:
			Log.d("sqs1", "bp原始数据上传成功" + resultinfo.toString());
			break;
		}
	}

	@Override
	public void onRequestFail(int requestCode) {
		// A failed upload is only logged; the local database record stays.
		switch (requestCode) {
		case BPUPDATA:
			Log.d("sqs1", "bp原始数据上传失败");
			break;
		}
	}

	@Override
	public void onRequestFinish() {
		// Goes back to main content through the handler only when MainActivity.isBp is true; the
		// screen switches in this class set it false first.
		if (MainActivity.isBp) {
			mHandler.sendEmptyMessage(GOBACKTOMAINACTIVITY);
		}
	}
}
