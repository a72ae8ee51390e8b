/*
 * Runs a timed blood-pressure measurement over BLE and shows the readings as they arrive. onStart
 * registers BpReceiver and, when connected, writes a fixed command, turns on notifications and
 * starts a one-second timer that counts recLen down from 40. The receiver parses each broadcast
 * into systolic and diastolic values and displays them. When the count reaches zero, the handler
 * turns notifications off, saves the last reading to the local database and uploads it on a
 * background thread, then finishes. Two scale animations restart each other through handler
 * messages 5 and 6 to pulse the hand image. onDestroy stops the measurement, unregisters the
 * receiver and cancels the timer.
 */
package com.soltetix.w22androidapp.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.soltetix.w22androidapp.R;
import com.soltetix.w22androidapp.db.DBManager;
import com.soltetix.w22androidapp.db.Person;
import com.soltetix.w22androidapp.net.HttpUrlRequest;
import com.soltetix.w22androidapp.utils.PrefUtils;
import com.braveto.helo.GlobalData;
import com.braveto.helo.ble.LinkBleDevice;
import com.braveto.helo.ble.WriteToDevice;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

public class MainButtomBlood extends Activity implements OnClickListener {
	private TextView tv_time_bp;
	private TextView tv_systolic, tv_diastilic;
	private ImageView iv_back;

