/*
 * Receives JPush broadcasts and routes each one by its intent action. Registration IDs and plain
 * notifications are only logged, and an opened notification is reported back to JPush. Custom
 * messages are matched by substrings in their text. Matches become local notifications and app
 * broadcasts, and then the message is forwarded to MainActivity when it is in the foreground.
 * Messages containing "msgType" are parsed as JSON on a worker thread in sendWecareBroadcast. That
 * method uses the localBroadcastManager field, which onReceive assigns before it starts the
 * thread.
 */
package com.soltetix.w22androidapp.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;

import com.soltetix.w22androidapp.R;
import com.soltetix.w22androidapp.activity.MainActivity;
import com.soltetix.w22androidapp.constant.FrendsDetailInfo;
import com.soltetix.w22androidapp.fragment.sos.GuardianHelper;
import com.soltetix.w22androidapp.utils.JsonUtil;
import com.soltetix.w22androidapp.utils.MyUtil;
import com.braveto.helo.GlobalData;
import com.braveto.helo.MyApplication;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 极光平台消息广播接收器
 *
 */
public class MyReceiver extends BroadcastReceiver {

	/**
	 * Holds the most recently parsed msgType 1 payload; it is written on the worker thread started
	 * from onReceive.
	 */
	private FrendsDetailInfo frendsDetailInfo;
	/**
	 * Reassigned at the start of every onReceive, so it is already set before any
	 * sendWecareBroadcast thread runs.
	 */
	private LocalBroadcastManager localBroadcastManager;

