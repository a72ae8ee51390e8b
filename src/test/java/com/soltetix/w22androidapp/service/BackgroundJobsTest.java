package com.soltetix.w22androidapp.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.telephony.SmsManager;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.braveto.helo.GlobalData;
import com.soltetix.stubs.server.ServerReplacement;
import com.soltetix.stubs.wristband.Wristband;
import com.soltetix.w22androidapp.AppRun;
import com.soltetix.w22androidapp.R;
import com.soltetix.w22androidapp.activity.MainActivity;
import com.soltetix.w22androidapp.activity.WelcomeActivity;
import com.soltetix.w22androidapp.adpter.PopSosDialog;
import com.soltetix.w22androidapp.db.DBManager;
import com.soltetix.w22androidapp.db.Person;
import com.soltetix.w22androidapp.fragment.MainContentFragment;
import com.soltetix.w22androidapp.fragment.MeasureRun;
import com.soltetix.w22androidapp.net.HttpUrlRequest;
import com.soltetix.w22androidapp.utils.PrefUtils;
import com.soltetix.w22androidapp.utils.WecareDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

import cn.jpush.android.api.JPushInterface;

/**
 * J26-J29, J49, J51: the records the stand-in wristband takes on its own reach the app while the main
 * screen is open: stored, queued, notified, shown, uploaded from the report entry, and guarded; and
 * the pushes that reach the app's receiver end in their notification or screen.
 */
@RunWith(RobolectricTestRunner.class)
public class BackgroundJobsTest {

    private static final String HELO = "900310";
    private final Context app = RuntimeEnvironment.getApplication();
    private final Wristband band = new Wristband();
    private String userId;
    private MainActivity main;
    /** Five minutes ago, as the band's clock (device-local seconds) tells it. */
    private final long at = (System.currentTimeMillis() - 300000 + TimeZone.getDefault().getRawOffset()) / 1000;

    @Before
    public void signedInWithTheBand() {
        ServerReplacement.start();
        ServerReplacement.reset();
        userId = ServerReplacement.mainUserId(HELO);
        PrefUtils.setString(app, "User_Info_UserId_Helo", HELO);
        PrefUtils.setString(app, "User_Info_UserId", userId);
        for (NetworkInfo n : app.getSystemService(ConnectivityManager.class).getAllNetworkInfo()) {
            ReflectionHelpers.setField(n, "mTypeName", n.getType() == ConnectivityManager.TYPE_WIFI ? "WIFI" : "MOBILE");
        }
        GlobalData.status_Connected = GlobalData.status_Connecting = GlobalData.status_Scanning = false;
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        band.setBound(true);
        PrefUtils.setString(app, "Target", band.address);
        band.advertise();
        // a phone with a SIM: the SMS manager knows its subscription (Robolectric has no SMS service to ask)
        ReflectionHelpers.setField(SmsManager.getDefault(), "mSubId", 1);
        shadowOf(SmsManager.getDefault()).clearLastSentTextMessageParams();
    }

    @After
    public void closeDatabase() {
        // the receiver's 3-second notification countdowns run out before the next test
        idle(4000);
        new DBManager(app).closeDB();
    }

    /** From the launcher to the main screen, its first load done and the band linked. */
    private void launch() {
        Activity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        Intent next = shadowOf(welcome).getNextStartedActivity();
        main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        AppRun.until(() -> GlobalData.status_Connected && PrefUtils.getInt(app, "GET_MAIN_DATA_KEY", 0) == 1);
    }

    private void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** 20 s after the band's last record the main screen reloads from the store, on a thread of its own. */
    private void awaitMainScreenReload() {
        GlobalData.GlobalData_list = null;
        idle(21000);
        AppRun.until(() -> GlobalData.GlobalData_list != null);
    }

    private List<String> stored(String type) {
        List<String> out = new ArrayList<>();
        for (Person p : new DBManager(app).queryFromType(userId, type)) {
            out.add(p.measureData);
        }
        return out;
    }

    private String notification(int id) {
        Notification n = shadowOf(app.getSystemService(NotificationManager.class)).getNotification(id);
        return n == null ? null : shadowOf(n).getContentText().toString();
    }

