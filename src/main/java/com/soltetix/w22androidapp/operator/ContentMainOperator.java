/*
 * Starts an SOS alert and uploads stored offline data. Both SOS entry points read up to three
 * emergency numbers with their dial prefixes and the user id from PrefUtils, then do the work on a
 * new worker thread. That thread tries a last-known GPS fix, falls back to
 * AddressInfoUtil.getLocation, passes any coordinates through MarsAdreess, reports to the server
 * through sendSosRequestToServer and sends SMS through SendSMSManager. It ends by broadcasting an
 * OK or FAIL action through BleServiceHelper. Progress toasts are not shown from the worker
 * thread; it posts what-codes to the static handler. The static operator field is replaced on
 * every SOS call and is only used to reach the private instance methods.
 */
package com.soltetix.w22androidapp.operator;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.soltetix.w22androidapp.R;
import com.soltetix.w22androidapp.net.HttpUrlRequest;
import com.soltetix.w22androidapp.net.NetWorkAccessTools;
import com.soltetix.w22androidapp.service.AddressInfoUtil;
import com.soltetix.w22androidapp.service.SendSMSManager;
import com.soltetix.w22androidapp.utils.HttpUtil;
import com.soltetix.w22androidapp.utils.MarsAdreess;
import com.soltetix.w22androidapp.utils.PrefUtils;
import com.soltetix.w22androidapp.utils.UserInformationUtils;
import com.braveto.helo.ble.BleServiceHelper;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用于SOS的操作
 */
public class ContentMainOperator implements NetWorkAccessTools.RequestTaskListener<JSONObject> {

    /**
     * GPS定位超过10分钟视为过期,使用基站定位进行SOS发送服务器/短信
     */
    private static final int DELTA_TIME = 1000 * 60 * 10;

    /**
     * log
     */
    private static final String TAG = ContentMainOperator.class.getName();
    /**
     * userInfo 紧急联系人 紧急电话1
     */
    private static final String USER_INFO_SOS_NUMBER1 = "User_info_sos_number1";
    /**
     * userInfo紧急联系人 紧急电话2
     */
    private static final String USER_INFO_SOS_NUMBER2 = "User_info_sos_number2";
    /**
     * userInfo 紧急联系人 紧急电话3
     */
    private static final String USER_INFO_SOS_NUMBER3 = "User_info_sos_number3";

    /**
     * Preference keys for the dial prefix paired with each emergency number. Each prefix is glued
     * directly in front of its number before SendSMSManager gets it, so prefix "+44" with number
     * "7000" becomes "+447000". An empty prefix leaves the number unchanged.
     */
    private static final String USER_INFO_SOS_PREFIX1 = "User_info_sos_prefix1";
    private static final String USER_INFO_SOS_PREFIX2 = "User_info_sos_prefix2";
    private static final String USER_INFO_SOS_PREFIX3 = "User_info_sos_prefix3";

    /**
     * ContentMainOperator实例
     */
    private static ContentMainOperator operator;
    /**
     * 请求SOS
     */
    private static final int RESQUEST_SOS = 21;

    /**
     * Message what-codes for the static handler, and each one selects one toast. In sendSosRequest
     * the worker posts STARTGPS first, then FINDGPS, or NOGPS followed by STARTBASEWIFI, and
     * finally one of NOBASEWIFI, LOCATIONFAIL or BASEWIFIOK.
     */
    private static final int FINDGPS = 10001;
    private static final int NOGPS = 10002;
    private static final int STARTGPS = 10003;
    private static final int STARTBASEWIFI = 10004;
    private static final int NOBASEWIFI = 10005;
    private static final int BASEWIFIOK = 10006;

    /**
     * Only sendSosRequest posts this code, when the fallback lookup returns a map whose status is
     * not "ok". The non-ok branch of sendFirstSosRequest posts no toast for this case.
     */
    private static final int LOCATIONFAIL = 10007;

