/*
 * Decodes measurement records that arrive as broadcast strings of hex bytes, stores them, and
 * batches user notifications. onReceive routes each action to loadScheduleData, loadSleepData or
 * loadSleepDataNew. The first two read type, timestamp and value from fixed character offsets,
 * build a date with getDatadate, and pass the result to loadDeviceData. loadDeviceData writes a
 * database row and appends to a time-sorted JSON array kept in preferences. A static Handler runs
 * three one-second countdowns that all instances share: two hold back repeat notifications, and
 * one runs a guardian check 20 seconds after the last heart, pressure or breath record.
 */
package com.soltetix.w22androidapp.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.soltetix.w22androidapp.R;
import com.soltetix.w22androidapp.constant.MeasureData;
import com.soltetix.w22androidapp.constant.OutLineEntity;
import com.soltetix.w22androidapp.db.DBManager;
import com.soltetix.w22androidapp.db.Person;
import com.soltetix.w22androidapp.fragment.sos.GuardianHelper;
import com.soltetix.w22androidapp.utils.AppendFile;
import com.soltetix.w22androidapp.utils.GetLatAndLng;
import com.soltetix.w22androidapp.utils.PrefUtils;
import com.soltetix.w22androidapp.utils.TimeUtils;
import com.braveto.helo.GlobalData;
import com.braveto.helo.MyApplication;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class LoadDataReceiver extends BroadcastReceiver {

	private static final String TAG = LoadDataReceiver.class.getSimpleName();

	/**
	 * Type labels are both stored as the record type and compared with equals in the handler and
	 * in the filter before the timers, so changing a string changes what is saved and what is
	 * matched.
	 */
	private static final String ECG = "ECG";
	private static final String HeartRate = "Heart Rate";
	private static final String BloodPressure = "Blood Pressure";
	private static final String Calories = "Calories";
	private static final String Sleep = "Sleep";
	private static final String Fatigue = "Fatigue";
	private static final String Mood = "Mood";
	private static final String Steps = "Steps";
	private static final String BreathRate = "Breath Rate";

	private static final String SleepLight = "SLEEP LIGHT";
	private static final String SleepDeep = "SLEEP DEEP";
	private static final String TurnOver = "TURN OVER";
	private DBManager dbManager;
	/**
	 * Holds entities only between the add and the clear inside loadDeviceData, so it is empty
	 * between calls.
	 */
	private ArrayList<OutLineEntity> outLineEntities = new ArrayList<OutLineEntity>();

	/**
	 * Static so the static handler can build a GuardianHelper; onReceive overwrites it with the
	 * latest receiver context.
	 */
	private static Context context;

	// 定时测量完成时间同步标志
	private final static int SCHEDULE_DATA_MESSAGE = 0;
	/**
	 * The what codes for the handler; GUARDIAN_TIME_TASK is also passed to removeMessages when a
	 * schedule record restarts its countdown.
	 */
	private final static int SLEEP_DATA_MESSAGE = 1;
	private final static int GUARDIAN_TIME_TASK = 2;
	/**
	 * Both start true, so the first record of a burst notifies; the handler sets them back to true
	 * once their countdown reaches zero.
	 */
	private static boolean isScheduleDataNotificationReady = true;// 定时测量数据通知
	private static boolean isSleepDataNotificationReady = true;// 睡眠数据通知
	private static int scheduleDataDelay = 3;// 延期3秒
	private static int sleepDataDelay = 3;// 延期3秒
	/**
	 * Buffers heart rate, blood pressure and breath rate readings until the guardian countdown
	 * ends; the handler replaces it with a new list afterwards.
	 */
	private static List<MeasureData> measureDataList = new ArrayList<MeasureData>();
	/**
	 * Formatted time of the latest reading that guardianCheck flagged; empty means nothing flagged
	 * since the last reset.
	 */
	private static String abnormalMeasureData = "";
	/**
	 * Seconds left before the guardian check; every schedule record resets it to 20.
	 */
	private static int truesecond = 20;
	private static boolean isGuardianNotificationReady = false;
	private static RefreshMainData listener;

	/**
	 * Each tick decrements first and then messages the handler, which either posts the next tick
	 * or acts at zero. The two runnables below follow the same pattern.
	 */
	private static Runnable guardian_timetask = new Runnable() {

		@Override
		public void run() {
			truesecond = truesecond - 1;
			handler.sendEmptyMessage(GUARDIAN_TIME_TASK);

		}
	};

	private static Runnable scheduleDataTask = new Runnable() {
		@Override
		public void run() {
			scheduleDataDelay--;
			handler.sendEmptyMessage(SCHEDULE_DATA_MESSAGE);
		}
	};

	private static Runnable sleepDataTask = new Runnable() {
		@Override
		public void run() {
			sleepDataDelay--;
			handler.sendEmptyMessage(SLEEP_DATA_MESSAGE);
		}
	};

	private static Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SCHEDULE_DATA_MESSAGE:
				// At 3 the chain runs three ticks, about 3 s after the last record, before
				// notifications are re-armed.
				if (scheduleDataDelay > 0) {
					// A tick queued while a record restarted the countdown must not start a second
					// chain. removeMessages(0) would also drop every posted Runnable, so the
					// pending tick is replaced here instead.
					handler.removeCallbacks(scheduleDataTask);
					handler.postDelayed(scheduleDataTask, 1000);
				} else {
					isScheduleDataNotificationReady = true;
				}
				break;
			case SLEEP_DATA_MESSAGE:
				// There is no removeCallbacks here, but loadSleepData clears both the callback and
				// the message before restarting, so one chain runs per burst.
				if (sleepDataDelay > 0) {
					handler.postDelayed(sleepDataTask, 1000);
				} else {
					isSleepDataNotificationReady = true;
				}
				break;
			case GUARDIAN_TIME_TASK:
				// With truesecond reset to 20 the check fires about 20 s after the last schedule
				// record, each tick logging the buffer size.
				if (truesecond > 0) {
					Log.d("sqs", "truesecond大于0：" + measureDataList.size());

					handler.postDelayed(guardian_timetask, 1000);
				} else {
					Log.d("sqs", "truesecond小于0：" + truesecond);
					String hr = "";
					String bp = "";
					String br = "0";

					if (measureDataList == null || measureDataList.size() == 0) {

					} else {
						// Keeps only entries whose time equals the flagged time; a later entry of
						// the same type overwrites an earlier one. Entries always carry a
						// non-empty time, so an empty abnormalMeasureData matches nothing.
						for (int i = 0; i < measureDataList.size(); i++) {

							if (abnormalMeasureData
									.equals(measureDataList.get(i)
											.getMeasureTime())) {
								if (HeartRate.equals(measureDataList.get(i)
										.getMeasureType())) {

									hr = measureDataList.get(i)
											.getMeasureData();

								}
								if (BloodPressure.equals(measureDataList.get(i)
										.getMeasureType())) {

									bp = measureDataList.get(i).getMeasureData();

								}
								if (BreathRate.equals(measureDataList.get(i)
										.getMeasureType())) {

									br = measureDataList.get(i).getMeasureData();

								}
							}

						}
						// br starts at "0" rather than "", so all three defaults mean nothing
						// matched and no check is sent.
						if (("".equals(bp)) && ("0".equals(br))
								&& ("".equals(hr))) {

						} else {

							GuardianHelper mGuardianHelper = new GuardianHelper(
									context);
							// vip comes from preferences on every onReceive; only the value 1
							// sends the check.
							if (vip == 1) {
								mGuardianHelper.notifyCheck(bp, hr, br);
							}

						}
					}

					// The reset and the listener call run at zero even when the buffer was empty
					// or nothing was sent.
					measureDataList = new ArrayList<MeasureData>();
					abnormalMeasureData = "";
					truesecond = 20;
					if (listener != null) listener.startRefreshData();

				}
				break;
			default:
				break;
			}
			super.handleMessage(msg);

		}

		;
	};

	private static int vip = 0;

	public void setOnRefreshMainDataListener(RefreshMainData l) {
		listener = l;
	}

	public interface RefreshMainData {

		void startRefreshData();

	}

	/**
	 * Copies the entries into a list, sorts it ascending by the long "time" field, and returns a
	 * new array; the input array is left in its order. Collections.sort is stable, so entries with
	 * equal times keep their relative order.
	 */
	protected JSONArray sortJsonArrayByDate(JSONArray jsonArrays) {

		List<JSONObject> jsonValues = new ArrayList<JSONObject>();
		JSONArray sortedJsonArray = new JSONArray();

		for (int i = 0; i < jsonArrays.size(); i++) {
			JSONObject jsonObj = jsonArrays.getJSONObject(i);
			jsonValues.add(jsonObj);
		}

		Collections.sort(jsonValues, new Comparator<JSONObject>() {
			@Override
			public int compare(JSONObject arg0, JSONObject arg1) {
				return Long.compare(arg0.getLong("time"), arg1.getLong("time"));
			}
		});

		sortedJsonArray.addAll(jsonValues);

		return sortedJsonArray;

	}

	@Override
	public void onReceive(Context context, Intent intent) {

		this.context = context;
		// Read on each broadcast so the guardian check uses the current account flag.
		vip = PrefUtils.getInt(context,
				"VIP_HELO_WORLD_ACCOUNT", 0);

		if (intent
				.getAction()
				.equals("com.braveto.helo.ble.BluetoothLeService.ACTION_GATT_LOAD_DATA_SLEEP")) {
			loadSleepData(context, intent);
		} else if (intent.getAction().equals(
				"com.braveto.helo.ble.BluetoothLeService.ACTION_GATT_LOAD_DATA")) {
			Log.d("sqs", "接收到定时测量数据...");
			loadScheduleData(context, intent);
		} else if (intent.getAction().equals(
				"com.braveto.helo.ble.BluetoothLeService.ACTION_GATT_SLEEP_NEW")) {
			//精确睡眠数据广播
			loadSleepDataNew(context,intent);
		}
	}

	

	//新协议睡眠数据
	private void loadSleepDataNew(Context context, Intent intent) {
		// Takes characters 9 to 46, a run of bytes each written as two hex digits plus one
		// separator. The type byte comes first, then three 4-byte little-endian fields at data
		// offsets 3, 15 and 27.
		String data = intent.getStringExtra("com.braveto.helo.ble.BluetoothLeService.ACTION_GATT_SLEEP_NEW").substring(9, 47);
		String sleepTypeStr = data.substring(0,2);
		Log.d("sqs1", "睡眠类型: "+ sleepTypeStr);
		
		// Bytes are reversed to big-endian before parsing: "01 02 03 04" becomes "04030201", which
		// is 67305985. The result is only logged.
		String onlyoneflagStr = data.substring(12, 14) + data.substring(9, 11)
				+ data.substring(6, 8) + data.substring(3, 5);
		long onlyoneflag = Long.parseLong(onlyoneflagStr, 16);
		Log.d("sqs", "唯一标识: "+ onlyoneflag);
		
		
		
		String sleepDateStr = data.substring(24, 26) + data.substring(21, 23)
				+ data.substring(18, 20) + data.substring(15, 17);
		long sleepDate = Long.parseLong(sleepDateStr, 16);
		Log.d("sqs", "睡眠时间戳: "+ sleepDate);
		
		String sleepTimeStr = data.substring(36, 38) + data.substring(33, 35)
				+ data.substring(30, 32) + data.substring(27, 29);
		long sleepTime = Long.parseLong(sleepTimeStr, 16);
		Log.d("sqs", "睡眠时长: "+ sleepTime);
	}

	
	
	

	/**
	 * 解析载入自动同步的测量数据
	 * type：步数--01 心率--02 卡路里--03 睡眠--04 心情--05 疲劳--06 呼吸率--07 血压--08 ECG--09
	 */
	private void loadScheduleData(Context context, Intent intent) {
		Log.d(TAG, "离线数据---各种00");
		String LoadData = intent
				.getStringExtra("com.braveto.helo.ble.BluetoothLeService.ACTION_GATT_LOAD_DATA");

		Log.i(TAG, intent.getStringExtra("com.braveto.helo.ble.BluetoothLeService.ACTION_GATT_LOAD_DATA"));
		Log.i(TAG, "原始数据！LoadData = " + LoadData);
		// The type code is the byte at characters 15 and 16; the header comment maps codes to
		// types.
		String datatype = LoadData.substring(15, 17);
		String dataType = "";
		String dataSource = "";
		String dataDate = "";

		Log.i(TAG, "datatype = " + datatype + "///");
		
		// Computed before the branch so every type, and the guardian buffer, uses the same
		// formatted time.
		dataDate = getDatadate(LoadData);
		
		GuardianHelper mGuardianHelper = new GuardianHelper(context);
        
        if (datatype.equals("01")) {
			dataType = Steps;
			// The value is four bytes at characters 30 to 40, low byte first: "10 27 00 00" gives
			// "00002710", which is 10000 steps.
			String datacountStr1 = LoadData.substring(30, 41);
			long datacount = Long.parseLong(datacountStr1.substring(9)
					+ datacountStr1.substring(6, 8)
					+ datacountStr1.substring(3, 5)
					+ datacountStr1.substring(0, 2), 16);
			dataSource = datacount + "";
			loadDeviceData(dataType, dataDate, dataSource, context);
			sendStepSaveBroadcast(context, dataType, dataDate, dataSource);

			// 每满5000步在后台时提醒一次
			if (datacount >= 5000) {
				try {
					if (GlobalData.isOnPause) {
						Date now = new Date();
						SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
						String date_now = sDateFormat.format(now);
						String date_sp = PrefUtils.getString(MyApplication.mApplication, "Today", "");
						int step = (int) datacount / 5000;
						int count = PrefUtils.getInt(MyApplication.mApplication, "StepCount", 0);
						if (!date_sp.equals("") && date_now.equals(date_sp) && step == count) {
							return;
						}
						PrefUtils.setInt(MyApplication.mApplication, "StepCount", step);
						PrefUtils.setString(MyApplication.mApplication, "Today", date_now);
						GlobalData.notification_count_steps++;
						MyApplication
								.Notification(
										context.getString(R.string.new_message_coming),
										context.getString(R.string.app_name),
										context.getString(R.string.notification_steps),
										GlobalData.notification_count_steps, 1);
					}
				} catch (Exception e) {
				}
			}
			// Steps return here, so they never restart the countdowns or raise the measurement
			// notification below.
			return;
		} else if (datatype.equals("02")) {
			dataType = HeartRate;
			String datacountStr1 = LoadData.substring(30, 41);
			long datacount = Long.parseLong(datacountStr1.substring(9)
					+ datacountStr1.substring(6, 8)
					+ datacountStr1.substring(3, 5)
					+ datacountStr1.substring(0, 2), 16);
			dataSource = datacount + "";
			// guardianCheck receives the value with a kind code; a result of 1 marks this record's
			// time as the abnormal one the handler searches for.
			int flag = mGuardianHelper.guardianCheck((int)datacount, 3);
			if (flag == 1) {
				abnormalMeasureData = dataDate;
			}
			
			loadDeviceData(dataType, dataDate, dataSource, context);
		} else if (datatype.equals("03")) {
			// Calories and Sleep only set dataType and dataSource here. Calories are then excluded
			// from the notification filter, while Sleep still triggers it.
			dataType = Calories;
			String datacountStr1 = LoadData.substring(30, 41);
			long datacount = Long.parseLong(datacountStr1.substring(9)
					+ datacountStr1.substring(6, 8)
					+ datacountStr1.substring(3, 5)
					+ datacountStr1.substring(0, 2), 16);
			dataSource = datacount + "";
		} else if (datatype.equals("04")) {
			dataType = Sleep;
			String datacountStr1 = LoadData.substring(30, 41);
			long datacount = Long.parseLong(datacountStr1.substring(9)
					+ datacountStr1.substring(6, 8)
					+ datacountStr1.substring(3, 5)
					+ datacountStr1.substring(0, 2), 16);
			dataSource = datacount + "";
			
		} else if (datatype.equals("05")) {
			dataType = Mood;
			String datacountStr1 = LoadData.substring(30, 32);
			// Any code other than 00 to 02 leaves dataSource as "Invalid" or empty, and the guard
			// below skips storing it.
			if (datacountStr1.equals("00")) {
				dataSource = "Depression";
			} else if (datacountStr1.equals("01")) {
				dataSource = "Calm";
			} else if (datacountStr1.equals("02")) {
				dataSource = "Excitement";
			} else if (datacountStr1.equals("03")) {
				dataSource = "Invalid";
			}
			// 无效值 不存储
			if (!dataSource.equals("Invalid") && !dataSource.equals("")) {
				loadDeviceData(dataType, dataDate, dataSource, context);
			}
		} else if (datatype.equals("06")) {
			dataType = Fatigue;
			String datacountStr1 = LoadData.substring(30, 32);
			if (datacountStr1.equals("00")) {
				dataSource = "Normal";
			} else if (datacountStr1.equals("01")) {
				dataSource = "Tired";
			} else if (datacountStr1.equals("02")) {
				dataSource = "Very tired";
			} else if (datacountStr1.equals("03")) {
				dataSource = "Invalid";
			}
			// 无效值 不存储
			if (!dataSource.equals("Invalid") && !dataSource.equals("")) {
				loadDeviceData(dataType, dataDate, dataSource, context);
			}

		} else if (datatype.equals("07")) {
			dataType = BreathRate;
			String datacountStr1 = LoadData.substring(30, 41);
			// Breath rate is one byte only, the first byte of the value field.
			long datacount = Long.parseLong(datacountStr1.substring(0, 2), 16);
			dataSource = datacount + "";
			int flag = mGuardianHelper.guardianCheck((int)datacount, 4);
			if (flag == 1) {
				abnormalMeasureData = dataDate;
			}
			
			loadDeviceData(dataType, dataDate, dataSource, context);
		} else if (datatype.equals("08")) {
			dataType = BloodPressure;
			String datacountStr1 = LoadData.substring(30, 41);
			// Systolic and diastolic are single bytes, so "78 50" gives 120 and 80, stored as
			// "120/80". The abnormal time is set even when a zero reading stops the value being
			// stored.
			long a = Long.parseLong(datacountStr1.substring(0, 2), 16);
			long b = Long.parseLong(datacountStr1.substring(3, 5), 16);
			Log.d("sqs", "血压定时测量数据：a = " + a + " b= " + b + " 时间:" + dataDate);
			int flag = -1;
			int flagA = mGuardianHelper.guardianCheck((int)a, 2);
			int flagB = mGuardianHelper.guardianCheck((int)b, 1);
			if (flagA == 1 || flagB == 1) {
				flag = 1;
			}
			
			if (flag == 1) {
				abnormalMeasureData = dataDate;
			}
			
			if ((a > 0) && (b > 0)) {
				dataSource = a + "/" + b;
				loadDeviceData(dataType, dataDate, dataSource, context);
			}
		} else if (datatype.equals("09")) {
			dataType = ECG;
			String datacountStr1 = LoadData.substring(30, 32);
			if (datacountStr1.equals("00")) {
				dataSource = "Normal";
			} else if (datacountStr1.equals("01")) {
				dataSource = "Abnormal";
			}

			if (!dataSource.equals("")) {
				loadDeviceData(dataType, dataDate, dataSource, context);
			}
		}
        // A zero blood pressure part leaves dataSource empty, so that reading is not buffered for
        // the guardian check.
        if ((BloodPressure.equals(dataType) || BreathRate.equals(dataType) || HeartRate.equals(dataType)) && (!"".equals(dataSource)) && (!"".equals(dataDate))) {
        	MeasureData md = new MeasureData();
			md.setMeasureType(dataType);
			md.setMeasureData(dataSource);
			md.setMeasureTime(dataDate);
			measureDataList.add(md);
        	Log.d("sqs", "measureDataList长度:" + measureDataList.size());
		} 

        // Removing both the runnable and the pending message keeps a single countdown chain;
        // resetting to 20 delays the check until records stop arriving.
        handler.removeCallbacks(guardian_timetask);
        handler.removeMessages(GUARDIAN_TIME_TASK);
	    truesecond = 20;
	    handler.postDelayed(guardian_timetask, 1000);
	    
        // The schedule countdown restarts at 3 on every record, so isScheduleDataNotificationReady
        // stays false while records keep arriving less than 3 s apart.
        handler.removeCallbacks(scheduleDataTask);
		scheduleDataDelay = 3;
		handler.postDelayed(scheduleDataTask, 1000);

		// The reference comparisons are redundant; the equals calls decide the result. One
		// notification fires per burst, and the flag is cleared right after it.
		if (isScheduleDataNotificationReady && (dataType != Steps && !Steps.equals(dataType)) && (dataType != Calories && !Calories.equals(dataType))) {
			Log.d("sqs", "自动测量已经准备...");
			GlobalData.notification_count_measures++;
			MyApplication
					.Notification(
							context.getString(R.string.new_message_coming),
							context.getString(R.string.app_name),
							context.getString(R.string.notification_automatic_measurements),
							GlobalData.notification_count_measures, 3);
			isScheduleDataNotificationReady = false;
		}
	}

	/**
	 * 载入睡眠数据
	 */
	private void loadSleepData(Context context, Intent intent) {

		Log.v(TAG, "睡眠测试广播LoadDataReceiver");
		Log.i(TAG, "睡眠测试广播LoadDataReceiver");
		final String LoadSleepData = intent
				.getStringExtra("com.braveto.helo.ble.BluetoothLeService.ACTION_GATT_LOAD_DATA_SLEEP");
		new Thread(new Runnable() {
			public void run() {
				// The raw string is written on a separate thread, so parsing and storing proceed
				// without waiting for it.
				AppendFile.saveSleepRawData(LoadSleepData);
			};
		}).start();
		Log.d("ZAB", "设备数据" + LoadSleepData);
		String datatype = LoadSleepData.substring(15, 17);
		String dataType = "";
		String dataSource = "";
		String dataDate = "";
		Log.i(TAG, "sleep_datatype = " + datatype);
		dataDate = getDatadate(LoadSleepData);
     
		
		if (datatype.equals("01")) {
			dataType = SleepLight;
			// Light sleep decodes its own timestamp like getDatadate but without the zone offset,
			// and uses it only in a log line.
			String MeasureTime = LoadSleepData.substring(18, 29);
			String datacountStr1 = LoadSleepData.substring(30, 41);

			long datacountTime = Long.parseLong(MeasureTime.substring(9)
					+ MeasureTime.substring(6, 8)
					+ MeasureTime.substring(3, 5)
					+ MeasureTime.substring(0, 2), 16);
			long datacountSleep = Long.parseLong(datacountStr1.substring(9)
					+ datacountStr1.substring(6, 8)
					+ datacountStr1.substring(3, 5)
					+ datacountStr1.substring(0, 2), 16);
			dataSource = datacountSleep + "";

			Log.d(TAG, "离线数据--datacountTime=" + datacountTime);
			Log.d(TAG, "离线数据--SleepLight=" + dataSource);

		} else if (datatype.equals("02")) {
			dataType = SleepDeep;
			String datacountStr1 = LoadSleepData.substring(30, 41);

			long datacountSleep = Long.parseLong(datacountStr1.substring(9)
					+ datacountStr1.substring(6, 8)
					+ datacountStr1.substring(3, 5)
					+ datacountStr1.substring(0, 2), 16);
			dataSource = datacountSleep + "";
			Log.d(TAG, "离线数据--Sleepdeep=" + dataSource);

		} else if (datatype.equals("03")) {
			dataType = TurnOver;
			String MeasureTime = LoadSleepData.substring(18, 29);
			long datacountTime = Long.parseLong(MeasureTime.substring(9)
					+ MeasureTime.substring(6, 8)
					+ MeasureTime.substring(3, 5)
					+ MeasureTime.substring(0, 2), 16);

			// Turnover records store the formatted event time as their value.
			dataSource = dataDate + "";
		}
		// Called for every sleep type code; a code other than 01 to 03 passes an empty dataType.
		loadDeviceData(dataType, dataDate, dataSource, context);

		// 定义延期
		handler.removeCallbacks(sleepDataTask);
		handler.removeMessages(SLEEP_DATA_MESSAGE);
		// Same debounce as the schedule records: the sleep notification fires once and is re-armed
		// 3 s after the last sleep record.
		sleepDataDelay = 3;
		handler.postDelayed(sleepDataTask, 1000);
		if (isSleepDataNotificationReady) {
			// 通知睡眠参数数据已经准备
			GlobalData.notification_count_sleep++;
			MyApplication
					.Notification(
							context.getString(R.string.new_message_coming),
							context.getString(R.string.app_name),
							context.getString(R.string.notification_sleep),
							GlobalData.notification_count_sleep, 0);
			isSleepDataNotificationReady = false;

		}

	}

	private void loadDeviceData(String dataType, String dataDate,
			String dataSource, Context loadDataContext) {
		// 获取从原数据获取到监测的 日期 和 数据 dataType , dataDate, dataSource

		try {
			Log.i(TAG, "datatype is " + dataType + " ,datasource is "
					+ dataSource + " ,datadate is " + dataDate);
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
			// The date is parsed back with the same pattern getFormatedDateTime wrote, in the
			// default locale. An empty or malformed date throws and ends up in the catch below.
			Date current =  sdf.parse(dataDate);
			String dataDatestr = current.getTime() + "";
			// 目前时间 毫秒
			long timecurrentTimeMillis = System.currentTimeMillis();
			Log.i(TAG,
					"dataType is " + dataType + "," + "data is "
							+ Long.parseLong(dataDatestr) + ","
							+ "datasource is "
							+ Long.parseLong(timecurrentTimeMillis + ""));
			Log.i(TAG, "dataType is " + dataType + "," + "dataDate is "
					+ dataDate + "," + "datasource is " + dataSource);
			// Records timestamped later than the current clock are dropped without being stored.
			if (Long.parseLong(dataDatestr) <= Long.parseLong(timecurrentTimeMillis
					+ "")) {
				String MAC = PrefUtils
						.getString(loadDataContext, "Target", "");
				String userIdStr = PrefUtils.getString(loadDataContext,
						"User_Info_UserId", "");
				String[] latAndLng = GetLatAndLng
						.getLatAndLngFromSp(loadDataContext);
				// 1000.0 is outside valid latitude and longitude ranges and is stored when either
				// saved coordinate is empty.
				Double lat = 1000.0;
				Double lng = 1000.0;

				if (!("".equals(latAndLng[0])) && !("".equals(latAndLng[1]))) {
					lat = Double.valueOf(latAndLng[0]);
					lng = Double.valueOf(latAndLng[1]);
				}

				Log.i(TAG, "userIdStr = " + userIdStr);
				// Without a saved user id nothing is written to the database or to the offline
				// array.
				if (!userIdStr.equals("")) {
					int USER_ID = Integer.parseInt(userIdStr);

					dbManager = new DBManager(loadDataContext);
					ArrayList<Person> listPersons = new ArrayList<Person>();
					Person person = new Person(USER_ID, dataDate, dataType, dataSource, PrefUtils.getString(loadDataContext, "Target", ""));
					listPersons.add(person);
					dbManager.add(listPersons);

					OutLineEntity outLineEntity = new OutLineEntity(dataType,
							dataSource, Long.parseLong(dataDatestr), MAC, lat,
							lng);
					outLineEntities.add(outLineEntity);

					Log.d("ZAB", outLineEntities.toString());

					JSONArray jsonArray = new JSONArray();
					String outLineJsonString = PrefUtils.getString(
							loadDataContext, "offline_data_json_string", "");
					// The stored array is reloaded each call and new entities appended, then
					// re-sorted and written back, so the preference grows by one entry per stored
					// record.
					if (!TextUtils.isEmpty(outLineJsonString)) {
						jsonArray = JSON.parseArray(outLineJsonString);
					}
					jsonArray.addAll(outLineEntities);
					outLineEntities.clear();

					String jsonData = sortJsonArrayByDate(jsonArray)
							.toJSONString();
					PrefUtils.setString(
							loadDataContext,
							"offline_data_json_string", jsonData);

				} else {
					Log.i(TAG, "userIdStr =为空 离线数据无效 ");
				}

			}
		} catch (Exception e) {
			// Any failure in parsing, the database or JSON is only logged, so that record is lost
			// and the caller continues.
			Log.d(TAG, "outline_json_error");
		}
	}

	private String getDatadate(String LoadData) { // 时间戳（4字节，低字节在前）
		// The timestamp is four little-endian bytes at characters 18 to 28, in seconds. Before
		// formatting, the value from TimeUtils.offSetTimeZone(), divided by 1000, is subtracted
		// from it.
		String MeasureTime = LoadData.substring(18, 29);
		Log.i(TAG, "-----" + MeasureTime);
		long datacount = Long.parseLong(MeasureTime.substring(9)
				+ MeasureTime.substring(6, 8) + MeasureTime.substring(3, 5)
				+ MeasureTime.substring(0, 2), 16);
		Log.d("sqs", "老睡眠数据最初的未做偏移的...." + datacount);
		long timeSpan = datacount - Integer.parseInt(TimeUtils.offSetTimeZone()) / 1000;
		Log.v(TAG, "loadDeviceData dataDate Integer.parseInt(TimeUtils.offSetTimeZone()) / 1000) = "
				+ Integer.parseInt(TimeUtils.offSetTimeZone()) / 1000);
		
		String time =getFormatedDateTime("yyyy-MM-dd HH:mm:ss", timeSpan);
		return time;
	}

	public String getFormatedDateTime(String pattern, long dateTime) {
		Log.i("loadDeviceData dataDate", dateTime + "");
		SimpleDateFormat sDateFormat = new SimpleDateFormat(pattern, Locale.getDefault());
		// dateTime is in seconds and is converted to milliseconds for formatting in the default
		// time zone.
		return sDateFormat.format(new java.sql.Date(dateTime * 1000));
	}

	private String getDataSource(String LoadData) { // 数据（4字节，低字节在前）
		// Decodes the four-byte little-endian value field the same way as the step, heart rate and
		// calorie branches.
		String datacountStr1 = LoadData.substring(30, 41);
		long datacount = Long.parseLong(datacountStr1.substring(9)
				+ datacountStr1.substring(6, 8)
				+ datacountStr1.substring(3, 5)
				+ datacountStr1.substring(0, 2), 16);
		Log.i(TAG, "getDataSource = " + datacount + "");
		return datacount + "";
	}

	private void sendStepSaveBroadcast(Context context, String dataType,
			String dataDate, String dataSource) {
		final Intent intent1 = new Intent();
		// Receivers get all three values as string extras under the action "STEPSAVE_SUCCESS".
		intent1.setAction("STEPSAVE_SUCCESS");
		intent1.putExtra("dataType", dataType + "");
		intent1.putExtra("dataDate", dataDate + "");
		intent1.putExtra("dataSource", dataSource + "");
		context.sendBroadcast(intent1);
	}

}
