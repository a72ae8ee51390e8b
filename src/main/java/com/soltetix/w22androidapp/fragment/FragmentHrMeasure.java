/*
 * Runs a 40-second heart-rate measurement screen. It shows a pulsing circle animation and a
 * countdown, and collects the latest heart-rate string from a broadcast receiver. When the
 * countdown ends, that string decides whether success or failure is shown. One Handler drives
 * everything: a repeating Runnable posts COUNT_DOWN each second, and each scale animation's end
 * posts a message that starts the opposite animation. On "done", a star-rating dialog returns
 * through onActivityResult, which stores the reading locally, uploads it on a background thread
 * and switches back to the main content fragment.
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

@SuppressLint("ResourceAsColor")
public class FragmentHrMeasure extends Fragment implements View.OnClickListener{

	public static final int DIALOG_FRAGMENT = 10001;
	/**
	 * Static, so every instance shares one counter. It only resets to 40 in resultState, so a
	 * measurement that never reaches resultState leaves the old count for the next screen.
	 */
	private static int truesecond = 40;// 测量时间
	private TextView tv_time;// 测量时剩余时间或者测量完的ok
	private TextView tv_warn;// 测量前显示的提示语
	private TextView tv_data;// 测量到的数据
	private TextView tv_uint;// 单位，现在是bpm
	private ImageView iv_animation;// 测量中的动画，浮动的白色圆圈
	private TextView iv_done;// 测量完毕后的完成按钮
	private TextView iv_repeat;// 测量完成后的重新测量按钮
	private RelativeLayout rl_circle;//测量中的动画
	private String upString;//作为参数，上传主界面数据表
	
	//前台对象
	private RelativeLayout rl_measure_fail_all_use;//测量失败时出现的布局
	private TextView measure_fail_repeat;//重测按钮
	
	/**
	 * 上传数据，
	 */
	private long dataresult;//数据结果
	/**
	 * Gates both startMeasureHr (which refuses while it is true) and the animation loop, whose end
	 * listeners only restart the pulse while it is true.
	 */
	private static volatile boolean isMeasuring = false;//是否正在测量，同血压一样为主线程任务，对工作线程不可见会导致读取状态混乱
	private ArrayList<Long> datalist = new ArrayList<Long>();
	/**
	 * An empty string means no reading has arrived. It decides success or failure at timeout, and
	 * whether "done" opens the rating dialog or goes straight back.
	 */
	private String hr ="";//防止数据在写数据后被清空而导致显示有误为"--"
	int USER_ID;
	private DBManager dbManager;
	private ScaleAnimation Scalein = null;// 影响动画中的放大
	private ScaleAnimation Scaleout = null;// 影响动画中的缩小
	private String title;
	public static String flag_hr_measure = "";
	/**
	 * Stays 0 unless the rating dialog returns RESULT_OK. It is sent with the upload as a string.
	 */
	private int starFlag=0;

	@SuppressLint("ResourceAsColor")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_newui_hr_measure, null);

		/**
		 * 上传插入存数据库，
		 */
		dbManager = new DBManager(getActivity().getApplicationContext());
		// A "KEY" argument is copied into the static flag_hr_measure; without arguments the
		// previous value is kept.
		Bundle bundle = getArguments();
		if (bundle!=null) {
			flag_hr_measure = bundle.getString("KEY");
		}

		initUi(view);
		// initData starts the countdown and animation on the views and animations that initUi
		// created, so this order is required.
		initData();
		//修改侧滑栏key值
		GlobalData.isMainFragment = false;
		MainActivity context=(MainActivity) getActivity();
		// Swiping the sliding menu is disabled for the whole measurement; onDestroy sets it back
		// to full-screen touch mode.
		context.getSlidingMenu().setTouchModeAbove(SlidingMenu.TOUCHMODE_NONE);
		return view;
	}

	private void initUi(View view) {

		rl_measure_fail_all_use = (RelativeLayout) view.findViewById(R.id.rl_measure_fail_all_use);
		measure_fail_repeat = (TextView) view.findViewById(R.id.measure_fail_repeat);
		measure_fail_repeat.setOnClickListener(this);

		tv_time = (TextView) view.findViewById(R.id.hr_measure_time);
		tv_warn = (TextView) view.findViewById(R.id.hr_measure_warnning_text);
		tv_data = (TextView) view.findViewById(R.id.hr_measure_circle_data);
		tv_uint = (TextView) view.findViewById(R.id.hr_measure_circle_uint);
		iv_animation = (ImageView) view
				.findViewById(R.id.hr_measure_hand_animation);
		iv_done = (TextView) view.findViewById(R.id.hr_measure_done);
		iv_repeat = (TextView) view.findViewById(R.id.hr_measure_repeat);
		rl_circle = (RelativeLayout) view
				.findViewById(R.id.layout_hr_measure_circle);

		//点击事件监听
		iv_done.setOnClickListener(this);
		iv_repeat.setOnClickListener(this);

		// Each animation is built with the message its end listener posts. Scalein posts
		// ACTION_SCALEIN, which the handler answers by starting Scaleout, and the reverse, giving
		// an endless shrink/grow pulse.
		Scalein = scaleinInit(ACTION_SCALEIN);
		Scaleout = scaleoutInit(ACTION_SCALEOUT);

	}

	private void initData() {
		upString = getString(R.string.str_Measurehr);
		// Registered here and unregistered in onDestroy, so each view creation must be matched by
		// one destruction.
		getActivity().registerReceiver(HrReceiver, makeGattUpdateIntentFilter());
		// Set before initMesureState so the animation listeners keep looping. No measure command
		// is written here; startMeasureHr would refuse until resultState clears the flag.
		isMeasuring = true;
		initMesureState();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	/**
	 * 发送测量命令
	 *
	 */
	private boolean startMeasureHr() {
		// Only when connected and idle. The device write returns 1 when the command is accepted,
		// and any other value leaves the flag false.
		if (GlobalData.status_Connected && !isMeasuring) {
			int result = WriteToDevice.measureHr(getActivity());
			if(result== 1){
				isMeasuring = true;
			}else{
				isMeasuring = false;
			}
			return result == 1;
		}
		return  false;
	}
	/**
	 * 进入测量状态时调用，主要是为了初始化界面(初始化ui)
	 */
	private void initMesureState() {
		Log.d("\u951f\u65a4\u62f7\u951f\u65a4\u62f7\u72b6\u6001","\u951f\u65a4\u62f7\u59cb\u951f\u65a4\u62f7\u951f\u65a4\u62f7\u72b6\u6001   \u951f\u65a4\u62f7\u59cb\u951f\u65a4\u62f7\u951f\u65a4\u62f7 \u951f\u65a4\u62f7\u59cb\u951f\u65a4\u62f7\u951f\u65a4\u62f7 \u951f\u8beb\u5012\u951f\u65a4\u62f7\u65f6");
		// 将测量的圆圈布局消失
		rl_circle.setVisibility(View.GONE);
		// 将ok和重新测量按钮隐藏
		iv_done.setVisibility(View.GONE);
		iv_repeat.setVisibility(View.GONE);
		// 提示语显示
		tv_warn.setVisibility(View.VISIBLE);
		// 时间倒记录
		tv_time.setText("40'");
		tv_time.setTextColor(Color.RED);
		// 恢复时间文字的大小
		tv_time.setTextSize(40);
		// Pending ticks are removed before a new one is posted, so only one timetask chain runs;
		// two chains would count down twice per second.
		mhand.removeCallbacks(timetask);
		// 启动动画
		iv_animation.startAnimation(Scalein);
		// The handler answers ACTION_SCALEIN by starting Scaleout on the same view, so the pulse
		// begins with Scaleout.
		mhand.sendEmptyMessage(ACTION_SCALEIN);
		mhand.postDelayed(timetask, 1000);
	}

	/**
	 * 点击重新测量时调用
	 */
	private void measureState(){
		Log.d("FragmentHrMeasure","\u951f\u65a4\u62f7\u951f\u65a4\u62f7\u72b6\u6001 \u951f\u65a4\u62f7\u59cb\u951f\u65a4\u62f7\u951f\u65a4\u62f7 \u951f\u65a4\u62f7\u951f\u65a4\u62f7 \u951f\u65a4\u62f7 \u951f\u65a4\u62f7\u951f\u65a4\u62f7\u65f6");
		// The old reading is cleared only when the device accepted the command. A refusal shows
		// the result layout again and a failure toast instead.
		if(startMeasureHr()){
			hr = "";
			// 将测量的圆圈布局消失
			rl_circle.setVisibility(View.GONE);
			// 将ok和重新测量按钮隐藏
			iv_done.setVisibility(View.GONE);
			iv_repeat.setVisibility(View.GONE);
			// 提示语显示
			tv_warn.setVisibility(View.VISIBLE);
			// 时间倒记录
			tv_time.setText("40'");
			tv_time.setTextColor(Color.RED);
			// 恢复时间文字的大小
			tv_time.setTextSize(40);
			mhand.removeCallbacks(timetask);
			// 启动动画
			iv_animation.startAnimation(Scalein);
			mhand.sendEmptyMessage(ACTION_SCALEIN);
			mhand.postDelayed(timetask, 1000);
		}else{
			mhand.sendEmptyMessage(RESULT_STATE);
			//测量失败的反馈
			UIToastUtil.setToast(getActivity(),getResources().getString(R.string.str_measurementfailed));
		}

	}

	/**
	 * 退出测量状态时调用
	 */
	private void resultState() {
		Log.d("FragmentHrMeasure","\u951f\u65a4\u62f7\u951f\u65a4\u62f7\u72b6\u6001 \u505c\u6b62\u951f\u65a4\u62f7\u951f\u65a4\u62f7");
		isMeasuring = false;
		// 停止心率测量中的动画
		mhand.removeMessages(ACTION_SCALEIN);
		mhand.removeMessages(ACTION_SCALEOUT);
		// Removing both animation messages and the tick stops the loop. Canceling the animations
		// triggers their end listeners, which now see isMeasuring false and clear the view.
		mhand.removeCallbacks(timetask);
		Scalein.cancel();
		Scaleout.cancel();
		iv_animation.clearAnimation();
		// 提示文字消失
		tv_warn.setVisibility(View.GONE);
		// 显示圆圈，完成和重新测量按钮
		rl_circle.setVisibility(View.VISIBLE);
		iv_done.setVisibility(View.VISIBLE);
		iv_repeat.setVisibility(View.VISIBLE);
		// Restores the countdown for the next run. The following call turns off the device
		// notification characteristic, just as the timeout path does.
		truesecond = 40;
		//关闭monitor监听
		LinkBleDevice.getInstance(getActivity()).setNotifCharacteristic("0aabcdef-1111-2222-0000-facebeadaaaa", "facebead-ffff-eeee-0002-facebeadaaaa", false);
	}
	/**
	 * 测量时间的递归控制
	 *
	 * @param second
	 */
	private void MeasureControl(int second, final String hr) {
		// When the fragment is detached, returning without reposting timetask also ends the
		// countdown chain.
		if(getActivity() == null){
			return;
		}
		// Trace: the first tick turns 40 into 39 and reposts; after forty ticks the value is 0,
		// the text reads "00'", and this branch ends the measurement.
		if (second <= 0) {
			//关闭monitor监听
			LinkBleDevice.getInstance(getActivity()).setNotifCharacteristic("0aabcdef-1111-2222-0000-facebeadaaaa", "facebead-ffff-eeee-0002-facebeadaaaa", false);
			// 超时判断，成功或者失败
			if (!hr.equals("")) {
				
				Log.d("\u951f\u65a4\u62f7\u951f\u65a4\u62f7", "hr=" + hr);
				// A non-empty hr is success. The "OK" text is shown larger (50) and in the success
				// colour, while failure shows the fail layout and "--".
				tv_data.setText(hr);// 显示数据
				// 时间时改变成ok
				if (getActivity() != null) {
					Resources resources = getActivity().getResources();
					tv_time.setText(resources.getString(R.string.str_measurementok));
					tv_time.setTextSize(50);
					tv_time.setTextColor(resources.getColor(R.color.time_color_ok));
				}



			} else {// 失败时显示
				if (getActivity() != null) {

					Resources resources = getActivity().getResources();
					tv_time.setText(resources.getString(R.string.str_failed));
					tv_time.setTextSize(50);
					tv_time.setTextColor(resources.getColor(R.color.time_color));

					tv_data.setText("--");
					rl_measure_fail_all_use.setVisibility(View.VISIBLE);
				}
			}
			// 完成，重新测量等按钮的UI改变
			resultState();
		} else {
			// Not finished yet, so the next one-second tick is scheduled.
			mhand.postDelayed(timetask, 1000);
		}
	}

	/**
	 * 测量倒计时及动画的状态控制
	 */
	private Handler mhand = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			// Runs on the thread that created the fragment, so every view update here is on the UI
			// thread.
			switch (msg.what) {
			case ACTION_SCALEIN:// 进入测量的动画
				iv_animation.startAnimation(Scaleout);
				break;
			case ACTION_SCALEOUT:// 退出测量的动画
				iv_animation.startAnimation(Scalein);
				break;
			// Values below 10 are zero-padded, for example 9 becomes "09'".
			case COUNT_DOWN:// 测量时间
				tv_time.setText(truesecond >= 10 ? truesecond + "'" : "0"
						+ truesecond + "'");
				// 接受测量时间长短的控制命令
				MeasureControl(truesecond, hr);
				break;
			case RESULT_STATE:// 测量完毕，展示结果
				resultState();
				break;
			default:
				break;
			}
		}
	};
	public static final int ACTION_SCALEIN = 5;
	public static final int ACTION_SCALEOUT = 6;
	public static final int RESULT_STATE = 7;
	public static final int COUNT_DOWN = 2;
	/**
	 * Decrements first and then hands display and the timeout check to the handler; MeasureControl
	 * reposts this task one second later.
	 */
	private Runnable timetask = new Runnable() {

		@Override
		public void run() {

			truesecond--;
			mhand.sendEmptyMessage(COUNT_DOWN);
		}
	};

	/**
	 * 接受广播
	 */
	private final BroadcastReceiver HrReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, final Intent intent) {
			final String action = intent.getAction();

			// Only the latest value is kept, overwriting earlier ones, so the result is whichever
			// reading arrived last before the timeout.
			if ("com.braveto.helo.ble.BluetoothLeService.ACTION_MAIN_DATA_HR".equals(action)) {
				// 获得心率
				hr = intent
						.getStringExtra("com.braveto.helo.ble.BluetoothLeService.ACTION_MAIN_DATA_HR");
			}
		}
	};

	/**
	 * 给广播赋功能
	 *
	 * @return
	 */
	private static IntentFilter makeGattUpdateIntentFilter() {
		// Filters a single action, the same one HrReceiver checks.
		final IntentFilter intentFilter = new IntentFilter();

		intentFilter.addAction("com.braveto.helo.ble.BluetoothLeService.ACTION_MAIN_DATA_HR");

		return intentFilter;
	}

	/**
	 * Stores one reading. It does nothing but log when no user id is saved.
	 */
	protected void updataTheMeasure(final String dataresult) {
		
		//获得定位数据
		String[] latAndLngFromSp = GetLatAndLng.getLatAndLngFromSp(getActivity());
		// Index 0 and 1 of the stored location array are passed as latitude and longitude to the
		// upload below.
		Log.d("sqs", "hr上传！lat:"+ latAndLngFromSp[0] + ":" +latAndLngFromSp[1]);
		
		System.out.println(dataresult + "");

		// Local-time stamp such as "2000-01-31 14:05:09", shared by the database row, the upload
		// and the saved main-screen data.
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",
				Locale.getDefault());
		Date curDate = new Date(System.currentTimeMillis());// 获取当前时间
		final String time = formatter.format(curDate);
		Log.i("aa", "time hr-->" + time);
		final String userIdStr = PrefUtils.getString(getActivity(),
				"User_Info_UserId", "");
		Log.i("", "userIdStr = " + userIdStr);
		if (!userIdStr.equals("")) {
			// parseInt throws NumberFormatException if the saved id is not numeric.
			USER_ID = Integer.parseInt(userIdStr);
			/********************** 上传数据库 **********************/
			ArrayList<Person> persons = new ArrayList<Person>();
			Person person = new Person(USER_ID, time, upString,
					dataresult, PrefUtils.getString(getActivity(), "Target", ""));
			persons.add(person);
			// Saved locally before any network attempt, so the row exists whether or not the
			// upload succeeds.
			dbManager.add(persons);
			final Activity activity = getActivity();
			// Network work runs off the UI thread. The Activity is captured beforehand because
			// getActivity() may be null once the fragment has been replaced.
			new Thread(new Runnable() {

				@Override
				public void run() {
					if (HttpNetworkAccess.isNetworkAvailable(activity)) {
						int data = HttpUrlRequest.getInstance()
								.queryUserMainDataload(activity,
										USER_ID + "", time, upString,
										dataresult + "", starFlag+"", latAndLngFromSp[0], latAndLngFromSp[1],
										"add.do");
						// 1上传成功
						if (data == 1) {

							if (data == 1) {
								// mhand's switch has no case for 1001 or 1002, so these messages
								// fall to default.
								mhand.sendEmptyMessage(1001);
							} else {
								mhand.sendEmptyMessage(1002);
							}
						}
					} else {
						// 网络不可用
						mhand.sendEmptyMessage(1002);
					}
				}
			}).start();
			Log.d("", "\u951f\u65a4\u62f7\u951f\u65a4\u62f7hr" + this.getString(R.string.str_Measurehr));
			// 保存主界面显示的最新心率数据
			MainDataList mainData = new MainDataList();
			mainData.setMeasureData(dataresult);
			mainData.setMeasuretype(this
					.getString(R.string.str_Measurehr));
			mainData.setMeasuredate(time);
			PrefUtils2SaveObj.setObject(getActivity(), "maindata0",
					mainData);
			PrefUtils2SaveObj.setObject(getActivity(), "measurehr",
					mainData);
			PrefUtils2SaveObj.setBoolean(getActivity(), "mark2hr", true);

		} else {
			Log.e("", "USER_ID =上传数据失败 ");
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		Log.d("sqs", "进入onactivity星星回调");
		
		switch (requestCode) {

		case DIALOG_FRAGMENT://星星评分的回调，
			if (resultCode == Activity.RESULT_OK) {
				// The rating dialog set this fragment as its target with DIALOG_FRAGMENT, so its
				// result arrives here.
				starFlag = data.getIntExtra("RATE_STAR_ONACTIVITY_RESULT",0);
				Log.d("sqs", "starFlag 星星"+starFlag);
			}
			
			// Uploads the reading at most once, because hr is cleared afterwards. Both the OK and
			// cancel results upload, but only OK carries a star value.
			if (!hr.equals("")) {
				updataTheMeasure(hr);
				hr = "";
			}

			// Both branches return to the main content. A cancel adds the "GUARDIAN_FLAG_CANCEL1"
			// argument so the main screen still refreshes.
			if (resultCode == Activity.RESULT_CANCELED) {
                MainActivity.isHr = false;//首页更新测量模式
                GlobalData.isMain = true;//首页更新测量模式

                Fragment newContent = new MainContentFragment();
                Bundle args = new Bundle();
                args.putBoolean("GUARDIAN_FLAG_CANCEL1", true);//取消时也要刷新
                newContent.setArguments(args);
                switchFragment(newContent, title, true);
			
			} else {
                MainActivity.isHr = false;//首页更新测量模式
                GlobalData.isMain = true;//首页更新测量模式
                Fragment newContent = new MainContentFragment();
                switchFragment(newContent, title, true);
			}
			break;
		
		}
		
	}

	@Override
	public void onPause() {
		super.onPause();

	}

	/**
	 * 退出测量界面时，发送停止测量命令
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		// resultState会清除测量状态，先记录
		final boolean wasMeasuring = isMeasuring;
		resultState();
		new Thread(new Runnable() {
			@Override
			public void run() {
				if(wasMeasuring){
					WriteToDevice.stopMeasuring(getActivity());
				}
			}
		}).start();


		//关闭monitor监听
		LinkBleDevice.getInstance(getActivity()).setNotifCharacteristic("0aabcdef-1111-2222-0000-facebeadaaaa", "facebead-ffff-eeee-0002-facebeadaaaa", false);
		// Pairs with the registration in initData; unregistering twice or without registering
		// would throw.
		getActivity().unregisterReceiver(HrReceiver);
		//修改侧滑栏key值
		MainActivity context=(MainActivity) getActivity();
		context.getSlidingMenu().setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
	}

	@Override
	public void onClick(View view) {

		switch (view.getId()) {
		
		case R.id.measure_fail_repeat:
			rl_measure_fail_all_use.setVisibility(View.GONE);//测量失败时出现的界面消失
			iv_repeat.startAnimation(scaleImage());
			// When disconnected, no timeout would ever change the UI, so the result layout is
			// forced immediately.
			if(GlobalData.status_Connected){
				measureState();
			}else{
				mhand.sendEmptyMessage(RESULT_STATE);//测量失败的时候，如果手环断开，永远都不会出现超时的判断，即永远都不会有界面的UI改变，此处则无论断开与否都提前调用
			}
			break;
			
		case R.id.hr_measure_repeat:
			iv_repeat.startAnimation(scaleImage());
			if(GlobalData.status_Connected){
				measureState();
			}else{
				mhand.sendEmptyMessage(RESULT_STATE);//测量失败的时候，如果手环断开，永远都不会出现超时的判断，即永远都不会有界面的UI改变，此处则无论断开与否都提前调用
			}
			
			break;
		case R.id.hr_measure_done:
			iv_done.startAnimation(scaleImage());
			// With a reading, the rating dialog comes first and onActivityResult finishes the
			// flow; without one, the screen returns to main content directly.
			if (!hr.equals("")) {
				// 添加之前 弹出添加星星的dialog
				final RateStarDialogFragment mRateStarDialogFragment = new RateStarDialogFragment();
				mRateStarDialogFragment.setTargetFragment(this, DIALOG_FRAGMENT);
				mRateStarDialogFragment.show(getActivity()
						.getSupportFragmentManager(), "");
			} else {
                MainActivity.isHr = false;//首页更新测量模式
                GlobalData.isMain = true;//首页更新测量模式
                Fragment newContent = new MainContentFragment();
                switchFragment(newContent, title, true);
			}
			
			break;
		}
	}

	/**
	 * 切换到指定的界面
	 */

	private void switchFragment(Fragment fragment, String title,
								Boolean IsMenu) {
		// The title parameter is not used by this body; only the fragment and the menu flag reach
		// MainActivity.
		if (getActivity() == null)
			return;

		if (getActivity() instanceof MainActivity) {
			MainActivity content = (MainActivity) getActivity();
			content.switchConent(fragment, IsMenu);

		}
	}

	/**
	 * 初始化缩放动画
	 *
	 * @return
	 */
	private ScaleAnimation scaleinInit(final int msg) {

		// Shrinks from 1.5x to 0.2x around the view's centre over one second. fillAfter keeps the
		// small size until the next animation starts.
		ScaleAnimation Scalein = new ScaleAnimation(1.5f, 0.2f, 1.5f, 0.2f,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				0.5f);
		Scalein.setDuration(1000);//动画持续时间
		Scalein.setFillAfter(true);
		Scalein.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// 接收下一次动画的启动，形成动画的循环
				if(isMeasuring) {
					mhand.sendEmptyMessage(msg);
				} else {
					mhand.removeMessages(msg);
					iv_animation.clearAnimation();
				}
			}
		});
		return Scalein;
	}

	/**
	 * The mirror of scaleinInit, growing from 0.2x to 1.5x, so the two together make one
	 * two-second pulse.
	 */
	private ScaleAnimation scaleoutInit(final int msg) {

		ScaleAnimation Scaleout = new ScaleAnimation(0.2f, 1.5f, 0.2f, 1.5f,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				0.5f);
		Scaleout.setDuration(1000);//动画持续时间
		Scaleout.setFillAfter(true);
		Scaleout.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// 接收下一次动画的启动，形成动画的循环
				if(isMeasuring) {
					mhand.sendEmptyMessage(msg);
				} else {
					mhand.removeMessages(msg);
					iv_animation.clearAnimation();
				}
			}
		});
		return Scaleout;
	}

	/**
	 * A short 1.0x to 0.8x press effect for the buttons. fillAfter is not set, so the view returns
	 * to full size afterwards.
	 */
	private ScaleAnimation scaleImage() {
		ScaleAnimation Scalein = new ScaleAnimation(1.0f, 0.8f, 1.0f, 0.8f,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				0.5f);
		Scalein.setDuration(300);
		return Scalein;
	}
}