    /**
     * 检测是否有电话号码,有则在后台线程中定位并发送SOS
     *
     * @param context 上下文
     * @return 始终返回false
     */
    public static boolean sendSosRequest(Context context) {
        // The new instance has no instance fields. It only serves to call sendSosRequestToServer
        // from the static worker code. A later call replaces the field while an earlier worker may
        // still be reading it.
        operator = new ContentMainOperator();
        // Missing keys come back as "", and the later checks rely on that. The all-empty test
        // below compares against "", and the string concatenation for SMS then yields just the
        // prefix.
        String number1 = PrefUtils.getString(context, USER_INFO_SOS_NUMBER1, "");
        String number2 = PrefUtils.getString(context, USER_INFO_SOS_NUMBER2, "");
        String number3 = PrefUtils.getString(context, USER_INFO_SOS_NUMBER3, "");

        String prefix1 = PrefUtils.getString(context, USER_INFO_SOS_PREFIX1, "");
        String prefix2 = PrefUtils.getString(context, USER_INFO_SOS_PREFIX2, "");
        String prefix3 = PrefUtils.getString(context, USER_INFO_SOS_PREFIX3, "");

        // The user id must parse with Integer.parseInt wherever an SMS is sent. An empty id skips
        // SMS on every path and leads to a FAIL broadcast.
        String userID = PrefUtils.getString(context, "User_Info_UserId", "");
        Log.i(TAG, "ContentMainOperatorid--->" + userID);
        Log.e("sqs", "PREfix!!!!!!!!!id--->" + prefix1);

        // 判断没有电话号码
        if ("".equals(number1) && "".equals(number2) && "".equals(number3)) {
            /*
             * 1. 没有紧急联系人
             */
            BleServiceHelper.sendBroadcast(context, "com.braveto.helo.BLE_SOS_REQUEST_FAIL");
            // With no number at all, the FAIL broadcast and the toast happen right away on the
            // calling thread, and no worker is started. Because Toast is used directly here, the
            // caller must be on a thread with a Looper.
            String info = context.getResources().getString(R.string.sos_new_toast10);

            Toast.makeText(context, info, Toast.LENGTH_SHORT).show();
            Log.i(TAG, "ContentMainOperator sendSosRequest phone num is null!");
        } else {
            // 至少有一个紧急联系人

            new Thread(new Runnable() {

                @Override
                public void run() {
                    // The worker runs the whole location, report and SMS sequence. Every exit path
                    // ends in exactly one OK or FAIL broadcast, except an exception thrown by
                    // parsing.
                    Log.i(TAG, "ContentMainOperatorRunnable-->");
                    // 只使用10分钟内的GPS定位
                    Map<String, String> location = getGpsLocation(context);
                    // STARTGPS is posted only after getGpsLocation has already returned. Since the
                    // handler keeps messages in posting order, its toast still appears before the
                    // FINDGPS or NOGPS toast.
                    Message message1 = new Message();
                    message1.what = STARTGPS;
                    message1.obj = context;
                    handler.sendMessage(message1);
                    // A null result means either no cached GPS fix or a fix older than DELTA_TIME.
                    // Example: a fix 11 minutes old counts as none, and control takes the fallback
                    // branch.
                    if (location == null) {
                        // 没有可用的GPS定位
                        Message message = new Message();
                        message.what = NOGPS;
                        message.obj = context;
                        handler.sendMessage(message);
                        // The fallback result is a map read through the keys "status", "lat",
                        // "lng" and optionally "address". This is the same shape getGpsLocation
                        // builds, so both sources go through the same code below.
                        location = AddressInfoUtil.getLocation(context);

                        Message message2 = new Message();
                        message2.what = STARTBASEWIFI;
                        message2.obj = context;
                        handler.sendMessage(message2);
                        // GPS不好直接启用基站定位
                        if (null == location) {
                            // Both sources failed. The SMS is sent without coordinates through
                            // sendMessage2, and the server gets a null location. Whatever the SMS
                            // outcome, the broadcast is FAIL.
                            Message message3 = new Message();
                            message3.what = NOBASEWIFI;
                            message3.obj = context;
                            handler.sendMessage(message3);
                            if (!userID.equals("")) {
                                SendSMSManager.getInstance().sendMessage2(context, Integer.parseInt(userID),
                                        prefix1 + number1, prefix2 + number2,
                                        prefix3 + number3);
                            }
                            // A null location makes sendSosRequestToServer use its "location
                            // missed" text and send "0" for both lng and lat.
                            operator.sendSosRequestToServer(context, location);
                            System.out.println("--->>location为空");
                            sendSMSBroadcast(context, false);
                            return;
                        }
                        // Any status other than exactly "ok" counts as failure here, including a
                        // missing status. Coordinates in such a map are ignored.
                        if (!"ok".equals(location.get("status"))) {
                            // 基站定位没成功
                            Message message3 = new Message();
                            message3.what = LOCATIONFAIL;
                            message3.obj = context;
                            handler.sendMessage(message3);
                            operator.sendSosRequestToServer(context, location);
                            if (!userID.equals("")) {
                                SendSMSManager.getInstance().sendMessage2(context, Integer.parseInt(userID),
                                        prefix1 + number1, prefix2 + number2,
                                        prefix3 + number3);
                            }
                            sendSMSBroadcast(context, false);

                            return;
                        } else {
                            Message message3 = new Message();
                            message3.what = BASEWIFIOK;
                            message3.obj = context;
                            handler.sendMessage(message3);
                            // Both values must be numeric strings. A missing or non-numeric value
                            // makes Double.valueOf throw, which ends the worker before any report,
                            // SMS or broadcast.
                            String lng = location.get("lng");
                            String lat = location.get("lat");
                            double lata = Double.valueOf(lat);
                            double lnga = Double.valueOf(lng);
                            // The result array holds latitude at index 0 and longitude at index 1.
                            // These are written back into the map so the server report and the SMS
                            // both carry the transformed values, not the raw fix.
                            double[] latlng = MarsAdreess.transFormLatLngChinaOfMars(lata, lnga);
                            lat = latlng[0] + "";
                            lng = latlng[1] + "";
                            location.put("lat", latlng[0] + "");
                            location.put("lng", latlng[1] + "");
                            operator.sendSosRequestToServer(context, location);
                            // The && short-circuits, so sendMessage1 runs only when a user id
                            // exists. Its boolean result alone decides whether the broadcast is OK
                            // or FAIL.
                            boolean b = !userID.equals("") && SendSMSManager.getInstance().sendMessage1(context, Integer.parseInt(userID),lat, lng,
                                    prefix1 + number1, prefix2 + number2,
                                    prefix3 + number3, prefix1, prefix2,
                                    prefix3);
                            sendSMSBroadcast(context, b);
                            return;
                        }
                    } else {

                        // The GPS fix is fresh on this path, so location is non-null and the inner
                        // null check always passes.
                        Log.i(TAG, "ContentMainOperatorRunnable locat-->" + location);

                        if (location != null) {
                            Message message = new Message();
                            message.what = FINDGPS;
                            message.obj = context;
                            handler.sendMessage(message);
                            /*
                             * 1. 获取到了位置
                             */
                            String lng = location.get("lng");
                            String lat = location.get("lat");
                            double lata = Double.valueOf(lat);
                            double lnga = Double.valueOf(lng);
                            double[] latlng = MarsAdreess.transFormLatLngChinaOfMars(lata, lnga);
                            location.put("lat", latlng[0] + "");
                            location.put("lng", latlng[1] + "");
                            lat = latlng[0] + "";
                            lng = latlng[1] + "";
                            // getSOSEmail2Server returns its response as a string, so the server
                            // report finishes on this worker before the SMS step begins.
                            operator.sendSosRequestToServer(context, location);
                            if (!userID.equals("")) {
                                boolean b = SendSMSManager
                                        .getInstance()
                                        .sendMessage1(context, Integer.parseInt(userID),
                                                lat, lng,
                                                prefix1 + number1,
                                                prefix2 + number2,
                                                prefix3 + number3, prefix1, prefix2,
                                                prefix3);
                                sendSMSBroadcast(context, b);
                            } else {
                                /*
                                 * 1.1 没有获取到用户id
                                 */
                                Log.i(TAG, "ContentMainOperator sendSosRequest result no id!");
                                // A fix was found but there is no user id, so no SMS is sent and
                                // the outcome is reported as FAIL.
                                sendSMSBroadcast(context, false);
                            }
                        }
                    }

                }

                /**
                 * 
                 * 功能：通知UI短信发送成功/失败
                 * 
                 * @param context
                 * @param isSendMessageSuccess
                 */
                private void sendSMSBroadcast(Context context, boolean isSendMessageSuccess) {
                    // Turns the SMS result into one of the two BLE SOS broadcast actions that
                    // listeners use to learn the outcome, since sendSosRequest itself always
                    // returns false.
                    if (isSendMessageSuccess) {
                        Log.i(TAG, "ContentMainOperator sendSosRequest result success");
                        BleServiceHelper.sendBroadcast(context, "com.braveto.helo.BLE_SOS_REQUEST_OK");
                    } else {
                        Log.i(TAG, "ContentMainOperator sendSosRequest result send error");
                        BleServiceHelper.sendBroadcast(context, "com.braveto.helo.BLE_SOS_REQUEST_FAIL");
                    }

                }
            }).start();
        }
        return false;

    }

