/*
 * Runs a 40-second breath-rate measurement from a connected BLE device and shows the result. A
 * Handler and a self-reposting Runnable count down once per second while two scale animations pass
 * control back and forth through the same Handler to pulse the hand image. A broadcast receiver
 * keeps the latest breath value in br, and at zero the screen shows either that value or a failure
 * overlay, then resets. Pressing done with a value opens a star-rating dialog, and its result
 * stores the reading in the local database and preferences, starts a background upload and returns
 * to the main content.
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
import com.braveto.helo.ble.LinkBleDevice;
import com.braveto.helo.ble.WriteToDevice;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class FragmentBrMeasure extends Fragment implements View.OnClickListener {
	/**
	 * Static, so the countdown value is shared by every instance of this fragment; resultState
	 * puts it back to 40.
	 */
	private static int truesecond = 40;// 秒
	/**
	 * Also static; the animation listeners check it to decide whether to keep pulsing, and
	 * startMeasureBr refuses to start while it is true.
	 */
	private static volatile boolean isMeasuring = false;

	private RelativeLayout rl_measure_fail_all_use;
	private TextView measure_fail_repeat;
	private TextView tv_time;
	private TextView tv_warn;
	private TextView tv_data;
	private TextView tv_uint;
	private ImageView iv_animation;
	private TextView iv_done;
	private TextView iv_repeat;
	private RelativeLayout rl_circle;

	private ScaleAnimation Scalein = null;
	private ScaleAnimation Scaleout = null;
	/**
	 * Latest breath value from the device broadcast; an empty string means no value has arrived
	 * for this run.
	 */
	private String br = "";
	private String title;

	private DBManager dbManager;
	int USER_ID;
	long dataresult;
	/**
	 * Star rating from the dialog, sent with the upload; it stays 0 when the dialog does not
	 * return OK.
	 */
	private int starFlag = 0;
	private String upString;

	/**
	 * Runs on the main thread: 2 is a countdown tick, 5 and 6 start the shrink and grow
	 * animations, and 7 ends the measurement and shows the result buttons.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 2:
					// Pads single digits, so 9 shows as "09'" while 40 shows as "40'".
					tv_time.setText((truesecond >= 10 ? truesecond : "0" + truesecond) + "'");
					MeasureControl(truesecond, br);
					break;
				case 5:
					iv_animation.startAnimation(Scaleout);
					break;
				case 6:
					iv_animation.startAnimation(Scalein);
					break;
				case 7:
					resultState();
					break;
				default:
					break;
			}
		}
	};

	/**
	 * Each run lowers the counter and posts message 2; MeasureControl posts this task again while
	 * time remains. Starting from 40, ticks show 39 down to 0, which is about 40 seconds.
	 */
	private Runnable timetask = new Runnable() {
		public void run() {

			truesecond--;
			mHandler.sendEmptyMessage(2);
		}
	};

	/**
	 * Keeps only the most recent value, so a later broadcast overwrites an earlier one within the
	 * same run.
	 */
	private final BroadcastReceiver BrReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			final String action = intent.getAction();

			if ("com.braveto.helo.ble.BluetoothLeService.ACTION_MAIN_DATA_BREATH".equals(action)) {
				br = intent.getStringExtra("com.braveto.helo.ble.BluetoothLeService.ACTION_MAIN_DATA_BREATH");

			}
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		// Clears the global main-screen flag while this screen is shown.
		GlobalData.isMainFragment=false;
		View view = inflater.inflate(R.layout.fragment_newui_br_measure, null);
		dbManager = new DBManager(getActivity().getApplicationContext());
		initUI(view);
		initData();

		// The host is cast to MainActivity, so this fragment expects to be shown only inside it.
		MainActivity context = (MainActivity) getActivity();
		// disable sliding-menu touch while measuring
		context.getSlidingMenu().setTouchModeAbove(SlidingMenu.TOUCHMODE_NONE);
		return view;
	}

	private void initUI(View view) {
		rl_measure_fail_all_use = (RelativeLayout) view.findViewById(R.id.rl_measure_fail_all_use);
		measure_fail_repeat = (TextView) view.findViewById(R.id.measure_fail_repeat);
		measure_fail_repeat.setOnClickListener(this);

		tv_time = (TextView) view.findViewById(R.id.br_measure_time);
		tv_warn = (TextView) view.findViewById(R.id.br_measure_warnning_text);
		tv_data = (TextView) view.findViewById(R.id.br_measure_circle_data);
		tv_uint = (TextView) view.findViewById(R.id.br_measure_circle_uint);
		iv_animation = (ImageView) view.findViewById(R.id.br_measure_hand_animation);
		iv_done = (TextView) view.findViewById(R.id.br_measure_done);
		iv_repeat = (TextView) view.findViewById(R.id.br_measure_repeat);
		rl_circle = (RelativeLayout) view.findViewById(R.id.layout_br_measure_circle);

		iv_done.setOnClickListener(this);
		iv_repeat.setOnClickListener(this);
		rl_circle.setVisibility(View.VISIBLE);
		iv_done.setVisibility(View.VISIBLE);
		iv_repeat.setVisibility(View.VISIBLE);
		tv_warn.setVisibility(View.GONE);
		// The number passed is the Handler message each animation sends when it ends, so Scalein
		// ends by starting Scaleout (5) and Scaleout ends by starting Scalein (6).
		Scalein = scaleinInit(5);
		Scaleout = scaleoutInit(6);

	}

	private void initData() {
		upString = getString(R.string.str_Measurebreath);
		getActivity().registerReceiver(BrReceiver, makeGattUpdateIntentFilter());
		// The first countdown starts here without going through startMeasureBr, so no measure
		// command is written from this fragment for that first run.
		isMeasuring = true;
		initMesureState();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	/**
	 * Returns true only when the device is connected, no measurement is running, and
	 * WriteToDevice.measureBr returns 1. If a run is still in progress it returns false, which
	 * leads mesureState to end the run and show the failure toast.
	 */
	private boolean startMeasureBr() {
		boolean result = false;
		if (GlobalData.status_Connected && !isMeasuring) {
			result = (WriteToDevice.measureBr(getActivity()) == 1 ? true : false);
			if (result) {
				isMeasuring = true;
			} else {
				isMeasuring = false;
			}
		}
		return result;
	}

	private void initMesureState() {
		rl_circle.setVisibility(View.GONE);
		iv_done.setVisibility(View.GONE);
		iv_repeat.setVisibility(View.GONE);
		tv_warn.setVisibility(View.VISIBLE);
		tv_time.setText("40'");
		tv_time.setTextColor(Color.RED);
		tv_time.setTextSize(40);
		// Removing any queued tick first keeps two countdown chains from running at once.
		mHandler.removeCallbacks(timetask);
		iv_animation.startAnimation(Scalein);
		mHandler.sendEmptyMessage(5);
		mHandler.postDelayed(timetask, 1000);
	}

	private void mesureState() {
		if (startMeasureBr()) {
			// Clears the previous reading, so an empty value at zero means this run got no data.
			br = "";

			rl_circle.setVisibility(View.GONE);
			iv_done.setVisibility(View.GONE);
			iv_repeat.setVisibility(View.GONE);
			tv_warn.setVisibility(View.VISIBLE);
			tv_time.setText("40'");
			tv_time.setTextColor(Color.RED);
			tv_time.setTextSize(40);
			mHandler.removeCallbacks(timetask);
			iv_animation.startAnimation(Scalein);
			mHandler.sendEmptyMessage(5);
			mHandler.postDelayed(timetask, 1000);
		} else {
			mHandler.sendEmptyMessage(7);
			UIToastUtil.setToast(getActivity(), getActivity().getResources().getString(R.string.str_measurementfailed));
		}
	}

	/**
	 * Ends a run in any state: it stops the countdown and the animation chain, shows the result
	 * buttons, resets the counter to 40 and turns off the breath notification.
	 */
	private void resultState() {
		System.out.println("measure end ..");
		// Cleared before the animations are cancelled, so their end listeners stop the chain
		// instead of posting the next message.
		isMeasuring = false;
		mHandler.removeMessages(5);
		mHandler.removeMessages(6);
		mHandler.removeCallbacks(timetask);
		Scalein.cancel();
		Scaleout.cancel();
		iv_animation.clearAnimation();
		tv_warn.setVisibility(View.GONE);
		rl_circle.setVisibility(View.VISIBLE);
		iv_done.setVisibility(View.VISIBLE);
		iv_repeat.setVisibility(View.VISIBLE);
		truesecond = 40;
		LinkBleDevice.getInstance(getActivity()).setNotifCharacteristic("0aabcdef-1111-2222-0000-facebeadaaaa",
				"facebead-ffff-eeee-0002-facebeadaaaa", false);
	}

	/**
	 * The br parameter here is the field's value passed in from the Handler.
	 */
	private void MeasureControl(int second, String br) {
		// At zero the run ends. A non-empty value is shown as a success, and an empty one shows
		// "--" and the failure overlay.
		if (second <= 0) {
			LinkBleDevice.getInstance(getActivity()).setNotifCharacteristic("0aabcdef-1111-2222-0000-facebeadaaaa",
					"facebead-ffff-eeee-0002-facebeadaaaa", false);

			if (!br.equals("")) {
				Log.d("value br", "br=" + br);
				tv_data.setText(br);
				// The null check keeps a detached fragment from reading resources; the text and
				// data views are still updated.
				if (getActivity() != null) {
					Resources ress = getActivity().getResources();
					tv_time.setText(ress.getString(R.string.str_measurementok));
					tv_time.setTextSize(50);
					tv_time.setTextColor(ress.getColor(R.color.time_color_ok));
				}
			} else {

				tv_data.setText("--");
				if (getActivity() != null) {

					Resources ress = getActivity().getResources();
					tv_time.setText(ress.getString(R.string.str_failed));
					tv_time.setTextSize(50);
					tv_time.setTextColor(ress.getColor(R.color.time_color));
					rl_measure_fail_all_use.setVisibility(View.VISIBLE);
				}
			}

			resultState();
		} else {
			// Re-arms the next tick one second later, which keeps the countdown going.
			mHandler.postDelayed(timetask, 1000);
		}
	}

	private static IntentFilter makeGattUpdateIntentFilter() {
		final IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.braveto.helo.ble.BluetoothLeService.ACTION_MAIN_DATA_BREATH");
		return intentFilter;
	}

	@SuppressLint("SimpleDateFormat")
	protected void updataTheMeasure(final String dataresult) {
		String action = dataresult;
		final String[] LatAndLng = GetLatAndLng.getLatAndLngFromSp(getActivity());
		System.out.println(action + "");
		// The timestamp looks like "2000-01-31 13:05:09" and is used for both the database row and
		// the upload.
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
		Date curDate = new Date(System.currentTimeMillis());
		final String time = formatter.format(curDate);
		String userIdStr = PrefUtils.getString(getActivity(), "User_Info_UserId", "");
		Log.i("", "userIdStr = " + userIdStr);
		if (!userIdStr.equals("")) {
			USER_ID = Integer.parseInt(userIdStr);
			ArrayList<Person> persons = new ArrayList<Person>();
			Person person = new Person(USER_ID, time, upString, dataresult,
					PrefUtils.getString(getActivity(), "Target", ""));
			persons.add(person);
			dbManager.add(persons);
			// The activity is captured on the calling thread so the worker uses the one attached
			// when the upload began.
			final Activity activity = getActivity();
			new Thread(new Runnable() {
				@Override
				public void run() {
					if (HttpNetworkAccess.isNetworkAvailable(activity)) {
						// LatAndLng[0] and [1] come from stored preferences, and starFlag carries
						// the rating picked in the dialog.
						int data = HttpUrlRequest.getInstance().queryUserMainDataload(activity, USER_ID + "", time, upString, dataresult + "", starFlag + "", LatAndLng[0], LatAndLng[1], "add.do");
						if (data == 1) {
							if (data == 1) {
								mHandler.sendEmptyMessage(1001);
							} else {
								mHandler.sendEmptyMessage(1002);
							}
						}
					} else {
						mHandler.sendEmptyMessage(1002);
					}
				}
			}).start();
			MainDataList measurebr = new MainDataList();
			measurebr.setMeasureData(dataresult);
			measurebr.setMeasuretype(getString(R.string.str_Measurebreath));
			measurebr.setMeasuredate(time);
			PrefUtils2SaveObj.setObject(getActivity(), "measurebreath", measurebr);
			PrefUtils2SaveObj.setBoolean(getActivity(), "mark2breath", true);
		} else {
			Log.e("", "USER_ID =上传数据失败 ");
		}
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onDestroy() {
		// The flag is read before resultState clears it, so the stop command is sent only if a run
		// was in progress.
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
		LinkBleDevice.getInstance(getActivity()).setNotifCharacteristic("0aabcdef-1111-2222-0000-facebeadaaaa",
				"facebead-ffff-eeee-0002-facebeadaaaa", false);
		// Pairs with the register call in initData.
		getActivity().unregisterReceiver(BrReceiver);
		MainActivity context = (MainActivity) getActivity();
		// restore sliding-menu touch
		context.getSlidingMenu().setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
			// Restarting needs a connection; without one, message 7 resets the screen to its
			// result state.
			case R.id.br_measure_repeat:
				iv_repeat.startAnimation(scaleImage());
				if (GlobalData.status_Connected) {
					mesureState();
				} else {
					mHandler.sendEmptyMessage(7);
				}
				break;
			case R.id.br_measure_done:
				iv_done.startAnimation(scaleImage());
				// With a reading, the rating dialog decides what happens next through
				// onActivityResult; without one, the screen goes straight back to the main
				// content.
				if (!br.equals("")) {
					RateStarDialogFragment mRateStarDialogFragment = new RateStarDialogFragment();

					// Request code 10001 must match RATE_STAR in onActivityResult.
					mRateStarDialogFragment.setTargetFragment(FragmentBrMeasure.this, 10001);
					mRateStarDialogFragment.show(getActivity().getSupportFragmentManager(), "");
				} else {
					MainActivity.isHr = false;
					GlobalData.isMain = true;
					Fragment newContent = new MainContentFragment();
					switchFragment(newContent, title, true);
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

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		final int RATE_STAR = 10001;

		switch (requestCode) {
			case RATE_STAR:
				if (getActivity().RESULT_OK == resultCode) {
					// The rating defaults to 0 if the extra is missing.
					starFlag = data.getIntExtra("RATE_STAR_ONACTIVITY_RESULT", 0);
					Log.d("sqs", "starFlag 星星" + starFlag);
				}

				// The reading is saved and uploaded whatever the dialog result, then cleared so it
				// cannot be stored twice.
				if (!br.equals("")) {
					updataTheMeasure(br);
					br = "";
				}

				// A cancelled dialog passes GUARDIAN_FLAG_CANCEL1 to the main content; any other
				// result opens it without arguments.
				if (getActivity().RESULT_CANCELED == resultCode) {
					MainActivity.isHr = false;
					GlobalData.isMain = true;
					Fragment newContent = new MainContentFragment();
					Bundle _data = new Bundle();
					_data.putBoolean("GUARDIAN_FLAG_CANCEL1", true);
					newContent.setArguments(_data);
					switchFragment(newContent, title, true);
				} else {
					MainActivity.isHr = false;
					GlobalData.isMain = true;
					Fragment newContent = new MainContentFragment();
					switchFragment(newContent, title, true);
				}
				break;
			default:
				break;
		}
	}

	private void switchFragment(Fragment fragment, String title, Boolean IsMenu) {

		// Does nothing if the fragment is detached or the host is not a MainActivity.
		if (getActivity() == null)
			return;

		if (getActivity() instanceof MainActivity) {
			MainActivity fca = (MainActivity) getActivity();
			fca.switchConent(fragment, IsMenu);
		}
	}

	private ScaleAnimation scaleinInit(final int msg) {
		// Shrinks from 1.5x to 0.2x around the image centre over one second, and fillAfter keeps
		// the final size until the next animation starts.
		ScaleAnimation scale = new ScaleAnimation(1.5f, 0.2f, 1.5f, 0.2f, Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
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
				// While measuring, this continues the pulse chain; otherwise it drops any queued
				// pulse message and resets the image.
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
		// The reverse of scaleinInit, growing from 0.2x back to 1.5x so the two alternate as a
		// pulse.
		ScaleAnimation scale = new ScaleAnimation(0.2f, 1.5f, 0.2f, 1.5f, Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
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

	private ScaleAnimation scaleImage() {
		// A short press effect down to 0.8x; without fillAfter the button returns to full size
		// when it ends.
		ScaleAnimation scale = new ScaleAnimation(1f, 0.8f, 1f, 0.8f, Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		scale.setDuration(300);
		return scale;
	}

}
