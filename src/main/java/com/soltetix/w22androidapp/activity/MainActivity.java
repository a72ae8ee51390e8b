/*
 * Runs the app's main screen: a sliding left menu beside one content slot, with a title bar
 * showing the band's Bluetooth state and battery level. Most coordination arrives as broadcasts.
 * One receiver handles connect, disconnect, scan, bind, firmware-update and SOS actions, and a
 * second handles push messages. Navigation state lives in public static booleans that fragments
 * set. The back key and the top-left button read them to choose the next fragment, mostly through
 * switchConent. Lifecycle callbacks keep GlobalData.isOnPause current, so update prompts that
 * arrive in the background are held until onResume.
 */
package com.soltetix.w22androidapp.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.jeremyfeinstein.slidingmenu.lib.app.SlidingFragmentActivity;
import com.soltetix.w22androidapp.R;
import com.soltetix.w22androidapp.adpter.PopSosDialog;
import com.soltetix.w22androidapp.constant.EntitySosContact;
import com.soltetix.w22androidapp.constant.FrendsDetailInfo;
import com.soltetix.w22androidapp.fragment.FragmentAllMeasure;
import com.soltetix.w22androidapp.fragment.FragmentBpMeasure;
import com.soltetix.w22androidapp.fragment.FragmentHrMeasure;
import com.soltetix.w22androidapp.fragment.MainContentFragment;
import com.soltetix.w22androidapp.fragment.MyMainLeftFragment;
import com.soltetix.w22androidapp.fragment.MySettingsFragment;
import com.soltetix.w22androidapp.fragment.sos.Fragment_SOS_list;
import com.soltetix.w22androidapp.fragment.wecare.WeCareFragment;
import com.soltetix.w22androidapp.net.HttpNetworkAccess;
import com.soltetix.w22androidapp.net.NetWorkAccessTools;
import com.soltetix.w22androidapp.utils.AppManager;
import com.soltetix.w22androidapp.utils.CustomDialog;
import com.soltetix.w22androidapp.utils.HttpUtil;
import com.soltetix.w22androidapp.utils.JsonUtil;
import com.soltetix.w22androidapp.utils.MyUtil;
import com.soltetix.w22androidapp.utils.PhoneUtil;
import com.soltetix.w22androidapp.utils.GetLatAndLng;
import com.soltetix.w22androidapp.utils.PrefUtils;
import com.soltetix.w22androidapp.utils.SpUtil;
import com.soltetix.w22androidapp.utils.UIToastUtil;
import com.soltetix.w22androidapp.utils.UpdataFirmware;
import com.soltetix.w22androidapp.utils.UpdateAppManager;
import com.soltetix.w22androidapp.utils.UserInformationUtils;
import com.soltetix.w22androidapp.utils.WecareDialog;
import com.braveto.helo.GlobalData;
import com.braveto.helo.MyApplication;
import com.braveto.helo.ble.BleServiceHelper;
import com.braveto.helo.ble.WriteToDevice;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Also serves as the listener for the profile request that initPersonalInfo posts with request
 * code 291. The VIP request in requestVip uses its own anonymous listener instead.
 */
public class MainActivity extends SlidingFragmentActivity implements View.OnClickListener, NetWorkAccessTools.RequestTaskListener<JSONObject> {

	/**
	 * Set true in onResume and false in onPause, so it is true only while this screen is in front.
	 */
	public static boolean isForeground = false;
	/**
	 * The one action MessageReceiver accepts; KEY_MESSAGE names the extra that carries the push
	 * payload as JSON text.
	 */
	public static final String MESSAGE_RECEIVED_ACTION = "com.yunmo.mypushdemo.permission.JPUSH_MESSAGE";
	public static final String KEY_MESSAGE = "message";
	public static final String KEY_EXTRAS = "extras";
	public static final String KEY_TITLE = "title";
	// 双击退出
	private long exitTime = 0;
	// SOS
	private EntitySosContact sos_data = null;
	/**
	 * Kept in a field so a second SOS broadcast can see whether a dialog is already on screen and
	 * skip opening another.
	 */
	PopSosDialog mPopSosDialog = null;

	// 左侧滑菜单显示判断
	public static boolean isMysetting = false;
	/**
	 * These static flags record which secondary screen is open. dispatchKeyEvent, different and
	 * backToMainFragment read and clear them to decide where "back" leads, and their checking
	 * order decides which wins when several are set.
	 */
	public static boolean isAboutBraclet = false;
	public static boolean isCheckForUpdates = false;
	public static boolean isMysetting1 = false;
	public static boolean isPersonInfo = false;
	public static boolean isPlungin = false;
	public static boolean isSOS = false;
	public static boolean isHr = false;
	public static boolean isBp = false;
	public static boolean isBr = false;
	public static boolean isEcg = false;
	public static boolean isMF = false;
	public static boolean isALLINONE = false;
	public static boolean isWeCare = false;
	public static boolean isSos2 = false;
	public static boolean isWeCareMain = false;
	public static boolean isGuradian = false;
	public static boolean isMyreportHealthyPlan = false;

	// UI
	private ImageView iv_topmenu;
	private TextView tv_Title_Main;
	private ImageView iv_BleStatus;
	/**
	 * Created in onCreate against this activity and exposed statically for other classes.
	 */
	public static ProgressDialog m_pDialog;
	/**
	 * The fragment currently in contentmain_framelayout. onSaveInstanceState saves it under the
	 * key "mContent", and initFragment restores it. A null value makes onResume build the first
	 * fragment.
	 */
	private Fragment mContent;
	static MyApplication mApplication;
	/**
	 * Static, so the receiver, changeBatteryStatus and closeSearchDialog all see the same
	 * instance. Every path that dismisses it also sets it back to null.
	 */
	private static SearchDialog mDialog_Search;
	/**
	 * Assigned in onCreate; the static HeloBindDialogFragment reaches the activity's views and
	 * methods through it.
	 */
	public static MainActivity mActivity;
	private BroadcastReceiver mReceiver;
	private TextView tv_power_show;
	/**
	 * Filled in by SearchDialog when it builds its view; closeSearchDialog writes the red "not
	 * found" text into it.
	 */
	private TextView mMessage_Dialog;

	// 当前电量显示
	private ImageView mBatteryView;
	/**
	 * The firmware-dialog fields below are rebound by each call to showUpFirmwareDialog, so
	 * progress and result broadcasts always update the most recently built dialog.
	 */
	private CustomDialog mDialog_UpFirmware;
	private TextView tv_dialog_upfirmware_status;
	private ProgressBar mProgressBar;
	private Button bt_confirm_upfirmware;
	private TextView tv_dialog_upfirmware_message;

	static final String TAG = MainActivity.class.getSimpleName();

	// 保存实例信息
	private Bundle savedInstanceState;
	/**
	 * Replaced with a new listener each time goToBond runs.
	 */
	public static OnBondListener iOnBondListener;

	/**
	 * Both GPS fields are set only when the GPS provider was enabled at the check; onDestroy
	 * removes the updates and clears both.
	 */
	private LocationManager locationManager;
	private GPSListener gps_listener;

	/**
	 * Marks the WeCare add-user screen, which back navigation returns to WeCareFragment from.
	 */
	public static boolean isWeCareAddUser = false;

	public EntitySosContact getSos_date() {
		return sos_data;
	}

	public void setSos_date(EntitySosContact sos_date) {
		sos_data = sos_date;
	}

	/**
	 * The order matters. mActivity must be set before the ProgressDialog and searchBle_Pre use it.
	 * initView must run before searchBle_Pre, because changeBatteryStatus writes to the title-bar
	 * views. The broadcast receiver is registered before any scan starts, so it can catch the
	 * scan's results.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState != null) {
			this.savedInstanceState = savedInstanceState;
		}
		setContentView(R.layout.activity_contentmain);
		Log.i(TAG, "创建 onCreate");

		AppManager.getAppManager().addActivity(this);
		mApplication = MyApplication.mApplication;
		mApplication.registerReceiver();
		mActivity = this;
		m_pDialog = new ProgressDialog(mActivity);

		registerBroadcast();
		initSlidingMenu();
		initView();
		searchBle_Pre(mActivity);

		// 注册推送
		registerMessageReceiver();
		// 初始化GPS
		initGps();
		// Cleared on every start; popWindow_NewFirmware sets it to true just before it starts a
		// firmware update.
		PrefUtils.setBoolean(this, "notify", false);
		// 请求vip权限
		requestVip(this);
	}

	/**
	 * 处理健康计划的跳转
	 * 
	 * @param slidingMenu
	 */
	private void getMyreportIntent(SlidingMenu slidingMenu) {
		// Runs at the end of every onResume. When a screen has raised the health-plan flag, it
		// shows a fresh main fragment, clears the flag and opens the side menu if it is closed.
		if (isMyreportHealthyPlan) {
			mContent = new MainContentFragment();
			// 装载到Fragment上去
			getSupportFragmentManager().beginTransaction().replace(R.id.contentmain_framelayout, mContent).commitAllowingStateLoss();
			isMyreportHealthyPlan = false;
			GlobalData.isMain = true;
			if (!slidingMenu.isMenuShowing()) {
				slidingMenu.showMenu();
			}
		}
	}