    private String queue() {
        return PrefUtils.getString(app, "offline_data_json_string", "");
    }

    /** J26 */
    @Test
    public void automaticRecordsAreStoredQueuedNotifiedAndShown() {
        launch();
        band.sendRecord(2, at, 76);
        band.sendRecord(8, at, 129 | 83 << 8);
        band.sendRecord(5, at, 1);
        idle(500);

        assertEquals(List.of("76"), stored("Heart Rate"));
        assertEquals(List.of("129/83"), stored("Blood Pressure"));
        assertEquals(List.of("Calm"), stored("Mood"));
        assertEquals(3, JSON.parseArray(queue()).size());
        assertEquals(app.getString(R.string.notification_automatic_measurements), notification(3));

        awaitMainScreenReload();
        assertEquals("76", MainContentFragment.mainNewestArrayListString[2]);
        assertEquals("129", MainContentFragment.mainNewestArrayListString[0]);
        assertEquals("Calm", MainContentFragment.mainNewestArrayListString[4]);
    }

    /** J27 */
    @Test
    public void sleepRecordsAreStoredNotifiedAndShown() {
        launch();
        band.sendSleepRecord(1, at, 300);
        band.sendSleepRecord(2, at, 95);
        band.sendSleepRecord(3, at, 0);
        band.sendRecord(2, at, 58);
        idle(500);

        assertEquals(List.of("300"), stored("SLEEP LIGHT"));
        assertEquals(List.of("95"), stored("SLEEP DEEP"));
        assertEquals(1, stored("TURN OVER").size());
        assertEquals(app.getString(R.string.notification_sleep), notification(0));

        awaitMainScreenReload();
        assertEquals("06:35", MainContentFragment.mainNewestArrayListString[7]);
        assertEquals("95.0", MainContentFragment.mainNewestArrayListString[6]);
    }

    /** J28 */
    @Test
    public void theReportEntryUploadsTheQueue() {
        launch();
        band.sendRecord(7, at, 15);
        band.sendRecord(1, at, 4200);
        idle(500);
        assertEquals(2, JSON.parseArray(queue()).size());

        main.findViewById(R.id.layout_leftmenu_report).performClick();
        AppRun.until(() -> queue().isEmpty());
        String days = HttpUrlRequest.getInstance().queryUserMainDataUp((Context) app, userId, "find3DayData.do");
        assertTrue(days, days.contains("\"measureData\":\"15\"") && days.contains("\"measuretype\":\"Breath Rate\""));
        assertTrue(days, days.contains("\"measureData\":\"4200\"") && days.contains("\"measuretype\":\"Steps\""));
    }

    private void guardianSettings() {
        PrefUtils.setString(app, "GUARDIAN_LOWERVALUE_HEARTRATE", "50");
        PrefUtils.setString(app, "GUARDIAN_HIGHERVALUE_HEARTRATE", "120");
        PrefUtils.setString(app, "GUARDIAN_NOTIFYONME", "1");
        PrefUtils.setString(app, "GUARDIAN_SOS_FUNCTION", "1");
        PrefUtils.setString(app, "User_info_sos_prefix1", "+44");
        PrefUtils.setString(app, "User_info_sos_number1", "7700900456");
        PrefUtils.setString(app, "USER_INFO_NAME", "Ada");
    }

    private List<String> guardianNotifications() {
        List<String> out = new ArrayList<>();
        for (Notification n : shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications()) {
            String text = shadowOf(n).getContentText().toString();
            if (text.contains(app.getString(R.string.guardian_notify_measure_content1))) {
                out.add(text);
            }
        }
        return out;
    }