    /**
     * 功能：上报离线数据
     * 
     * @param context
     */
    public static void sendLoadDataToServer(final Context context) {
        // Offline data is one JSON string stored under a single preference key. An empty string
        // means nothing is waiting, and no request is made.
        Log.d(TAG, "sendLoadDataToServer go");
        String outLineJsonString = PrefUtils.getString(context, "offline_data_json_string", "");
        if (!TextUtils.isEmpty(outLineJsonString)) {
            // The names array and the following values pair up by position. userID gets the local
            // user id, and data gets the stored JSON string unchanged.
            Map<String, String> parameter = NetWorkAccessTools.getParameterMap(new String[] { "userID", "data" },
                    UserInformationUtils.getUserIDLocal(context), outLineJsonString);
            // Posts to the "bleOffData.do" action with request code 0. The anonymous listener
            // reacts only to success and failure.
            NetWorkAccessTools
                    .initNetWorkAccessTools(context).postRequest(HttpUtil.getURLWithActionName("bleOffData.do"),
                            parameter, null, 0, new NetWorkAccessTools.RequestTaskListener<JSONObject>() {

                                @Override
                                public void onRequestStart(int requestCode) {

                                }

                                @Override
                                public void onRequestSuccess(JSONObject t, int requestCode) {
                                    Log.d("sendLoadDataToServer", "onRequestSuccess and the json is " + t.toString());
                                    // The stored string is cleared only after a successful
                                    // response. A failure keeps it, so the next call sends the
                                    // same data again.
                                    PrefUtils.setString(context, "offline_data_json_string", "");
                                }

                                @Override
                                public void onRequestLoading(int requestCode, long current, long count) {

                                }

                                @Override
                                public void onRequestFinish() {

                                }

                                @Override
                                public void onRequestFail(int requestCode) {
                                    // On failure nothing is cleared, so the data stays queued for
                                    // the next attempt.
                                    Log.d(TAG, "sendLoadDataToServer upload outline data failed! the requestCode is "
                                            + requestCode);
                                }
                            });
        } else {
            Log.d(TAG, "sendLoadDataToServer dont't have out_line data");
        }

    }