	@Override
	public void onReceive(final Context context, Intent intent) {
		// Every incoming intent is assumed to carry extras, because the bundle is dereferenced
		// without a null check.
		Bundle bundle = intent.getExtras();
		localBroadcastManager = LocalBroadcastManager.getInstance(context);
		if (bundle.containsKey(JPushInterface.EXTRA_TITLE)) {

			String title = bundle.getString(JPushInterface.EXTRA_TITLE);
		}
		if (bundle.containsKey(JPushInterface.EXTRA_EXTRA)) {

			String extra = bundle.getString(JPushInterface.EXTRA_EXTRA);
		}
		if (bundle.containsKey(JPushInterface.EXTRA_CONTENT_TYPE)) {

			String contentString = bundle
					.getString(JPushInterface.EXTRA_CONTENT_TYPE);
		}
		if (bundle.containsKey(JPushInterface.EXTRA_MSG_ID)) {
			String msgIdString = bundle
					.getString(JPushInterface.EXTRA_MSG_ID);
		}
		// Only the branch for the matching action runs; any action not listed falls through to the
		// final log line.
		if (JPushInterface.ACTION_REGISTRATION_ID.equals(intent.getAction())) {
			String regId = bundle.getString(JPushInterface.EXTRA_REGISTRATION_ID);
			Log.i("cq", "registrationIdString=" + regId);
		} else if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent
				.getAction())) {
			System.out.println("收到了自定义消息。消息内容是："
					+ bundle.getString(JPushInterface.EXTRA_MESSAGE));
			if (bundle.containsKey(JPushInterface.EXTRA_MESSAGE)) {
				String messageString = bundle
						.getString(JPushInterface.EXTRA_MESSAGE);
				String extra = bundle.getString(JPushInterface.EXTRA_EXTRA);

				Log.i("cq", "messageString=" + messageString);
				Log.i("cq", "extra=" + extra);
				/**
				 * 接送推送消息
				 */
				Log.i("sqs", "收到了自定义消息" + "messageString=" + messageString);
				if (messageString.contains("SOS")) {
					Log.e("sqs", "SOS接收到了自定义消息！！！" + messageString);
					// The SOS text needs at least four "/"-separated parts. For example,
					// "SOS/name/116.3/39.9" gives the name "name", lng "116.3" and lat "39.9".
					// Shorter texts are ignored.
					String str[] = messageString.split("/");
					if (str.length > 3) {
						// The notification gets parts 1 and 2, while the broadcast below carries
						// parts 1, 2 and 3.
						MyApplication.NotificationSOS(str[1], str[2]);
						Intent intents = new Intent();
						intents.setAction("SOS_REQUEST_MESSAGE");
						// setPackage limits delivery of this broadcast to receivers inside this
						// app.
						intents.setPackage(context.getPackageName());
						intents.putExtra("friendsname", str[1]);
						intents.putExtra("lng", str[2]);
						intents.putExtra("lat", str[3]);
						context.sendBroadcast(intents);
					}
				}
				/**
				 * guardian推送消息
				 */
				if (messageString.contains("GUARDIAN")) {
					// This check is independent of the SOS check, so a text containing both
					// markers triggers both. It also does not stop the msgType and update checks
					// below.
					Log.d("sqs", "进入guardian消息接收");
					// The counter is incremented before use, so each guardian message passes a new
					// value to NotificationGuardian.
					GuardianHelper.FLAG_NOTIFY++;
					// The notification text is the part between the first and second "<". For
					// example, "GUARDIAN<hello" gives "hello".
					String str[] = messageString.split("<");
					if (str.length > 1) {
						MyApplication.NotificationGuardian(str[1], GuardianHelper.FLAG_NOTIFY);
					}
				}
				/** 关爱圈 */
				if (messageString.contains("msgType")) {

					// The JSON parsing and the notification or local broadcast happen off the
					// receiver's thread.
					new Thread() {
						@Override
						public void run() {
							sendWecareBroadcast(messageString);
						}
					}.start();

					/** 升级 */
				} else if (messageString.contains("helo has update") || messageString.contains("helo update")) {
					// The app-update test comes before the firmware test, so a text matching both
					// takes only this branch.
					MyApplication.Notification(context.getString(R.string.app_name)
									+ ":" + context.getString(R.string.receive_new_message),
							context.getString(R.string.receive_new_app),
							context.getString(R.string.receive_new_app_on_server),
							GlobalData.notification_count_newapp,
							4);

					// No package is set here, so this is an implicit broadcast carrying the raw
					// message text.
					Intent intents = new Intent();
					intents.setAction("com.braveto.helo.ACTION_NEWVERSION_APP");
					intents.putExtra("message", messageString);
					context.sendBroadcast(intents);
				} else if (messageString.contains("firmware update") || messageString.contains("Bin")) {

					// "Bin" is a case-sensitive substring match anywhere in the text.
					MyApplication.Notification(context.getString(R.string.app_name)
									+ ":" + context.getString(R.string.receive_new_message),
							context.getString(R.string.receive_new_firmware),
							context.getString(R.string.receive_new_firmware_on_server),
							GlobalData.notification_count_newfw,
							5);

					Intent intents = new Intent();
					intents.setAction("com.braveto.helo.ACTION_NEWVERSION_FIRMVERSION");
					intents.putExtra("message", messageString);
					context.sendBroadcast(intents);
				}
			}
			// Runs for every custom-message action, even when the message extra is absent.
			processCustomMessage(context, bundle);

		} else if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(intent
				.getAction())) {
			System.out.println("收到了通知");
			Log.i("cq", "收到通知");
			String notificationTitleString = bundle
					.getString(JPushInterface.EXTRA_NOTIFICATION_TITLE);
			String alertString = bundle.getString(JPushInterface.EXTRA_ALERT);
			// getInt yields 0 when the bundle has no notification id.
			int notificationId = bundle.getInt(JPushInterface.EXTRA_NOTIFICATION_ID);

			Log.i("cq", "notificationTileString=" + notificationTitleString);
			Log.i("cq", "alertString=" + alertString);
			Log.i("cq", "notificationId=" + notificationId);
		} else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent
				.getAction())) {

			// Reports the open to JPush using the message id from the same bundle.
			JPushInterface.reportNotificationOpened(context,bundle.getString(JPushInterface.EXTRA_MSG_ID));

		} else if (JPushInterface.ACTION_CONNECTION_CHANGE.equals(intent
				.getAction())) {
			boolean connected = intent.getBooleanExtra(
					JPushInterface.EXTRA_CONNECTION_CHANGE, false);
		} else if (JPushInterface.ACTION_RICHPUSH_CALLBACK.equals(intent
				.getAction())) {
			if (bundle.containsKey(JPushInterface.EXTRA_EXTRA)) {
				String extra = intent.getStringExtra(JPushInterface.EXTRA_EXTRA);
			}
			if (bundle.containsKey(JPushInterface.EXTRA_RICHPUSH_FILE_PATH)) {
				String fileString = bundle.getString(JPushInterface.EXTRA_RICHPUSH_FILE_PATH);

			}
			if (bundle.containsKey(JPushInterface.EXTRA_RICHPUSH_HTML_PATH)) {
				String htmlFileString = bundle.getString(JPushInterface.EXTRA_RICHPUSH_HTML_PATH);

			}
			if (bundle.containsKey(JPushInterface.EXTRA_RICHPUSH_HTML_RES)) {
				String resString = bundle.getString(JPushInterface.EXTRA_RICHPUSH_HTML_RES);
				String[] resArr = resString.split(",");

			}
		} else {
			// Actions not handled above are only logged.
			Log.d("其它的action行为", "Unhandled intent - " + intent.getAction());
		}
	}

	private void processCustomMessage(Context context, Bundle bundle) {
		// Nothing is forwarded unless MainActivity reports itself as in the foreground.
		if (MainActivity.isForeground) {
			String message = bundle.getString(JPushInterface.EXTRA_MESSAGE);
			String extras = bundle.getString(JPushInterface.EXTRA_EXTRA);
			Intent msgIntent = new Intent(
					"com.yunmo.mypushdemo.permission.JPUSH_MESSAGE");
			msgIntent.putExtra("message", message);
			// The extras are attached only when they parse as a non-empty JSON object. "{}" or
			// invalid JSON leaves them off, but the message broadcast is still sent.
			if (!MyUtil.isEmpty(extras)) {
				try {
					JSONObject extraJson = new JSONObject(extras);
					if (null != extraJson && extraJson.length() > 0) {
						msgIntent.putExtra("extras", extras);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
			context.sendBroadcast(msgIntent);
		}
	}

	// 打印所有的 intent extra 数据
	private static String printBundle(Bundle bundle) {
		// Dumps every key. The notification id is read as an int, the connection flag as a
		// boolean, and all other keys as strings.
		StringBuilder sb = new StringBuilder();
		for (String key : bundle.keySet()) {
			if (key.equals(JPushInterface.EXTRA_NOTIFICATION_ID)) {
				sb.append("\nkey:" + key + ", value:" + bundle.getInt(key));
			} else if (key.equals(JPushInterface.EXTRA_CONNECTION_CHANGE)) {
				sb.append("\nkey:" + key + ", value:" + bundle.getBoolean(key));
			} else {
				sb.append("\nkey:" + key + ", value:" + bundle.getString(key));
			}
		}
		return sb.toString();
	}

	/**
	 * 推送成功后广播
	 */
	public void sendWecareBroadcast(String messageString) {
		// The text reached this method only because it contains "msgType". If it is not valid JSON
		// or lacks an integer msgType, the first getInt throws and nothing is sent.
		JSONObject json;
		try {
			json = new JSONObject(messageString);
			if (json.getInt("msgType") == 1) {
				frendsDetailInfo = JsonUtil.parseOneDay(messageString, FrendsDetailInfo.class);

				// The payload's info list must hold at least one entry, because get(0) is read
				// unconditionally.
				String friendsId = frendsDetailInfo.getInfo().get(0).getId() + "";
				String friendsName = frendsDetailInfo.getInfo().get(0).getName();
				// The literal-first equals calls return false for null, so a null name reaches the
				// last check and falls to the default string.
				if (!"".equals(friendsName)&&!"null".equals(friendsName)&&friendsName!=null) {
					friendsName = MyUtil.unicodeToUtf8(friendsName);
				} else {
					friendsName = MyApplication.mApplication.getString(R.string.no_name);
				}

				MyApplication.Notificationa(friendsName);
			}
			// Types 2 and 3 send the same local refresh broadcast. Any other type does nothing.
			if (json.getInt("msgType") == 2) {
				Intent intent = new Intent();
				intent.setAction("com.braveto.helo.MY_BROADCASTRECEIVER_REFRESH");
				localBroadcastManager.sendBroadcast(intent);
			}
			if (json.getInt("msgType") == 3) {
				Intent intent = new Intent();
				intent.setAction("com.braveto.helo.MY_BROADCASTRECEIVER_REFRESH");
				localBroadcastManager.sendBroadcast(intent);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

}
