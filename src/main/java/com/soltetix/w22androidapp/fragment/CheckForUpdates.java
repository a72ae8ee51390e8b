/*
 * Runs the app and firmware version checks on a settings screen. A button click starts a worker
 * thread that asks the server through HttpUrlRequest and stores the reply map in resultOfApp or
 * resultOffirm. It then sends a local broadcast, and the receiver hands that map to subUpApp or
 * subUpFirm on the main thread, which update the labels and pass the download details to
 * UpdateAppManager or UpdataFirmware. The receiver and localBroadcastManager are set up in
 * onCreateView, so they must exist before any click, and onDestroy undoes both the registration
 * and the menu touch mode.
 */
package com.soltetix.w22androidapp.fragment;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.soltetix.w22androidapp.R;
import com.soltetix.w22androidapp.activity.MainActivity;
import com.soltetix.w22androidapp.constant.StatusCodeBean;
import com.soltetix.w22androidapp.constant.VerisonInfo;
import com.soltetix.w22androidapp.net.HttpUrlRequest;
import com.soltetix.w22androidapp.utils.PrefUtils;
import com.soltetix.w22androidapp.utils.UIToastUtil;
import com.soltetix.w22androidapp.utils.UpdataFirmware;
import com.soltetix.w22androidapp.utils.UpdateAppManager;
import com.soltetix.w22androidapp.view.LongTouchButton;
import com.braveto.helo.GlobalData;
import com.braveto.helo.ble.WriteToDevice;

import java.util.Map;

public class CheckForUpdates extends Fragment implements View.OnClickListener, View.OnLongClickListener {

	private static final String TAG = CheckForUpdates.class.getSimpleName();

	/**
	 * Sent to the server as the type code of the app request; FirmwareCODE plays the same role for
	 * the firmware request.
	 */
	private static final int APPCODE = 123456789;                     //app类型码
	private static final int FirmwareCODE = 123456789;                     //Firmware类型码

	/**
	 * Stays -1 until a stored firmware version string is parsed; subUpFirm prints it as the
	 * installed and, when current, the latest version.
	 */
	private int firmwareVersion = -1;

	private TextView tv_version_judge_app, tv_new_version_app, tv_old_version_app;
	private TextView tv_version_judge_firmware, tv_new_version_firmware, tv_old_version_firmware;
	private Button bt_checkapp;
	private LongTouchButton bt_checkfirmware;
	private UpdateAppManager updateManager;
	private UpdataFirmware upfirmwareManager;
	/**
	 * Filled on each app check and read later by the worker thread and by subUpApp, so it must be
	 * set before either runs.
	 */
	private PackageInfo info = null; //版本信息类