    /**
     * 
     * 功能：根据GPS获取位置
     * 
     * @param context
     *            上下文
     * @return 没有位置或位置已过期时返回null
     */
    private static Map<String, String> getGpsLocation(Context context) {
        Map<String, String> maps = null;
        // Reads only the cached last-known GPS fix and never requests a new one. A device that has
        // not recently fixed therefore yields null.
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        String locationProvider = LocationManager.GPS_PROVIDER;
        Location location = locationManager
                .getLastKnownLocation(locationProvider);
        if (location != null) {
            // 判断定位时间是否过期
            long deltaTime = System.currentTimeMillis() - location.getTime();
            if (deltaTime <= DELTA_TIME) {
                double latitude = location.getLatitude(); // 纬度
                double longitude = location.getLongitude(); // 经度
                System.out.println("--->>纬度：" + latitude);
                System.out.println("--->>经度：" + longitude);
                maps = new HashMap<String, String>();
                // The "ok" status gives the GPS map the same shape as a successful fallback
                // result, so callers check both the same way.
                maps.put("status", "ok");
                maps.put("lat", String.valueOf(location.getLatitude()));
                maps.put("lng", String.valueOf(location.getLongitude()));
            }

        } else {
            System.out.println("--->>loacation为null");
        }
        return maps;
    }

