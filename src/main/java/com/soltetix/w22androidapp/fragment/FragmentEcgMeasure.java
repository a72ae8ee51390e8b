/*
 * Runs a 40-second ECG measurement against a connected Bluetooth device and shows, saves and
 * uploads the result. A broadcast receiver collects sample packets and a summary result code,
 * while a Handler-posted runnable counts down once per second and shows the outcome when the count
 * reaches zero. Each packet is parsed into five raw floats, passed through Data_Process filters
 * into a display list that DemoView redraws, and also appended to a comma-separated text. Pressing
 * done opens a rating dialog whose answer returns through onActivityResult, which writes the text
 * to external storage on a worker thread, stores a record locally and uploads the file with the
 * rating. The static countdown and measuring flag are shared by the timer, the receiver and the
 * animation listeners.
 */
package com.soltetix.w22androidapp.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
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
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.soltetix.w22androidapp.R;
import com.soltetix.w22androidapp.activity.MainActivity;
import com.soltetix.w22androidapp.constant.MainDataList;
import com.soltetix.w22androidapp.db.DBManager;
import com.soltetix.w22androidapp.db.Person;
import com.soltetix.w22androidapp.fragment.sos.RateStarDialogFragment;
import com.soltetix.w22androidapp.net.HttpNetworkAccess;
import com.soltetix.w22androidapp.net.NetWorkAccessTools;
import com.soltetix.w22androidapp.utils.GetLatAndLng;
import com.soltetix.w22androidapp.utils.HexUtil;
import com.soltetix.w22androidapp.utils.HttpUtil;
import com.soltetix.w22androidapp.utils.PrefUtils;
import com.soltetix.w22androidapp.utils.PrefUtils2SaveObj;
import com.soltetix.w22androidapp.utils.UIToastUtil;
import com.soltetix.w22androidapp.utils.UserInformationUtils;
import com.soltetix.w22androidapp.utils.ZipUtil;
import com.soltetix.w22androidapp.utils.ecgAlgorithm.Data_Process;
import com.soltetix.w22androidapp.utils.ecgAlgorithm.alg_ecg;
import com.soltetix.w22androidapp.utils.ecgAlgorithm.ecg_return;
import com.soltetix.w22androidapp.view.DemoView;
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
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

import org.json.JSONObject;

