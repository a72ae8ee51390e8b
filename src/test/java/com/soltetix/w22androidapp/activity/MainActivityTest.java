/*
 * Robolectric tests that drive the main screen end to end for a signed-in user. Each test signs in
 * through signIn, which starts and resets the server replacement, stores the user's ids and clears
 * the app's static state. The test then seeds readings, profiles or followings on the replacement,
 * or posts them through MeasureRun, and reaches MainActivity the way the launcher does: by
 * building WelcomeActivity and starting the intent it asked for. AppRun.until pumps the main
 * looper until replies land in views, preferences or static fields such as
 * MainContentFragment.mainNewestArrayListString. ReadingDetailTest reuses signIn, and closeStore
 * runs after each test because the database handle lives in static fields.
 */
package com.soltetix.w22androidapp.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.braveto.helo.GlobalData;
import com.braveto.helo.MyApplication;
import com.soltetix.stubs.server.ServerReplacement;
import com.soltetix.stubs.wristband.Wristband;
import com.soltetix.w22androidapp.AppRun;
import com.soltetix.w22androidapp.R;
import com.soltetix.w22androidapp.constant.FollowingInfo;
import com.soltetix.w22androidapp.constant.MainDataList;
import com.soltetix.w22androidapp.constant.SleepMainNewestDomin;
import com.soltetix.w22androidapp.db.DBManager;
import com.soltetix.w22androidapp.fragment.ChangeUserInfoFragment;
import com.soltetix.w22androidapp.fragment.MainContentFragment;
import com.soltetix.w22androidapp.fragment.MeasureRun;
import com.soltetix.w22androidapp.fragment.MySettingsFragment;
import com.soltetix.w22androidapp.fragment.sos.FragmentGuardians;
import com.soltetix.w22androidapp.fragment.sos.Fragment_SOS_list;
import com.soltetix.w22androidapp.fragment.wecare.WeCareFragment;
import com.soltetix.w22androidapp.helper.PopWindowHelper;
import com.soltetix.w22androidapp.utils.PrefUtils;
import com.soltetix.w22androidapp.utils.UserInformationUtils;
import com.soltetix.w22androidapp.utils.WecareDialog;
import com.soltetix.w22androidapp.view.IphoneTreeView;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** The main screen (J05, J06, J07, J09, J31, J34, J53) for a signed-in user started from the launcher. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * The user's helo id, and the one the registration posts use, so those posts update this same
     * account; ServerReplacement.mainUserId maps it to the user id the phone stores.
     */
    private static final String HELO = "900001";
    private Context ctx;
    private String userId;

    /**
     * Runs before every test, so each one starts with this user's ids already in preferences; ctx
     * is the Robolectric application shared by every activity the test builds.
     */
    @Before
    public void signedIn() {
        ctx = RuntimeEnvironment.getApplication();
        userId = signIn(ctx, HELO);
    }

    /** A signed-in user on a freshly started phone, with the server replacement running; returns the user id. */
    static String signIn(Context ctx, String helo) {
        // Reset runs on every sign-in, so data added by an earlier test is not seen; the
        // newest-values test also calls it mid-test to show the phone working without the server's
        // readings.
        ServerReplacement.start();
        ServerReplacement.reset();
        // Both ids go into preferences under the keys the app reads when it starts; the helo id
        // alone decides which account the server answers for.
        String userId = ServerReplacement.mainUserId(helo);
        PrefUtils.setString(ctx, "User_Info_UserId_Helo", helo);
        PrefUtils.setString(ctx, "User_Info_UserId", userId);
        // The host's networks carry their type names, as on a phone (the screens look them up by name).
        for (NetworkInfo n : ctx.getSystemService(ConnectivityManager.class).getAllNetworkInfo()) {
            // Every network that is not Wi-Fi gets the name MOBILE, so a host with several
            // networks ends up with only these two names.
            ReflectionHelpers.setField(n, "mTypeName", n.getType() == ConnectivityManager.TYPE_WIFI ? "WIFI" : "MOBILE");
        }
        // A new process starts with these (the app keeps them in static fields).
        MainActivity.isMysetting = false;
        GlobalData.status_Connected = false;
        GlobalData.status_Connecting = false;
        GlobalData.status_Scanning = false;
        GlobalData.isMain = true;
        // Nulling the cached list and dates makes the next main screen load its timeline afresh
        // instead of showing what an earlier test left in these fields.
        GlobalData.GlobalData_list = null;
        GlobalData.GlobalData_datedata = null;
        return userId;
    }

    /**
     * JUnit runs this after every test, including a failing one, so a broken test does not leave
     * the handle open for the next.
     */
    @After
    public void closeStore() {
        // The app keeps its database handle in static fields, which outlive this test's files.
        new DBManager(ctx).closeDB();
    }

    /**
     * The main screen is built with the exact intent the welcome screen started, so whatever
     * extras the welcome screen passes reach it as they would on a phone.
     */
    private MainActivity launch() {
        Activity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        Intent next = shadowOf(welcome).getNextStartedActivity();
        return Robolectric.buildActivity(MainActivity.class, next).setup().get();
    }

    /**
     * Date offset whole days from now, in the JVM's time zone; for example, -1 gives yesterday.
     * The L suffix keeps offset times 86400000 in long arithmetic.
     */
    private static String day(int offset) {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date(System.currentTimeMillis() + offset * 86400000L));
    }

    /** Posts a registration-service action as any client would. */
    private static void registration(String params) {
        // params is sent as a raw form body, for example
        // action=personal_info&UserIDHelo=900001&name=Ada; nothing here encodes it, so values must
        // not contain & or =.
        MeasureRun.postTo("http://api.service.example/registrationhelo.php", params);
    }

    @Test
    public void newestValuesAndTimelineComeFromTheServersReadings() {
        ServerReplacement.addReading(userId, "Heart Rate", "72", day(0) + " 08:10:00");
        ServerReplacement.addReading(userId, "Blood Pressure", "121/79", day(0) + " 09:20:00");
        ServerReplacement.addReading(userId, "Steps", "3000", day(-1) + " 21:00:00");
        MainActivity main = launch();
        IphoneTreeView tree = main.findViewById(R.id.iphone_tree_view);
        // Two readings today and one yesterday give two day groups; the wait covers the
        // asynchronous load from the server.
        AppRun.until(() -> tree.getExpandableListAdapter().getGroupCount() == 2);
        ExpandableListAdapter days = tree.getExpandableListAdapter();
        // Group 0 is today, with its heart-rate and blood-pressure rows, and group 1 is yesterday,
        // with its single steps row.
        assertEquals(2, days.getChildrenCount(0));
        assertEquals(1, days.getChildrenCount(1));
        // The blood pressure 121/79 is split across slots 0 and 1, heart rate sits at slot 2 and
        // steps at slot 8; slot 3 has no reading of its kind and keeps the placeholder "--".
        String[] newest = MainContentFragment.mainNewestArrayListString;
        assertEquals("121", newest[0]);
        assertEquals("79", newest[1]);
        assertEquals("72", newest[2]);
        assertEquals("3000", newest[8]);
        assertEquals("--", newest[3]);

        // The next start shows the readings kept on the phone, without the server.
        main.finish();
        // The server's readings are dropped and the static caches nulled as on a fresh start. Slot
        // 2 is set back to "--", so the wait below can only pass once the relaunched screen writes
        // 72 again from the phone's own store.
        ServerReplacement.reset();
        GlobalData.GlobalData_list = null;
        GlobalData.GlobalData_datedata = null;
        newest[2] = "--";
        IphoneTreeView again = launch().findViewById(R.id.iphone_tree_view);
        AppRun.until(() -> "72".equals(MainContentFragment.mainNewestArrayListString[2]));
        AppRun.until(() -> again.getExpandableListAdapter().getGroupCount() == 2);
    }

    @Test
    public void profileIsFetchedWhenThePhoneHasNone() throws Exception {
        // The profile exists only on the server before launch, so the screen has to fetch it. The
        // wait ends when the height 170 reaches preferences, and the name from the same reply is
        // checked after.
        registration("action=personal_info&UserIDHelo=" + HELO + "&name=Ada&height=170&weight=60");
        launch();
        AppRun.until(() -> "170".equals(UserInformationUtils.getUserInfoFromSP(ctx).getHeight()));
        assertEquals("Ada", UserInformationUtils.getUserInfoFromSP(ctx).getName());
    }

    @Test
    public void aProfileTheServiceDoesNotHaveIsToldToTheUser() {
        // The replacement has no account for this helo id. The wait reads the toast's text from
        // its R.id.text_view child, because this toast carries its own view.
        PrefUtils.setString(ctx, "User_Info_UserId_Helo", "999999");
        MainActivity main = launch();
        AppRun.until(() -> ShadowToast.getLatestToast() != null && main.getString(R.string.get_the_personal_info_failed)
                .equals(((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.text_view)).getText().toString()));
    }

    @Test
    public void vipRefreshKeepsAnUnpaidUserOutsideTheGates() {
        // The VIP flag is set to 1 before launch. The refresh then stores 0 under
        // VIP_HELO_WORLD_ACCOUNT, where -1 means nothing stored yet, and clears the
        // application-wide flag as well.
        MyApplication.Application_Vip = 1;
        launch();
        AppRun.until(() -> PrefUtils.getInt(ctx, "VIP_HELO_WORLD_ACCOUNT", -1) != -1);
        assertEquals(0, PrefUtils.getInt(ctx, "VIP_HELO_WORLD_ACCOUNT", -1));
        assertEquals(0, MyApplication.Application_Vip);
    }

    /** J53: the phone registers the user's id as its push alias; a push to it arrives, one to another alias does not. */
    @Test
    public void pushAliasIsTheUserId() {
        MainActivity main = launch();
        // Two more accounts are registered, and each id is the server's user id for the helo id
        // that registeredUser returns.
        String bea = ServerReplacement.mainUserId(ServerReplacement.registeredUser("bea@mail.example", "", "", "Bea"));
        String cid = ServerReplacement.mainUserId(ServerReplacement.registeredUser("cid@mail.example", "", "", "Cid"));
        // Bea's phone asks to follow Cid, then this user: the server pushes each request to the followed user.
        MeasureRun.post("friends/saveuserrequestinfo.action", "userId=" + bea + "&friendId=" + cid + "&userName=Bea");
        // Idling lets the first push be handled; no WecareDialog means a request pushed to another
        // user's alias is not shown on this phone.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(main.getSupportFragmentManager().getFragments().stream().anyMatch(f -> f instanceof WecareDialog));
        MeasureRun.post("friends/saveuserrequestinfo.action", "userId=" + bea + "&friendId=" + userId + "&userName=Bea");
        AppRun.until(() -> main.getSupportFragmentManager().getFragments().stream().anyMatch(f -> f instanceof WecareDialog));
    }

    @Test
    public void menuOpensClosesAndOpensItsScreens() {
        MainActivity main = launch();
        // The same top-menu icon toggles the sliding menu, so a second click closes what the first
        // one opened.
        main.findViewById(R.id.iv_topmenu_maincontent).performClick();
        assertTrue(main.getSlidingMenu().isMenuShowing());
        main.findViewById(R.id.iv_topmenu_maincontent).performClick();
        assertFalse(main.getSlidingMenu().isMenuShowing());

        // The report and plan rows start LeftMenuChildActivity with the row's title string as the
        // "title" extra, and the help row starts an ACTION_VIEW intent.
        main.findViewById(R.id.layout_leftmenu_report).performClick();
        Intent report = shadowOf(main).getNextStartedActivity();
        assertEquals(LeftMenuChildActivity.class.getName(), report.getComponent().getClassName());
        assertEquals(main.getString(R.string.str_Myreport), report.getStringExtra("title"));
        main.findViewById(R.id.layout_leftmenu_help).performClick();
        assertEquals(Intent.ACTION_VIEW, shadowOf(main).getNextStartedActivity().getAction());

        main.findViewById(R.id.layout_leftmenu_plan).performClick();
        assertEquals(main.getString(R.string.str_Plantitle), shadowOf(main).getNextStartedActivity().getStringExtra("title"));

        // Each pair is a menu row id and the fragment class it must put in
        // contentmain_framelayout. The loop waits for each page in turn, so every click replaces
        // the page the previous click opened.
        Object[][] pages = { { R.id.layout_leftmenu_setting, MySettingsFragment.class },
                { R.id.layout_leftmenu_wecare, WeCareFragment.class }, { R.id.layout_leftmenu_guardian, Fragment_SOS_list.class },
                { R.id.layout_leftmenu_guardian2, FragmentGuardians.class } };
        for (Object[] page : pages) {
            main.findViewById((Integer) page[0]).performClick();
            AppRun.until(() -> ((Class<?>) page[1]).isInstance(main.getSupportFragmentManager().findFragmentById(R.id.contentmain_framelayout)));
        }
    }

    @Test
    public void editedPersonalInfoIsSaved() {
        // The account's units are set to LB and FT on the server. The wait makes sure the profile
        // reaches preferences before the form opens, since the form's labels are read from it.
        registration("action=personal_info&UserIDHelo=" + HELO + "&um_weight=LB&um_height=FT");
        MainActivity main = launch();
        AppRun.until(() -> "FT".equals(UserInformationUtils.getUserInfoFromSP(ctx).getUmHeight()));
        main.findViewById(R.id.layout_leftmenu_personal_info).performClick();
        AppRun.until(() -> main.getSupportFragmentManager().findFragmentById(R.id.contentmain_framelayout) instanceof ChangeUserInfoFragment);
        // An lb/ft account's labels name its units.
        assertEquals("Weight (lb)", ((TextView) main.findViewById(R.id.changeinfo_label_weight)).getText().toString());
        // The height label shows inches for an FT account, so the labels follow the stored unit
        // codes and are not copied from them.
        assertEquals("Height (in)", ((TextView) main.findViewById(R.id.changeinfo_label_height)).getText().toString());
        ((EditText) main.findViewById(R.id.changeinfo_et_weight)).setText("64");
        ((EditText) main.findViewById(R.id.changeinfo_et_height)).setText("181");
        // Tapping the completed button saves the form. The wait ends when the height 181 reaches
        // preferences, and the weight 64 from the same save is checked after.
        main.findViewById(R.id.layout_setting_changeinfo_completed).performClick();
        AppRun.until(() -> "181".equals(UserInformationUtils.getUserInfoFromSP(ctx).getHeight()));
        assertEquals("64", UserInformationUtils.getUserInfoFromSP(ctx).getWeight());
    }

    @Test
    public void quitClosesTheAppAndBackTwiceGoesHome() {
        MainActivity main = launch();
        // Two back presses in a row start the home screen, an intent with CATEGORY_HOME; the
        // activity is not finished by them.
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(shadowOf(main).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));

        // Quit asks for confirmation through an AlertDialog, and its positive button finishes the
        // activity once the looper runs.
        main.findViewById(R.id.layout_leftmenu_quit).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppRun.until(main::isFinishing);
    }

    @Test
    public void nonVipUserSeesTheGateOnFriendsData() throws Exception {
        // Two followed friends, one female and one male, registered through the registration
        // service; only the first has a reading, a heart rate of 66 today.
        String first = ServerReplacement.mainUserId("900002");
        String second = ServerReplacement.mainUserId("900003");
        registration("action=personal_info&UserIDHelo=900002&name=Bea&gender=F");
        registration("action=personal_info&UserIDHelo=900003&name=Cid&gender=M");
        ServerReplacement.addFollowing(userId, first, "1");
        ServerReplacement.addFollowing(userId, second, "1");
        ServerReplacement.addReading(first, "Heart Rate", "66", day(0) + " 07:00:00");
        MainActivity main = launch();
        // the user's own readings are in first (a later reply would overwrite the friend's page)
        AppRun.until(() -> ShadowLog.getLogsForTag("sqs").stream().anyMatch(l -> l.msg.contains("frendsInfos长度frendsInfos = 2"))
                && PrefUtils.getInt(ctx, "GET_MAIN_DATA_KEY", -1) == 1);
        // Adding friends is closed to this non-VIP user, so the add-friend button is disabled.
        assertFalse(main.findViewById(R.id.main_activity_title_add_friend).isEnabled());

        main.findViewById(R.id.main_activity_title_pop_name).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView rows = popup.getContentView().findViewById(R.id.popwindow_listview);
        // The popup lists the two friends and then a last row for the user's own timeline. The
        // male friend's row is disabled and shows the male icon, while the other two rows stay
        // enabled.
        assertEquals(3, rows.getAdapter().getCount());
        assertTrue(rows.getAdapter().isEnabled(0));
        assertFalse(rows.getAdapter().isEnabled(1));
        assertTrue(rows.getAdapter().isEnabled(2));
        ImageView sex = rows.getAdapter().getView(1, null, rows).findViewById(R.id.lv_item_sex_iv);
        assertEquals(R.drawable.icon_wecare_detail_top_man1, shadowOf(sex.getDrawable()).getCreatedFromResId());

        // Choosing the first friend loads that friend's readings: 66 lands in slot 2, the
        // friend-page flag is set and the title shows the friend's name.
        rows.performItemClick(null, 0, 0);
        AppRun.until(() -> "66".equals(MainContentFragment.mainNewestArrayListString[2]));
        assertTrue(GlobalData.isFriendMainPage);
        assertEquals("Bea", ((TextView) main.findViewById(R.id.main_activity_title_pop_name)).getText().toString());

        // The last row goes back to the user's own timeline.
        main.findViewById(R.id.main_activity_title_pop_name).performClick();
        ((ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.popwindow_listview)).performItemClick(null, 2, 2);
        // The user has no readings of their own, so going back puts "--" in slot 2, clears the
        // friend-page flag and restores the default title.
        AppRun.until(() -> "--".equals(MainContentFragment.mainNewestArrayListString[2]));
        assertFalse(GlobalData.isFriendMainPage);
        assertEquals(main.getString(R.string.main_activity_pop_name),
                ((TextView) main.findViewById(R.id.main_activity_title_pop_name)).getText().toString());
    }

    /**
     * The friend switcher's helper reads each friend's reply by day: a reply may leave its first day empty, a
     * later reply replaces the earlier one, and the popup lists the friends once each time it opens.
     */
    @Test
    public void friendSwitcherReadsEachReplyOnItsOwn() throws Exception {
        MainActivity main = launch();
        FollowingInfo.FollowingFrendsInfo bea = new FollowingInfo.FollowingFrendsInfo();
        bea.name = "Bea";
        // The helper gets one friend and the activity; the listener records a copy of each reply's
        // date list and its number of readings, so later replies cannot change what was recorded.
        PopWindowHelper helper = new PopWindowHelper(new ArrayList<>(List.of(bea)), main);
        List<List<String>> dates = new ArrayList<>();
        List<Integer> readings = new ArrayList<>();
        helper.setFriendDataListListener(new PopWindowHelper.getFriendDataListener() {
            public void getFriendDataList(List<MainDataList> data, List<String> date, int at, List<SleepMainNewestDomin> sleep) {
                dates.add(new ArrayList<>(date));
                readings.add(data.size());
            }
            public void goToTimeLine() { }
            public void onClickFriendName() { }
        });
        // Every care flag in each reply is set to 1.
        String flags = "careBloodPressure:1,careBreathRate:1,careEcg:1,careSteps:1,careHeartRate:1,careMood:1,careSleepQuality:1";
        String hr = "{measureType:'Heart Rate',measureData:'66',measureDateUtcToLocalStr:'%s 07:00:00'}";
        // The first reply has an empty date1 and one reading in date2, so only 2026-03-10 is
        // reported. The second reply has only date1, in the date-T-time form, and gives
        // 2026-03-12. Both replies use request code 1001.
        helper.onRequestSuccess(new JSONObject("{statusCode:1,info:[{" + flags + ",date1:[],date2:["
                + String.format(hr, "2026-03-10") + "]}]}"), 1001);
        helper.onRequestSuccess(new JSONObject("{statusCode:1,info:[{" + flags + ",date1:["
                + String.format(hr, "2026-03-12").replace(" 07", "T07") + "]}]}"), 1001); // the date-T-time form
        // Each call reports only its own day with one reading, so the second reply replaced the
        // first instead of adding to it.
        assertEquals(List.of(List.of("2026-03-10"), List.of("2026-03-12")), dates);
        assertEquals(List.of(1, 1), readings);

        // Both times the popup has two rows, the one friend and the own-timeline row, so opening
        // it again does not list the friend twice.
        for (int i = 0; i < 2; i++) {
            helper.createPopWindow(main, main.findViewById(R.id.main_activity_title_pop_name));
            ListView rows = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                    .findViewById(R.id.popwindow_listview);
            assertEquals(2, rows.getAdapter().getCount());
        }
    }

    @Test
    public void withoutReadingsTheTimelineShowsItsEmptyState() {
        MainActivity main = launch();
        // GET_MAIN_DATA_KEY becomes 1 when the main data load is done. With no readings the
        // timeline still shows one group, with no rows, and slot 2 keeps "--".
        AppRun.until(() -> PrefUtils.getInt(ctx, "GET_MAIN_DATA_KEY", -1) == 1);
        ExpandableListAdapter days = ((IphoneTreeView) main.findViewById(R.id.iphone_tree_view)).getExpandableListAdapter();
        assertEquals(1, days.getGroupCount());
        assertEquals(0, days.getChildrenCount(0));
        assertEquals("--", MainContentFragment.mainNewestArrayListString[2]);
    }

    @Test
    public void hiddenCollectionListShowsItsSampleRows() {
        // LeftMenuChildActivity is opened directly with the collection title, without the main
        // screen. It must show ten rows, with footer views not counted.
        Intent intent = new Intent(ctx, LeftMenuChildActivity.class).putExtra("title", ctx.getString(R.string.str_Collectiontitle));
        LeftMenuChildActivity child = Robolectric.buildActivity(LeftMenuChildActivity.class, intent).setup().get();
        // The list is looked up only after the wait, because it is not yet in the layout when
        // setup returns.
        AppRun.until(() -> child.findViewById(R.id.my_collection_listviews1) != null);
        ListView rows = child.findViewById(R.id.my_collection_listviews1);
        assertEquals(10, rows.getAdapter().getCount() - rows.getFooterViewsCount());
    }

    @Test
    public void failedSosRequestIsToldToTheUser() {
        MainActivity main = launch();
        // Only the action string is broadcast, with no extras; the main screen's receiver answers
        // with the SOS failure toast.
        main.sendBroadcast(new Intent("com.braveto.helo.BLE_SOS_REQUEST_FAIL"));
        AppRun.until(() -> main.getString(R.string.guardian_sos_failed).equals(ShadowToast.getTextOfLatestToast()));
    }

    /** The main screen started with the band advertising nearby, its bind dialog shown. */
    private MainActivity launchToBindDialog(Wristband band) {
        // Bluetooth is enabled and the band advertises before launch, so the screen's search can
        // find it. The 200 ms of looper time lets the search start before the wait for the
        // "dialog" fragment.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        band.advertise();
        MainActivity main = launch();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        AppRun.until(() -> bindDialog(main) != null);
        return main;
    }

    /**
     * Returns null until a fragment is added under the "dialog" tag; the cast fails if that tag
     * holds anything other than a DialogFragment.
     */
    private static DialogFragment bindDialog(MainActivity main) {
        return (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("dialog");
    }

    @Test
    public void aBandRefusedInTheDialogIsNotKeptAndTheSearchStartsAgain() {
        Wristband band = new Wristband();
        MainActivity main = launchToBindDialog(band);
        DialogFragment bind = bindDialog(main);
        // Refusing leaves the band unbound, and nothing is stored under the Target preference, so
        // the empty default comes back.
        bind.getDialog().findViewById(R.id.tv_dialog_no).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertFalse(band.isBound());
        assertEquals("", PrefUtils.getString(ctx, "Target", ""));
        // the search starts again and finds the band, which asks once more
        AppRun.until(() -> bindDialog(main) != null && bindDialog(main) != bind);
    }

    @Test
    public void aFoundBandIsBoundFromTheDialogAndItsBatteryShown() {
        Wristband band = new Wristband();
        MainActivity main = launchToBindDialog(band);
        // Accepting binds the band. The screen then shows its battery, 80%, and the connected
        // Bluetooth icon.
        bindDialog(main).getDialog().findViewById(R.id.tv_dialog_yes).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        AppRun.until(() -> main.findViewById(R.id.tv_power_show).getVisibility() == View.VISIBLE);
        assertEquals("80%", ((TextView) main.findViewById(R.id.tv_power_show)).getText().toString());
        assertEquals(R.drawable.helo_bleconn,
                shadowOf(((ImageView) main.findViewById(R.id.iv_topmenu_mainble)).getDrawable()).getCreatedFromResId());

        // out of range, the bound band is searched for; back in range, it links again by itself (J11)
        TextView status = main.findViewById(R.id.main_activity_second_title_helo_conn);
        // Out of range, the status text shows the search for the bound band. The 11 s of looper
        // time after the band returns gives it room to be found and linked again without any tap.
        band.leaveRange();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals(main.getString(R.string.ble_connect_status_search_target), status.getText().toString());
        band.returnToRange();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(11000));
        assertTrue(band.isConnected());
        assertEquals(main.getString(R.string.ble_connect_status_connected), status.getText().toString());
    }
}