    /**
     * 向服务器发送的拼接字符串
     *
     * @param latitude  纬度
     * @param longitude 经度
     * @param address  地址
     * @return 已经拼接好的字符串
     */
    private String contentToServerSplice(Context context, String latitude, String longitude, String address) {
        // Builds the message body that carries coordinates, starting with the stored name and
        // surname. An unset name or surname contributes an empty string.
        String name = PrefUtils.getString(context, "USER_INFO_NAME", "");
        String surname = PrefUtils.getString(context, "USER_INFO_SURNAME", "");

        // The timestamp is the time of sending in the default locale, not the time of the fix.
        SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",
                Locale.getDefault());
        String dateString = sDateFormat.format(new Date());

        // Four map links are built from the same "q=loc:lat,lng" query, two on google.com hosts
        // and two on google.cn hosts. Example: lat 31.2 and lng 121.5 give
        // "...maps?q=loc:31.2,121.5".
        String email_path = "http://www.google.cn/maps?q=loc:" + latitude
                + "," + longitude;
        String path_google_maps = "http://www.google.com/maps?q=loc:"
                + latitude + "," + longitude;
        String sms_path = "http://maps.google.com/maps?q=loc:" + latitude
                + "," + longitude;

        String sms_path_cn = "http://maps.google.cn/maps?q=loc:" + latitude
                + "," + longitude;

