// Stand-in for the outside push SDK (cn.jpush), which is a service not served here: the action and
// extra names of the broadcasts a push arrives as; the calls the app makes (an alias request is kept
// for this phone and answered with code 0 on the main thread; init tells the app's receiver its
// registration id); getAlias, the push service's look-up of the alias this phone registered; and
// sendMessage, which delivers a custom message to the app's receiver as the broadcast the SDK sends.
package cn.jpush.android.api;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.util.Map;
import java.util.UUID;
import java.util.WeakHashMap;

public class JPushInterface {

	public static final String ACTION_REGISTRATION_ID = "cn.jpush.android.intent.REGISTRATION";
	public static final String ACTION_MESSAGE_RECEIVED = "cn.jpush.android.intent.MESSAGE_RECEIVED";
	public static final String ACTION_NOTIFICATION_RECEIVED = "cn.jpush.android.intent.NOTIFICATION_RECEIVED";
	public static final String ACTION_NOTIFICATION_OPENED = "cn.jpush.android.intent.NOTIFICATION_OPENED";
	public static final String ACTION_CONNECTION_CHANGE = "cn.jpush.android.intent.CONNECTION";
	public static final String ACTION_RICHPUSH_CALLBACK = "cn.jpush.android.intent.ACTION_RICHPUSH_CALLBACK";

	public static final String EXTRA_TITLE = "cn.jpush.android.TITLE";
	public static final String EXTRA_MESSAGE = "cn.jpush.android.MESSAGE";
	public static final String EXTRA_EXTRA = "cn.jpush.android.EXTRA";
	public static final String EXTRA_CONTENT_TYPE = "cn.jpush.android.CONTENT_TYPE";
	public static final String EXTRA_MSG_ID = "cn.jpush.android.MSG_ID";
	public static final String EXTRA_REGISTRATION_ID = "cn.jpush.android.REGISTRATION_ID";
	public static final String EXTRA_NOTIFICATION_TITLE = "cn.jpush.android.NOTIFICATION_CONTENT_TITLE";
	public static final String EXTRA_ALERT = "cn.jpush.android.ALERT";
	public static final String EXTRA_NOTIFICATION_ID = "cn.jpush.android.NOTIFICATION_ID";
	public static final String EXTRA_CONNECTION_CHANGE = "cn.jpush.android.CONNECTION_CHANGE";
	public static final String EXTRA_RICHPUSH_FILE_PATH = "cn.jpush.android.FILE_PATH";
	public static final String EXTRA_RICHPUSH_HTML_PATH = "cn.jpush.android.HTML_PATH";
	public static final String EXTRA_RICHPUSH_HTML_RES = "cn.jpush.android.HTML_RES";

	private static String registrationId = "";
	/** The alias set on this phone, by its application (one phone: a new application is a new install). */
	private static final Map<Context, String> aliases = new WeakHashMap<>();

	/** Registers this install: it gets a registration id, which the app's receiver is told of. */
	public static void init(Context context) {
		if (registrationId.isEmpty()) {
			registrationId = UUID.randomUUID().toString().replace("-", "");
		}
		Intent intent = new Intent(ACTION_REGISTRATION_ID);
		intent.putExtra(EXTRA_REGISTRATION_ID, registrationId);
		deliver(context, intent);
	}

	/** "" until init ran. */
	public static String getRegistrationID(Context context) {
		return registrationId;
	}

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}

	public static boolean isPushStopped(Context context) {
		return false;
	}

	public static void reportNotificationOpened(Context context, String msgId) {
	}

	public static void setAlias(Context context, final String alias, final TagAliasCallback callback) {
		aliases.put(context.getApplicationContext(), alias);
		if (callback != null) {
			new Handler(Looper.getMainLooper()).post(() -> callback.gotResult(0, alias, null));
		}
	}

	/** Not an SDK call: the alias this phone registered (null when none), which pushes are addressed to. */
	public static String getAlias(Context context) {
		return aliases.get(context.getApplicationContext());
	}

	/** Delivers a custom message to the app, as the broadcast the push service sends to its receiver. */
	public static void sendMessage(Context context, String message, String extras) {
		Intent intent = new Intent(ACTION_MESSAGE_RECEIVED);
		intent.putExtra(EXTRA_MESSAGE, message);
		intent.putExtra(EXTRA_EXTRA, extras);
		intent.putExtra(EXTRA_MSG_ID, UUID.randomUUID().toString());
		deliver(context, intent);
	}

	private static void deliver(Context context, Intent intent) {
		intent.setPackage(context.getPackageName());
		context.sendBroadcast(intent);
	}
}
