/*
 * Runs a timed combined measurement against a connected BLE device and shows heart rate, blood
 * pressure, an ECG verdict and live ECG and pulse waveforms. A broadcast receiver registered in
 * onCreateView parses each incoming intent into string fields and float sample lists. Five-sample
 * batches go through the filter classes, and the results are drawn on the waveform view through
 * handler messages. A Runnable and the handler count down from 125 seconds; the ECG command goes
 * out at 80, and at 0 the screen shows success or failure. After Done, the rating dialog returns
 * through onActivityResult, which writes the raw sample text to external storage, stores the
 * results in the database, uploads them with those files and returns to the main content fragment.
 */
package com.soltetix.w22androidapp.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.soltetix.w22androidapp.R;
import com.soltetix.w22androidapp.activity.MainActivity;
import com.soltetix.w22androidapp.db.DBManager;
import com.soltetix.w22androidapp.db.Person;
import com.soltetix.w22androidapp.fragment.sos.RateStarDialogFragment;
import com.soltetix.w22androidapp.net.HttpNetworkAccess;
import com.soltetix.w22androidapp.net.HttpUrlRequest;
import com.soltetix.w22androidapp.net.NetWorkAccessTools;
import com.soltetix.w22androidapp.utils.GetLatAndLng;
import com.soltetix.w22androidapp.utils.HexUtil;
import com.soltetix.w22androidapp.utils.HttpUtil;
import com.soltetix.w22androidapp.utils.MyHandler;
import com.soltetix.w22androidapp.utils.PrefUtils;
import com.soltetix.w22androidapp.utils.UIToastUtil;
import com.soltetix.w22androidapp.utils.UserInformationUtils;
import com.soltetix.w22androidapp.utils.ecgAlgorithm.Data_Process;
import com.soltetix.w22androidapp.utils.ecgAlgorithm.Data_Process_ppg;
import com.soltetix.w22androidapp.view.DemoView;
import com.braveto.helo.GlobalData;
import com.braveto.helo.ble.LinkBleDevice;
import com.braveto.helo.ble.WriteToDevice;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

/**
 * Implements the network listener so uploads from ecgFileUp2Server and postPWData2Server report
 * back to onRequestSuccess, onRequestFail and onRequestFinish, told apart by the ECGUPDATA and
 * BPUPDATA request codes.
 */