    /**
     * J29: a paid user's normal readings alert no one; an abnormal heart rate raises the notification, the
     * SMS and the server's alert.
     */
    @Test
    public void anAbnormalReadingAlertsTheGuardiansOfAPaidUser() {
        ServerReplacement.setPaid(HELO, true);
        guardianSettings();
        launch();
        AppRun.until(() -> PrefUtils.getInt(app, "VIP_HELO_WORLD_ACCOUNT", 0) == 1);
        band.sendRecord(2, at, 72);
        band.sendRecord(7, at, 14);
        awaitMainScreenReload();
        assertTrue(guardianNotifications().isEmpty());
        assertEquals(null, shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams());

        band.sendRecord(2, at + 60, 141);
        awaitMainScreenReload();

        List<String> shown = guardianNotifications();
        assertEquals(1, shown.size());
        assertTrue(shown.get(0), shown.get(0).contains(" 141"));
        String sms = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getDestinationAddress();
        assertEquals("+447700900456", sms);
        AppRun.until(() -> ServerReplacement.alarms(userId).size() == 1);
        String alarm = ServerReplacement.alarms(userId).get(0);
        assertTrue(alarm, alarm.startsWith("sendMessageToGuardian.do") && alarm.contains("content=GUARDIAN<")
                && alarm.contains("isToSOS=1"));
    }

    /** J29's gate: the server answers unpaid, so the same reading alerts no one. */
    @Test
    public void anUnpaidUserRaisesNoGuardianAlert() {
        guardianSettings();
        launch();
        AppRun.until(() -> PrefUtils.getInt(app, "VIP_HELO_WORLD_ACCOUNT", -1) == 0);
        band.sendRecord(2, at, 141);
        awaitMainScreenReload();
        assertEquals("141", MainContentFragment.mainNewestArrayListString[2]);

        assertTrue(guardianNotifications().isEmpty());
        assertEquals(null, shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams());
        assertTrue(ServerReplacement.alarms(userId).isEmpty());
    }

