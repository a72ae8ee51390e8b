package com.braveto.helo;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.util.Log;

import com.braveto.helo.ble.LinkBleDevice;
import com.soltetix.w22androidapp.R;
import com.soltetix.w22androidapp.activity.MainActivity;
import com.soltetix.w22androidapp.utils.CrashHandler;
import com.soltetix.w22androidapp.utils.PrefUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The application: app-wide receivers, the Bluetooth adapter and LE scan, the network flag and the
 * status-bar notifications.
 */
public class MyApplication extends Application {
	private static final String TAG = MyApplication.class.getSimpleName();
	private static final String CHANNEL_ID = "helo";

	public static MyApplication mApplication;
	public static BluetoothAdapter mBluetoothAdapter;
	public static List<BluetoothDevice> mList_Devices = new ArrayList<BluetoothDevice>();
	/** Network usable: kept current by the connectivity receiver. */
	public static boolean isNetConn = false;
	public static boolean isNewUser = false;
	/** we-care (VIP) flag from the server, sent as the vipFlag header: 1 paid, 0 not. */
	public static int Application_Vip = 0;

	private static final List<BroadcastReceiver> registered = new ArrayList<BroadcastReceiver>();
	/** 手环连接 */
	public static LinkBleDevice linkDevice;

	public static MyApplication getInstance() {
		return mApplication;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		mApplication = this;
		linkDevice = LinkBleDevice.getInstance(this);
		BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
		if (bluetoothManager != null) {
			mBluetoothAdapter = bluetoothManager.getAdapter();
		}
		isNetConn = checkNetConn(this);
		Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(this));
		// The last VIP flag the server gave, until MainActivity asks again.
		Application_Vip = PrefUtils.getInt(this, "VIP_HELO_WORLD_ACCOUNT", 0);
		// 网络状态监听: for the whole life of the process
		registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				isNetConn = checkNetConn(context);
				Log.i(TAG, "isNetConn = " + isNetConn);
			}
		}, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
	}

	private static boolean checkNetConn(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm == null) {
			return false;
		}
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/** Registers the app-wide receivers once; called at boot and from MainActivity. */
	public void registerReceiver() {
		synchronized (registered) {
			if (!registered.isEmpty()) {
				return;
			}
		}
		linkDevice.registerReceiver(this);
	}

	private void register(BroadcastReceiver receiver, IntentFilter filter) {
		synchronized (registered) {
			if (Build.VERSION.SDK_INT >= 33) {
				registerReceiver(receiver, filter, Context.RECEIVER_EXPORTED);
			} else {
				registerReceiver(receiver, filter);
			}
			registered.add(receiver);
		}
	}

	public static void unRegister(Context context) {
		synchronized (registered) {
			for (BroadcastReceiver receiver : registered) {
				try {
					context.getApplicationContext().unregisterReceiver(receiver);
				} catch (IllegalArgumentException e) {
					Log.i(TAG, "receiver not registered");
				}
			}
			registered.clear();
		}
		linkDevice.unregisterReceiver(context);
	}

	public static boolean isBleEnabled(Context context) {
		return mBluetoothAdapter != null && mBluetoothAdapter.isEnabled();
	}

	/** Without an activity no dialog can ask the user, so the adapter is switched on quietly. */
	@SuppressWarnings("deprecation")
	public boolean openBle(Context context) {
		if (mBluetoothAdapter == null) {
			return false;
		}
		if (!mBluetoothAdapter.isEnabled()) {
			mBluetoothAdapter.enable();
		}
		return mBluetoothAdapter.isEnabled();
	}

	/** Starts (enable) or stops the search for the wristband; see LinkBleDevice.scanLeDevice. */
	public static void scanLeDevice(final Context context, boolean enable) {
		LinkBleDevice.getInstance(context).scanLeDevice(enable);
	}

	public static void stopScanLeDevice() {
		LinkBleDevice.getInstance(mApplication).scanLeDevice(false);
	}

	/** A status-bar notification that opens the main screen. */
	public static void Notification(String ticker, String title, String text, int number, int id) {
		show(ticker, title, text, number, id, new Intent());
	}

	/** The SOS of a friend: who sent it (the longitude alone says no place, so it is not shown). */
	public static void NotificationSOS(String friendsName, String lng) {
		String title = mApplication.getString(R.string.app_name);
		String text = mApplication.getString(R.string.sos_notification_text, friendsName);
		show(title, title, text, 0, 2, new Intent());
	}

	/** A guardian measurement message; every message has its own id. */
	public static void NotificationGuardian(String content, int id) {
		String title = mApplication.getString(R.string.app_name);
		show(content, title, content, 0, id, new Intent());
	}

	/** A we-care friend request. */
	public static void Notificationa(String friendsName) {
		String title = mApplication.getString(R.string.app_name);
		String text = friendsName + " " + mApplication.getString(R.string.new_message_coming);
		Intent intent = new Intent();
		intent.putExtra("WE_CARE_ADD", 1);
		show(text, title, text, 0, 6, intent);
	}

	private static void show(String ticker, String title, String text, int number, int id, Intent intent) {
		NotificationManager manager = (NotificationManager) mApplication.getSystemService(NOTIFICATION_SERVICE);
		Notification.Builder builder;
		if (Build.VERSION.SDK_INT >= 26) {
			manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
					mApplication.getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT));
			builder = new Notification.Builder(mApplication, CHANNEL_ID);
		} else {
			builder = new Notification.Builder(mApplication);
		}
		intent.setClass(mApplication, MainActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		PendingIntent pendingIntent = PendingIntent.getActivity(mApplication, id, intent,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		builder.setSmallIcon(R.drawable.icon_maintitle_applogo1)
				.setTicker(ticker)
				.setContentTitle(title)
				.setContentText(text)
				.setNumber(number)
				.setAutoCancel(true)
				.setContentIntent(pendingIntent);
		manager.notify(id, builder.build());
	}
}