public class FragmentEcgMeasure extends Fragment implements
		View.OnClickListener,NetWorkAccessTools.RequestTaskListener<JSONObject> {

	/**
	 * ECGUPDATA is the request code given to the upload and matched in the request callbacks; the
	 * other two are Handler message codes for returning to the main fragment and for the
	 * no-network toast.
	 */
	private static  final int ECGUPDATA = 100001;
	private static  final int GOBACKTOMAINACTIVITY = 100002;
	private static  final int NOTINTERNETCONNECT = 100003;
	private ImageView iv_animation;
	private TextView iv_done, iv_repeat;
	private TextView tv_time, tv_data;
	private RelativeLayout rl_warnning, rl_img_show, rl_button;
	private ImageView ivHand;
	private ScaleAnimation Scalein = null;
	private ScaleAnimation Scaleout = null;
	/**
	 * Summary result code from the device: "00" is shown as normal, "01" as abnormal, and the
	 * empty string means no result arrived. It is cleared when a new run starts and after a result
	 * is saved.
	 */
	private String ecg = "";
	/**
	 * Raw samples parsed from packets, newest first; listToEcgAlg2 reads only its first five
	 * entries.
	 */
	private ArrayList<Float> ecgdataallList = new ArrayList<Float>();
	/**
	 * Filtered display samples, newest first, handed to DemoView on every message 1.
	 */
	private ArrayList<Float> ecgdataallList2 = new ArrayList<Float>();
	private DemoView demoView;
	private alg_ecg ecgAlg;
	private Data_Process data_process;
	/**
	 * Remaining seconds of the countdown. It is static, so it outlives a fragment instance, and
	 * only resultState puts it back to 40.
	 */
	private static int truesecond = 40;
	/**
	 * Volatile because onDestroy reads it for its background thread; the animation listeners also
	 * check it to decide whether to keep looping.
	 */
	private static volatile boolean isMeasuring = false;
	/**
	 * Packet counter passed to Wave_Show. It is incremented once per processed packet and is not
	 * reset anywhere in this class.
	 */
	private static int time = 0;
	private String title;
	private Handler mHandler;
	private String saveFileTime;
	private String upString;
	/**
	 * One "a,b,c,d,e," string per packet, newest first; only index 0 is read, to extend
	 * dataStrArray1.
	 */
	private List<String> ecgdataSaveStr = new ArrayList<String>();
	/**
	 * Full sample text written to the file, in arrival order. It stays null until the receiver
	 * appends the first string and is set back to null on restart.
	 */
	private String dataStrArray1 = null;
	private String compress = "";
	int USER_ID;
	private DBManager dbManager;
	private LinearLayout ll_ecg_measure_screen;
	private RelativeLayout rl_measure_fail_all_use;
	private TextView measure_fail_repeat;
	/**
	 * One countdown tick. MeasureControl posts this runnable again while seconds remain, so
	 * exactly one tick is pending at a time, provided the callers remove it before posting.
	 */
	private Runnable timetask = new Runnable() {
		@Override
		public void run() {
			truesecond = truesecond - 1;
			mHandler.sendEmptyMessage(2);
		}
	};

	long dataresult;
	private FutureTask<Integer> futureTask;
	int i = 0;
	/**
	 * Star rating from the dialog, sent as the "rating" field of the upload; it stays 0 when the
	 * dialog does not return RESULT_OK.
	 */
	private int starFlag = 0;

	private String ecgRawTitle = null;
	private String ecgRawContent = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// initHandler must run before initUI and initData, because initData starts the countdown
		// by posting to mHandler.
		GlobalData.isMainFragment = false;
		View view = inflater
				.inflate(
						R.layout.fragment_newui_ecg_measure,
						container, false);
		dbManager = new DBManager(getActivity().getApplicationContext());
		initHandler();
		initUI(view);
		initData();

		// Broadcasts registered without a handler are delivered on the main thread, so this
		// assignment finishes before onReceive can call listToEcgAlg2.
		data_process = new Data_Process();
		MainActivity context = (MainActivity) getActivity();
		SlidingMenu slidingMenu = context.getSlidingMenu();
		// Stops the sliding menu from reacting to swipes during the measurement; onDestroy sets it
		// back to full-screen touch.
		slidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_NONE);

		// The time part uses hyphens, for example "2020-01-31 09-05-07".
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH-mm-ss", Locale.getDefault());
		String dateTime = df.format(new Date());
		ecgRawTitle = dateTime;
		return view;
	}

	/**
	 * All UI updates go through this main-thread handler. Message 2 is the countdown tick, message
	 * 1 redraws the waveform, message 7 ends the run, message 6 restarts the shrink animation, and
	 * the two constants navigate back or show the offline toast.
	 */
	private void initHandler() {
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 6:
					iv_animation.startAnimation(Scalein);
					break;
				case 1:

					demoView.setScale(2.0f);
					demoView.setData(ecgdataallList2,600);
					break;
				case 2:
					// Pads single digits, so 9 shows as "09'" and 12 shows as "12'".
					tv_time.setText((truesecond >= 10 ? truesecond
							: ("0" + truesecond)) + "'");
					// The current result code is passed in; when the count reaches zero,
					// MeasureControl shows it and ends the run.
					MeasureControl(truesecond, ecg);
					break;
				case 7:
					resultState();
					break;
				case GOBACKTOMAINACTIVITY:
					MainActivity.isEcg = false;
					GlobalData.isMain = true;
					MainContentFragment mainFragement = new MainContentFragment();
					switchFragment(mainFragement, title, true);
					break;
				case NOTINTERNETCONNECT:
					UIToastUtil.setToast(getActivity(), getResources().getString(R.string.ecg_movie_not_save));
					break;
				default:
					break;
				}

			}
		};
	}

	private void initUI(View view) {
		ll_ecg_measure_screen = (LinearLayout) view.findViewById(R.id.ll_ecg_measure_screen);
		rl_measure_fail_all_use = (RelativeLayout) view.findViewById(R.id.rl_measure_fail_all_use);
		measure_fail_repeat = (TextView) view.findViewById(R.id.measure_fail_repeat);
		measure_fail_repeat.setOnClickListener(this);
		tv_time = (TextView) view.findViewById(R.id.ecg_measure_time);
		tv_data = (TextView) view.findViewById(R.id.ecg_measure_data);
		iv_done = (TextView) view.findViewById(R.id.ecg_measure_done);
		iv_repeat = (TextView) view.findViewById(R.id.ecg_measure_repeat);
		rl_warnning = (RelativeLayout) view
				.findViewById(R.id.layout_ecg_show_warnning);
		rl_img_show = (RelativeLayout) view
				.findViewById(R.id.layout_ecg_img_show);
		rl_button = (RelativeLayout) view
				.findViewById(R.id.layout_ecg_img_buttom);
		ivHand = (ImageView) view.findViewById(R.id.ecg_measure_hand);
		iv_done.setOnClickListener(this);
		iv_repeat.setOnClickListener(this);
		demoView = (DemoView) view.findViewById(R.id.ecg_measure_view1);

		// The result buttons stay hidden until resultState reveals them.
		rl_warnning.setVisibility(View.VISIBLE);
		rl_img_show.setVisibility(View.GONE);
		rl_button.setVisibility(View.GONE);
		// Scalein reports message 5 when it ends, and the handler has no case for 5. Scaleout
		// reports message 6, which starts Scalein.
		Scalein = scaleinInit(5);
		Scaleout = scaleoutInit(6);
	}

	/**
	 * Marks a run as active and starts the countdown straight away. Unlike mesureState, it sends
	 * no start command to the device and does not clear the sample buffers.
	 */
	private void initData() {
		upString = getString(R.string.str_Measureecg);
		getActivity().registerReceiver(ecgReceiver, makeGattUpdateIntentFilter());
		isMeasuring = true;

		initMesureState();
	}

	/**
	 * Writes a fixed command to one characteristic, retrying up to 5000 times until a write
	 * reports success. Only if a write succeeded does it enable notifications on the two
	 * characteristics.
	 */
	private void getEcg() {
		if (GlobalData.status_Connected) {
			byte[] bb = { 0x12, 0x34, 0x0a, 0x0a, 0x14, 0x00, 0x00, 0x00, 0x43,
					0x21 };
			boolean writeStatus = false;
			int i = 0;
			while (!writeStatus) {
				i++;
				if (i > 5000) {
					break;
				}
				writeStatus = LinkBleDevice.getInstance(this.getActivity()
						.getParent()).setDataWriteRXCharacteristic(
						"0aabcdef-1111-2222-0000-facebeadaaaa",
						"facebead-ffff-eeee-0002-facebeadaaaa", bb);
			}
			if (writeStatus) {
				LinkBleDevice.getInstance(getActivity()).setNotifCharacteristic(
						"0aabcdef-1111-2222-0000-facebeadaaaa",
						"facebead-ffff-eeee-0004-facebeadaaaa", true);
				LinkBleDevice.getInstance(getActivity()).setNotifCharacteristic(
						"0aabcdef-1111-2222-0000-facebeadaaaa",
						"facebead-ffff-eeee-0002-facebeadaaaa", true);
			} else {
				Log.i("aaa", "bb");
			}
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	/**
	 * Sends the start command only when the device is connected and no run is active. measureECG
	 * returning 1 counts as accepted; when disconnected or already measuring, the method returns
	 * false and leaves isMeasuring unchanged.
	 */
	private boolean startMeasureBr() {
		boolean flag = false;
		if (GlobalData.status_Connected && !isMeasuring) {
			int MStatus = WriteToDevice.measureECG(getActivity());
			if (MStatus == 1) {
				flag = true;
				isMeasuring = true;
			} else {
				isMeasuring = false;
			}
		}
		return flag;
	}

	/**
	 * The garbled log text is kept as is.
	 */
	private void initMesureState() {
		Log.d("", "\ufffd\ufffd\u02bc\ufffd\ufffd\ufffd\ufffd\u05f4\u032c");
		tv_time.setText("40'");
		tv_time.setTextColor(Color.RED);
		tv_time.setTextSize(40);
		rl_warnning.setVisibility(View.VISIBLE);
		rl_img_show.setVisibility(View.VISIBLE);
		ivHand.setVisibility(View.VISIBLE);
		rl_button.setVisibility(View.GONE);
		// Removing the callback before posting prevents two tick chains from running, which would
		// count down twice per second.
		mHandler.removeCallbacks(timetask);
		mHandler.postDelayed(timetask, 1000);
	}

	/**
	 * Restarts a measurement on the device. On success it empties every buffer and the result code
	 * so that data from the previous run cannot mix into the new one.
	 */
	private void mesureState() {
		Log.d("", "measurement state for start");

		boolean flag = startMeasureBr();
		if (flag) {
			ecgdataallList = new ArrayList<Float>();
			ecgdataallList2 = new ArrayList<Float>();
			ecgdataSaveStr = new ArrayList<String>();
			dataStrArray1 = null;
			ecg = "";
			tv_time.setText("40'");
			tv_time.setTextColor(Color.RED);
			tv_time.setTextSize(40);
			rl_warnning.setVisibility(View.VISIBLE);
			rl_img_show.setVisibility(View.VISIBLE);
			ivHand.setVisibility(View.VISIBLE);
			rl_button.setVisibility(View.GONE);

			mHandler.removeCallbacks(timetask);
			mHandler.postDelayed(timetask, 1000);

			// Restores the image area to its natural height, undoing the one-third height that
			// resultState sets.
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			rl_img_show.setLayoutParams(layoutParams);

		} else {
			// If the device rejected the start or was unavailable, message 7 shows the finished
			// layout again along with a failure toast.
			mHandler.sendEmptyMessage(7);
			UIToastUtil.setToast(getActivity(), getActivity().getResources()
					.getString(R.string.str_measurementfailed));
		}
	}

	/**
	 * Ends a run: clears the measuring flag, stops the ticks, shows the done and repeat buttons
	 * and turns off both notification characteristics. It is also called from onDestroy and from
	 * message 7.
	 */
	private void resultState() {
		Log.d("", "measure result for end");
		isMeasuring = false;
		mHandler.removeCallbacks(timetask);
		rl_warnning.setVisibility(View.GONE);
		ivHand.setVisibility(View.GONE);

		rl_button.setVisibility(View.VISIBLE);
		iv_done.setVisibility(View.VISIBLE);
		iv_repeat.setVisibility(View.VISIBLE);

		// Sizes the image area to one third of the screen layout; for example, a 1800 px tall
		// layout gives 600 px.
		int fragmentHeight = ll_ecg_measure_screen.getHeight();
		ViewGroup.LayoutParams layoutParams = rl_img_show.getLayoutParams();
		layoutParams.height = fragmentHeight/3;

		// Resets the countdown here so the next run, whether repeated or in a new fragment, starts
		// at 40 again.
		truesecond = 40;
		LinkBleDevice.getInstance(getActivity()).setNotifCharacteristic(
				"0aabcdef-1111-2222-0000-facebeadaaaa",
				"facebead-ffff-eeee-0002-facebeadaaaa", false);
		LinkBleDevice.getInstance(getActivity()).setNotifCharacteristic(
				"0aabcdef-1111-2222-0000-facebeadaaaa",
				"facebead-ffff-eeee-0004-facebeadaaaa", false);
	}

	/**
	 * Called on every tick. At zero or below, it stops sample notifications, shows the result and
	 * ends the run; otherwise it schedules the next tick one second later.
	 */
	private void MeasureControl(int second, String ecg2) {
		if (second <= 0) {
			LinkBleDevice.getInstance(getActivity()).setNotifCharacteristic(
					"0aabcdef-1111-2222-0000-facebeadaaaa",
					"facebead-ffff-eeee-0002-facebeadaaaa", false);
			if (!ecg2.equals("")) {
				Log.d("ecg", "ecg=" + ecg2);
				// A non-empty code other than "00" or "01" leaves both texts as they are.
				if (ecg2.equals("00")) {
					tv_data.setText((getActivity()).getString(R.string.str_Normal));
					if (getActivity() != null) {
						Resources res = getActivity().getResources();
						tv_time.setText(res
								.getString(R.string.str_measurementok));
						tv_time.setTextSize(50);
						tv_time.setTextColor(res.getColor(R.color.time_color_ok));
					}
				} else if (ecg2.equals("01")) {
					tv_data.setText((getActivity()).getString(R.string.str_Abnormal));
					if (getActivity() != null) {
						Resources res = getActivity().getResources();
						tv_time.setText(res
								.getString(R.string.str_measurementok));
						tv_time.setTextSize(50);
						tv_time.setTextColor(res.getColor(R.color.time_color_ok));
					}
				}
			} else {
				// No result code means the run failed, so the failure panel with its own repeat
				// button is shown.
				tv_data.setText("--");
				if (getActivity() != null) {
					Resources res = getActivity().getResources();
					tv_time.setText(res.getString(R.string.str_failed));
					tv_time.setTextSize(50);
					tv_time.setTextColor(res.getColor(R.color.time_color));
					rl_measure_fail_all_use.setVisibility(View.VISIBLE);
				}
			}
			resultState();
		} else {
			mHandler.postDelayed(timetask, 1000);
		}
	}

	/**
	 * Listens for two actions: the summary result code and the raw sample packets.
	 */
	private static IntentFilter makeGattUpdateIntentFilter() {
		final IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.braveto.helo.ble.BluetoothLeService.ACTION_MAIN_DATA_ECG");
		intentFilter.addAction("com.braveto.helo.ble.BluetoothLeService.ACTION_MAIN_DATA_ECGALLDATA");
		return intentFilter;
	}

	/**
	 * Saves a finished result. A database record is written only when a user id is stored in
	 * preferences, and that id must parse as an integer. The file upload runs only when sample
	 * text exists and the network is available.
	 */
	@SuppressLint("SimpleDateFormat") protected void updataTheMeasure(String dataresult) {
		System.out.println(dataresult + "");
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date curDate = new Date(System.currentTimeMillis());
		String time = formatter.format(curDate);
		String userIdStr = PrefUtils.getString(getActivity(), "User_Info_UserId", "");
		Log.i("","userIdStr = "+ userIdStr);
		if (!userIdStr.equals("")) {
			USER_ID = Integer.parseInt(userIdStr);
			ArrayList<Person> persons = new ArrayList<Person>();
			Person person = new Person(USER_ID, time, upString, dataresult,
					PrefUtils.getString(getActivity(), "Target", ""));
			persons.add(person);
			dbManager.add(persons);
			if (dataStrArray1 != null) {
				try {
					// ZipUtil failures are only logged; the upload below does not use compress.
					compress = ZipUtil.compress(dataStrArray1);
				} catch (IOException e) {
					e.printStackTrace();
				}
				if(HttpNetworkAccess.isNetworkAvailable(getActivity())){
				// This path must match the one saveEcgData2File1 builds, so the save Task has to
				// run first to set saveFileTime.
				String filename = Environment.getExternalStorageDirectory()+"/ECGData/a"+saveFileTime+".txt";
				ecgFileUp2Server(time, upString, dataresult+"", filename);
				}else{
					// Offline: a toast is shown and the user goes back to the main fragment; the
					// latest result is still stored in preferences below.
					mHandler.sendEmptyMessage(NOTINTERNETCONNECT);
					mHandler.sendEmptyMessage(GOBACKTOMAINACTIVITY);
				}
				MainDataList temp1 = new MainDataList();
				temp1.setMeasureData(dataresult);
				temp1.setMeasuretype(getString(R.string.str_Measureecg));
				temp1.setMeasuredate(time);
				// The same summary object is stored under two keys, and mark2ecg records that an
				// ECG result is available.
				PrefUtils2SaveObj.setObject(getActivity(), "maindata15", temp1);
				PrefUtils2SaveObj.setObject(getActivity(), "measureecg", temp1);
				PrefUtils2SaveObj.setBoolean(getActivity(), "mark2ecg", true);
			} else {
				Toast.makeText(getActivity(),
						getString(R.string.text_toast_loginnocnn),
						Toast.LENGTH_SHORT).show();
			}
		} else {
			Log.e("", "USER_ID =上传数据失败 ");
		}

	}

	@Override
	public void onPause() {
		super.onPause();

	}


	/**
	 * Captures the flag before resultState clears it, so the stop command is sent only if a run
	 * was still active. The command is sent from a separate thread.
	 */
	@Override
	public void onDestroy() {
		final boolean wasMeasuring = isMeasuring;
		resultState();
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
		// Unregisters the receiver that initData registered; this pairing must be kept, or the
		// receiver would stay attached to the activity.
		getActivity().unregisterReceiver(ecgReceiver);
		if (futureTask != null) {
			futureTask.cancel(true);
		}
		MainActivity context = (MainActivity) getActivity();
		SlidingMenu slidingMenu = context.getSlidingMenu();
		slidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
		super.onDestroy();
	}

	/**
	 * Both repeat buttons restart the run when the device is connected and otherwise just end it
	 * with message 7. Done asks for a rating first only when a result code exists.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.ecg_measure_repeat:
			iv_repeat.startAnimation(scaleImage());
			if (GlobalData.status_Connected) {
				mesureState();
			} else {
				mHandler.sendEmptyMessage(7);
			}
			break;

		case R.id.ecg_measure_done:
			iv_done.startAnimation(scaleImage());
			if (!ecg.equals("")) {
				RateStarDialogFragment mRateStarDialogFragment= new RateStarDialogFragment();
				// Request code 10001 sends the dialog's answer back to onActivityResult.
				mRateStarDialogFragment.setTargetFragment(this,10001);
				mRateStarDialogFragment.show(getActivity().getSupportFragmentManager(),"");

			} else {
				MainActivity.isEcg = false;
				GlobalData.isMain = true;
				MainContentFragment mainFragement = new MainContentFragment();
				switchFragment(mainFragement, title, true);
			}
			break;
		case R.id.measure_fail_repeat:
			rl_measure_fail_all_use.setVisibility(View.GONE);
			iv_repeat.startAnimation(scaleImage());
			if (GlobalData.status_Connected) {
				mesureState();
			} else {
				mHandler.sendEmptyMessage(7);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Handles the rating dialog. It saves the sample file on a new thread and blocks on get()
	 * until the save finishes, so the file and saveFileTime exist before updataTheMeasure uploads
	 * them. In every case it then returns to the main fragment.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch(requestCode){
		case 10001:
			if(resultCode == Activity.RESULT_OK){
				starFlag = data.getIntExtra("RATE_STAR_ONACTIVITY_RESULT",0);
				Log.d("sqs","starFlag 星星"+ starFlag);
			}
			if(ecgdataallList != null){
				Log.i("--------开始ecg存入数据-------------", ""+ecgdataallList);
				Task task = new Task();
				futureTask = new FutureTask<Integer>(task);
				Thread thread_task = new Thread(futureTask);
				thread_task.start();
				try {
					futureTask.get();
				} catch (InterruptedException e) {
					e.printStackTrace();
				} catch (ExecutionException e) {
					e.printStackTrace();
				}
				// get() has returned or thrown by this point, so isDone is true even when the save
				// threw.
				boolean state = futureTask.isDone();

				if(!ecg.equals("") && state){
					String ecgToServer = "";
					// Only "00" and "01" are mapped; any other non-empty code is uploaded as an
					// empty string.
					if (ecg.equals("00")) {
						ecgToServer = "Normal";
					} else if (ecg.equals("01")) {
						ecgToServer = "Abnormal";
					}
					updataTheMeasure(ecgToServer);
					// Clears the code so the same result cannot be saved a second time.
					ecg = "";
				}
			}

			if(resultCode == Activity.RESULT_CANCELED){
				MainActivity.isEcg = false;
				GlobalData.isMain = true;
				MainContentFragment mainFragement = new MainContentFragment();
				Bundle bundle = new Bundle();
				// A cancelled dialog tells the main fragment through this flag.
				bundle.putBoolean("GUARDIAN_FLAG_CANCEL1", true);
				mainFragement.setArguments(bundle);
				switchFragment(mainFragement, title, true);
			}else{
				  MainActivity.isEcg = false;
				  GlobalData.isMain = true;
				  MainContentFragment mainFragement = new MainContentFragment();
				  switchFragment(mainFragement, title, true);
			}
			break;
		}
	}

	/**
	 * Does nothing unless the fragment is attached to a MainActivity.
	 */
	private void switchFragment(Fragment fragement, String title,
			Boolean IsMenu) {
		if (getActivity() != null && getActivity() instanceof MainActivity) {
			MainActivity fca = (MainActivity) getActivity();
			fca.switchConent(fragement, IsMenu);

		}
	}

	/**
	 * Shrinks from 1.5x to 0.2x around the center over one second and keeps the final frame. When
	 * it ends, it sends msg again while a run is active; otherwise it drops pending msgs and
	 * clears the animation.
	 */
	private ScaleAnimation scaleinInit(final int msg) {
		ScaleAnimation scale = new ScaleAnimation(1.5f, 0.2f, 1.5f, 0.2f,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				0.5f);
		scale.setDuration(1000);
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

	/**
	 * Mirror of scaleinInit that grows from 0.2x to 1.5x, with the same stop rule.
	 */
	private ScaleAnimation scaleoutInit(final int msg) {
		ScaleAnimation scale = new ScaleAnimation(0.2f, 1.5f, 0.2f, 1.5f,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				0.5f);
		scale.setDuration(1000);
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

	/**
	 * Press feedback that shrinks to 0.8x over 300 ms; it has no fill-after, so the view snaps
	 * back.
	 */
	private ScaleAnimation scaleImage() {
		ScaleAnimation scale = new ScaleAnimation(1.0f, 0.8f, 1.0f, 0.8f,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				0.5f);
		scale.setDuration(300);
		return scale;
	}

	/**
	 * Needs at least 11 characters in the form "b0 b1 b2 b3"; a shorter string throws
	 * StringIndexOutOfBoundsException. For example, "0a 00 00 00" becomes "0000000a" before
	 * HexUtil converts it, and the int result is returned as a float.
	 */
	protected float parseEcgdata(String cmd) {
		// "b0 b1 b2 b3" hex bytes are reordered to b3b2b1b0 before conversion
		String hex = cmd.substring(9, 11) + cmd.substring(6, 8)
				+ cmd.substring(3, 5) + cmd.substring(0, 2);
		byte[] data = HexUtil.hexStringToBytes(hex);
		HexUtil.bytesToHexString(data);
		int dataresult = HexUtil.getInt(data, false, 4);
		return dataresult;

	}

	/**
	 * Runs on the main thread and fills the sample buffers that the handler and the save read.
	 */
	private final BroadcastReceiver ecgReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			final String action = intent.getAction();
			if ("com.braveto.helo.ble.BluetoothLeService.ACTION_MAIN_DATA_ECG".equals(action)) {
				// The result code is accepted only once the countdown is below 30, that is, after
				// the first ten seconds of a 40-second run.
				if (truesecond < 30) {
					ecg = intent
							.getStringExtra("com.braveto.helo.ble.BluetoothLeService.ACTION_MAIN_DATA_ECG");
				}
			} else if ("com.braveto.helo.ble.BluetoothLeService.ACTION_MAIN_DATA_ECGALLDATA"
					.equals(action)) {

				// A packet holds five 11-character groups starting at 0, 12, 24, 36 and 48, so it
				// must be at least 59 characters long.
				String tt = intent
						.getStringExtra("com.braveto.helo.ble.BluetoothLeService.ACTION_MAIN_DATA_ECGALLDATA");
				if (tt != null) {
					parseEcgdata(tt.substring(0, 11));
					// each packet carries five samples; they are kept newest-first
					if (ecgdataallList.size() == 0) {
						ecgdataallList.add(parseEcgdata(tt.substring(48)));
						ecgdataallList.add(parseEcgdata(tt.substring(36, 47)));
						ecgdataallList.add(parseEcgdata(tt.substring(24, 35)));
						ecgdataallList.add(parseEcgdata(tt.substring(12, 23)));
						ecgdataallList.add(parseEcgdata(tt.substring(0, 11)));
						listToEcgAlg2();
					} else {
						ecgdataallList
								.add(0, parseEcgdata(tt.substring(0, 11)));
						ecgdataallList
								.add(0, parseEcgdata(tt.substring(12, 23)));
						ecgdataallList
								.add(0, parseEcgdata(tt.substring(24, 35)));
						ecgdataallList
								.add(0, parseEcgdata(tt.substring(36, 47)));
						ecgdataallList.add(0, parseEcgdata(tt.substring(48)));
						float ecgNumber1 = ecgdataallList.get(0);
						float ecgNumber2 = ecgdataallList.get(1);
						float ecgNumber3 = ecgdataallList.get(2);
						float ecgNumber4 = ecgdataallList.get(3);
						float ecgNumber5 = ecgdataallList.get(4);
						String ecgNumber1Str = String.valueOf((int) ecgNumber1);
						String ecgNumber2Str = String.valueOf((int) ecgNumber2);
						String ecgNumber3Str = String.valueOf((int) ecgNumber3);
						String ecgNumber4Str = String.valueOf((int) ecgNumber4);
						String ecgNumber5Str = String.valueOf((int) ecgNumber5);
						listToEcgAlg2();
						ecgNumber1 = ecgdataallList.get(0);
						ecgNumber2 = ecgdataallList.get(1);
						ecgNumber3 = ecgdataallList.get(2);
						ecgNumber4 = ecgdataallList.get(3);
						ecgNumber5 = ecgdataallList.get(4);
						ecgNumber1Str = String.valueOf((int) ecgNumber1);
						ecgNumber2Str = String.valueOf((int) ecgNumber2);
						ecgNumber3Str = String.valueOf((int) ecgNumber3);
						ecgNumber4Str = String.valueOf((int) ecgNumber4);
						ecgNumber5Str = String.valueOf((int) ecgNumber5);
						// Built from indices 4 down to 0, so the text follows packet order. With
						// groups A to E, the string is "A,B,C,D,E,". listToEcgAlg2 does not change
						// ecgdataallList, so these values match the ones read before it.
						ecgdataSaveStr.add(0, new StringBuilder(String.valueOf(ecgNumber5Str)).append(",").append(ecgNumber4Str).append(",").append(ecgNumber3Str).append(",")
								.append(ecgNumber2Str).append(",").append(ecgNumber1Str).append(",").toString());
					}
					// In a fresh run the first packet takes the branch above, which adds no
					// string, so that packet is not included in the saved text.
					if (ecgdataSaveStr.size() != 0) {
						dataStrArray1 = (dataStrArray1 == null ? "" : dataStrArray1) + ecgdataSaveStr.get(0);
					}
					mHandler.sendEmptyMessage(1);
				}

			}
		}
	};

	/**
	 * Sets saveFileTime before writing, even when there is no text to write, so updataTheMeasure
	 * always has a name to build. The file goes to ECGData on external storage, which is created
	 * if needed. Errors are logged and swallowed, and the stream is closed in finally.
	 */
	private void saveEcgData2File1(ArrayList<Float> data) {
		Log.i("--------存入ecg数据时完成-1-------------", "");
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
		String dateTime = df.format(new Date());
		saveFileTime = dateTime;
		Log.i("--------存入ecg数据时完成0------------", "");
		FileOutputStream fos = null;
		try {
			if(dataStrArray1 != null){
				File sdCardDir1 = Environment.getExternalStorageDirectory();
				Log.i("--------存入ecg数据时完成1------------", "");

				String path = sdCardDir1.getAbsolutePath()+"/ECGData";
				File path1 = new File(path);
				if(!path1.exists()){
					path1.mkdirs();
				}
				File file1 = new File(path, "a"+saveFileTime+".txt");
				Log.i("-------存入ecg数据时完成2-------------", "");
				fos = new FileOutputStream(file1);
				Log.i("--------存入ecg数据时完成3-------------", "");
				fos.write(dataStrArray1.getBytes());
				Log.i("--------存入ecg数据时完成-------------", "");
			}
		} catch (Exception e) {
			e.printStackTrace();
			Log.i("--------存入ecg数据时发生异常！------------", "");
		} finally {
			if(fos != null){
				try {
					fos.close();
					fos = null;
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Runs the file save inside the FutureTask that onActivityResult waits on; the returned 0 is
	 * not read.
	 */
	class Task implements Callable<Integer>{
		@Override
		public Integer call() throws Exception {
			saveEcgData2File1(ecgdataallList);
			return 0;
		}
	}

	/**
	 * Posts a multipart request to the "add.do" action with seven form fields and the sample file
	 * under "ecgVedio". Latitude and longitude are read from preferences, and the outcome arrives
	 * through the listener callbacks tagged ECGUPDATA.
	 */
	private void ecgFileUp2Server(String measuredate, String measuretype, String measureData,String fileName) {
		String[] data = GetLatAndLng.getLatAndLngFromSp(getActivity());
		Map<String, String> ecgDataParameterMap = NetWorkAccessTools
				.getParameterMap(new String[]{"userID","measuredate","measuretype","measureData","rating","latitude","longitude"},
						UserInformationUtils.getUserIDLocal(getActivity()),
						measuredate,
						measuretype,
						measureData,
						starFlag+"",
						data[0],
						data[1]);

		Map<String, File> ecgDataMap = new HashMap<String, File>();
		File fileEcgData = new File(fileName);
		ecgDataMap.put("ecgVedio", fileEcgData);

		NetWorkAccessTools netWorkAccessTools = NetWorkAccessTools.initNetWorkAccessTools(getActivity());
		netWorkAccessTools.postRequest(
				HttpUtil.getURLWithActionName("add.do"),
				ecgDataParameterMap, ecgDataMap, ECGUPDATA, this);

	}

	@Override
	public void onRequestStart(int requestCode) {
	}

	@Override
	public void onRequestLoading(int requestCode, long current, long count) {
	}

	/**
	 * Success and failure are only logged; navigation happens in onRequestFinish.
	 */
	@Override
	public void onRequestSuccess(JSONObject t, int requestCode) {
		switch (requestCode) {
		case ECGUPDATA:
			Log.d("sqs", "ECG原始数据上传成功！"+t.toString());
			break;

		default:
			break;
		}
	}

	@Override
	public void onRequestFail(int requestCode) {
		switch(requestCode){
		case ECGUPDATA:
			Log.d("sqs","ECG原始数据上传失败！！！！");
			break;
		}
	}

	/**
	 * Goes back to the main fragment only while MainActivity.isEcg is still set.
	 */
	@Override
	public void onRequestFinish() {
		if(MainActivity.isEcg){
			mHandler.sendEmptyMessage(GOBACKTOMAINACTIVITY);
		}
	}

	private int listToEcgAlg(ArrayList<Float> ecgList1){
		ArrayList<Float> ecgFilterList1 = new ArrayList<Float>();
		for(int i=4;i>=0;i--){
			float rawValue =ecgList1.get(i);
			int rawInt = (int)rawValue;
			ecg_return ecgResult = alg_ecg.Alg_ecg(rawInt);
			int resultNum = ecgResult.getNum();
			if(resultNum != 0){
				float [] m_flags = ecgResult.getValue();
				for(int j=0;j<resultNum;j++){
					ecgFilterList1.add(0,m_flags[j]);
				}
			}
		}
		for(int i= ecgFilterList1.size()-1;i>=0;i--){
			ecgdataallList2.add(0, ecgFilterList1.get(i));
		}
		return 0;
	}

	/**
	 * Filters the five newest raw samples, which the receiver has just added, so the list always
	 * holds at least five entries here. The samples go through filters, Hpass_Filter and Wave_Show
	 * with the packet counter. Each output is prepended in order, so outputs w0 to w4 leave the
	 * display list starting w4, w3, w2, w1, w0.
	 */
	private void listToEcgAlg2(){
		int[] strGlobal = new int[5];
		if(ecgdataallList == null){
			return;
		}
		if(ecgdataallList.size() == 0){
			return;
		}
		time++;
		Log.d("sqs", "time ==== " + time);
		for (int j = 0; j < 5; j++) {
			strGlobal[j] = (int)ecgdataallList.get(j).floatValue();
		}

		int[] fill_Data = data_process.filters(5, strGlobal);
		int[] hpass_Filter = data_process.Hpass_Filter(5, fill_Data);
		Log.d("sqs", "hpass_Filter"+ hpass_Filter[2]);
		int[] wave_Show = data_process.Wave_Show(5, hpass_Filter, time);
		Log.d("sqs", "wave_Show"+ wave_Show[2]);

		for(int i=0;i<5;i++){
			ecgdataallList2.add(0,(float) wave_Show[i]);
		}

	}


}