    /**
     * J26 without the main screen: after a boot, and while the user is on the Guardians page, the band's
     * records are stored and queued and nothing breaks when the reload falls due; the main screen shows
     * them when it is next shown.
     */
    @Test
    public void recordsArrivingWithoutTheMainScreenAreKept() {
        // a fresh process: no main screen has been shown since it started
        ReflectionHelpers.setStaticField(LoadDataReceiver.class, "listener", null);
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED).setPackage(app.getPackageName()));
        AppRun.until(() -> GlobalData.status_Connected);
        band.sendRecord(2, at, 88);
        band.sendRecord(8, at, 141 | 92 << 8);
        idle(21000);
        assertEquals(List.of("88"), stored("Heart Rate"));
        assertEquals(List.of("141/92"), stored("Blood Pressure"));

        launch();
        main.findViewById(R.id.layout_leftmenu_guardian2).performClick();
        idle(100);
        band.sendRecord(2, at + 60, 90);
        idle(21000);
        assertTrue(stored("Heart Rate").contains("90"));
        assertEquals(3, JSON.parseArray(queue()).size());

        main.onBackPressed();
        AppRun.until(() -> "90".equals(MainContentFragment.mainNewestArrayListString[2]));
    }

    /** Another person using the app on their own phone; their user id there. */
    private static String otherPhone(String name) {
        return ServerReplacement.mainUserId(ServerReplacement.registeredUser(name + "@mail.example", "", "", name));
    }

    /** The person's band raises SOS: their app posts it as ContentMainOperator does. */
    private static void sos(String from, String tips) {
        MeasureRun.post("sendIosMail.do", "userID=" + from + "&content=SOS&subject=SOS&notice="
                + URLEncoder.encode("{\"aps\":{\"alert\":\"" + tips + "\"}}", StandardCharsets.UTF_8)
                + "&details=" + URLEncoder.encode(tips, StandardCharsets.UTF_8));
    }

    /** The person lists someone, found by the app's lookup as using the app, as SOS contact. */
    private static void sosContact(String of, String heloId) {
        MeasureRun.post("addSosContact.do", "userID=" + of + "&sosUserName=Ada&prefix=%2B44"
                + "&sosPhoneNumber=7700900123&country=UK&email=&isHelo=1&userIDHelo=" + heloId);
    }

    /**
     * J49: a friend's SOS alert, pushed by the server to their SOS contacts who use the app, is notified
     * and shown with links to where the friend is; one pushed to another user's alias reaches nothing here.
     */
    @Test
    public void aFriendsSosAlertIsNotifiedAndShown() {
        launch();
        String cid = otherPhone("cid");
        sosContact(cid, ServerReplacement.registeredUser("dan@mail.example", "", "", "Dan"));
        sos(cid, "SOS/Cid Neri/7.68/45.07");
        idle(100);
        assertEquals(null, notification(2));
        assertFalse(ShadowDialog.getLatestDialog() instanceof PopSosDialog);

        String bea = otherPhone("bea");
        sosContact(bea, HELO);
        sos(bea, "SOS/Bea Rossi/9.19/45.4642");
        idle(100);

        assertTrue(notification(2), notification(2).startsWith("Bea Rossi "));
        Dialog shown = ShadowDialog.getLatestDialog();
        assertTrue(shown instanceof PopSosDialog && shown.isShowing());
        String links = ((TextView) shown.findViewById(R.id.tv_position_sos)).getText().toString();
        assertTrue(links, links.contains("http://www.google.com/maps?q=loc:45.4642,9.19"));
    }

    /**
     * J51: a paid user I follow marks me as guardian; their guardian alert, pushed by the server to their
     * guardians when the follower switch is on, is notified with the reading.
     */
    @Test
    public void aGuardianAlertIsNotified() {
        launch();
        String beaHelo = ServerReplacement.registeredUser("bea@mail.example", "", "", "Bea");
        String bea = ServerReplacement.mainUserId(beaHelo);
        ServerReplacement.setPaid(beaHelo, true);
        ServerReplacement.addFollowing(userId, bea, "1");
        // Bea's Guardians page marks me, her follower, as guardian.
        MeasureRun.post("saveWeCareGuardian.do", "userID=" + bea + "&data="
                + URLEncoder.encode("[{\"friendId\":" + userId + ",\"isGuardian\":1}]", StandardCharsets.UTF_8));
        // Her GuardianHelper's alert, the follower switch off and then on.
        String alert = "userID=" + bea + "&subject=Guardian&content="
                + URLEncoder.encode("GUARDIAN<Bea: heart rate 141.", StandardCharsets.UTF_8) + "&isToSOS=0&isToWeCare=";
        MeasureRun.post("sendMessageToGuardian.do", alert + "0");
        idle(100);
        assertFalse(notificationTexts().contains("Bea: heart rate 141."));

        MeasureRun.post("sendMessageToGuardian.do", alert + "1");
        idle(100);
        assertTrue(notificationTexts().toString(), notificationTexts().contains("Bea: heart rate 141."));
    }

    private List<String> notificationTexts() {
        List<String> texts = new ArrayList<>();
        for (Notification n : shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications()) {
            texts.add(shadowOf(n).getContentText().toString());
        }
        return texts;
    }

    /** A follow request and the news of a new app or firmware are notified and handed on to the main screen. */
    @Test
    public void theOtherPushesAreNotifiedAndHandedOn() {
        launch();
        JPushInterface.sendMessage(app, "{\"msgType\":1,\"info\":[{\"id\":7,\"name\":\"Bea\"}]}", "");
        AppRun.until(() -> notification(6) != null);
        assertTrue(notification(6), notification(6).startsWith("Bea "));
        assertTrue(main.getSupportFragmentManager().getFragments().stream().anyMatch(f -> f instanceof WecareDialog));

        JPushInterface.sendMessage(app, "{\"alert\":\"helo has update\",\"aps\":{\"filePath\":"
                + "\"http://app-server.example/w22.apk\",\"versionName\":\"2.1\"}}", "");
        idle(100);
        assertEquals(app.getString(R.string.receive_new_app_on_server), notification(4));
        assertEquals(app.getString(R.string.updateappmanager_text_viewtitle),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());

        JPushInterface.sendMessage(app, "{\"alert\":\"firmware update\",\"aps\":{\"versionCode\":2040,"
                + "\"filePath\":\"http://app-server.example/w22.bin\",\"versionName\":\"2.4\",\"MD5\":\"00\"}}", "");
        idle(100);
        assertEquals(app.getString(R.string.receive_new_firmware_on_server), notification(5));
        assertEquals(app.getString(R.string.updateappmanager_text_viewtitlefirmware),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
    }
}