public class FragmentAllMeasure extends Fragment implements View.OnClickListener,
		NetWorkAccessTools.RequestTaskListener<JSONObject> {

	private static final String TAG = FragmentAllMeasure.class.getSimpleName();

	/**
	 * Upload request codes. They are matched only in the request callbacks, not in the handler, so
	 * they cannot clash with the handler's message codes 1, 2 and 3.
	 */
	private static final int ECGUPDATA = 100001;
	private static final int BPUPDATA = 100003;

	/**
	 * Static, so whichever instance last ran onCreateView with a "KEY" argument sets the value
	 * every instance sees.
	 */
	public static String flag_all_measure = "";

	/**
	 * Set false in onPause and true in onResume; the progress dialog helpers only touch the dialog
	 * while it is true.
	 */
	private boolean isActivity = true;

	private static final int GOBACKTOMAINACTIVITY = 100002;

	/**
	 * Batch counter passed to the PPG Wave_Show step. It is static, so it keeps counting across
	 * repeats and new fragment instances; nothing in this class resets it.
	 */
	private static int time_ppg = 0;

	/**
	 * Batch counter passed to the ECG Wave_Show step; static like time_ppg, with the same
	 * lifetime.
	 */
	private static int ecg_time = 0;

	private Data_Process data_process_ecg;
	private Data_Process_ppg data_process_ppg;

	/**
	 * Seconds left in the countdown. timetask decrements it and the handler's case 2 reads it;
	 * initMeasureStatus and getPulseWare set it back to 125.
	 */
	private static int recLen = 125;

	private LinearLayout llOutProgress, tvMeasureAllTips;
	private ImageView ivBpAnimation, ivInProgress;
	private DemoView dvMeasureAll;
	private TextView ivMeasureAllRepeat, ivMeasureAllDone, tvMeasureAllEcg,
			tvMeasureAllBp, tvMeasureAllHr, tvMeasureAllCountDown, tvOk, tvxxx;
	private AnimationDrawable animationDrawable;
	private android.widget.RelativeLayout rl_measure_fail_all_use;
	private TextView measure_fail_repeat;

	private String upString2 = null;
	/**
	 * Blood pressure text such as "120/80", built by the receiver only when both values are
	 * positive.
	 */
	private String bpdata = null;

	/**
	 * After decoding, holds "Normal" or "Abnormal", or the raw text for any other code. A non-null
	 * value counts as ECG success at the end of the countdown.
	 */
	private String ecgDataNormal = null;
	/**
	 * The raw lists are kept newest first: each packet's five samples are inserted at index 0. The
	 * "2" lists hold the filtered output drawn on the waveform view.
	 */
	private ArrayList<Float> ecgDataAllList = new ArrayList<Float>();
	private ArrayList<Float> ecgDataAllList2 = new ArrayList<Float>();
	private ArrayList<Float> pwdataAllList = new ArrayList<Float>();
	private ArrayList<Float> pwdataAllList2 = new ArrayList<Float>();
	/**
	 * One comma-separated string per five-sample batch, newest at index 0; the receiver appends
	 * each new entry to dataStrArray1 or dataStrArray2.
	 */
	private List<String> ecgDataSaveStr = new ArrayList<String>();
	private List<String> pwDataSaveStr = new ArrayList<String>();

	/**
	 * Accumulated ECG (1) and pulse (2) sample text, later written to files. Null means nothing
	 * has arrived, and the save methods then skip writing.
	 */
	private String dataStrArray1 = null;
	private String dataStrArray2 = null;

	private String bpminData = "";
	private String bpmaxData = "";
	/**
	 * Raw intent strings. A measurement counts as complete only when bp, hr and ecgDataNormal are
	 * all non-null.
	 */
	private String bp = null;
	private String hr = null;

	/**
	 * Read by onDestroy to decide whether the device must be told to stop measuring.
	 */
	private boolean isMeasuring = false;

	// Manage Database
	private DBManager dbManager;

	/**
	 * Parsed from the stored user id in updataTheMeasure before any database row is built.
	 */
	int USER_ID;

	private boolean isUnregister = false;

	/**
	 * Rating from the dialog result, sent as the "rating" parameter with every upload.
	 */
	private int starFlag = 0;

	/**
	 * Timestamp shared by the saved file names and the upload paths. onActivityResult must set it
	 * before saving and uploading so both refer to the same names.
	 */
	private String saveTime = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Order matters: intiView must bind the views and initHandler must create mhandler before
		// initData, because initMeasureStatus touches both and posts timetask.
		View view = inflater.inflate(R.layout.main_buttom_all_fragment_night,
				container, false);
		dbManager = new DBManager(getActivity());

		Bundle bundle = getArguments();
		if (bundle != null) {
			flag_all_measure = bundle.getString("KEY");
		}
		// Registered here and unregistered in onDestroy, so the receiver lives exactly as long as
		// this view.
		getActivity().registerReceiver(Receiver, makeGattUpdateIntentFilter());
		GlobalData.isMainFragment = false;

		data_process_ppg = new Data_Process_ppg();
		data_process_ecg = new Data_Process();

		intiView(view);
		initHandler();
		initData();

		// Turns off sliding-menu swipes during the measurement; onDestroy sets them back to full
		// screen.
		MainActivity activitys = (MainActivity) getActivity();
		activitys.getSlidingMenu().setTouchModeAbove(SlidingMenu.TOUCHMODE_NONE);

		return view;
	}

	public void intiView(View view) {
		rl_measure_fail_all_use = (RelativeLayout) view
				.findViewById(R.id.rl_measure_fail_all_use);
		measure_fail_repeat = (TextView) view
				.findViewById(R.id.measure_fail_repeat);
		measure_fail_repeat.setOnClickListener(this);
		tvMeasureAllTips = (LinearLayout) view
				.findViewById(R.id.tv_measureall_tips);
		ivMeasureAllRepeat = (TextView) view
				.findViewById(R.id.iv_measureall_repeat);
		ivMeasureAllDone = (TextView) view.findViewById(R.id.iv_measureall_done);
		tvMeasureAllHr = (TextView) view.findViewById(R.id.tv_mainall_hr_show);
		tvMeasureAllEcg = (TextView) view.findViewById(R.id.tv_mainall_ecg_show);
		tvMeasureAllBp = (TextView) view.findViewById(R.id.tv_mainall_bp_show);
        tvMeasureAllCountDown=(TextView) view.findViewById(R.id.tv_measureall_count_down);
		ivBpAnimation = (ImageView) view.findViewById(R.id.iv_measureall_lineanim);
		dvMeasureAll = (DemoView) view.findViewById(R.id.dv_measureall);
		// The cast requires the ImageView's drawable in the layout to be an AnimationDrawable; any
		// other drawable throws ClassCastException here.
		animationDrawable = (AnimationDrawable) ivBpAnimation.getDrawable();
		ivInProgress = (ImageView) view.findViewById(R.id.iv_in_progress);
		llOutProgress = (LinearLayout) view.findViewById(R.id.ll_out_progress);
		tvOk = (TextView) view.findViewById(R.id.tv_ok);
		tvxxx = (TextView) view.findViewById(R.id.tv_xxx);
		ivMeasureAllDone.setOnClickListener(this);
		ivMeasureAllRepeat.setOnClickListener(this);

	}

	private MyHandler mhandler;

	private void initHandler() {
		mhandler = new MyHandler(getActivity()) {

			@Override
			public void handleMessage(Message msg) {
				// Message codes: 1 redraws the ECG, 2 is a countdown tick, 3 follows a pulse
				// packet, and GOBACKTOMAINACTIVITY navigates away. Case 1, navigation and unknown
				// codes return early, so only ticks and pulse packets reach the pulse redraw at
				// the bottom.
				switch (msg.what) {
				case 1:
					// Each ECG redraw also drops the raw pulse samples. The pulse redraw below
					// then runs only if pulse packets arrived since the last ECG packet.
					if (pwdataAllList.size() != 0) {
						pwdataAllList.clear();
					}
					dvMeasureAll.setScale(2);
					dvMeasureAll.setData(ecgDataAllList2, 600);
					return;
				case 2:
					// Pads single digits to two places: recLen 7 shows "07'", and 125 shows
					// "125'".
					tvMeasureAllCountDown.setText(""+ (recLen >= 10 ? recLen : ("0" + recLen)) +"\'");
					// At zero the timetask chain ends because nothing is reposted, and the result
					// view replaces the progress view.
					if (recLen <= 0) {
						animationDrawable.stop();
						isMeasuring = false;
						ivInProgress.setVisibility(View.INVISIBLE);
						llOutProgress.setVisibility(View.VISIBLE);
						tvMeasureAllCountDown.setVisibility(View.INVISIBLE);
						tvOk.setVisibility(View.VISIBLE);
						if (getActivity() != null) {
							Resources res = (Resources) getActivity()
									.getResources();
							// A zero or negative blood pressure reading has already set bp back to
							// null in the receiver, so it also ends up here as a failure.
							if (bp != null && hr != null
									&& ecgDataNormal != null) {
								tvOk.setText(res
										.getString(R.string.str_measurementok));
								tvOk.setTextSize(50);
								tvOk.setTextColor(res
										.getColor(R.color.time_color_ok));
							} else {
								tvOk.setText(res
										.getString(R.string.str_failed));
								tvOk.setTextSize(50);
								tvOk.setTextColor(res
										.getColor(R.color.time_color));
								rl_measure_fail_all_use
										.setVisibility(View.VISIBLE);
							}
						}

						tvMeasureAllTips.setVisibility(View.INVISIBLE);

						tvxxx.setVisibility(View.VISIBLE);

						ivMeasureAllDone.setVisibility(View.VISIBLE);
						ivMeasureAllRepeat.setVisibility(View.VISIBLE);

						// Turns off the two notifications that getEcg turned on, so no more sample
						// intents arrive after the countdown.
						LinkBleDevice.getInstance(getActivity()).setNotifCharacteristic("0aabcdef-1111-2222-0000-facebeadaaaa", "facebead-ffff-eeee-0004-facebeadaaaa", false);
						LinkBleDevice.getInstance(getActivity()).setNotifCharacteristic("0aabcdef-1111-2222-0000-facebeadaaaa", "facebead-ffff-eeee-0002-facebeadaaaa", false);
					} else {
						// At 85 seconds left the hint, hand image and empty waveform prepare the
						// user for the ECG phase that starts five seconds later.
						if (recLen == 85) {
							UIToastUtil.setToast(getActivity(),getString(R.string.measure_all_toast_middle));
							ivInProgress.setImageResource(R.drawable.iv_allinone_second);
							ArrayList<Float> tempList = new ArrayList<Float>();
							tempList.add(0, 0f);
							dvMeasureAll.setData(null, 0);
						}
						// At 80 seconds left the waveform view appears, one notification is turned
						// off and getEcg sends the ECG command; the receiver accepts ECG verdicts
						// only from this point.
						if (recLen == 80) {
							dvMeasureAll.setVisibility(View.VISIBLE);
							LinkBleDevice.getInstance(getActivity()).setNotifCharacteristic("0aabcdef-1111-2222-0000-facebeadaaaa", "facebead-ffff-eeee-0005-facebeadaaaa", false);
							getEcg();
						}
						// Removing before posting keeps at most one pending timetask, so repeated
						// ticks cannot speed the countdown up to several decrements per second.
						mhandler.removeCallbacks(timetask);
						mhandler.postDelayed(timetask, 1000);
					}
					break;

				case 3:
					break;

				case GOBACKTOMAINACTIVITY:
					MainActivity.isALLINONE = false;
					Fragment newContent = new MainContentFragment();
							switchFragment(newContent, "", true);
					return;

				default:
					return;

				}
				// Reached only from cases 2 and 3.
				if (pwdataAllList.size() != 0 && pwdataAllList != null) {
					dvMeasureAll.setData(pwdataAllList2, 600);
				}
			}
			
		};
	}

	/**
	 * For stored firmware versions above 2026 the sample is scaled as (data + 5000) / 8 and must
	 * land strictly between 0 and 1200. For example, 3000 gives 1000 and passes, while 5000 gives
	 * 1250 and -5000 gives 0, and both fail. The stored value must parse as an integer.
	 */
	private boolean judgmentAorB(float data) {
		String versionId = PrefUtils.getString(getActivity(),
				"version_firmware", "");
		float dataTemp = data;
		if (versionId != null && Integer.parseInt(versionId) > 2026) {
			dataTemp = (dataTemp + 5000) / 8;
			if (!(dataTemp < 1200F) || !(dataTemp > 0F)) {
				return false;
			}
		}
		return true;
	}

	private void initData() {
		initMeasureStatus();
	}
	
	// Sends the ECG command and enables the data notifications
	private void getEcg() {
		if (GlobalData.status_Connected) {
            byte[] bb = {(byte) 18, 52, 10, 10, 20, 0, 0, 0, 67, 33};
			
			if(LinkBleDevice.getInstance(getActivity()).setDataWriteRXCharacteristic("0aabcdef-1111-2222-0000-facebeadaaaa", "facebead-ffff-eeee-0002-facebeadaaaa", bb)){
				LinkBleDevice.getInstance(getActivity()).setNotifCharacteristic("0aabcdef-1111-2222-0000-facebeadaaaa", "facebead-ffff-eeee-0004-facebeadaaaa", true);
				LinkBleDevice.getInstance(getActivity()).setNotifCharacteristic("0aabcdef-1111-2222-0000-facebeadaaaa", "facebead-ffff-eeee-0002-facebeadaaaa",true);
			}
		}
	}

	/**
	 * Puts every view into the in-progress state and starts a fresh 125-second countdown one
	 * second from now.
	 */
	private void initMeasureStatus() {
		ivInProgress.setVisibility(View.VISIBLE);
		llOutProgress.setVisibility(View.INVISIBLE);
		tvOk.setVisibility(View.INVISIBLE);
		tvMeasureAllCountDown.setVisibility(View.VISIBLE);
		tvMeasureAllTips.setVisibility(View.VISIBLE);
		tvxxx.setVisibility(View.INVISIBLE);
		tvMeasureAllCountDown.setTextColor(Color.RED);
		ivMeasureAllDone.setVisibility(View.INVISIBLE);
		ivMeasureAllRepeat.setVisibility(View.INVISIBLE);
		tvMeasureAllTips.setVisibility(View.VISIBLE);
		tvMeasureAllHr.setText("--");
		tvMeasureAllBp.setText("--/--");
		animationDrawable.start();
		isMeasuring = true;
		
		recLen = 125;
		mhandler.removeCallbacks(timetask);
		mhandler.postDelayed(timetask, 1000);
	}

	/**
	 * Same reset as initMeasureStatus, but only after WriteToDevice.measurePW returns a positive
	 * value; otherwise only a failure toast is shown. Used by both repeat buttons.
	 */
	private void getPulseWare() {
		if (WriteToDevice.measurePW(getActivity()) > 0) {
			ivInProgress.setVisibility(View.VISIBLE);
			llOutProgress.setVisibility(View.INVISIBLE);
			tvOk.setVisibility(View.INVISIBLE);
			tvMeasureAllCountDown.setVisibility(View.VISIBLE);
			tvMeasureAllTips.setVisibility(View.VISIBLE);
			tvxxx.setVisibility(View.INVISIBLE);
			tvMeasureAllCountDown.setTextColor(Color.RED);
			ivMeasureAllDone.setVisibility(View.INVISIBLE);
			ivMeasureAllRepeat.setVisibility(View.INVISIBLE);
			tvMeasureAllTips.setVisibility(View.VISIBLE);
			tvMeasureAllHr.setText("--");
			tvMeasureAllBp.setText("--/--");
			animationDrawable.start();
			isMeasuring = true;
			
			recLen = 125;
			mhandler.removeCallbacks(timetask);
			mhandler.postDelayed(timetask, 1000);
		} else {
			UIToastUtil
					.setToast(getActivity(), getResources().getString(
							R.string.str_measurementfailed));
		}
	}

	// ppg
	
	protected float parsePwdata(String substring) {
		String value1 = substring.substring(9, 11);
		String value2 = substring.substring(6, 8);
		String value3 = substring.substring(3, 5);
		String value4 = substring.substring(0, 2);
		String tempString = value1 + value2 + value3 + value4;
		Log.d("sqs", "hex:  " + tempString);
		byte[] temp = HexUtil.hexStringToBytes(tempString);

		String bytesToHexString = HexUtil.bytesToHexString(temp);
		Log.d("sqs", "PPG+bytesToString:  " + bytesToHexString);
		int bytesToInt = HexUtil.getInt(temp, false, 4);
		Log.d("sqs", "PPG+bytesToInt" + bytesToInt);
		return bytesToInt;
	}

	// ecg
	
	protected float parseEcgdata(String substring) {
		String value1 = substring.substring(9, 11);
		String value2 = substring.substring(6, 8);
		String value3 = substring.substring(3, 5);
		String value4 = substring.substring(0, 2);
		String tempString = value1 + value2 + value3 + value4;

		BigInteger bi = new BigInteger(tempString, 16);
		float data = bi.intValue();
		return data;
	}

	// All-in-one Receiver

	private final BroadcastReceiver Receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Runs on the main thread, so it can update views and the fields shared with the
			// handler directly.
			final String action = intent.getAction();
			// A pulse packet carries five 11-character samples at offsets 0, 12, 24, 36 and 48, so
			// it must be at least 59 characters long or substring throws.
			if ("com.braveto.helo.ble.BluetoothLeService.ACTION_MAIN_DATA_PW".equals(action)) {
                String pw = intent
						.getStringExtra("com.braveto.helo.ble.BluetoothLeService.ACTION_MAIN_DATA_PW");
				if (pw != null) {
					if (pwdataAllList == null) {
						pwdataAllList.add(parsePwdata(pw.substring(48)));
						pwdataAllList.add(parsePwdata(pw.substring(36, 47)));
						pwdataAllList.add(parsePwdata(pw.substring(24, 35)));
						pwdataAllList.add(parsePwdata(pw.substring(12, 23)));
						pwdataAllList.add(parsePwdata(pw.substring(0, 11)));
						float pwNumber1 = pwdataAllList.get(0);
						float pwNumber2 = pwdataAllList.get(1);
						float pwNumber3 = pwdataAllList.get(2);
						float pwNumber4 = pwdataAllList.get(3);
						float pwNumber5 = pwdataAllList.get(4);
						String pwNumber1Strs = (int) pwNumber1 + "";
						String pwNumber2Strs = (int) pwNumber2 + "";
						String pwNumber3Strs = (int) pwNumber3 + "";
						String pwNumber4Strs = (int) pwNumber4 + "";
						String pwNumber5Strs = (int) pwNumber5 + "";
						pwDataSaveStr.add(
								0,
								pwNumber1Strs + "," + pwNumber2Strs + ","
										+ pwNumber3Strs + "," + pwNumber4Strs
										+ "," + pwNumber5Strs + ",");
					} else {
						Log.i(TAG,
								parseEcgdata(pw.substring(0, 11)) + " "
										+ parseEcgdata(pw.substring(12, 23))
										+ " "
										+ parseEcgdata(pw.substring(24, 35))
										+ " "
										+ parseEcgdata(pw.substring(36, 47))
										+ " "
										+ parseEcgdata(pw.substring(48)));

						// After these inserts, indices 0 to 4 hold this packet in reverse: the
						// sample at offset 48 is at index 0.
						pwdataAllList.add(0, parsePwdata(pw.substring(0, 11)));
						pwdataAllList.add(0, parsePwdata(pw.substring(12, 23)));
						pwdataAllList.add(0, parsePwdata(pw.substring(24, 35)));
						pwdataAllList.add(0, parsePwdata(pw.substring(36, 47)));
						pwdataAllList.add(0, parsePwdata(pw.substring(48)));
						listToAlgOfPPG();
						float pwNumber1 = pwdataAllList.get(0);
						float pwNumber2 = pwdataAllList.get(1);
						float pwNumber3 = pwdataAllList.get(2);
						float pwNumber4 = pwdataAllList.get(3);
						float pwNumber5 = pwdataAllList.get(4);
						String pwNumber1Strs = (int) pwNumber1 + "";
						String pwNumber2Strs = (int) pwNumber2 + "";
						String pwNumber3Strs = (int) pwNumber3 + "";
						String pwNumber4Strs = (int) pwNumber4 + "";
						String pwNumber5Strs = (int) pwNumber5 + "";

						// Joining indices 4 down to 0 restores packet order, so offset 0 comes
						// first and each batch ends with a trailing comma.
						pwDataSaveStr.add(
								0,
								pwNumber5Strs + "," + pwNumber4Strs + ","
										+ pwNumber3Strs + "," + pwNumber2Strs
										+ "," + pwNumber1Strs + ",");
					}
					// Appending each newest batch keeps dataStrArray2 in arrival order, as one
					// long comma-separated line.
					if (pwDataSaveStr.size() != 0) {
						dataStrArray2 = (dataStrArray2 == null ? "" : dataStrArray2) + pwDataSaveStr.get(0);
					}
					// Causes the filtered pulse list to be redrawn via the handler's common tail.
					mhandler.sendEmptyMessage(3);
				}

			} else if ("com.braveto.helo.ble.BluetoothLeService.ACTION_MAIN_DATA_HR".equals(action)) {
				hr = intent
						.getStringExtra("com.braveto.helo.ble.BluetoothLeService.ACTION_MAIN_DATA_HR");
				Log.d(TAG, "\u6d4b\u8bd5hr = " + hr);

				if (hr != null) {
					tvMeasureAllHr.setText(hr);
				}

			} else if ("com.braveto.helo.ble.BluetoothLeService.ACTION_MAIN_DATA_ECG".equals(action)) {
				// Verdicts that arrive before the countdown reaches 80, that is before the ECG
				// command is sent, are ignored.
				if (recLen <= 80) {
					ecgDataNormal = intent
														.getStringExtra("com.braveto.helo.ble.BluetoothLeService.ACTION_MAIN_DATA_ECG");
					Log.i(TAG, "ecgDataNormal = " + ecgDataNormal);
					if (ecgDataNormal != null) {
						// Only the codes "00" and "01" are translated and displayed; any other
						// non-null code stays raw and still counts as success.
						if (ecgDataNormal.equals("00")) {
							ecgDataNormal = "Normal";
							tvMeasureAllEcg.setText(ecgDataNormal);
						} else if (ecgDataNormal.equals("01")) {
							ecgDataNormal = "Abnormal";
							tvMeasureAllEcg.setText(ecgDataNormal);
						}
					}
				}

			} else if ("com.braveto.helo.ble.BluetoothLeService.ACTION_MAIN_DATA_ECGALLDATA"
					.equals(action)) {
                // Uses the same five-sample packet layout as the pulse packets, so it also needs
                // at least 59 characters.
                String ecg = intent
						.getStringExtra("com.braveto.helo.ble.BluetoothLeService.ACTION_MAIN_DATA_ECGALLDATA");
				if (ecg != null) {
					// The first packet is stored in the same reversed order that later inserts
					// produce, but it is not filtered and not added to ecgDataSaveStr. It
					// therefore never appears in the saved text or the filtered waveform.
					if (ecgDataAllList.size() == 0) {
						ecgDataAllList
								.add(parseEcgdata((ecg.substring(48))));
						ecgDataAllList.add(parseEcgdata(ecg
								.substring(36, 47)));
						ecgDataAllList.add(parseEcgdata(ecg
								.substring(24, 35)));
						ecgDataAllList.add(parseEcgdata(ecg
								.substring(12, 23)));
						ecgDataAllList.add(parseEcgdata(ecg.substring(0, 11)));

					} else {
						Log.d(TAG,
								"\u6d4b\u8bd5ecgdata = "
										+ parseEcgdata(ecg
												.substring(0, 11)));
						ecgDataAllList.add(0,
								parseEcgdata(ecg.substring(0, 11)));
						ecgDataAllList.add(0,
								parseEcgdata(ecg.substring(12, 23)));
						ecgDataAllList.add(0,
								parseEcgdata(ecg.substring(24, 35)));
						ecgDataAllList.add(0,
								parseEcgdata(ecg.substring(36, 47)));
						ecgDataAllList.add(0, parseEcgdata((ecg.substring(48))));
						listToEcgAlg2();

						float ecgNumber1 = ecgDataAllList.get(0);
						float ecgNumber2 = ecgDataAllList.get(1);
						float ecgNumber3 = ecgDataAllList.get(2);
						float ecgNumber4 = ecgDataAllList.get(3);
						float ecgNumber5 = ecgDataAllList.get(4);
						String ecgNumber1Str = (int) ecgNumber1 + "";
						String ecgNumber2Str = (int) ecgNumber2 + "";
						String ecgNumber3Str = (int) ecgNumber3 + "";
						String ecgNumber4Str = (int) ecgNumber4 + "";
						String ecgNumber5Str = (int) ecgNumber5 + "";

						ecgDataSaveStr.add(0, ecgNumber5Str + ","
								+ ecgNumber4Str + "," + ecgNumber3Str + ","
								+ ecgNumber2Str + "," + ecgNumber1Str + ",");

					}

					// On the first packet ecgDataSaveStr is still empty, and this size check keeps
					// get(0) from throwing.
					if (ecgDataSaveStr.size() != 0) {
						dataStrArray1 = (dataStrArray1 == null ? "" : dataStrArray1) + ecgDataSaveStr.get(0);
					}

					mhandler.sendEmptyMessage(1);
				}

			} else if ("com.braveto.helo.ble.BluetoothLeService.ACTION_MAIN_DATA_BP".equals(action)) {
				bp = intent
						.getStringExtra("com.braveto.helo.ble.BluetoothLeService.ACTION_MAIN_DATA_BP");
                Log.d(TAG, "\u6d4b\u8bd5bp = "
						+ bp);

				if (bp != null) {
					// Two hex fields: the first two characters and everything after the separator
					// at index 2. For example, "78 50" gives 120 and 80, shown as "120/80".
					int data4bp = Integer.valueOf((bp.substring(0, 2)), 16);
					// hex to Integer
					int data5bp = Integer.valueOf((bp.substring(3)), 16);
					if ((data4bp > 0 && data5bp > 0)) {
						tvMeasureAllBp.setText(data4bp + "/" + data5bp);
                        bpdata = data4bp + "/"
								+ data5bp;
						Log.i(TAG, "\u6d4b\u8bd5bp = "
								+ bp);
					} else {
						bp = null;
					}
				}
			}
		}
	};

	private ProgressDialog progressDialog = null;

	/**
	 * dataresult is only logged. The branch is picked by matching upString against the three
	 * measurement-type strings. Each branch stores one Person row for the user, then uploads:
	 * heart rate goes as plain parameters on a worker thread, and blood pressure and ECG go with
	 * their saved file. Nothing is stored when no user id is saved.
	 */
	protected void updataTheMeasure(long dataresult, String upString) {
		Log.i(TAG, "dataresult = " + dataresult);

		SimpleDateFormat formatter = new SimpleDateFormat(
				"yyyy-MM-dd HH:mm:ss", Locale.getDefault());
		Date curDate = new Date(System.currentTimeMillis());
		String time = formatter.format(curDate);
		Log.i(TAG, "allin --\u300btime = " + time);
        String userIdStr = PrefUtils.getString(getActivity(), "User_Info_UserId",
				"");
		Log.i("", "userIdStr = " + userIdStr);
		if (!userIdStr.equals("")) {
			USER_ID = Integer.parseInt(userIdStr);
            String upStringhr = (getResources()
					.getString(R.string.str_Measurehr));
            String upStringbp = (getResources()
					.getString(R.string.str_Measureblood));
            String upStringecg = (getResources()
					.getString(R.string.str_Measureecg));
			String[] latAndLngFromSp = GetLatAndLng.getLatAndLngFromSp(getActivity());
			
			if (upString == upStringhr) {
				ArrayList<Person> persons = new ArrayList<Person>();
				Person person = new Person(USER_ID, time, upString,
						hr,PrefUtils.getString(getActivity(), "Target", ""));
				persons.add(person);
				dbManager.add(persons);
				
				// Captured on the calling thread so the worker does not call getActivity() after
				// the fragment may have been detached.
				final Activity activity = getActivity();
				new Thread(new Runnable() {
					@Override
					public void run() {
						if (HttpNetworkAccess.isNetworkAvailable(activity)) {
							int data = HttpUrlRequest.getInstance().queryUserMainDataload(
									activity, USER_ID + "", time, upString, hr + "", starFlag+"", latAndLngFromSp[0], latAndLngFromSp[1],"add.do");
							if (data == 1) {
								mhandler.sendEmptyMessage(1002);
							} else {
								mhandler.sendEmptyMessage(1003);
							}
						}
					}
				}).start();
				
			} else if (upString == upStringbp) {
				ArrayList<Person> persons = new ArrayList<Person>();
				Person person = new Person(USER_ID, time, upString, bpdata,
						PrefUtils.getString(getActivity(), "Target", ""));
				persons.add(person);
				dbManager.add(persons);
				// Must match the path savePWData2File1 wrote for the same saveTime, or the upload
				// attaches a different file.
				String save = Environment.getExternalStorageDirectory()
                        + "/PWData/pw" + saveTime+".txt";
				postPWData2Server(time, upString, bpdata, save);
			} else if (upString == upStringecg) {
				ArrayList<Person> persons = new ArrayList<Person>();
				Person person = new Person(USER_ID, time, upString,
						ecgDataNormal,PrefUtils.getString(getActivity(), "Target", ""));
				persons.add(person);
				dbManager.add(persons);
				Log.i(TAG, "persons = " + person.toString());
				// Must match the path saveEcgData2File1 wrote for the same saveTime.
				String save = Environment.getExternalStorageDirectory()
                        + "/ECGData/a" + saveTime+".txt";
				
				ecgFileUp2Server(time, upString, ecgDataNormal + "", save);
			}
		} else {
			Log.e("", "USER_ID =\u4e0a\u4f20\u6570\u636e\u5931\u8d25 ");
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		isActivity = false;
	}

	@Override
	public void onResume() {
		super.onResume();
		isActivity = true;
	}

	/**
	 * Tears down in step with onCreateView: it stops the animation and countdown, unregisters the
	 * receiver, turns off all three notifications and gives sliding-menu touch back.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();

		animationDrawable.stop();

		mhandler.removeCallbacks(timetask);
		// Copied first because isMeasuring is cleared just below, before the worker thread reads
		// it, and the activity may no longer be attached by then.
		final boolean wasMeasuring = isMeasuring;
		final Activity hostActivity = getActivity();
		new Thread(new Runnable() {

			@Override
			public void run() {
				if (wasMeasuring) {
					WriteToDevice.stopMeasuring(hostActivity);
				}
			}
		}).start();
		isMeasuring = false;
		getActivity().unregisterReceiver(Receiver);

		LinkBleDevice.getInstance(getActivity())
				.setNotifCharacteristic(
						"0aabcdef-1111-2222-0000-facebeadaaaa",
						"facebead-ffff-eeee-0004-facebeadaaaa",
						false);

		LinkBleDevice.getInstance(getActivity())
				.setNotifCharacteristic(
						"0aabcdef-1111-2222-0000-facebeadaaaa",
						"facebead-ffff-eeee-0002-facebeadaaaa",
						false);
		
		LinkBleDevice.getInstance(getActivity())
		.setNotifCharacteristic(
				"0aabcdef-1111-2222-0000-facebeadaaaa",
				"facebead-ffff-eeee-0005-facebeadaaaa",
				false);
		
		MainActivity activity = (MainActivity) getActivity();
		activity.getSlidingMenu().setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
	}

	/**
	 * Each run takes one second off and sends a tick. The handler reposts this Runnable one second
	 * later until recLen reaches 0, which gives a 1 Hz countdown.
	 */
	private Runnable timetask = new Runnable() {
		public void run() {
			recLen--;
			mhandler.sendEmptyMessage(2);
		}
	};

	/**
	 * Request code 10001 is the one the Done button gives the rating dialog through
	 * setTargetFragment. The steps run in order: read the rating, save the files, upload complete
	 * results, then go back to the main content in every case.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
        case 10001:
			switch (resultCode) {
            case Activity.RESULT_OK:
				starFlag = data.getIntExtra(
                        "RATE_STAR_ONACTIVITY_RESULT", 0);
				Log.d("sqs", "starFlag \u661f\u661f"+starFlag);
				break;
			default:
				break;
			}
			
			// save measure datas to local file
			if (ecgDataAllList != null && pwDataSaveStr != null) {
				Log.i("--------\u5f00\u59cbecg\u5b58\u5165\u6570\u636e-------------", ""+ecgDataAllList);
				// The pattern produces spaces and colons, and these become part of both file
				// names.
				saveTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",
						Locale.getDefault()).format(new Date());
				// Written before the upload below, which names these files.
				saveEcgData2File1(ecgDataAllList);
				savePWData2File1(pwdataAllList);
				mhandler.sendEmptyMessage(1001);
			} else {
				Log.i("--------ecg\u65e0\u6570\u636e-------------", ""+ecgDataAllList);
			}

			// Nothing is uploaded unless all three results are present, which the Done button
			// already requires before it opens the dialog.
			if (hr != null &&  ecgDataNormal != null && bp != null) {
				if (hr != null) {
                    String upString = (getResources()
							.getString(R.string.str_Measurehr));

					// hr must be decimal digits or Long.valueOf throws. The parsed value is only
					// logged by updataTheMeasure.
					long hrdata = Long.valueOf(hr);
					updataTheMeasure(hrdata, upString);
					Log.i(TAG, "hr = " + hr);
				}

				Log.i(TAG, "ecgDataNormal = " + ecgDataNormal);
				if (ecgDataNormal != null) {
                    String upString = (getResources()
							.getString(R.string.str_Measureecg));
					if (ecgDataNormal.equals("Normal")) {
						updataTheMeasure(10, upString);
					} else if (ecgDataNormal.equals("Abnormal")) {
						updataTheMeasure(10, upString);
					}
				}

				if (bp != null) {
                    String upString = (getResources()
							.getString(R.string.str_Measureblood));
					updataTheMeasure(1, upString);
					Log.i(TAG, "\u6d4b\u8bd5bp = " + bp);
				}
			}
			// A cancelled dialog passes the "GUARDIAN_FLAG_CANCEL1" argument to the main content;
			// any other result navigates back without arguments.
			switch (resultCode) {
            case Activity.RESULT_CANCELED:
				MainActivity.isALLINONE = false;
				GlobalData.isMain = true;
				Fragment newContent = new MainContentFragment();
				Bundle args=new Bundle();
                args.putBoolean("GUARDIAN_FLAG_CANCEL1", true);
				newContent.setArguments(args);
				switchFragment(newContent, "", true);
				break;

			default:
				MainActivity.isALLINONE = false;
				GlobalData.isMain = true;
				Fragment newContent2 = new MainContentFragment();
				switchFragment(newContent2, "", true);
				break;
			}
			break;

		default:
			break;
		}
	}

	/**
	 * Both repeat buttons replace every sample list and clear the results, so no old samples are
	 * saved. They restart only while the device is connected; the failure-repeat button also hides
	 * the failure overlay.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.measure_fail_repeat:
			ecgDataAllList = new ArrayList<Float>();
			ecgDataAllList2 =new ArrayList<Float>();
			pwdataAllList = new ArrayList<Float>();
			pwdataAllList2 = new ArrayList<Float>();
			ecgDataSaveStr = new ArrayList<String>();
			pwDataSaveStr = new ArrayList<String>();
			dataStrArray1 = null;
			dataStrArray2 = null;
			rl_measure_fail_all_use.setVisibility(View.GONE);
			ecgDataNormal = null;
			bp = null;
			hr = null;
			tvMeasureAllEcg.setText(getString(R.string.measure_none));
			ivInProgress.setImageResource(R.drawable.fragment_measure_hand_three);
			if (GlobalData.status_Connected) {
				recLen = 125;
				getPulseWare();
			}
			break;
		case R.id.iv_measureall_repeat:
			ecgDataAllList = new ArrayList<Float>();
			ecgDataAllList2=new ArrayList<Float>();
			pwdataAllList = new ArrayList<Float>();
			pwdataAllList2 = new ArrayList<Float>();
			ecgDataSaveStr = new ArrayList<String>();
			pwDataSaveStr = new ArrayList<String>();
			dataStrArray1 = null;
			dataStrArray2 = null;
			ecgDataNormal = null;
			bp = null;
			hr = null;
			tvMeasureAllEcg.setText(getString(R.string.measure_none));
			ivInProgress.setImageResource(R.drawable.fragment_measure_hand_three);
			if (GlobalData.status_Connected) {
				recLen = 125;
				getPulseWare();
			}
			break;
		case R.id.iv_measureall_done:
			// Complete results open the rating dialog, whose answer continues in onActivityResult.
			// Incomplete results go straight back to the main content without saving.
			if (hr != null && ecgDataNormal != null && bp != null) {
				RateStarDialogFragment mRateStarDialogFragment = new RateStarDialogFragment();
				mRateStarDialogFragment.setTargetFragment(FragmentAllMeasure.this, 10001);
				mRateStarDialogFragment.show(getActivity().getSupportFragmentManager(), "");
						
			} else {
				GlobalData.isMain = true;
				MainActivity.isALLINONE = false;
				Fragment to = new MainContentFragment();
				switchFragment(to, "", true);
			}
			break;

		default:
			break;

		}
	}

	/**
	 * Replaces the main content with the given fragment.
	 * 
	 * @param fragment
	 * @param contentText
	 *            title
	 * @param IsOpen
	 */
	private void switchFragment(Fragment fragment, String contentText,
			Boolean IsOpen) {
		// Does nothing while detached or hosted by another activity type.
		if (getActivity() != null && getActivity() instanceof MainActivity) {
			MainActivity fca = (MainActivity) getActivity();
			fca.switchConent(fragment, IsOpen);
		}

	}

	/**
	 * Writes the accumulated pulse text as one file named from saveTime, replacing any file with
	 * the same name. It returns before touching storage when no pulse data arrived. Exceptions are
	 * only printed, and the finally block always closes a stream that was opened.
	 */
	private void savePWData2File1(ArrayList<Float> data) {
		String dateTime = saveTime;

		FileOutputStream outStream = null;
		try {
			if (dataStrArray2 == null) {
				return;
			}
			File sdCardDir = Environment.getExternalStorageDirectory();
            String saveDir = sdCardDir.getAbsolutePath() + "/PWData";
			File saveFile = new File(saveDir);
			if (!saveFile.exists()) {
				saveFile.mkdirs();
			}
            File saveFile1 = new File(saveDir, "pw" + dateTime + ".txt");
			outStream = new FileOutputStream(saveFile1);
			outStream.write(dataStrArray2.getBytes());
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

	/**
	 * Does for dataStrArray1 under ECGData what savePWData2File1 does for pulse data, with the
	 * same skip, overwrite and close rules.
	 */
	private void saveEcgData2File1(ArrayList<Float> data) {
		Log.i("--------\u5b58\u5165ecg\u6570\u636e\u65f6\u5b8c\u6210-1-------------", "");
		String dateTime = saveTime;

		FileOutputStream outStream = null;
		try {
			if (dataStrArray1 == null) {
				return;
			}

			File sdCardDir = Environment.getExternalStorageDirectory();
            String saveDir = sdCardDir.getAbsolutePath() + "/ECGData";
			File saveFile = new File(saveDir);
			if (!saveFile.exists()) {
				saveFile.mkdirs();
			}
            File saveFile1 = new File(saveDir, "a" + dateTime + ".txt");
			outStream = new FileOutputStream(saveFile1);
			outStream.write(dataStrArray1.getBytes());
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

	/**
	 * The five actions match the receiver's five branches; an action missing here would never
	 * reach onReceive.
	 */
	private static IntentFilter makeGattUpdateIntentFilter() {
		final IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.braveto.helo.ble.BluetoothLeService.ACTION_MAIN_DATA_HR");
		intentFilter.addAction("com.braveto.helo.ble.BluetoothLeService.ACTION_MAIN_DATA_ECG");
		intentFilter.addAction("com.braveto.helo.ble.BluetoothLeService.ACTION_MAIN_DATA_BP");
		intentFilter.addAction("com.braveto.helo.ble.BluetoothLeService.ACTION_MAIN_DATA_ECGALLDATA");
		intentFilter.addAction("com.braveto.helo.ble.BluetoothLeService.ACTION_MAIN_DATA_PW");
		return intentFilter;

	}

	/**
	 * Shows the dialog only while the fragment is resumed and attached.
	 */
	private void showProgressDialog() {
		if (isActivity && (getActivity() != null)) {
			progressDialog = new ProgressDialog(getActivity());
			progressDialog.setTitle("Saving Datas");
			progressDialog.setMessage("Saving...");
			progressDialog.setCancelable(false);
			progressDialog.show();
		}
	}

	/**
	 * Uses the same resumed and attached guard, so a call after onPause leaves the dialog showing.
	 */
	private void dismissProgressDialog() {
		if (isActivity && (getActivity() != null) && (progressDialog != null)) {
			progressDialog.dismiss();
		}
	}
	
	/**
	 * Parameter names and values are paired by position, so both arrays must stay in the same
	 * order. The saved ECG file goes in the "ecgVedio" part, and the result comes back under
	 * ECGUPDATA.
	 */
	private void ecgFileUp2Server(String measuredate, String measuretype, String measureData, String fileName){
		String[] latAndLngFromSp = GetLatAndLng.getLatAndLngFromSp(getActivity());
		
		Map<String, String> params = NetWorkAccessTools.getParameterMap(new String[]{"userID", "measuredate", "measuretype", "measureData", "rating", "latitude", "longitude"},UserInformationUtils.getUserIDLocal(this.getActivity()), measuredate, measuretype, measureData, starFlag+"", latAndLngFromSp[0], latAndLngFromSp[1]);
		Map<String, File> bitmapFile = new HashMap<String, File>();
		bitmapFile.put("ecgVedio", new File(fileName));
		NetWorkAccessTools.initNetWorkAccessTools(getActivity()).postRequest(HttpUtil.getURLWithActionName("add.do"), params, bitmapFile, ECGUPDATA, this);
	}
	
	/**
	 * Same request shape as ecgFileUp2Server, but the pulse file goes in the "ppgVedio" part and
	 * the result comes back under BPUPDATA.
	 */
	private void postPWData2Server(String measuredate, String measuretype, String measureData, String fileName){
		String[] latAndLngFromSp = GetLatAndLng.getLatAndLngFromSp(getActivity());
		
		Map<String, String> params = NetWorkAccessTools.getParameterMap(new String[]{"userID", "measuredate", "measuretype", "measureData", "rating", "latitude", "longitude"},UserInformationUtils.getUserIDLocal(this.getActivity()), measuredate, measuretype, measureData, starFlag+"", latAndLngFromSp[0], latAndLngFromSp[1]);
		Map<String, File> bitmapFile = new HashMap<String, File>();
		bitmapFile.put("ppgVedio", new File(fileName));
		NetWorkAccessTools.initNetWorkAccessTools(getActivity()).postRequest(HttpUtil.getURLWithActionName("add.do"), params, bitmapFile, BPUPDATA, this);
	}
	
	@Override
	public void onRequestStart(int requestCode) {
		
	}

	@Override
	public void onRequestLoading(int requestCode, long current, long count) {
		
	}

	/**
	 * Success and failure are only logged; no state changes either way.
	 */
	@Override
	public void onRequestSuccess(JSONObject t, int requestCode) {
		switch (requestCode) {
		case ECGUPDATA:
			Log.d("sqs", "ECG\u539f\u59cb\u6570\u636e\u4e0a\u4f20\u6210\u529f\uff01"+t.toString());
			break;
		case BPUPDATA:
			Log.d("sqs", "BP\u539f\u59cb\u6570\u636e\u4e0a\u4f20\u6210\u529f\uff01"+t.toString());
			break;

		default:
			break;
		}
	}

	@Override
	public void onRequestFail(int requestCode) {
		switch (requestCode) {
		case ECGUPDATA:
			Log.d("sqs", "ECG\u539f\u59cb\u6570\u636e\u4e0a\u4f20\u5931\u8d25\uff01\uff01\uff01\uff01");
			break;
		case BPUPDATA:
			Log.d("sqs", "bp\u539f\u59cb\u6570\u636e\u4e0a\u4f20\u5931\u8d25\uff01\uff01\uff01\uff01");
			break;

		default:
			break;
		}
	}

	@Override
	public void onRequestFinish() {
		// Every navigation path in this class clears isALLINONE, so this routes back only if no
		// other path has navigated first.
		if(MainActivity.isALLINONE)
		mhandler.sendEmptyMessage(GOBACKTOMAINACTIVITY);
	}

	/**
	 * Reads indices 0 to 4, which hold the newest packet in reverse. The batch goes through drift
	 * removal, high-pass, smoothing and display scaling, and time_ppg is passed to the last step.
	 * The caller always inserts five samples first, so five reads are in range.
	 */
	private void listToAlgOfPPG() {
		int[] result = new int[5];
		if (pwdataAllList == null || pwdataAllList.size() == 0)
			return;
		time_ppg++;
		Log.d("sqs", "time_ppg ==== " + time_ppg);
		for (int k = 0; k < 5; k++) {
			result[k] = (int) pwdataAllList.get(k).floatValue();
		}

		int[] remove_Drift = Data_Process_ppg.Remove_Drift(5, result);
		Log.d("sqs", "remove_Drift" + remove_Drift[2]);
		int[] hpass_Filter = data_process_ppg.Hpass_Filter(5, remove_Drift);
		Log.d("sqs", "hpass_Filter" + hpass_Filter[2]);
		int[] smooth_data = data_process_ppg.Smooth_Data(5, hpass_Filter);
		int[] wave_Show = data_process_ppg.Wave_Show(5, smooth_data, time_ppg);
		Log.d("sqs", "wave_Show" + wave_Show[2]);

		// Inserting each output at index 0 reverses the five values once more, which keeps the
		// filtered list newest first.
		for (int i = 0; i < 5; i++) {
			pwdataAllList2.add(0, (float) wave_Show[i]);
		}
	}

	/**
	 * Uses the same batch handling as listToAlgOfPPG, with the ECG filter chain (filters, then
	 * high-pass, then display scaling with ecg_time).
	 */
	private void listToEcgAlg2() {
		int[] result = new int[5];
		if (ecgDataAllList == null || ecgDataAllList.size() == 0)
			return;
		ecg_time++;
		Log.d("sqs", "time ==== " + ecg_time);
		for (int k = 0; k < 5; k++) {
			result[k] = (int) ecgDataAllList.get(k).floatValue();
		}

		int[] filters = data_process_ecg.filters(5, result);

		int[] hpass_Filter = data_process_ecg.Hpass_Filter(5, filters);
		Log.d("sqs", "hpass_Filter" + hpass_Filter[2]);
		int[] wave_Show = data_process_ecg.Wave_Show(5, hpass_Filter, ecg_time);
		Log.d("sqs", "wave_Show" + wave_Show[2]);

		for (int i = 0; i < 5; i++) {
			ecgDataAllList2.add(0, (float) wave_Show[i]);
		}

	}
}