        // With no address the text is a single space, so the activation phrase and the date are
        // not run together.
        String text = " ";
        if (address != null) {
            text =  address;
        }
        // 拼接SOS短信字符串
        String content = name + " "
                + surname
                + " "
                + context.getResources()
                .getString(
                        R.string.sos_sms_activate)+ text
                + " " + dateString
                + " "
                + context.getResources()
                .getString(R.string.sos_sms_location)
                + " "
                + context.getResources().getString(
                R.string.sos_message_browser)
                + ": "
                + path_google_maps
                + "\n"
                + " "
                + context.getResources().getString(
                R.string.sos_message_google_maps)
                + ": "
                + sms_path
                + "\n"
                + context.getResources().getString(
                R.string.sos_new_email_warn1)
                + " "
                + context.getResources().getString(
                R.string.sos_message_browser)
                + ": "
                + email_path
                + "\n"
                + " "
                + context.getResources().getString(
                R.string.sos_message_google_maps)
                + ": " + sms_path_cn;
        // The result joins the name, activation text, address, date and the four labelled links,
        // separated by line breaks.
        return content;
    }

    /**
     * 
     * 功能：向服务器上报SOS邮件
     * 
     * @param context
     * @param location
     */
    private void sendSosRequestToServer(Context context, Map<String, String> location) {
        // Sends the SOS report to the server; the location may be null, non-ok, or ok with
        // coordinates. The name and surname feed the body, the subject and the short tips string.
        String name = PrefUtils.getString(context, "USER_INFO_NAME", "");
        String surname = PrefUtils.getString(context, "USER_INFO_SURNAME", "");

        SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",
                Locale.getDefault());
        String dateString = sDateFormat.format(new Date());
        // 拼接SOS邮件字符串
        Map<String, String> map = location;
        // This placeholder stays as the body when the status is "ok" but lat or lng is missing.
        String content = "- -";
        String lng = null;
        String lat = null;
        // Only a map with status "ok" uses coordinates. A null map or any other status falls to
        // the "location missed" body.
        if (map != null && "ok".equals(map.get("status"))) {
            Log.i("sqs", "获取经纬度map" + location.size());
            Log.i("sqs", "经纬度map是否异常:" + "errorMessage:===" + (String) map.get("errorMessage") + "errorToString:==="
                    + (String) map.get("errorToString"));
            Log.i("sqs", "成功获取经纬度!开始拼接字符串" + "lat:" + (String) map.get("lat") + "lng:" + (String) map.get("lng"));
            // 有经纬度
            if (map.get("lat") != null && map.get("lng") != null) {
                content = contentToServerSplice(context,map.get("lat"), map.get("lng"), map.get("address"));
            }
            lng = map.get("lng");
            lat = map.get("lat");
        } else {
            Log.i("sqs", "上传服务器获取经纬度为空！");
            content = name + " " + surname + " "
                    + context.getResources().getString(R.string.sos_sms_activate)
                    + " " + dateString
                    + " "
                    + context.getResources().getString(R.string.sos_sms_location)
                    + ": "
                    + context.getResources().getString(R.string.location_missed);
        }

        // Missing coordinates become "0" so the tips string always has four slash-separated parts.
        // Note the order is lng then lat, for example "SOS/<name> <surname>/121.5/31.2".
        if (lng == null) {
            lng = "0";
        }
        if (lat == null) {
            lat = "0";
        }
        // ios 接受的数据
        String contentTips = "SOS/" + name + " " + surname + "/" + lng + "/" + lat;
        String subject = name
                + " "
                + surname
                + " "
                + context.getResources().getString(R.string.sos_new_title2);
        // Wraps contentTips as the alert text inside an "aps" JSON object, built by string
        // concatenation rather than by JSONObject.
        String contentIos = "{\"aps\":{\"alert\":\"" + contentTips + "\"}}";

        // 请求上报SOS
        String result = HttpUrlRequest.getInstance().getSOSEmail2Server(
                context, UserInformationUtils.getUserIDLocal(context),
                content, subject, contentIos, contentTips, "sendIosMail.do");
        // The call blocks this worker thread until it returns. A null result skips parsing.
        Log.d("sqs", "sendIosMail.do发邮件！！！" + result);
        if (result != null) {
            // 解析返回的json
            try {
                // Only "statusCode" is read. A parse failure is printed and does not change what
                // the caller broadcasts afterwards.
                JSONObject jsonObject = new JSONObject(result);
                jsonObject.getInt("statusCode");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
    // Handler
    private static Handler handler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            // Each what-code shows one long toast built from the Context carried in msg.obj. A
            // null obj skips the toast, and unknown codes are ignored.
            switch (msg.what) {
                case FINDGPS:
                    Context context1 = (Context) msg.obj;
                    if (context1 != null) {
                        Toast.makeText(
                                context1,
                                context1.getResources().getString(
                                        R.string.sos_new_toast1),
                                Toast.LENGTH_LONG).show();
                    }
                    break;
                case NOGPS:
                    Context context2 = (Context) msg.obj;
                    if (context2 != null) {
                        Toast.makeText(
                                context2,
                                context2.getResources().getString(
                                        R.string.sos_new_toast2),
                                Toast.LENGTH_LONG).show();
                    }
                    break;
                case STARTGPS:
                    Context context3 = (Context) msg.obj;
                    if (context3 != null) {
                        Toast.makeText(
                                context3,
                                context3.getResources().getString(
                                        R.string.sos_new_toast3),
                                Toast.LENGTH_LONG).show();
                    }
                    break;
                case STARTBASEWIFI:
                    Context context5 = (Context) msg.obj;
                    if (context5 != null) {
                        Toast.makeText(
                                context5,
                                context5.getResources().getString(
                                        R.string.sos_new_toast5),
                                Toast.LENGTH_LONG).show();
                    }
                    break;
                case NOBASEWIFI:
                    Context context6 = (Context) msg.obj;
                    if (context6 != null) {
                        Toast.makeText(
                                context6,
                                context6.getResources().getString(
                                        R.string.sos_new_toast6),
                                Toast.LENGTH_LONG).show();
                    }
                    break;
                case BASEWIFIOK:
                    Context context7 = (Context) msg.obj;
                    if (context7 != null) {
                        Toast.makeText(
                                context7,
                                context7.getResources().getString(
                                        R.string.sos_new_toast7),
                                Toast.LENGTH_LONG).show();
                    }
                    break;
                case LOCATIONFAIL:
                    Context context8 = (Context) msg.obj;
                    if (context8 != null) {
                        Toast.makeText(
                                context8,
                                context8.getResources().getString(
                                        R.string.sos_new_toast8),
                                Toast.LENGTH_LONG).show();
                    }
                    break;
                // Unlike the other codes, 10008 and 10009 show fixed literal texts instead of
                // string resources.
                case 10008:
                    Context context = (Context) msg.obj;
                    if (context != null) {
                        Toast.makeText(context, "发送邮件成功!!", Toast.LENGTH_LONG).show();
                    }
                    break;
                case 10009:
                    Context context10 = (Context) msg.obj;
                    if (context10 != null) {
                        Toast.makeText(context10, "发送邮件失败!!", Toast.LENGTH_LONG).show();
                    }
                    break;

            }
        }
    };

    @Override
    public void onRequestStart(int requestCode) {

    }

    @Override
    public void onRequestLoading(int requestCode, long current, long count) {

    }

    @Override
    public void onRequestSuccess(JSONObject t, int requestCode) {

        Log.d("sqs", t + "sos提交网络");
        // Only request code RESQUEST_SOS (21) is handled, and only by reading "statusCode". Every
        // other code is ignored.
        switch (requestCode) {
            case RESQUEST_SOS:
                try {
                    t.getInt("statusCode");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;

            default:
                break;
        }

    }

    @Override
    public void onRequestFail(int requestCode) {
        // A failure is only logged; nothing is retried here.
        Log.d("sqs", requestCode + "sos提交网络失败");
    }

    @Override
    public void onRequestFinish() {

    }

    /**
     * Follows the same flow as sendSosRequest with two differences. When the fallback returns null
     * or status "exception", it starts sendSosRequest over. When a GPS fix exists but there is no
     * user id, it sends no broadcast.
     */
    public static  boolean  sendFirstSosRequest(Context context) {
        operator = new ContentMainOperator();
        String number1 = PrefUtils.getString(context, USER_INFO_SOS_NUMBER1, "");
        String number2 = PrefUtils.getString(context, USER_INFO_SOS_NUMBER2, "");
        String number3 = PrefUtils.getString(context, USER_INFO_SOS_NUMBER3, "");

        String prefix1 = PrefUtils.getString(context, USER_INFO_SOS_PREFIX1, "");
        String prefix2 = PrefUtils.getString(context, USER_INFO_SOS_PREFIX2, "");
        String prefix3 = PrefUtils.getString(context, USER_INFO_SOS_PREFIX3, "");

        String userID = PrefUtils.getString(context, "User_Info_UserId", "");
        Log.i(TAG, "ContentMainOperatorid--->" + userID);
        // The same preference reads as in sendSosRequest, so both entry points depend on the same
        // keys and "" defaults.
        Log.e("sqs", "PREfix!!!!!!!!!id--->" + prefix1);

        // 判断没有电话号码
        if ("".equals(number1) && "".equals(number2) && "".equals(number3)) {
            /*
             * 1. 没有紧急联系人
             */
            BleServiceHelper.sendBroadcast(context, "com.braveto.helo.BLE_SOS_REQUEST_FAIL");
            String info = context.getResources().getString(R.string.sos_new_toast10);

            Toast.makeText(context, info, Toast.LENGTH_SHORT).show();
            Log.i(TAG, "ContentMainOperator sendSosRequest phone num is null!");
        } else {
            // 至少有一个紧急联系人

            new Thread(new Runnable() {

                @Override
                public void run() {
                    Log.i(TAG, "ContentMainOperatorRunnable-->");
                    // 只使用10分钟内的GPS定位
                    Map<String, String> location = getGpsLocation(context);
                    Message message1 = new Message();
                    message1.what = STARTGPS;
                    message1.obj = context;
                    handler.sendMessage(message1);
                    if (location == null) {
                        // 没有可用的GPS定位
                        Message message = new Message();
                        message.what = NOGPS;
                        message.obj = context;
                        handler.sendMessage(message);
                        location = AddressInfoUtil.getLocation(context);

                        Message message2 = new Message();
                        message2.what = STARTBASEWIFI;
                        message2.obj = context;
                        handler.sendMessage(message2);
                        // 基站定位失败则重新走一遍完整的SOS流程
                        if (null == location || "exception".equals(location.get("status"))) {
                            Log.d("sqs","定位不成功,再定位一次");
                            // The retry runs from this worker. sendSosRequest checks the numbers
                            // again, replaces operator and starts another thread, which tries GPS
                            // and the fallback once more and sends its own broadcast. This worker
                            // then ends.
                            sendSosRequest(context);

                        } else {
                            if (!"ok".equals(location.get("status"))) {
                                // Posts no LOCATIONFAIL toast before reporting, unlike the same
                                // branch in sendSosRequest.
                                operator.sendSosRequestToServer(context, location);
                                if (!userID.equals("")) {
                                    SendSMSManager.getInstance().sendMessage2(context, Integer.parseInt(userID),
                                            prefix1 + number1, prefix2 + number2,
                                            prefix3 + number3);
                                }
                                sendSMSBroadcast(context, false);
                            } else {
                                Message message3 = new Message();
                                message3.what = BASEWIFIOK;
                                message3.obj = context;
                                handler.sendMessage(message3);
                                String lng = location.get("lng");
                                String lat = location.get("lat");
                                double lata = Double.valueOf(lat);
                                double lnga = Double.valueOf(lng);
                                // As above, latitude is index 0 and longitude index 1. The map is
                                // updated before the server report.
                                double[] latlng = MarsAdreess.transFormLatLngChinaOfMars(lata, lnga);
                                lat = latlng[0] + "";
                                lng = latlng[1] + "";
                                location.put("lat", latlng[0] + "");
                                location.put("lng", latlng[1] + "");
                                operator.sendSosRequestToServer(context, location);

                                // SMS is attempted only when a user id exists. The result of
                                // sendMessage1 chooses the OK or FAIL broadcast.
                                boolean b = !userID.equals("") && SendSMSManager.getInstance().sendMessage1(context, Integer.parseInt(userID),lat, lng,
                                        prefix1 + number1, prefix2 + number2,
                                        prefix3 + number3, prefix1, prefix2,
                                        prefix3);
                                sendSMSBroadcast(context, b);
                            }
                        }
                    } else {

                        Log.i(TAG, "ContentMainOperatorRunnable locat-->" + location);

                        if (location != null) {
                            Message message = new Message();
                            message.what = FINDGPS;
                            message.obj = context;
                            handler.sendMessage(message);
                            /*
                             * 1. 获取到了位置
                             */
                            String lng = location.get("lng");
                            String lat = location.get("lat");
                            double lata = Double.valueOf(lat);
                            double lnga = Double.valueOf(lng);
                            double[] latlng = MarsAdreess.transFormLatLngChinaOfMars(lata, lnga);
                            location.put("lat", latlng[0] + "");
                            location.put("lng", latlng[1] + "");
                            lat = latlng[0] + "";
                            lng = latlng[1] + "";
                            // Reports the fresh GPS position to the server before trying SMS, and
                            // this happens even when there is no user id.
                            operator.sendSosRequestToServer(context, location);
                            if (!userID.equals("")) {
                                boolean b = SendSMSManager
                                        .getInstance()
                                        .sendMessage1(context, Integer.parseInt(userID),
                                                lat, lng,
                                                prefix1 + number1,
                                                prefix2 + number2,
                                                prefix3 + number3, prefix1, prefix2,
                                                prefix3);
                                // When the user id is empty, this path only logs and sends no OK
                                // or FAIL broadcast, whereas sendSosRequest broadcasts FAIL in the
                                // same case.
                                sendSMSBroadcast(context, b);
                            } else {
                                /*
                                 * 1.1 没有获取到用户id
                                 */
                                Log.i(TAG, "ContentMainOperator sendSosRequest result no id!");
                            }
                        }
                    }

                }

                /**
                 *
                 * 功能：通知UI短信发送成功/失败
                 *
                 * @param context
                 * @param isSendMessageSuccess
                 */
                private void sendSMSBroadcast(Context context, boolean isSendMessageSuccess) {
                    // Same outcome mapping as in sendSosRequest: OK only when the SMS step
                    // reported success.
                    if (isSendMessageSuccess) {
                        Log.i(TAG, "ContentMainOperator sendSosRequest result success");
                        BleServiceHelper.sendBroadcast(context, "com.braveto.helo.BLE_SOS_REQUEST_OK");
                    } else {
                        Log.i(TAG, "ContentMainOperator sendSosRequest result send error");
                        BleServiceHelper.sendBroadcast(context, "com.braveto.helo.BLE_SOS_REQUEST_FAIL");
                    }

                }
            }).start();
        }
        // Always returns false whatever happens. The real outcome arrives later through the BLE
        // SOS broadcasts.
        return false;

    }
}