	private void initGps() {
		// Waits 1000 ms on the main thread before checking GPS, so the prompt comes after the
		// screen has appeared.
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				Log.i(TAG, "--->>开启了GPS定位服务");
				openGPSSettings();
			}
		}, 1000);

	}

	// 方法程检测是否开启GPS功能，如果没有开启，就弹出提示框
	private void openGPSSettings() {
		// With GPS on, location updates start at once. Otherwise a dialog offers the system
		// location settings under request code 0. onActivityResult has no branch for code 0, so
		// turning GPS on there starts nothing until this check runs again.
		locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		if (locationManager.isProviderEnabled(android.location.LocationManager.GPS_PROVIDER)) {
			Log.i(TAG, "--->>GPS模块已开启");
			startGpsListener();
		} else {
			AlertDialog.Builder dialog = new AlertDialog.Builder(this);
			dialog.setMessage(R.string.sos_gps_open);
			dialog.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
				// 前往设置GPS
				public void onClick(DialogInterface dialogInterface, int i) {
					Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
					startActivityForResult(intent, 0);
				}
			});
			dialog.setNeutralButton(R.string.cancel, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialogInterface, int i) {
					dialogInterface.dismiss();
				}
			});
			dialog.show();
		}
	}

	/**
	 * Receives GPS fixes. Each fix is logged and then starts a new worker thread that runs
	 * GetLatAndLng against this activity.
	 */
	private class GPSListener implements LocationListener {

		// 位置发生改变后调用
		@Override
		public void onLocationChanged(Location location) {
			StringBuilder sb = new StringBuilder();
			Log.i(TAG, "--->>" + "精确度：" + location.getAccuracy());
			Log.i(TAG, "--->>" + "移动的速度：" + location.getSpeed());
			Log.i(TAG, "--->>" + "纬度：" + location.getLatitude());
			Log.i(TAG, "--->>" + "经度：" + location.getLongitude());
			Log.i(TAG, "--->>" + "海拔：" + location.getAltitude());
			sb.append("weidu:" + location.getLatitude() + "\n");
			sb.append("jingdu:" + location.getLongitude() + "\n");
			// the fix just taken becomes the position every reading is uploaded with; off the main thread,
			// since without a recent fix it asks the network
			new Thread(new Runnable() {
				public void run() {
					new GetLatAndLng(MainActivity.this).getLatAndLng();
				}
			}).start();
		}

		// provider的状态在可用，暂时不可用和无服务三个状态直接切换时触发此函数
		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
			Log.d("sqs", "gps位置提供者发生改变： provider = " + provider + ", status = " + status + ", extras = " + extras.toString());
		}

		// provider被enable后触发此函数，如GPS被打开
		@Override
		public void onProviderEnabled(String provider) {

		}

		// provider被disable后触发此函数，如GPS被关闭
		@Override
		public void onProviderDisabled(String provider) {

		}
	}

	/**
	 * Registers for GPS fixes at a minimum interval of 5 × 60 × 1000 = 300000 ms and a minimum
	 * distance of 0 m, so updates depend on time only, about one every five minutes.
	 */
	private void startGpsListener() {
		gps_listener = new GPSListener();
		locationManager.requestLocationUpdates(android.location.LocationManager.GPS_PROVIDER, 5 * 60 * 1000, 0, gps_listener);
	}

	/**
	 * One receiver, registered on the activity context in onCreate and unregistered in onDestroy,
	 * handles every action added to this filter.
	 */
	private void registerBroadcast() {
		// 广播监听
		IntentFilter mFilter = new IntentFilter();
		mFilter.addAction("com.braveto.helo.SHOW_BIND_DIALOG");
		mFilter.addAction("com.braveto.helo.BLE_SEARCH_PRE");
		mFilter.addAction("com.braveto.helo.CLOSE_SEARCH_DIALOG");
		mFilter.addAction("com.braveto.helo.BLE_SEARCH_BACK");
		mFilter.addAction("com.braveto.helo.CHANGE_BATTERY_STATUS");
		mFilter.addAction("com.braveto.helo.ble.BluetoothLeService.BUTTERY_POWER");
		mFilter.addAction("com.braveto.helo.DEVICE_DISCONN");
		mFilter.addAction("com.braveto.helo.DEVICE_CONN");
		mFilter.addAction("com.braveto.helo.CLOSE_UPFIRMWARE_DIALOG");
		mFilter.addAction("com.braveto.helo.FIRMWARE_UPING_DIALOG");
		mFilter.addAction("com.braveto.helo.CLOSE_FIRMWARE_UPING_DIALOG");
		mFilter.addAction("com.braveto.helo.FIRMWARE_UPDATE_FAILED");
		mFilter.addAction("com.braveto.helo.FIRMWARE_UPDATE_SUCESS");
		mFilter.addAction("com.braveto.helo.BLE_SOS_REQUEST_OK");
		mFilter.addAction("com.braveto.helo.BLE_SOS_REQUEST_FAIL");
		mFilter.addAction("com.braveto.helo.FIRMWARE_UPING_PROGRESSBAR");
		mFilter.addAction("com.braveto.helo.service.BluetoothLeService.ACTION_DEVICE_FIRMVERSION");
		mFilter.addAction("com.braveto.helo.ACTION_NEWVERSION_APP");
		mFilter.addAction("com.braveto.helo.ACTION_NEWVERSION_FIRMVERSION");
		mFilter.addAction("com.braveto.helo.ACTION_GATTS_CONN_SUCCES");
		mFilter.addAction("com.braveto.helo.BLE_SERVICE");
		mFilter.addAction("SOS_REQUEST_MESSAGE");
		// The SOS check is a separate if; every other action goes through the else-if chain below,
		// where at most one branch runs.
		mReceiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				String actionReceive = intent.getAction();
				if ("SOS_REQUEST_MESSAGE".equals(actionReceive)) {
					Log.d("sqs", "接收到friendssos信息");
					String friendsname = intent.getStringExtra("friendsname");
					String lng = intent.getStringExtra("lng");
					String lat = intent.getStringExtra("lat");
					// A new SOS popup opens only when none exists or the last one has been closed.
					// An SOS that arrives while one is on screen is dropped, not queued.
					if (null == mPopSosDialog || !mPopSosDialog.isShowing()) {
						mPopSosDialog = new PopSosDialog(context, friendsname, lng, lat, new PopSosDialog.OnSosMessageDialogListener() {

							@Override
							public void onClick(View v) {
								switch (v.getId()) {
								case R.id.tv_ok_sos:
									// 点击关闭弹窗
									mPopSosDialog.dismiss();
									break;

								default:
									break;
								}
							}
						});
						mPopSosDialog.show();
					}
				}
				// While paused, the payload is stored and flagged, and onResume later calls
				// handle_AppUpdateMessgae. The firmware branch below defers the same way.
				if ("com.braveto.helo.ACTION_NEWVERSION_APP".equals(actionReceive)) {
					// 收到App版本更新提醒
					GlobalData.message_NewAppOnServer = intent.getStringExtra(KEY_MESSAGE);
					if (GlobalData.isOnPause) {
						GlobalData.isNewAppOnServer_OnPause = true;
					} else {
						handle_AppUpdateMessgae();
					}
				} else if ("com.braveto.helo.ACTION_NEWVERSION_FIRMVERSION".equals(actionReceive)) {
					// 收到固件版本更新提醒
					GlobalData.message_NewFirmwareOnServer = intent.getStringExtra(KEY_MESSAGE);
					if (GlobalData.isOnPause) {
						GlobalData.isNewFirmwareOnServer_OnPause = true;
					} else {
						popWindow_NewFirmware();
					}
				} else if ("com.braveto.helo.service.BluetoothLeService.ACTION_DEVICE_FIRMVERSION".equals(actionReceive)) {
					// 收到固件更新提醒
					String code = intent.getStringExtra("com.braveto.helo.service.BluetoothLeService.ACTION_DEVICE_FIRMVERSION");
					// Device firmware codes below 2014 also get the auto-time command, posted to
					// the main looper. The update check below runs in every case.
					if (Integer.valueOf(code) < 2014) {
						new Handler().post(new Runnable() {

							@Override
							public void run() {
								WriteToDevice.sendReviseAutoTime(mApplication);
							}
						});
					}
					Log.v(TAG, "收到固件更新提醒");
					// The server check runs only with a network connection and a stored firmware
					// version. onDestroy clears that preference, so after a restart the check
					// waits until a version is stored again.
					if (HttpNetworkAccess.isNetworkAvailableIntime(context)) {
						String dataversion = PrefUtils.getString(context, "version_firmware", "");
						if (!dataversion.equals("")) {
							Log.d(TAG, "固件更新版本 dataversion = " + dataversion);
							BleServiceHelper.checkfirmwareUpdata(context, Integer.valueOf(dataversion));
						} else {
							Log.i(TAG, "固件号为空");
						}
					} else {
						Log.e(TAG, "网络有问题");
					}
				} else if (actionReceive.equals("com.braveto.helo.SHOW_BIND_DIALOG")) {
					// 收到绑定请求，关闭搜索框
					if (mDialog_Search != null) {
						// Closes any open search dialog before anything is shown for the bind
						// request.
						if (mDialog_Search.isVisible() || mDialog_Search.isHidden()) {
							mDialog_Search.dismiss();
						}
						mDialog_Search = null;
					}

					// During a firmware update with a target device stored, the bind is confirmed
					// at once through goToBond. Otherwise the confirmation dialog appears, but
					// only while connected.
					if (GlobalData.isOnFirmwareUpdating && !"".equals(PrefUtils.getString(mApplication, "Target", ""))) {
						goToBond();
					} else {
						showBindDialog();
					}
				} else if (actionReceive.equals("com.braveto.helo.BLE_SEARCH_PRE")) {
					// 搜索蓝牙
					searchBle_Pre(mActivity);
				} else if (actionReceive.equals("com.braveto.helo.BLE_SEARCH_BACK")) {
					// 后台搜索蓝牙
					searchBle_Back(mActivity);
				} else if (actionReceive.equals("com.braveto.helo.CHANGE_BATTERY_STATUS") || actionReceive.equals("com.braveto.helo.ACTION_GATTS_CONN_SUCCES")
						|| actionReceive.equals("com.braveto.helo.BLE_SERVICE")) {
					// These three actions redraw the title bar from the current connection flag,
					// whichever it is.
					changeBatteryStatus(GlobalData.status_Connected);
				} else if (actionReceive.equals("com.braveto.helo.ble.BluetoothLeService.BUTTERY_POWER")) {
					// A battery reading is taken to mean the band is connected, so the battery
					// view is shown.
					changeBatteryStatus(true);
				} else if (actionReceive.equals("com.braveto.helo.DEVICE_DISCONN")) {
					// After the icon is redrawn, any measurement screen that is open is closed
					// back to the main fragment.
					Log.d("sqs", "设备未连接或者断开广播接收....");
					changeBatteryStatus(GlobalData.status_Connected);
					// 如果在测量界面，回到软件主界面
					backToMainFragment();
				} else if (actionReceive.equals("com.braveto.helo.DEVICE_CONN")) {
					changeBatteryStatus(GlobalData.status_Connected);
				} else if (actionReceive.equals("com.braveto.helo.CLOSE_SEARCH_DIALOG")) {
					closeSearchDialog();
				} else if (actionReceive.equals("com.braveto.helo.CLOSE_UPFIRMWARE_DIALOG")) {
					// 隐藏固件更新状态 显示完成按钮
					if (null != tv_dialog_upfirmware_status) {
						// The null checks cover broadcasts that arrive before showUpFirmwareDialog
						// has ever built the dialog.
						tv_dialog_upfirmware_status.setVisibility(View.GONE);
					}
					if (null != bt_confirm_upfirmware) {
						bt_confirm_upfirmware.setVisibility(View.VISIBLE);
					}
				} else if (actionReceive.equals("com.braveto.helo.FIRMWARE_UPING_DIALOG")) {
					// Any earlier firmware dialog is dismissed and cancelled before a fresh one is
					// built, which also rebinds the progress and message fields to the new dialog.
					if (null != mDialog_UpFirmware) {
						mDialog_UpFirmware.dismiss();
					}
					if (mActivity != null) {
						if (mDialog_UpFirmware != null) {
							mDialog_UpFirmware.cancel();
							mDialog_UpFirmware = null;
						}
						mDialog_UpFirmware = showUpFirmwareDialog();
						mDialog_UpFirmware.show();
					}
				} else if (actionReceive.equals("com.braveto.helo.CLOSE_FIRMWARE_UPING_DIALOG")) {
					// Closes the transfer dialog and reports the failure in a long toast.
					if (mDialog_UpFirmware != null) {
						mDialog_UpFirmware.dismiss();
					}
					UIToastUtil.setLongToast(mActivity, getString(R.string.update_firmware_failed));
				} else if (actionReceive.equals("com.braveto.helo.FIRMWARE_UPDATE_FAILED")) {
					// 固件更新失败
					if (mActivity != null) {
						// Writes into the message view captured by showUpFirmwareDialog; the
						// success branch below does the same.
						tv_dialog_upfirmware_message.setText(getString(R.string.setting_checkforupdates_firmwareversion_failues));
					}
				} else if (actionReceive.equals("com.braveto.helo.FIRMWARE_UPDATE_SUCESS")) {
					// 固件更新成功
					tv_dialog_upfirmware_message.setText(getString(R.string.setting_checkforupdates_firmwareversion_ok));
				} else if (actionReceive.equals("com.braveto.helo.BLE_SOS_REQUEST_OK")) {
					// 发送sos成功
					if (context != null) {
						Toast.makeText(context, getString(R.string.guardian_sos_success), Toast.LENGTH_LONG).show();
					}
				} else if (actionReceive.equals("com.braveto.helo.BLE_SOS_REQUEST_FAIL")) {
					// 发送sos失败
					if (context != null) {
						Toast.makeText(context, getResources().getString(R.string.guardian_sos_failed), Toast.LENGTH_LONG).show();
					}
				} else if (actionReceive.equals("com.braveto.helo.FIRMWARE_UPING_PROGRESSBAR")) {
					// 固件更新进度 UI
					if (context != null) {
						// Progress arrives as a count out of 60. For example, 30 gives 0.5 × 100 =
						// 50 and 57 gives 95. From 58 on, the bar is set straight to 100, where 58
						// alone would compute to 96.
						if (mProgressBar != null) {
							int count = intent.getIntExtra("com.braveto.helo.FIRMWARE_UPING_PROGRESSBAR", 0);
							float f = (float) (1.0 * count / 60);
							try {
								float s = f * 100;
								Log.i(TAG, "固件更新写入进度 s = " + s);
								if (count >= 58) {
									mProgressBar.setProgress(100);
								} else {
									mProgressBar.setProgress((int) s);
								}

								Log.i(TAG, "固件更新写入进度 count = " + count);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
				}
			}
		};
		registerReceiver(mReceiver, mFilter);
	}

	private void closeSearchDialog() {
		// 关闭正在查询蓝牙框
		if (mDialog_Search != null) {
			// The red result text is written only while the screen is in front. It depends on
			// whether a target device address is stored.
			if (!GlobalData.isOnPause) {
				if (PrefUtils.getString(mApplication, "Target", "").equals("")) {
					mMessage_Dialog.setText(mApplication.getResources().getString(R.string.blelink_nodevice));
					mMessage_Dialog.setTextColor(Color.RED);
				} else {
					mMessage_Dialog.setText(mApplication.getResources().getString(R.string.blelink_target_device_not_found));
					mMessage_Dialog.setTextColor(Color.RED);
				}
			}
			mDialog_Search.dismiss();
			mDialog_Search = null;
			// The broadcast returns to this activity's receiver, which redraws the title bar from
			// status_Connected.
			BleServiceHelper.sendBroadcast(mApplication, "com.braveto.helo.CHANGE_BATTERY_STATUS");
		}
	}

	/**
	 * Used for scans the user doesn't watch. It closes any search dialog first, then scans only if
	 * openBle reports Bluetooth as usable.
	 */
	public void searchBle_Back(Activity activity) {
		closeSearchDialog();
		// 搜索蓝牙
		if (BleServiceHelper.openBle(activity, MyApplication.isBleEnabled(mApplication), MyApplication.mBluetoothAdapter)) {
			Log.i(TAG, "后台搜索蓝牙  initBleBack GO");
			MyApplication.scanLeDevice(mApplication, true);
		}
	}

	/**
	 * When connected, it announces the connection, shows the battery and reuses this moment to
	 * check for firmware updates. When not connected, a new scan starts only if none is running or
	 * connecting, so repeated calls don't stack scans.
	 */
	public void searchBle_Pre(Activity activity) {
		if (GlobalData.status_Connected) {
			BleServiceHelper.sendBroadcast(mApplication, "com.braveto.helo.ACTION_GATTS_CONN_SUCCES");
			changeBatteryStatus(true);
			// 查看固件版本更新 借用此处触发
			Log.v(TAG, "321 开始检查固件版本");
			if (HttpNetworkAccess.isNetworkAvailable(mActivity)) {
				String firmwareVersion = PrefUtils.getString(mActivity, "version_firmware", "");
				Log.v(TAG, "324 当前固件版本 version = " + firmwareVersion);
				if (!firmwareVersion.equals("")) {
					int re = BleServiceHelper.checkfirmwareUpdata(mActivity, Integer.valueOf(firmwareVersion));
					Log.d(TAG, "328 固件更新版本 dataversion = " + Integer.valueOf(firmwareVersion) + " re = " + re);
				}
			}
		} else {
			if (!GlobalData.status_Connecting && !GlobalData.status_Scanning) {
				if (BleServiceHelper.openBle(activity, MyApplication.isBleEnabled(mApplication), MyApplication.mBluetoothAdapter)) {
					Log.i(TAG, "340 弹窗搜索蓝牙 initBleDialogPre: GO");
					MyApplication.scanLeDevice(mApplication, true);
				}
			}
		}
	}

	/**
	 * Opens the bind dialog only while connected; a request that comes in otherwise is ignored
	 * here.
	 */
	private void showBindDialog() {
		if (GlobalData.status_Connected) {
			HeloBindDialogFragment binddialog = new HeloBindDialogFragment();
			binddialog.show(getSupportFragmentManager(), "dialog");
		}
	}

	/**
	 * Sets isOnPause so late broadcasts are deferred. It stops the Bluetooth service if connected,
	 * clears the stored firmware version, and unregisters both receivers: mReceiver from
	 * registerBroadcast and mMessageReceiver from registerMessageReceiver.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		GlobalData.isOnPause = true;
		Log.i(TAG, "OnDestroy GO");
		// 解绑并停止蓝牙服务
		if (GlobalData.status_Connected) {
			MyApplication.linkDevice.unBindBleService(mApplication);
			MyApplication.linkDevice.stopBleService(mApplication);
			GlobalData.status_Connected = false;
		}
		GlobalData.status_Connecting = false;
		PrefUtils.setString(this, "version_firmware", "");
		unregisterReceiver(mReceiver);
		MyApplication.unRegister(mApplication);
		GlobalData.INIT_AT_BOOT = false;
		unregisterReceiver(mMessageReceiver);
		if (null != gps_listener && locationManager != null) {
			locationManager.removeUpdates(gps_listener);
			locationManager = null;
			gps_listener = null;
		}
		Log.i("cq", "main destroy");
	}

	/**
	 * Binds the title bar. Only the menu icon and the Bluetooth icon route clicks to onClick. The
	 * title shows the app logo as its background, with no text.
	 */
	private void initView() {
		iv_topmenu = (ImageView) findViewById(R.id.iv_topmenu_maincontent);
		iv_topmenu.setOnClickListener(this);
		tv_Title_Main = (TextView) findViewById(R.id.tv_toptitle_text);
		tv_Title_Main.setText("");
		tv_Title_Main.setBackgroundResource(R.drawable.icon_maintitle_applogo1);
		iv_BleStatus = (ImageView) findViewById(R.id.iv_topmenu_mainble);
		iv_BleStatus.setOnClickListener(this);
		tv_power_show = (TextView) findViewById(R.id.tv_power_show);
		mBatteryView = (ImageView) findViewById(R.id.battery_view);
	}

	// 侧边栏插入fragment
	private SlidingMenu initSlidingMenu() {
		// Called from onCreate and again on every onResume. Each call resets the menu layout and
		// puts a new MyMainLeftFragment in it, then returns the menu so getMyreportIntent can open
		// it.
		setBehindContentView(R.layout.menu_frame_left);
		getSupportFragmentManager().beginTransaction().replace(R.id.menu_frame, new MyMainLeftFragment()).commitAllowingStateLoss();

		SlidingMenu sm = getSlidingMenu();
		sm.setMode(SlidingMenu.LEFT);
		sm.setShadowWidthRes(R.dimen.shadow_width);
		sm.setShadowDrawable(null);
		sm.setBehindOffsetRes(R.dimen.slidingmenu_offset);
		sm.setFadeDegree(0.35f);
		// Full-screen touch lets a swipe anywhere open the menu; a scroll scale of 0 keeps the
		// menu still while the content slides.
		sm.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
		sm.setBehindScrollScale(0.0f);
		return sm;
	}

	/**
	 * The current fragment is saved under "mContent", the same key initFragment reads. Failures
	 * are caught, so saving never stops the activity. When GlobalData.isMainFragment is set, a
	 * fresh main fragment then replaces the content, using commitAllowingStateLoss because state
	 * has already been saved.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		this.savedInstanceState = outState;
		try {
			Log.i(TAG, "SaveInstanceState: mContent = " + mContent);
			getSupportFragmentManager().putFragment(outState, "mContent", mContent);
		} catch (Exception e) {
			Log.i(TAG, "SaveInstanceState: onSaveInstanceState put error");
		}
		Log.i(TAG, "SaveInstanceState: onSaveInstanceState GO");
		if (GlobalData.isMainFragment) {
			mContent = new MainContentFragment();
			// 装载到Fragment上去
			getSupportFragmentManager().beginTransaction().replace(R.id.contentmain_framelayout, mContent).commitAllowingStateLoss();
		}
	}

	// 切换fragment
	public void switchConent(Fragment fragment, Boolean IsMenu) {
		// Every navigation that goes through here records the new fragment in mContent, so save
		// and restore see it. IsMenu must not be null, because the negation unboxes it.
		mContent = fragment;
		getSupportFragmentManager().beginTransaction().replace(R.id.contentmain_framelayout, fragment).commitAllowingStateLoss();
		// A false value shows the back-arrow icon, which makes onClick call different(); a true
		// value shows the menu icon.
		if (!IsMenu) {
			iv_topmenu.setImageResource(R.drawable.icon_childen_back);
		} else {
			iv_topmenu.setImageResource(R.drawable.side_menu);
		}
		// Closes the side menu so the new content is visible.
		getSlidingMenu().showContent();
	}

	/**
	 * Replaces the content with a new main fragment and restores the menu icon.
	 */
	@Override
	public void onBackPressed() {
		switchConent(new MainContentFragment(), true);
	}

	/**
	 * With status true, it closes the search dialog, shows the connected icon and shows the
	 * battery percent when it is known. With status false, it resets the battery to 0 and hides
	 * both battery views.
	 */
	public void changeBatteryStatus(boolean status) {
		if (status) {
			if (mDialog_Search != null) {
				mDialog_Search.dismiss();
				mDialog_Search = null;
			}
			iv_BleStatus.setImageResource(R.drawable.helo_bleconn);
			Log.e("sqs", "changeBatteryStatus = " + GlobalData.POWER_BATTERY);
			// An unknown level (0) asks for a heartbeat after i × 500 ms, and each request that
			// fires adds 3 to i. The waits grow 500, 2000, 3500 ms and so on; a known level resets
			// i to 1.
			if (GlobalData.POWER_BATTERY > 0) {
				i = 1;
				tv_power_show.setText(GlobalData.POWER_BATTERY + "%");
				tv_power_show.setVisibility(View.VISIBLE);
				mBatteryView.setVisibility(View.VISIBLE);
			} else {
				// 电量未知时，延迟请求心跳包
				new Handler().postDelayed(new Runnable() {

					@Override
					public void run() {
						i += 3;
						BleServiceHelper.sendBroadcast(MyApplication.mApplication, "com.braveto.helo.BLE_HEART_PACKAGE");
					}
				}, i * 500);
			}
		} else {
			// Zeroing the level here makes popWindow_NewFirmware's battery check fail until a new
			// reading arrives.
			GlobalData.POWER_BATTERY = 0;
			// 电池视图不显示
			mBatteryView.setVisibility(View.GONE);
			// 电池百分数不显示
			tv_power_show.setVisibility(View.GONE);
			// 蓝牙标题栏显示未连接
			iv_BleStatus.setImageResource(R.drawable.icon_bledisconn);
		}
	}

	@Override
	public View onCreateView(View parent, String name, Context context, AttributeSet attrs) {
		return super.onCreateView(parent, name, context, attrs);
	}

	@Override
	public View onCreateView(String name, Context context, AttributeSet attrs) {
		return super.onCreateView(name, context, attrs);
	}

	/**
	 * Marks the screen active for pushes and deferred work, and clears every notification and
	 * counter. It then refreshes the Bluetooth state: connected means the icon is redrawn and any
	 * bind request held during the pause is re-sent. Not connected means a closed or scanning
	 * state is broadcast, depending on the adapter.
	 */
	@Override
	protected void onResume() {
		Log.i(TAG, "932 重新开始 OnResume GO");
		GlobalData.isOnPause = false;
		// 推送
		isForeground = true;
		JPushInterface.onResume(this);
		super.onResume();
		// 清除所有通知
		NotificationManager mNotificationManager = (NotificationManager) mApplication.getSystemService(NOTIFICATION_SERVICE);
		mNotificationManager.cancelAll();
		GlobalData.notification_count_measures = 0;
		GlobalData.notification_count_sleep = 0;
		GlobalData.notification_count_steps = 0;

		if (GlobalData.status_Connected) {
			changeBatteryStatus(GlobalData.status_Connected);
			BleServiceHelper.sendBroadcast(mApplication, "com.braveto.helo.ACTION_GATTS_CONN_SUCCES", true);
			Log.i(TAG, "938 重新开始OnResume 蓝牙连接着呢");
			// 如果暂停时收到绑定请求，重新显示绑定对话框
			if (GlobalData.isOnBondRequest_OnPause) {
				// The flag is cleared before the broadcast, so the bind dialog is re-sent only
				// once.
				GlobalData.isOnBondRequest_OnPause = false;
				BleServiceHelper.sendBroadcast(MyApplication.mApplication, "com.braveto.helo.SHOW_BIND_DIALOG");
			}
		} else {
			if (MyApplication.mBluetoothAdapter != null) {
				// The adapter's off and on states are handled; any other state leaves things
				// unchanged.
				if (MyApplication.mBluetoothAdapter.getState() == BluetoothAdapter.STATE_OFF) {
					BleServiceHelper.sendBroadcast(mApplication, "com.braveto.helo.ACTION_GATT_CLOSED", true);
					Log.i(TAG, "944 重新开始OnResume 蓝牙关闭着呢 OnResume mBluetoothAdapter != null ");
				} else if (MyApplication.mBluetoothAdapter.getState() == BluetoothAdapter.STATE_ON) {
					BleServiceHelper.sendBroadcast(mApplication, "com.braveto.helo.ACTION_GATT_SEARCH", true);
					searchBle_Back(mActivity);
					Log.i(TAG, "949 重新开始OnResume 开始搜索蓝牙");
				}
			}
		}

		// 获取用户信息
		initPersonalInfo();

		// 初始化Fragment
		if (mContent == null) {
			// Only the first resume, or a resume after restoration, builds the content fragment;
			// later resumes keep whatever is showing.
			initFragment();
		}
		// 初始化侧边栏
		SlidingMenu slidingMenu = initSlidingMenu();

		// 检查版本是否有更新
		if (GlobalData.isNewAppOnServer_OnPause) {
			// Only one deferred prompt runs per resume. If both an app update and a firmware
			// update were held, the app update runs now and the firmware flag waits for the next
			// resume.
			GlobalData.isNewAppOnServer_OnPause = false;
			// 检查新版本
			handle_AppUpdateMessgae();
		} else if (GlobalData.isNewFirmwareOnServer_OnPause) {
			GlobalData.isNewFirmwareOnServer_OnPause = false;
			popWindow_NewFirmware();
		}

		getMyreportIntent(slidingMenu);
	}

	/**
	 * Needs a connection. The payload's "aps" field is itself JSON text holding versionCode,
	 * filePath, versionName and MD5. A missing field throws JSONException, which is caught, and
	 * nothing is shown.
	 */
	private void popWindow_NewFirmware() {
		if (GlobalData.status_Connected) {
			try {
				Log.i(TAG, "message = " + GlobalData.message_NewFirmwareOnServer);
				final JSONObject jsonObject = new JSONObject(GlobalData.message_NewFirmwareOnServer);
				final String binUpdate = jsonObject.getString("aps");
				final JSONObject obj_bin = new JSONObject(binUpdate);
				final int versionCode = obj_bin.getInt("versionCode");// 版本号
				final String versionUrl = obj_bin.getString("filePath");// 下载地址
				final String versionName = obj_bin.getString("versionName");// 版本名
				final String md5 = obj_bin.getString("MD5");
				Log.d(TAG, "versionUrl = " + versionUrl + " versionname = " + versionName);
				UpdataFirmware upfirmwareManager = new UpdataFirmware(mActivity);
				// A battery below 30 % blocks the update with a toast. That includes 0, which
				// changeBatteryStatus sets on disconnect or when the level is unknown.
				if (GlobalData.POWER_BATTERY < 30) {
					UIToastUtil.setToast(mActivity, getString(R.string.ble_connect_status_ble_nocharge));
				} else {
					PrefUtils.setBoolean(this, "notify", true);
					upfirmwareManager.checkUpdateInfo(versionUrl, versionName, versionCode, md5);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else {
			UIToastUtil.setToast(mActivity, getString(R.string.mainbuttomall_nolinkble));
		}
	}

	/**
	 * Reads the bundle kept in savedInstanceState, which was set in onCreate or by the latest
	 * onSaveInstanceState. It falls back to a new main fragment when no bundle exists or nothing
	 * was saved under "mContent".
	 */
	private void initFragment() {
		if (savedInstanceState != null) {
			mContent = getSupportFragmentManager().getFragment(savedInstanceState, "mContent");
			Log.i(TAG, "savedInstanceState != null ");
			if (mContent == null) {
				Log.i(TAG, "mContent == null");
				mContent = new MainContentFragment();
			}
		} else {
			Log.i(TAG, "savedInstanceState = null");
			mContent = new MainContentFragment();
		}
		// 装载到Fragment上去
		getSupportFragmentManager().beginTransaction().replace(R.id.contentmain_framelayout, mContent).commitAllowingStateLoss();
	}

	/**
	 * Fetches the profile only when the stored one has no height. The two arrays pair up by index
	 * into request parameters, and the reply comes back to onRequestSuccess under code 291.
	 */
	private void initPersonalInfo() {
		UserInformationUtils.UserInfo info = UserInformationUtils.getUserInfoFromSP(mApplication);
		if (info.equals(null) || info.getHeight().equals("")) {
			Map<String, String> map = NetWorkAccessTools.getParameterMap(new String[] { "key_check", "deviceid", "action", "UserIDHelo" }, new String[] { HttpUtil.getOrigKeyCheck(mApplication),
					PhoneUtil.getDeviceID(mApplication), "get_profile", UserInformationUtils.getUserIDOrig(mApplication) });
			NetWorkAccessTools.initNetWorkAccessTools(mActivity).postRequest("http://api.service.example/registrationhelo.php", map, null, 291, mActivity);
		}
	}

	/**
	 * A restart with no connection and no content fragment sends BLE_ON_RESTART.
	 */
	@Override
	protected void onRestart() {
		super.onRestart();
		GlobalData.isOnPause = false;
		Log.i(TAG, "OnRestart GO");
		if (!GlobalData.status_Connected) {
			if (mContent == null) {
				Log.i(TAG, "重新启动时 未连接设备并且  mContent == Null");
				BleServiceHelper.sendBroadcast(mApplication, "com.braveto.helo.BLE_ON_RESTART");
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Clears isOnPause, then logs the WE_CARE_ADD extra of the launching intent.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		GlobalData.isOnPause = false;
		Log.d(TAG, "OnStart GO");
		getFriendNotify();
	}

	private void getFriendNotify() {
		Intent intent = getIntent();
		if (null != intent) {
			int flag = intent.getIntExtra("WE_CARE_ADD", 0);
			if (flag == 1) {
				Log.d("sqs", "intent WE_CARE_ADD = 1 !");
			} else {
				Log.d("sqs", "intent WE_CARE_ADD = 0 !");
			}
		} else {
			Log.d("sqs", "intent WE_CARE_ADD = null !");
		}
	}

	/**
	 * From here until the next resume, the receiver stores update prompts instead of showing them.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		Log.d(TAG, "OnPause GO");
		GlobalData.isOnPause = true;
		// 推送
		isForeground = false;
		JPushInterface.onPause(this);
	}

	/**
	 * While connected, every key event first re-broadcasts the connection. The back key is handled
	 * entirely here and returns true without reaching the superclass, so the default back handling
	 * does not run.
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		boolean flag = true;
		if (GlobalData.status_Connected) {
			BleServiceHelper.sendBroadcast(mApplication, "com.braveto.helo.ACTION_GATTS_CONN_SUCCES", true);
		}
		// The chain runs for both ACTION_DOWN and ACTION_UP, so one press can act twice. With
		// isMysetting and isAboutBraclet set, the down event clears isAboutBraclet, and the up
		// event then takes the isMysetting branch to the main screen.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			// Inside settings, these first branches only clear the sub-screen flag without
			// switching fragments; the isMysetting branch further down does the switching.
			if (isMysetting && isAboutBraclet) {
				isAboutBraclet = false;
			} else if (isMysetting && isCheckForUpdates) {
				isCheckForUpdates = false;
			} else if (isMysetting && isPersonInfo) {
				isPersonInfo = false;
			} else if (isMysetting && isPlungin) {
				isPlungin = false;
			} else if (isMysetting && isWeCareAddUser) {
				isWeCareAddUser = false;
			} else if (isMysetting && isWeCareMain) {
				isWeCareMain = false;
			} else if (isSOS) {
				isSOS = false;
				switchConent(new MainContentFragment(), true);
				toggle();
			} else if (isGuradian) {
				isGuradian = false;
				switchConent(new MainContentFragment(), true);
				toggle();
			} else if (isMysetting) {
				switchConent(new MainContentFragment(), true);
				toggle();
				isMysetting = false;
			} else if (isAboutBraclet) {
				switchConent(new MySettingsFragment(), false);
			} else if (isWeCareAddUser) {
				switchConent(new WeCareFragment(), false);
				isMysetting = true;
			} else if (isCheckForUpdates) {
				switchConent(new MySettingsFragment(), false);
			} else if (isPersonInfo) {
				switchConent(new MySettingsFragment(), false);
			} else if (isPlungin) {
				switchConent(new MySettingsFragment(), false);
			} else if (isSos2) {
				isSos2 = false;
				Fragment fragment = new Fragment_SOS_list();
				switchConent(fragment, false);
			} else if (isWeCareMain) {
				isMysetting = true;
				switchConent(new WeCareFragment(), false);
			} else if (isHr) {
				// Measurement screens stop the device's measurement if connected and return to the
				// main fragment. The menu is toggled only when the fragment's flag differs from
				// its MAIN_FLAG value.
				if (FragmentHrMeasure.flag_hr_measure.equals("MAIN_FLAG_HR")) {
					isHr = false;
					GlobalData.isMain = true;
					if (GlobalData.status_Connected) {
						WriteToDevice.stopMeasuring(this);
					}
					switchConent(new MainContentFragment(), true);
				} else {
					isHr = false;
					GlobalData.isMain = true;
					if (GlobalData.status_Connected) {
						WriteToDevice.stopMeasuring(this);
					}
					switchConent(new MainContentFragment(), true);
					toggle();
				}

			} else if (isBp) {
				if (FragmentBpMeasure.flag_bp_measure.equals("MAIN_FLAG_BP")) {
					isBp = false;
					GlobalData.isMain = true;
					if (GlobalData.status_Connected) {
						WriteToDevice.stopMeasuring(this);
					}
					switchConent(new MainContentFragment(), true);
				} else {
					isBp = false;
					GlobalData.isMain = true;
					if (GlobalData.status_Connected) {
						WriteToDevice.stopMeasuring(this);
					}
					switchConent(new MainContentFragment(), true);
					toggle();
				}
			} else if (isBr) {
				isBr = false;
				GlobalData.isMain = true;
				if (GlobalData.status_Connected) {
					WriteToDevice.stopMeasuring(this);
				}
				switchConent(new MainContentFragment(), true);
				toggle();
			} else if (isEcg) {
				isEcg = false;
				GlobalData.isMain = true;
				if (GlobalData.status_Connected) {
					WriteToDevice.stopMeasuring(this);
				}
				switchConent(new MainContentFragment(), true);
				toggle();
			} else if (isMF) {
				isMF = false;
				GlobalData.isMain = true;
				if (GlobalData.status_Connected) {
					WriteToDevice.stopMeasuring(this);
				}
				switchConent(new MainContentFragment(), true);
				toggle();
			} else if (isALLINONE) {
				if (FragmentAllMeasure.flag_all_measure.equals("MAIN_FLAG_ALL")) {
					GlobalData.isMain = true;
					isALLINONE = false;
					if (GlobalData.status_Connected) {
						WriteToDevice.stopMeasuring(this);
					}
					switchConent(new MainContentFragment(), true);
				} else {
					GlobalData.isMain = true;
					isALLINONE = false;
					if (GlobalData.status_Connected) {
						WriteToDevice.stopMeasuring(this);
					}
					switchConent(new MainContentFragment(), true);
					toggle();
				}
			} else {
				// Only when no flag is set does back lead toward exit, and only on the first down
				// event of a press, so key repeats and the up event don't count.
				if (event.getAction() == KeyEvent.ACTION_DOWN && event.getRepeatCount() == 0) {
					exitApp();
				}
			}
		} else {
			flag = super.dispatchKeyEvent(event);
		}
		return flag;
	}

	/**
	 * A first press records the time. A second press within 3000 ms sends the home intent, which
	 * moves the app to the background without finishing it. For example, presses at 0 s and 2 s go
	 * home; presses at 0 s and 4 s only restart the timer.
	 */
	private void exitApp() {
		if ((System.currentTimeMillis() - exitTime) > 3000) {
			exitTime = System.currentTimeMillis();
		} else {
			Intent intent_home = new Intent(Intent.ACTION_MAIN);
			intent_home.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent_home.addCategory(Intent.CATEGORY_HOME);
			startActivity(intent_home);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 1: a cancelled result clears isEnabled and announces a closed state if the
		// adapter is off. Any other result sets isEnabled and broadcasts BLE_OPEN.
		if (requestCode == 1 && resultCode == Activity.RESULT_CANCELED) {
			GlobalData.isEnabled = false;
			GlobalData.isRequest = false;
			if (MyApplication.mBluetoothAdapter != null) {
				if (MyApplication.mBluetoothAdapter.getState() == BluetoothAdapter.STATE_OFF) {
					BleServiceHelper.sendBroadcast(mApplication, "com.braveto.helo.ACTION_GATT_CLOSED", true);
				}
			}
		} else if (requestCode == 1) {
			GlobalData.isEnabled = true;
			GlobalData.isRequest = false;
			BleServiceHelper.sendBroadcast(mApplication, "com.braveto.helo.BLE_OPEN");
		}

		// Request code 7 with a result intent shares the image whose path comes back in its
		// "filePath" extra.
		switch (requestCode) {
		case 7:
			if (data != null) {
				String filePath = data.getStringExtra("filePath");
				Log.d("sqs", "requestCode=" + requestCode);
				Log.d("sqs", "filePath=" + filePath);
				showShare(filePath);
			}
			break;
		default:
			break;
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Starts ShareSDK on each call, then opens the one-key share sheet with the image path and the
	 * app name as the site. The remaining text fields are left empty.
	 */
	private void showShare(String filePath) {
		ShareSDK.initSDK(this);
		OnekeyShare oks = new OnekeyShare();
		// 标题
		oks.setTitle("");
		// 分享文本
		oks.setText("");
		// 图片的本地路径
		oks.setImagePath(filePath);
		// 评论
		oks.setComment("");
		// 网站名称
		oks.setSite(getString(R.string.app_name));
		// 网站地址
		oks.setSiteUrl("");
		// 启动分享GUI
		oks.show(this);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// On each touch-down, the soft keyboard closes if an EditText has focus and the touch
		// falls outside it. The touch itself is still dispatched as usual.
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			View v = getCurrentFocus();
			if (isShouldHideInput(v, ev)) {
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				if (imm != null) {
					imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
				}
			}
			return super.dispatchTouchEvent(ev);
		}
		// 必不可少，否则所有的组件都不会有TouchEvent了
		if (getWindow().superDispatchTouchEvent(ev)) {
			return true;
		}
		return onTouchEvent(ev);
	}

	/**
	 * 判定是否需要隐藏
	 */
	private boolean isShouldHideInput(View v, MotionEvent ev) {
		// Views other than EditText, and a null focus, never hide the keyboard.
		if (v != null && (v instanceof EditText)) {
			int[] leftTop = new int[2];
			v.getLocationInWindow(leftTop);
			int left = leftTop[0];
			int top = leftTop[1];
			int bottom = top + v.getHeight();
			int right = left + v.getWidth();
			// The bounds are strict, so a touch exactly on the edge counts as outside. For an
			// EditText at left 100 and width 200, x = 100 hides the keyboard and x = 150 does not.
			if (ev.getX() > left && ev.getX() < right && ev.getY() > top && ev.getY() < bottom) {
				return false;
			} else {
				return true;
			}
		}
		return false;
	}

	/**
	 * On the main screen, the top-left icon opens or closes the menu; elsewhere it steps back
	 * through different().
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_topmenu_maincontent:
			if (GlobalData.isMain) {
				toggle();
			} else different();
			break;
		}
		// Any click, including one on the Bluetooth icon, re-announces the connection or asks for
		// a search.
		if (GlobalData.status_Connected) {
			BleServiceHelper.sendBroadcast(mApplication, "com.braveto.helo.ACTION_GATTS_CONN_SUCCES", true);
		} else {
			BleServiceHelper.sendBroadcast(mApplication, "com.braveto.helo.ACTION_GATT_SEARCH", true);
		}
	}

	/**
	 * Mirrors the back-key chain, but each branch clears its flag and switches in one step.
	 * Sub-screens are checked before isMysetting whether or not isMysetting is set. The final
	 * branch rebuilds the main title bar directly, sets isMain and isMenu, and stops any
	 * measurement.
	 */
	private void different() {
		// 点击箭头返回上一界面
		if (isAboutBraclet) {
			isAboutBraclet = false;
			switchConent(new MySettingsFragment(), false);
		} else if (isWeCareMain) {
			isWeCareMain = false;
			isMysetting = true;
			switchConent(new WeCareFragment(), false);
		} else if (isWeCareAddUser) {
			isWeCareAddUser = false;
			isMysetting = true;
			switchConent(new WeCareFragment(), false);
		} else if (isCheckForUpdates) {
			isCheckForUpdates = false;
			switchConent(new MySettingsFragment(), false);
		} else if (isPersonInfo) {
			isPersonInfo = false;
			switchConent(new MySettingsFragment(), false);
		} else if (isPlungin) {
			isPlungin = false;
			switchConent(new MySettingsFragment(), false);
		} else if (isSos2) {
			isSos2 = false;
			Fragment fragment = new Fragment_SOS_list();
			switchConent(fragment, false);
		} else if (isMysetting) {
			isMysetting = false;
			GlobalData.isMain = true;
			switchConent(new MainContentFragment(), true);
			toggle();
		} else if (isSOS) {
			isSOS = false;
			GlobalData.isMain = true;
			switchConent(new MainContentFragment(), true);
			toggle();
		} else if (isGuradian) {
			isGuradian = false;
			GlobalData.isMain = true;
			switchConent(new MainContentFragment(), true);
			toggle();
		} else if (isHr) {
			if (FragmentHrMeasure.flag_hr_measure.equals("MAIN_FLAG_HR")) {
				isHr = false;
				GlobalData.isMain = true;
				if (GlobalData.status_Connected) {
					WriteToDevice.stopMeasuring(MyApplication.mApplication);
				}
				switchConent(new MainContentFragment(), true);
			} else {
				isHr = false;
				GlobalData.isMain = true;
				if (GlobalData.status_Connected) {
					WriteToDevice.stopMeasuring(MyApplication.mApplication);
				}
				switchConent(new MainContentFragment(), true);
				toggle();
			}
		} else if (isBp) {
			if (FragmentBpMeasure.flag_bp_measure.equals("MAIN_FLAG_BP")) {
				isBp = false;
				GlobalData.isMain = true;
				if (GlobalData.status_Connected) {
					WriteToDevice.stopMeasuring(MyApplication.mApplication);
				}
				switchConent(new MainContentFragment(), true);
			} else {
				isBp = false;
				GlobalData.isMain = true;
				if (GlobalData.status_Connected) {
					WriteToDevice.stopMeasuring(MyApplication.mApplication);
				}
				switchConent(new MainContentFragment(), true);
				toggle();
			}
		} else if (isBr) {
			isBr = false;
			GlobalData.isMain = true;
			if (GlobalData.status_Connected) {
				WriteToDevice.stopMeasuring(MyApplication.mApplication);
			}
			switchConent(new MainContentFragment(), true);
			toggle();
		} else if (isEcg) {
			isEcg = false;
			GlobalData.isMain = true;
			if (GlobalData.status_Connected) {
				WriteToDevice.stopMeasuring(MyApplication.mApplication);
			}
			switchConent(new MainContentFragment(), true);
			toggle();
		} else if (isMF) {
			isMF = false;
			GlobalData.isMain = true;
			if (GlobalData.status_Connected) {
				WriteToDevice.stopMeasuring(MyApplication.mApplication);
			}
			switchConent(new MainContentFragment(), true);
			toggle();
		} else if (isALLINONE) {
			if (FragmentAllMeasure.flag_all_measure.equals("MAIN_FLAG_ALL")) {
				GlobalData.isMain = true;
				isALLINONE = false;
				if (GlobalData.status_Connected) {
					WriteToDevice.stopMeasuring(MyApplication.mApplication);
				}
				switchConent(new MainContentFragment(), true);
			} else {
				GlobalData.isMain = true;
				isALLINONE = false;
				if (GlobalData.status_Connected) {
					WriteToDevice.stopMeasuring(MyApplication.mApplication);
				}
				switchConent(new MainContentFragment(), true);
				toggle();
			}
		} else {
			// This branch bypasses switchConent, so mContent still points at the previous
			// fragment.
			FragmentManager fm = getSupportFragmentManager();
			FragmentTransaction transaction = fm.beginTransaction();
			transaction.replace(R.id.contentmain_framelayout, new MainContentFragment()).commitAllowingStateLoss();
			tv_Title_Main.setText("");
			tv_Title_Main.setBackgroundResource(R.drawable.icon_maintitle_applogo1);
			iv_topmenu.setImageResource(R.drawable.side_menu);
			GlobalData.isMain = true;
			// 主界面
			GlobalData.isMenu = true;
			if (GlobalData.status_Connected) {
				WriteToDevice.stopMeasuring(MyApplication.mApplication);
			}
		}
	}

	// 扫描蓝牙
	@SuppressLint("ValidFragment")
	private class SearchDialog extends DialogFragment {

		/**
		 * Builds a full-screen dialog with no title and a transparent background that an outside
		 * touch can't close. Its text depends on whether a target device is stored.
		 */
		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			Dialog dialog = new Dialog(mActivity);
			dialog.getWindow().getAttributes().windowAnimations = R.style.Animation_CustomDialog;
			dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
			dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN);
			dialog.setContentView(R.layout.dialog_custom);
			dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
			dialog.setCanceledOnTouchOutside(false);
			mMessage_Dialog = (TextView) dialog.findViewById(R.id.tv_bletoast_text);
			if (PrefUtils.getString(MainActivity.this.getApplication(), "Target", "").equals("")) {
				mMessage_Dialog.setText(getString(R.string.toasttext));
				mMessage_Dialog.setTextColor(getActivity().getResources().getColor(R.color.ble_scanningtext_color));
			} else {
				mMessage_Dialog.setText(getString(R.string.toasttext_target));
				mMessage_Dialog.setTextColor(getActivity().getResources().getColor(R.color.ble_scanningtext_color));
			}

			// Close dismisses the dialog, empties the found-device list and stops the scan.
			dialog.findViewById(R.id.custom_close_button).setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					dismiss();
					MyApplication.mList_Devices.clear();
					MyApplication.scanLeDevice(mApplication, false);
				}
			});
			// Every key, back included, is consumed: it clears the device list and stops the scan
			// but leaves the dialog open.
			dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

				@Override
				public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
					MyApplication.mList_Devices.clear();
					MyApplication.scanLeDevice(mApplication, false);
					return true;
				}
			});
			return dialog;
		}
	}

	// 绑定对话框
	// Public static: the support library shows no other kind of fragment.
	public static class HeloBindDialogFragment extends DialogFragment {

		/**
		 * Yes confirms the bind through goToBond. No treats the band as unbound: it marks the band
		 * disconnected, makes the Bluetooth icon clickable again, refuses the bind with 0 and
		 * clears the stored target. It then unbinds the service and asks for a new search when the
		 * service stops.
		 */
		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {

			Dialog dialog = new Dialog(getActivity());
			dialog.getWindow().getAttributes().windowAnimations = R.style.Animation_CustomDialog;
			dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
			dialog.setContentView(R.layout.layout_dialog_pairing_new_helo);
			dialog.setCanceledOnTouchOutside(false);
			dialog.findViewById(R.id.tv_dialog_yes).setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					dismiss();
					goToBond();
				}
			});
			dialog.findViewById(R.id.tv_dialog_no).setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					dismiss();
					GlobalData.status_Connecting = false;
					GlobalData.status_Connected = false;
					mActivity.changeBatteryStatus(GlobalData.status_Connected);
					mActivity.iv_BleStatus.setClickable(true);
					WriteToDevice.ackForBindRequest(mApplication, 0);
					PrefUtils.setString(MyApplication.mApplication, "Target", "");
					MyApplication.linkDevice.unBindBleService(mApplication);
					if (MyApplication.linkDevice.stopBleService(mApplication)) {
						BleServiceHelper.sendBroadcast(mApplication, "com.braveto.helo.BLE_RESEARCH");
					}
				}
			});
			// 设置不可取消
			dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

				// Consumes every key, so back can't dismiss the dialog; only the two buttons close
				// it.
				@Override
				public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
					return true;
				}
			});

			return dialog;
		}

	}

	/**
	 * Builds the transfer dialog, which back can't cancel, and captures the builder's complete
	 * button, status text, message text and progress bar into fields. The receiver updates those
	 * fields as firmware broadcasts arrive.
	 */
	private CustomDialog showUpFirmwareDialog() {
		CustomDialog.Builder builder = new CustomDialog.Builder(this);
		builder.setMessage(getString(R.string.updateappmanager_text_transfer_complete));
		builder.setTitle(getString(R.string.app_name));
		builder.setPositiveButton(getString(R.string.setting_checkforupdates_yes), new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		final CustomDialog dialog = builder.create();
		dialog.setCancelable(false);
		// 确定按钮
		bt_confirm_upfirmware = builder.bt_complete;
		tv_dialog_upfirmware_status = builder.tv_message_status;
		tv_dialog_upfirmware_message = builder.dialog_message;
		mProgressBar = builder.progressBar_transport;
		return dialog;
	}

	@Override
	public void onRequestStart(int requestCode) {

	}

	@Override
	public void onRequestLoading(int requestCode, long current, long count) {

	}

	@Override
	public void onRequestSuccess(JSONObject t, int requestCode) {
		Log.d(TAG, "onRequestSuccess and the json is " + t.toString());
		// Stays -1 when "success" is missing or not an integer, which falls into the failure
		// toast.
		int retCode = -1;
		switch (requestCode) {
		// 获取用户个人资料
		case 291:
			try {
				retCode = t.getInt("success");
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			// Only code 1 counts as success. optString gives "" for any absent field, so a partial
			// reply still stores a full profile with blanks in place of the missing fields.
			if (retCode == 1) {// 获取数据成功
				String name = t.optString("name");
				String surName = t.optString("surname");
				String birthday = t.optString("datebirth");
				String weight = t.optString("weight");
				String umWeight = t.optString("um_weight");
				String height = t.optString("height");
				String umHeight = t.optString("um_height");
				String countryCode = t.optString("country");
				String race = t.optString("race");
				String email = t.optString("email");
				String gender = t.optString("gender");
				String orientation = t.optString("orientation");
				String hand = t.optString("hand");
				String prefixCode = t.optString("intPhonePrefix");
				String phone = t.optString("phoneNumber");
				String BloodGroup = t.optString("bloodGroup");
				String BloodPressureMax = t.optString("bloodPressureMax");
				String BloodPressureMin = t.optString("bloodPressureMin");
				UserInformationUtils.UserInfo userInfo = new UserInformationUtils.UserInfo(name, surName, email, phone, weight, height, birthday, countryCode, gender, orientation, umWeight, umHeight, hand, race, prefixCode, BloodGroup, BloodPressureMax, BloodPressureMin);
				UserInformationUtils.persistenceUserInfo(mApplication, userInfo);
			} else {// 获取数据失败
				if (mActivity != null) {
					UIToastUtil.setToast(mActivity, mActivity.getResources().getString(R.string.get_the_personal_info_failed));
				}
			}
			break;
		default:
			break;
		}

	}

	@Override
	public void onRequestFail(int requestCode) {

	}

	@Override
	public void onRequestFinish() {

	}

	/**
	 * Static, so the bind dialog can call it; it installs a listener that does nothing and sends
	 * the bind acknowledgement 1.
	 */
	public static void goToBond() {
		iOnBondListener = new OnBondListener() {

			@Override
			public void onBond(boolean bond) {
			}
		};
		WriteToDevice.ackForBindRequest(mApplication, 1);// 回复设备确认绑定
	}

	/**
	 * Callback type held in iOnBondListener.
	 */
	public interface OnBondListener {
		public void onBond(boolean isBond);
	}

	// 推送消息接收
	private MessageReceiver mMessageReceiver;
	/**
	 * Holds the most recent push payload parsed by MessageReceiver.
	 */
	private FrendsDetailInfo frendsDetailInfo;

	/**
	 * Handles push messages registered in registerMessageReceiver. Only payloads with msgType 1
	 * are acted on: each stores a dialog in map for the first friend in the payload and may show
	 * it. Other types return at once, and unparseable JSON is caught.
	 */
	public class MessageReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (MESSAGE_RECEIVED_ACTION.equals(intent.getAction())) {
				String messge = intent.getStringExtra(KEY_MESSAGE);
				try {
					JSONObject jo = new JSONObject(messge);
					int type = jo.getInt("msgType");
					if (type == 1) {
						frendsDetailInfo = JsonUtil.parseOneDay(messge, FrendsDetailInfo.class);
						long idid = frendsDetailInfo.getInfo().get(0).getId();
						String name = frendsDetailInfo.getInfo().get(0).getName();
						Log.d("ZAB", idid + "");
						WecareDialog dialog = new WecareDialog(idid, name);
						// Keyed by friend id, so a repeated id replaces that friend's stored
						// dialog.
						map.put(idid, dialog);
						Log.d("ZAB", map.toString());
						// A dialog is shown only when the stored "idid" is not yet a key in map.
						// Example with an empty map and stored 0: id 5 is saved and its dialog
						// shown. Then id 8 finds 5 in map, so flage becomes true, num becomes 1,
						// and no dialog is shown.
						if (!map.containsKey(SpUtil.getLong(getApplicationContext(), "idid", 0))) {
							SpUtil.setLong(getApplicationContext(), "idid", idid);
							WecareDialog wecareDialog = map.get(SpUtil.getLong(getApplicationContext(), "idid", 0));
							wecareDialog.show(getSupportFragmentManager(), "");
						} else {
							flage = true;
							num++;
							return;
						}

					} else {
						return;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
		}
	}

	/**
	 * Delay multiplier for the heartbeat request in changeBatteryStatus; starts at 1.
	 */
	private int i = 1;
	/**
	 * flage and num are set by MessageReceiver each time a friend dialog is held back.
	 */
	public static boolean flage;
	public static int num;
	/**
	 * Lives with this activity instance, so it starts empty again whenever the activity is
	 * recreated.
	 */
	public Map<Long, WecareDialog> map = new HashMap<Long, WecareDialog>();

	/**
	 * Called once from onCreate. It asks for the push registration id and sets the push alias to
	 * the stored user id; the callback only logs, with result 0 logged as success. Then it
	 * registers mMessageReceiver, which onDestroy unregisters.
	 */
	public void registerMessageReceiver() {
		JPushInterface.getRegistrationID(this);
		// 设置别名
		String userId = PrefUtils.getString(this, "User_Info_UserId", "");
		Log.i("sqs", "设置别名userId=" + userId);

		MyUtil.setAlias(this, userId, new TagAliasCallback() {
			@Override
			public void gotResult(int arg0, String arg1, Set<String> arg2) {
				Log.i("sqs", "设置别名回调....");
				boolean pushStopped = JPushInterface.isPushStopped(MyApplication.mApplication);
				Log.i("sqs", "设置别名回调....pushStopped?" + pushStopped);
				if (arg0 == 0) {

					Log.i("sqs", "别名成功");
				}
			}
		});

		mMessageReceiver = new MessageReceiver();
		IntentFilter filter = new IntentFilter();
		// Priority only affects ordered broadcasts; for normal ones every matching receiver gets
		// the intent anyway.
		filter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY);
		filter.addAction(MESSAGE_RECEIVED_ACTION);
		registerReceiver(mMessageReceiver, filter);
	}

	/**
	 * Reads the stored payload, whose "aps" field holds JSON text. A missing filePath throws
	 * JSONException, which is caught, and no prompt appears.
	 */
	private void handle_AppUpdateMessgae() {
		try {
			final JSONObject jsonObject = new JSONObject(GlobalData.message_NewAppOnServer);
			final String aps = jsonObject.getString("aps");
			final JSONObject obj_aps = new JSONObject(aps);
			final String versionUrl = obj_aps.getString("filePath");
			String versionName;
			// versionName is optional; when it is missing, the literal text "versionName" is
			// passed on.
			try {
				versionName = obj_aps.getString("versionName");
			} catch (Exception e) {
				versionName = "versionName";
				e.printStackTrace();
			}

			Log.i(TAG, "url = " + versionUrl);
			UpdateAppManager updateManager = new UpdateAppManager(mActivity);
			updateManager.checkUpdateInfo(versionUrl, versionName);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 获取当前正在进行测量，处理其测量
	 */
	private void backToMainFragment() {
		// Checks the six measurement flags in a fixed order: heart rate, ECG, blood pressure,
		// breathing, mood, all-in-one. Only the first set flag is cleared before the loop stops.
		// For example, with isBp and isBr both set, only isBp is cleared, since index 2 comes
		// before 3. Unlike the back key, this path neither stops the device nor toggles the menu.
		boolean arrayIsOrNot[] = new boolean[6];
		for (int i = 0; i < arrayIsOrNot.length; i++) {
			switch (i) {
			// 心率
			case 0:
				arrayIsOrNot[i] = isHr;
				break;
			// 心电
			case 1:
				arrayIsOrNot[i] = isEcg;
				break;
			// 血压
			case 2:
				arrayIsOrNot[i] = isBp;
				break;
			// 呼吸
			case 3:
				arrayIsOrNot[i] = isBr;
				break;
			// 情绪
			case 4:
				arrayIsOrNot[i] = isMF;
				break;
			// 一体测
			case 5:
				arrayIsOrNot[i] = isALLINONE;
				break;
			default:
				break;
			}
			boolean isMeasureOrNot = changeMeasureBooleanStatus(i, arrayIsOrNot[i]);
			if (isMeasureOrNot) {
				break;
			}
		}
	}

	/**
	 * 
	 * @param arraySub
	 * @param isMeasure
	 *            ，若测量中则为true ，否则为false
	 */
	private boolean changeMeasureBooleanStatus(int arraySub, boolean isMeasure) {
		// Returns isMeasure unchanged. When it is true, it also clears the flag at index 0 to 5
		// and shows the main fragment; an index outside that range clears nothing but still
		// switches.
		boolean isMeasureOrNot = false;
		if (isMeasure) {
			isMeasureOrNot = true;
			switch (arraySub) {
			case 0:
				isHr = false;
				break;
			case 1:
				isEcg = false;
				break;
			case 2:
				isBp = false;
				break;
			case 3:
				isBr = false;
				break;
			case 4:
				isMF = false;
				break;
			case 5:
				isALLINONE = false;
				break;
			}
			switchConent(new MainContentFragment(), true);
		} else {
			isMeasureOrNot = false;
		}
		return isMeasureOrNot;
	}

	/**
	 * 发起请求，获取当前vip资格
	 * 
	 * @param context
	 */
	private void requestVip(final Context context) {
		// Requests the WeCare flag under code 1001, and only when a user id is stored. A "success"
		// value of "1" is required before anything is written.
		String useridHelo = PrefUtils.getString(context, "User_Info_UserId_Helo", "");
		if (!useridHelo.isEmpty()) {
			Map<String, String> map = NetWorkAccessTools.getParameterMap(new String[] { "key_check", "deviceid", "action", "UserIDHelo", }, new String[] { HttpUtil.getOrigKeyCheck(context),
					PhoneUtil.getDeviceID(context), "get_flag_we-care", useridHelo });
			NetWorkAccessTools.initNetWorkAccessTools(context).postRequest("http://api.service.example/registrationhelo.php", map, null, 1001, new NetWorkAccessTools.RequestTaskListener<JSONObject>() {

				@Override
				public void onRequestStart(int requestCode) {
					if (requestCode == 1001) {
						Log.d("sqs", "开始进入mainActivityvip资格获取....");
					}
				}

				@Override
				public void onRequestLoading(int requestCode, long current, long count) {

				}

				@Override
				public void onRequestSuccess(JSONObject t, int requestCode) {
					if (requestCode == 1001) {
						Log.d("sqs", "vip资格获取成功！！" + t);
						if (null != t) {
							try {
								String success = t.getString("success");
								if ("1".equals(success)) {
									String wecare = t.optString("wecare");
									String flagTrial = t.optString("flagTrial");
									// The "wecare" and "flagTrial" values are each written only
									// when they are "0" or "1". An absent field (read as "") or
									// any other value leaves the stored setting unchanged, and a
									// failed request only logs.
									if ("1".equals(wecare)) {
										PrefUtils.setInt(context, "VIP_HELO_WORLD_ACCOUNT", 1);
										MyApplication.Application_Vip = 1;
									} else if ("0".equals(wecare)) {
										PrefUtils.setInt(context, "VIP_HELO_WORLD_ACCOUNT", 0);
										MyApplication.Application_Vip = 0;
									}
									if ("1".equals(flagTrial)) {
										PrefUtils.setInt(context, "VIP_HELO_WORLD_ACCOUNT_FLAGTRIAL", 1);
									} else if ("0".equals(flagTrial)) {
										PrefUtils.setInt(context, "VIP_HELO_WORLD_ACCOUNT_FLAGTRIAL", 0);
									}
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}
				}

				@Override
				public void onRequestFinish() {

				}

				@Override
				public void onRequestFail(int requestCode) {
					if (requestCode == 1001) {
						Log.d("sqs", "vip资格获取失败！！");
					}
				}
			});
		}

	}

}