	private Context context;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savesInstanceState) {

		View view = inflater.inflate(R.layout.fragment_settings_checkforupdates, container, false);

		bt_checkapp = (Button) view.findViewById(R.id.btn_check_appversion);
		bt_checkfirmware = (LongTouchButton) view.findViewById(R.id.btn_check_firmware);
		tv_version_judge_app = (TextView) view.findViewById(R.id.tv_check_version_app);
		tv_new_version_app = (TextView) view.findViewById(R.id.tv_check_version_new_app);
		tv_old_version_app = (TextView) view.findViewById(R.id.tv_check_version_old_app);

		tv_version_judge_firmware = (TextView) view.findViewById(R.id.tv_check_version_firmware);
		tv_new_version_firmware = (TextView) view.findViewById(R.id.tv_check_version_new_firmware);
		tv_old_version_firmware = (TextView) view.findViewById(R.id.tv_check_version_old_firmware);

		bt_checkapp.setOnClickListener(this);
		bt_checkfirmware.setOnClickListener(this);

		// The host activity must be a MainActivity, or this cast throws ClassCastException.
		MainActivity mainUI = (MainActivity) getActivity();
		// This touch mode is set when the view is created and set back to TOUCHMODE_FULLSCREEN in onDestroy. Keep the
		// two calls paired.
		mainUI.getSlidingMenu().setTouchModeAbove(SlidingMenu.TOUCHMODE_NONE);


		// Kept in a field because subUpApp and subUpFirm use it to load strings. The receiver
		// parameter of the same name shadows it inside onReceive.
		context = getActivity();
		localBroadcastManager = LocalBroadcastManager.getInstance(context);
		IntentFilter intentFitler = new IntentFilter();
		intentFitler.addAction("com.soltetix.w22androidapp.fragment.upfirm");
		intentFitler.addAction("com.soltetix.w22androidapp.fragment.upapp");
		// Both worker threads send through localBroadcastManager, so it must be created and the
		// receiver registered here before any button can start a check.
		localBroadcastManager.registerReceiver(recevie, intentFitler);

		return view;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		MainActivity mainUI = (MainActivity) getActivity();
		mainUI.getSlidingMenu().setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
		localBroadcastManager.unregisterReceiver(recevie);
	}

	@Override
	public void onClick(View v) {
		// Both buttons route through this switch by view id, and any other id is ignored.
		switch (v.getId()) {
			case R.id.btn_check_appversion:
				checkVersion_AppUpdata();
				break;
			case R.id.btn_check_firmware:
				checkVersion_FirmwareUpdata();
				break;
			default:
				break;
		}
	}

	private void checkVersion_AppUpdata() {
			//验证软件版本信息
			//验证方式:请求新版本VersionCode>当前版本VersionCode  旧版本VersionCode获取:getPackageInfo
			PackageManager manager = getActivity().getPackageManager();
			try {
				// If the package lookup throws, info keeps its earlier value, which is null on the
				// first check.
				info = manager.getPackageInfo(getActivity().getPackageName(), 0);
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
			Log.i(TAG, "OldVersionCore = " + info.versionCode);

			showProgress();

			(new Thread(new Runnable() {
				@Override
				public void run() {
					//queryVersionUpdataAPPAction()将值返回给resultOfApp ---http连接多线程操作
					resultOfApp = HttpUrlRequest.getInstance().queryVersionUpdataAPPAction(getActivity(), info.versionCode, APPCODE, "getAppUpdatepath.do");
					Intent intent = new Intent();
					intent.setAction("com.soltetix.w22androidapp.fragment.upapp");
					localBroadcastManager.sendBroadcast(intent);
				}
			})).start();
	}

	//更新软件版本实现
	private void subUpApp(Map<String, Object> resultOfApp) {
		// By the time this runs, the receiver has already closed the dialog, so the closeProgress
		// calls below find pd null and do nothing. The map must hold an Integer under
		// "statusCode", or the unboxing cast fails. A status that matches neither constant changes
		// nothing on screen.
		if (null != resultOfApp) {
			int subCode = (Integer) resultOfApp.get("statusCode");
			VerisonInfo verision = (VerisonInfo) resultOfApp.get("data");

			if (subCode == StatusCodeBean.VERSION_NOT_LASTEST) {   //新版本判定
				tv_version_judge_app.setText(context.getString(R.string.str_updata_app));
				tv_new_version_app.setText(context.getString(R.string.str_updata_last) + verision.getVersionCode());
				tv_old_version_app.setText(context.getString(R.string.str_updata_installed) + info.versionCode);

				String versionUrl = verision.getFilepath();
				String versionName = verision.getVersionName();
				int flag = verision.getUpdateFlag();
				Log.i(TAG, "url = " + versionUrl);
				updateManager = new UpdateAppManager(getActivity());
				// A flag of 1 selects the overload that also takes the flag. Every other value
				// uses the two-argument call.
				if(flag == 1) {
					updateManager.checkUpdateInfo(versionUrl, versionName,flag);
				}else {
					updateManager.checkUpdateInfo(versionUrl, versionName);
				}

			} else 	if (subCode == StatusCodeBean.VERISON_IS_LASTEST) {
				closeProgress();
				UIToastUtil.setToast(getActivity(), getString(R.string.updateappmanager_text_updata_new));
				tv_version_judge_app.setText(context.getString(R.string.str_updata_app));
				// When the installed app is current, the latest and installed labels both show the
				// installed versionCode.
				tv_new_version_app.setText(context.getString(R.string.str_updata_last) + info.versionCode);
				tv_old_version_app.setText(context.getString(R.string.str_updata_installed) + info.versionCode);
			}
		} else { //未获取到服务器的新版本信息   resultOfApp==null
			closeProgress();
			UIToastUtil.setToast(getActivity(), context.getString(R.string.get_info_of_the_new_app_failed));
		}
	}

	//更新固件实现
	private void checkVersion_FirmwareUpdata() {
			// The checks run in order: connection, then a battery level of at least 30 (29 gives
			// the no-charge toast), then a stored version string.
			if (GlobalData.status_Connected) {
				if (GlobalData.POWER_BATTERY >= 30) {
					//获取当前固件版本
					String strversion = PrefUtils.getString(getActivity(), "version_firmware", "");
					Log.i(TAG, "checkfirmwareUpdata = " + strversion);

					// With no stored version, this click asks the device via
					// WriteToDevice.UpdateNewTime instead of the server, and the user must click
					// again once a version is stored. A return of -1 shows the not-linked toast.
					if (strversion.equals("")) {
						if (WriteToDevice.UpdateNewTime(getActivity()) == -1) {
							UIToastUtil.setToast(getActivity(), getActivity().getResources().getString(R.string.ble_connect_status_ble_nolinkble));
						}
					} else {
						// Integer.valueOf throws NumberFormatException if the stored string is not
						// a decimal integer.
						firmwareVersion = Integer.valueOf(strversion);
						Log.d(TAG, "version_firmware = " + firmwareVersion);

						showProgress(); //等待提示框
						new Thread(new Runnable() {
							@Override
							public void run() {
								int typecode = 0;
								// Only the exact names "HeloLX" and "Helolx" set typecode to 100.
								// Any other name, including another casing such as "HELOLX", sends
								// 0.
								if(GlobalData.GET_BLE_NAME.equals("HeloLX")||GlobalData.GET_BLE_NAME.equals("Helolx")){
									typecode = 100;
								}
								// As in the app check, the reply is parked in a field and
								// processed on the main thread after the broadcast.
								resultOffirm = HttpUrlRequest.getInstance().queryVersionUpdataAction(getActivity(), firmwareVersion, FirmwareCODE,typecode, "getFirmwarepath.do");
								Intent intent = new Intent();
								intent.setAction("com.soltetix.w22androidapp.fragment.upfirm");
								localBroadcastManager.sendBroadcast(intent);
							}
						}).start();
					}
				} else {
					UIToastUtil.setToast(getActivity(), context.getString(R.string.ble_connect_status_ble_nocharge));
				}
			} else {
				UIToastUtil.setToast(getActivity(), context.getString(R.string.ble_connect_status_ble_nolinkble));
			}

	}

	/**
	 * Unlike subUpApp, any status other than the two known codes shows the failure toast here, the
	 * same as a null map.
	 */
	private void subUpFirm(Map<String, Object> result) {
		if (null != result) {
			int subCode = (Integer) result.get("statusCode");
			VerisonInfo verision = (VerisonInfo) result.get("data");

			if (subCode == StatusCodeBean.VERSION_NOT_LASTEST) {   //新版本判定
				tv_version_judge_firmware.setText(context.getString(R.string.str_updata_firmware));
				tv_new_version_firmware.setText(context.getString(R.string.str_updata_last) + verision.getVersionCode());
				tv_old_version_firmware.setText(context.getString(R.string.str_updata_installed) + firmwareVersion);

				String versionUrl = verision.getFilepath();
				String versionname = verision.getVersionName();
				int versioncore = verision.getVersionCode();
				// The description field of the reply is passed as the fourth argument of
				// checkUpdateInfo, in the place named md5.
				String md5 = verision.getDescription();
				int flag = verision.getUpdateFlag();
				Log.d(TAG, "VersionUrl = " + versionUrl + " VersionName = " + versionname);
				upfirmwareManager = new UpdataFirmware(getActivity());
				// A flag of 1 picks the five-argument overload, and any other value picks the
				// four-argument one.
				if(flag == 1) {
					upfirmwareManager.checkUpdateInfo(versionUrl, versionname, versioncore, md5,flag);
				}else {
					upfirmwareManager.checkUpdateInfo(versionUrl, versionname, versioncore, md5);
				}
			} else if (subCode == StatusCodeBean.VERISON_IS_LASTEST){
				closeProgress();
				UIToastUtil.setToast(getActivity(), context.getString(R.string.updateappmanager_text_updata_new));
				tv_version_judge_firmware.setText(context.getString(R.string.str_updata_firmware));
				// When the firmware is current, both labels show the locally stored version rather
				// than one from the server.
				tv_new_version_firmware.setText(context.getString(R.string.str_updata_last) + firmwareVersion);
				tv_old_version_firmware.setText(context.getString(R.string.str_updata_installed) + firmwareVersion);
			}else{
				closeProgress();
				UIToastUtil.setToast(getActivity(), context.getString(R.string.get_info_of_the_new_firmware_failed));
			}
		} else {
			closeProgress();
			UIToastUtil.setToast(getActivity(), context.getString(R.string.get_info_of_the_new_firmware_failed));
		}
	}

	private LocalBroadcastManager localBroadcastManager;
	/**
	 * Registered in onCreateView and unregistered in onDestroy. Each action maps to one result
	 * field and one handler.
	 */
	BroadcastReceiver recevie =new  BroadcastReceiver(){

		@Override
		public void onReceive(Context context, Intent intent) {
			String action =intent.getAction(); //获取消息动作
			if(action.equals("com.soltetix.w22androidapp.fragment.upfirm")){
				Log.i(TAG,"收到网络请求后的广播");
				// The dialog is closed before the handler runs, so each handler sees pd already
				// null.
				closeProgress();
				subUpFirm(resultOffirm);
			}else if(action.equals("com.soltetix.w22androidapp.fragment.upapp")){
				Log.i(TAG,"收到网络请求后的广播");
				closeProgress();
				subUpApp(resultOfApp);
			}
		}
	};

	/**
	 * Written by the worker thread and read on the main thread only after the matching broadcast
	 * arrives.
	 */
	protected Map<String, Object> resultOfApp;  //runnable获取的最新软件版本信息
	protected Map<String, Object> resultOffirm;  //runnable获取的最新固件版本信息

	/**
	 * Returns a new filter on each call, holding two BluetoothLeService firmware actions.
	 */
	private static IntentFilter makeGattUpdateIntentFilter() {
		final IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.braveto.helo.ble.BluetoothLeService.FIRM_SUCCESS");
		intentFilter.addAction("com.braveto.helo.ble.BluetoothLeService.FIRM_FAULT");
		return intentFilter;
	}

	protected ProgressDialog pd; // 等待提示框

	/**
	 * Builds a new, non-cancelable dialog each time, so the user cannot dismiss it. Only
	 * closeProgress removes it.
	 */
	private void showProgress() {
		Log.i(TAG, "打开等待弹窗");
		pd = new ProgressDialog(getActivity());
		pd.setTitle(getString(R.string.loading));
		pd.setMessage(getString(R.string.text_text_dialog_registration));
		pd.setCancelable(false);
		pd.setIndeterminate(true);
		pd.show();
	}

	private void closeProgress() {
		// The null check makes repeated calls harmless, and clearing pd marks the dialog as gone.
		if (pd != null) {
			Log.i(TAG, "关闭等待弹窗");
			pd.dismiss();
			pd = null;
		}
	}
	@Override
	public boolean onLongClick(View v) {
		Log.i("进入长按响应11111","");
		// Returning false leaves the long press unconsumed.
		return false;
	}
}