	/**
	 * Set to true only after the command write succeeds and reset when the countdown ends, so
	 * initData does not resend the start command while a measurement runs.
	 */
	private boolean isMeasuring = false;
	private String title;
	private ImageView iv_mage;
	private TimerTask task = null;
	/**
	 * Hex text sliced from the latest broadcast; it stays at the initial empty literal until a
	 * reading arrives, which the countdown end checks.
	 */
	private String bpminData = "";
	private String bpmaxData = "";
	private Timer timer = null;
	private ScaleAnimation Scalein = null;
	private ScaleAnimation Scaleout = null;
	private DBManager dbManager;
	/**
	 * Seconds remaining; decremented on the timer thread and read on the main thread through
	 * message 1.
	 */
	private int recLen = 40;
	private ArrayList<Long> datalist = new ArrayList<Long>();
	public ArrayList<Long> bpmindata = new ArrayList<Long>();
	public ArrayList<Long> bpmaxdata = new ArrayList<Long>();
	/**
	 * Label stored with the saved record; it is assigned only when the start command was written.
	 */
	private String upString;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.main_buttom_blood);
		dbManager = new DBManager(getApplicationContext());
	}

	@Override
	protected void onStart() {
		super.onStart();
		registerReceiver(BpReceiver, makeGattUpdateIntentFilter());
		initUI();
		initData();
		// Scalein's end posts 5, which starts Scaleout, and Scaleout's end posts 6, which starts
		// Scalein again, so the pulse keeps cycling.
		Scalein = scaleinInit(5);
		Scaleout = scaleoutInit(6);
		iv_mage.startAnimation(Scalein);
		// Message 5 starts the enlarging animation on the next main-loop turn.
		mhand.sendEmptyMessage(5);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stopping the device measurement and unregistering happen on every destroy, including
		// early exits from initData.
		WriteToDevice.stopMeasuring(MainButtomBlood.this);
		unregisterReceiver(BpReceiver);

		// The task is cancelled only inside this check because timer and task are created together
		// in initData.
		if (timer != null) {
			timer.cancel();
			timer.purge();

			if (task != null) {
				task.cancel();
			}
		}
		
		LinkBleDevice.getInstance(MainButtomBlood.this).setNotifCharacteristic(
				"0aabcdef-1111-2222-0000-facebeadaaaa",
				"facebead-ffff-eeee-0002-facebeadaaaa", false);
	}


	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			// finish is called on both the down and the up event of the back key; the event is
			// still passed on.
			this.finish();
		}
		return super.dispatchKeyEvent(event);
	}

	private void initData() {
		title = getString(R.string.measureblood);
		// With no connection the activity closes without sending anything.
		if (GlobalData.status_Connected) {

			if (!isMeasuring) {
				byte[] bb = new byte[] { 0x12, 0x34, 0x0A, 0x0C, 0x16, 0x00,
						0x00, 0x00, 0x43, 0x21 };
				boolean writeStatus = LinkBleDevice.getInstance(
						MainButtomBlood.this).setDataWriteRXCharacteristic(
						"0aabcdef-1111-2222-0000-facebeadaaaa",
						"facebead-ffff-eeee-0002-facebeadaaaa", bb);
				// A failed write closes the activity at once, with no notifications or timer
				// started.
				if (writeStatus) {
					upString = getString(R.string.measureblood);
					LinkBleDevice
							.getInstance(MainButtomBlood.this)
							.setNotifCharacteristic(
									"0aabcdef-1111-2222-0000-facebeadaaaa",
									"facebead-ffff-eeee-0002-facebeadaaaa",
									true);
					isMeasuring = true;
					timer = new Timer();
					task = new TimerTask() {
						public void run() {
							// finish does not stop the timer: recLen is still decremented and
							// message 1 is still posted on this tick.
							if (!GlobalData.status_Connected) {
								finish();
							}
							recLen--;
							mhand.sendEmptyMessage(1);
						}
					};
					// The first tick comes after one second and then every second, so a count of
					// 40 ends about 40 seconds after the start.
					timer.schedule(task, 1000, 1000);
				} else {
					finish();
				}
			}
		} else {
			finish();
		}

	}

	private void initUI() {
		iv_mage = (ImageView) findViewById(R.id.iv_hand_shallow2);
		tv_systolic = (TextView) findViewById(R.id.textView1_2);
		tv_diastilic = (TextView) findViewById(R.id.textView2_2);
		tv_time_bp = (TextView) findViewById(R.id.time_bp);
		iv_back = (ImageView) findViewById(R.id.iv_measurebp_back);
		iv_back.setOnClickListener(this);
	}

	@SuppressLint("SimpleDateFormat")
	protected void updataTheMeasure(final String dataresult) {
		// 获取当前时间
		SimpleDateFormat formatter = new SimpleDateFormat(
				"yyyy-MM-dd HH:mm:ss");
		Date curDate = new Date(System.currentTimeMillis());// 获取当前时间
		final String date = formatter.format(curDate);
		Log.i("dataresult", dataresult);
		final String dataint =dataresult;
		Log.i("tag", "dataresult:"+dataresult +"  "+ date);
		ArrayList<Person> persons = new ArrayList<Person>();
		Person person = new Person(GlobalData.USER_ID, date, upString,
				dataresult, PrefUtils.getString(this, "Target", ""));
		persons.add(person);
		dbManager.add(persons);
		// The request runs off the main thread because Android forbids network calls on it. The
		// result codes 1001 and 1002 have no case in mhand, so they fall to default.
		new Thread(new Runnable() {
			public void run() {
				if (HttpUrlRequest.getInstance()
						.queryUserMainDataload(MainButtomBlood.this,
								GlobalData.USER_ID + "", date, upString,dataint,
								"add.do") == 1) {
					mhand.sendEmptyMessage(1001);
				} else {
					mhand.sendEmptyMessage(1002);
				}
			}
		}).start();
	}

	private static IntentFilter makeGattUpdateIntentFilter() {
		final IntentFilter intentFilter = new IntentFilter();
		intentFilter
				.addAction("com.braveto.helo.ble.BluetoothLeService.ACTION_MAIN_DATA_BP");
		return intentFilter;
	}

	private final BroadcastReceiver BpReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			final String action = intent.getAction();
			if ("com.braveto.helo.ble.BluetoothLeService.ACTION_MAIN_DATA_BP"
					.equals(action)) {
				String bp = intent
						.getStringExtra("com.braveto.helo.ble.BluetoothLeService.ACTION_MAIN_DATA_BP");
				if(bp!=null)
				{
					// Everything from index 3 on is the diastolic hex and the first two characters
					// the systolic hex, so "78,50" shows 120 and 80. A string shorter than three
					// characters, or non-hex text, throws.
					bpminData = bp.substring(3);
					bpmaxData = bp.substring(0, 2);
					// Each broadcast overwrites the last one, so only the final reading before the
					// countdown ends is saved.
					tv_diastilic.setText("" + Long.valueOf(bpminData, 16));
					// 收缩压
					tv_systolic.setText("" + Long.valueOf(bpmaxData, 16));
				}
			}
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_measurebp_back:
			this.finish();
			break;

		default:
			break;
		}
	}

	private Handler mhand = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				String time = "";
				// Values below 10 are zero-padded, for example 9 becomes "09'".
				if (recLen >= 10) {
					time = recLen + "";
				} else {
					time = "0" + recLen;
				}
				tv_time_bp.setText(time + "'");
				Log.i("222", recLen + "");
				if (recLen <= 0) {
					timer.cancel();
					timer.purge();
					LinkBleDevice.getInstance(MainButtomBlood.this)
							.setNotifCharacteristic(
									"0aabcdef-1111-2222-0000-facebeadaaaa",
									"facebead-ffff-eeee-0002-facebeadaaaa",
									false);
					// The fields still reference the initial literal only when no broadcast
					// arrived, and the reference comparison detects exactly that case; with no
					// reading nothing is saved. A result is stored as diastolic/systolic, for
					// example "80/120".
					if (bpminData != "" && bpmaxData != "") {
						String bpdata = Long.valueOf(bpminData, 16) + "/"
								+ Long.valueOf(bpmaxData, 16);
						updataTheMeasure(bpdata);

					}
					isMeasuring = false;
				// The activity closes right away; the upload thread started by updataTheMeasure
				// keeps running independently.
				finish();
				}
				break;

			case 5:
				iv_mage.startAnimation(Scaleout);
				break;
			case 6:
				iv_mage.startAnimation(Scalein);
				break;
			default:
				break;
			}
		}
	};

	private ScaleAnimation scaleinInit(final int msg) {
		// Shrinks from 2.5x to 0.2x around the image centre over one second; fillAfter holds the
		// final size until the next animation starts.
		ScaleAnimation scale = new ScaleAnimation(2.5f, 0.2f, 2.5f, 0.2f,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				0.5f);// 设置缩小
		scale.setDuration(1000);
		scale.setFillAfter(true);
		scale.setAnimationListener(new AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// Posting msg here rather than starting the next animation directly lets the
				// handler alternate the two animations.
				mhand.sendEmptyMessage(msg);
			}
		});
		return scale;
	}

	private ScaleAnimation scaleoutInit(final int msg) {
		// The mirror of scaleinInit, growing from 0.2x to 2.5x; its end posts msg so the cycle
		// continues.
		ScaleAnimation scale = new ScaleAnimation(0.2f, 2.5f, 0.2f, 2.5f,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				0.5f);
		scale.setDuration(1000);
		scale.setFillAfter(true);
		scale.setAnimationListener(new AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				mhand.sendEmptyMessage(msg);
			}
		});
		return scale;
	}

}
