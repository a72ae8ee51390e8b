/*
 * Drives the settings pages as a user would: each test starts WelcomeActivity, follows its intent
 * to MainActivity, opens the settings from the left menu, then clicks rows, dialogs and popups,
 * waiting with AppRun.until for the page or the answer. Requests go to ServerReplacement. The
 * wristband is a Wristband object that advertises, is bound and is connected through
 * MyApplication.scanLeDevice before the settings open. The app keeps its state in static
 * GlobalData flags, preferences and a database handle, so signedIn sets them before each test and
 * closeStore sets the flags again afterwards. Results are checked on preferences, toasts, dialogs
 * and on what the band received.
 */
package com.soltetix.w22androidapp.fragment;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.braveto.helo.GlobalData;
import com.braveto.helo.MyApplication;
import com.soltetix.stubs.server.ServerReplacement;
import com.soltetix.stubs.wristband.Wristband;
import com.soltetix.w22androidapp.AppRun;
import com.soltetix.w22androidapp.R;
import com.soltetix.w22androidapp.activity.LeftMenuChildActivity;
import com.soltetix.w22androidapp.activity.LoginActivity;
import com.soltetix.w22androidapp.activity.MainActivity;
import com.soltetix.w22androidapp.activity.WelcomeActivity;
import com.soltetix.w22androidapp.constant.RegisterWGN_List_domin;
import com.soltetix.w22androidapp.db.DBManager;
import com.soltetix.w22androidapp.fragment.wgn.RegisterWGN_ListFragment;
import com.soltetix.w22androidapp.fragment.wgn.RegisterWGN_LoginFragment;
import com.soltetix.w22androidapp.utils.PrefUtils;
import com.soltetix.w22androidapp.view.PickerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.Random;
import java.util.function.BooleanSupplier;

/**
 * The settings screen (J08, J13, J14, J20, J54, J55, J57, J59-J62) and the plan (J58), opened from
 * the left menu of a signed-in user.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /**
     * The id stored under User_Info_UserId_Helo; ServerReplacement.mainUserId derives the main-API
     * id from it.
     */
    private static final String HELO = "900101";
    private Context ctx;
    /**
     * Set by openSettings; content() and the tests that click through main need openSettings to
     * have run first.
     */
    private MainActivity main;

    @Before
    public void signedIn() {
        // Both user ids are stored before any activity starts, so WelcomeActivity finds a
        // signed-in user and moves on to MainActivity.
        ServerReplacement.start();
        ServerReplacement.reset();
        ctx = RuntimeEnvironment.getApplication();
        PrefUtils.setString(ctx, "User_Info_UserId_Helo", HELO);
        PrefUtils.setString(ctx, "User_Info_UserId", ServerReplacement.mainUserId(HELO));
        // Robolectric's networks have no type name, so each gets WIFI or MOBILE as on a device.
        for (NetworkInfo n : ctx.getSystemService(ConnectivityManager.class).getAllNetworkInfo()) {
            ReflectionHelpers.setField(n, "mTypeName", n.getType() == ConnectivityManager.TYPE_WIFI ? "WIFI" : "MOBILE");
        }
        // These statics outlive a single test, so each test sets them again: settings not open,
        // main screen on, and no connection, connecting or scanning.
        MainActivity.isMysetting = false;
        GlobalData.isMain = true;
        GlobalData.status_Connected = GlobalData.status_Connecting = GlobalData.status_Scanning = false;
    }

    @After
    public void closeStore() {
        // The app keeps its database handle and these flags in static fields, which outlive this
        // test; a new start of the app has the flags as below.
        new DBManager(ctx).closeDB();
        GlobalData.isReconnect = true;
        GlobalData.isOnFirmwareUpdating = false;
    }

    /** The next activity the app started by its class (requests such as switching Bluetooth on are passed over). */
    private static String next(Activity a) {
        // Intents without a component, such as a request to switch Bluetooth on, are skipped; the
        // loop also uses them up, so a later call sees only newer intents.
        for (Intent i; (i = shadowOf(a).getNextStartedActivity()) != null; ) {
            if (i.getComponent() != null) {
                return i.getComponent().getClassName();
            }
        }
        return null;
    }

    /**
     * The fragment in the main content frame, which shows which settings page is open.
     */
    private Fragment content() {
        return main.getSupportFragmentManager().findFragmentById(R.id.contentmain_framelayout);
    }

    /** Starts the app from its launcher and opens the settings from the left menu. */
    private void openSettings() {
        // The welcome screen must hand over to MainActivity; Robolectric does not act on that
        // intent, so MainActivity is built separately.
        Activity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        assertEquals(MainActivity.class.getName(), next(welcome));
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.layout_leftmenu_setting).performClick();
        AppRun.until(() -> content() instanceof MySettingsFragment);
    }

    /** The text of the app's latest toast (the app shows its own toast view). */
    private static String toast() {
        Toast t = ShadowToast.getLatestToast();
        // The app's toast view keeps its text in R.id.text_view, so the text is read from that
        // view.
        return t == null ? null : ((TextView) t.getView().findViewById(R.id.text_view)).getText().toString();
    }

    /** A bound wristband the app is connected to. */
    private Wristband connectedBand() {
        return connectedBand(80);
    }

    /**
     * Bluetooth is switched on, then the band advertises and is bound, its address is stored as
     * Target and a scan runs; 100 ms of main-looper time must be enough to connect, or the
     * assertion fails.
     */
    private Wristband connectedBand(int battery) {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        Wristband band = new Wristband();
        // connectedBand() passes 80; the low-battery test passes 29.
        band.battery = battery;
        band.advertise();
        band.setBound(true);
        PrefUtils.setString(ctx, "Target", band.address);
        MyApplication.scanLeDevice(ctx, true);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertTrue(GlobalData.status_Connected);
        return band;
    }

    @Test
    public void logOutForgetsTheUserAndANewStartShowsSignIn() {
        openSettings();
        main.findViewById(R.id.layout_setting_exit).performClick();
        // Pressing the positive button of the logout dialog signs out; idling the looper lets
        // LoginActivity start.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(LoginActivity.class.getName(), next(main));
        assertTrue(main.isFinishing());
        // The stored user id is blank now, so a new start from WelcomeActivity leads to sign-in.
        assertEquals("", PrefUtils.getString(ctx, "User_Info_UserId", ""));

        Activity again = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        assertEquals(LoginActivity.class.getName(), next(again));
    }

    @Test
    public void bpCalibrationResetForgetsTheStoredCalibration() {
        // A stored calibration value and its flag; the yes button of the reset dialog must empty
        // both.
        PrefUtils.setString(ctx, "bp_measument_to_local", "120/80");
        PrefUtils.setString(ctx, "bp_measument_to_status", "TRUE");
        openSettings();
        main.findViewById(R.id.layout_reset_calibration).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.bt_yes).performClick();
        assertEquals("", PrefUtils.getString(ctx, "bp_measument_to_local", ""));
        assertEquals("", PrefUtils.getString(ctx, "bp_measument_to_status", ""));
    }

    @Test
    public void ledLevelsOfTheNightReachTheWristband() {
        Wristband band = connectedBand();
        openSettings();
        main.findViewById(R.id.layout_led_control).performClick();
        AppRun.until(() -> content() instanceof LedSettingFragment);
        // Night mode is chosen before the bars are set; night is what sets the top bit of the
        // second value.
        main.findViewById(R.id.ll_mysetting_head_right_night).performClick();
        ((SeekBar) main.findViewById(R.id.blue_seekbar)).setProgress(24);
        ((SeekBar) main.findViewById(R.id.green_seekbar)).setProgress(100);
        ((SeekBar) main.findViewById(R.id.red_seekbar)).setProgress(55);
        // Worked example: 24 → 2, 100 → 10, 55 → 5.5 → 6; the first value puts green in the high
        // nibble and blue in the low one, (10 << 4) | 2 = 162, and the second is 0x80 | 0x70 | 6 =
        // 246.
        main.findViewById(R.id.my_setting_led_save).performClick();
        AppRun.until(() -> main.getString(R.string.my_setting_led_set_light_success).equals(toast()));
        // blue 2, green 10, red 6 (tenths, rounded); night sets the top bit of the second value
        assertArrayEquals(new int[] {(10 << 4) | 2, 0x80 | 0x70 | 6}, band.getLed());
    }

    @Test
    public void aboutShowsTheAppAndFirmwareVersionsAndThePluginPageOpens() throws Exception {
        connectedBand();
        openSettings();
        main.findViewById(R.id.layout_setting_aboutdevice).performClick();
        AppRun.until(() -> content() instanceof AboutMeFragment);
        // The software version shown must be the installed versionCode read from the package
        // manager.
        int installed = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0).versionCode;
        assertEquals(String.valueOf(installed), ((TextView) main.findViewById(R.id.tvsoftversion)).getText().toString());
        assertEquals("2030", ((TextView) main.findViewById(R.id.tvfirmversion)).getText().toString());
        // Each of the four policy texts must hold exactly one link span.
        for (int policy : new int[] {R.id.ierms_of_service, R.id.privacy_policy, R.id.use_policy, R.id.user_license_agreement}) {
            CharSequence text = ((TextView) main.findViewById(policy)).getText();
            assertEquals(1, ((Spanned) text).getSpans(0, text.length(), URLSpan.class).length);
        }

        // The left menu leads back to the settings page, where the plugin row opens the plugin
        // search page.
        main.findViewById(R.id.layout_leftmenu_setting).performClick();
        AppRun.until(() -> content() instanceof MySettingsFragment);
        main.findViewById(R.id.layout_setting_plugin).performClick();
        AppRun.until(() -> content() instanceof TempPluginSearchFragment);
    }

    @Test
    public void planIntervalPickedInTheLeftMenuReachesTheWristband() {
        Wristband band = connectedBand();
        openSettings();
        main.findViewById(R.id.layout_leftmenu_plan).performClick();
        // The plan row starts LeftMenuChildActivity by intent, and the test builds the activity
        // from that intent.
        LeftMenuChildActivity child = Robolectric.buildActivity(LeftMenuChildActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        AppRun.until(() -> child.findViewById(R.id.tv_itemMyPlan_Time) != null);
        child.findViewById(R.id.tv_itemMyPlan_Time).performClick();
        // The picker lives in a popup window, found as Robolectric's latest popup.
        View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        PickerView picker = popup.findViewById(R.id.weight_pv);
        // three rows up: 120 -> 30 -> 45 -> 60
        float row = Math.max(picker.getHeight() / 5f, 1f);
        // Pressing at 10 rows and releasing at 6.5 drags 3.5 rows upward, enough for the three
        // steps from 120 to 60.
        picker.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 10 * row, 0));
        picker.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 6.5f * row, 0));
        popup.findViewById(R.id.btn_selectweight_success).performClick();
        // The band must receive 60; the value is also kept under timeplan in plantimedata.
        AppRun.until(() -> band.getPlan() == 60);
        assertEquals(child.getString(R.string.str_MyPlanFragment_ok), toast());
        assertEquals(60, child.getSharedPreferences("plantimedata", Context.MODE_PRIVATE).getInt("timeplan", 0));
    }

    /** Opens the world account page and links the account "anna.w" (password "s3cret") with the given password. */
    private void linkWorldAccount(String password) {
        // The account exists on the server with the right password; any other password passed here
        // must fail.
        ServerReplacement.addWorldAccount("anna.w", "s3cret");
        openSettings();
        main.findViewById(R.id.layout_setting_worldaccount).performClick();
        AppRun.until(() -> content() instanceof WorldAccountFragment);
        ((EditText) main.findViewById(R.id.wgn_et_username)).setText("anna.w");
        ((EditText) main.findViewById(R.id.wgn_et_pwd)).setText(password);
        main.findViewById(R.id.tv_wgn_link).performClick();
    }

    @Test
    public void worldAccountLinksAndUnlinks() {
        linkWorldAccount("s3cret");
        // A link stores the account name under LINKED_WGN_ACCOUNT and shows the unlink row with
        // that name.
        AppRun.until(() -> "anna.w".equals(PrefUtils.getString(ctx, "LINKED_WGN_ACCOUNT", "")));
        assertEquals("anna.w", ((TextView) main.findViewById(R.id.tv_wgn_unlink_username)).getText().toString());
        assertTrue(main.findViewById(R.id.tv_wgn_unlink).isShown());

        main.findViewById(R.id.tv_wgn_unlink).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog unlink = ShadowDialog.getLatestDialog();
        ((EditText) unlink.findViewById(R.id.et_unlink_pwd_confirm)).setText("s3cret");
        // Unlinking asks for the password again in a dialog; when it matches, the stored name is
        // emptied and the link row comes back.
        unlink.findViewById(R.id.tv_unlink_confirm).performClick();
        AppRun.until(() -> PrefUtils.getString(ctx, "LINKED_WGN_ACCOUNT", "").isEmpty());
        assertTrue(main.findViewById(R.id.tv_wgn_link).isShown());
    }

    /** Whether the latest dialog is a progress dialog that has closed (its request was answered). */
    private static boolean progressClosed() {
        // Only a ProgressDialog that has been dismissed counts, so a dialog still open, or one of
        // another kind, keeps the wait going.
        Dialog d = ShadowDialog.getLatestDialog();
        return d instanceof ProgressDialog && !d.isShowing();
    }

    @Test
    public void worldAccountLinkAnsweredAfterThePageIsLeftShowsNothing() {
        ServerReplacement.addWorldAccount("anna.w", "s3cret");
        openSettings();
        main.findViewById(R.id.layout_setting_worldaccount).performClick();
        // the page first asks whether an account is linked
        AppRun.until(() -> content() instanceof WorldAccountFragment && progressClosed());
        Dialog lookup = ShadowDialog.getLatestDialog();
        ((EditText) main.findViewById(R.id.wgn_et_username)).setText("anna.w");
        ((EditText) main.findViewById(R.id.wgn_et_pwd)).setText("s3cret");
        // The page is left right after link is pressed; the wait ends once a newer progress dialog
        // has closed, and the settings page must still be showing.
        main.findViewById(R.id.tv_wgn_link).performClick();
        main.findViewById(R.id.layout_leftmenu_setting).performClick();
        AppRun.until(() -> ShadowDialog.getLatestDialog() != lookup && progressClosed());
        assertTrue(content() instanceof MySettingsFragment);
    }

    /** Lets the app run, its clock moving with the time (the wristband answers after delays), until the condition holds. */
    private static void runUntil(BooleanSupplier condition) {
        // Each poll first moves the main looper on by 50 ms, so the band's delayed answers keep
        // arriving.
        AppRun.until(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            return condition.getAsBoolean();
        });
    }

    /** Opens "check for updates" and presses one of its buttons; returns the dialog offering the update. */
    private AlertDialog checkForUpdates(int button, int offer) {
        // button picks the app or the firmware check; offer is the string the offer dialog's
        // message must equal, which also tells the two offers apart.
        openSettings();
        main.findViewById(R.id.layout_setting_checkupdata).performClick();
        AppRun.until(() -> content() instanceof CheckForUpdates);
        main.findViewById(button).performClick();
        String text = main.getString(offer);
        AppRun.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && text.contentEquals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()));
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void newerAppIsOfferedDownloadedAndHandedToTheInstaller() throws Exception {
        int installed = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0).versionCode;
        byte[] apk = new byte[5000];
        // A fixed seed makes the 5000 package bytes the same on every run, so the file handed to
        // the installer can be compared byte for byte.
        new Random(1).nextBytes(apk);
        // installed + 1 makes the served version one newer than the installed one, and the page
        // shows it after the last-version label.
        ServerReplacement.putAppVersion(123456789, installed + 1, "2.0", 0, apk);
        AlertDialog offer = checkForUpdates(R.id.btn_check_appversion, R.string.updateappmanager_text_viewcontent);
        assertEquals(main.getString(R.string.str_updata_last) + (installed + 1),
                ((TextView) main.findViewById(R.id.tv_check_version_new_app)).getText().toString());
        offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent[] install = new Intent[1];
        // Started activities are read until an ACTION_VIEW one appears; it must carry the
        // package-archive type and a file that holds exactly the served bytes.
        AppRun.until(() -> (install[0] = shadowOf(main).getNextStartedActivity()) != null
                && Intent.ACTION_VIEW.equals(install[0].getAction()));
        assertEquals("application/vnd.android.package-archive", install[0].getType());
        assertArrayEquals(apk, Files.readAllBytes(Paths.get(install[0].getData().getPath())));
    }

    @Test
    public void newerFirmwareIsDownloadedCheckedAndFlashedToTheWristband() {
        Wristband band = connectedBand();
        byte[] image = new byte[1013];
        // 1013 bytes from a fixed seed form the firmware image, served as version 2031.
        new Random(2).nextBytes(image);
        ServerReplacement.putFirmware(123456789, 0, 2031, "2.0.31", 0, image);
        AlertDialog offer = checkForUpdates(R.id.btn_check_firmware, R.string.updateappmanager_text_viewcontentfirmware);
        offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // downloaded, its MD5 checked, written to the band, which flashes it, restarts and reports it
        runUntil(() -> "2031".equals(PrefUtils.getString(ctx, "version_firmware", "")));
        // The band itself now reports 2031, and the app is connected to it again after its
        // restart.
        assertEquals(2031, band.firmwareVersion);
        assertTrue(GlobalData.status_Connected);
    }

    @Test
    public void unpairingForgetsTheWristband() {
        Wristband band = connectedBand();
        openSettings();
        main.findViewById(R.id.layout_setting_unpair_device).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The yes button sits on a custom dialog found through ShadowDialog; after it, the band is
        // unbound, the connection is off, Target is empty and the main content page returns.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_yes).performClick();
        assertFalse(band.isBound());
        assertFalse(GlobalData.status_Connected);
        assertEquals("", PrefUtils.getString(ctx, "Target", ""));
        AppRun.until(() -> content() instanceof MainContentFragment);
    }

    @Test
    public void switchingOffPowersTheWristbandDownWithoutReconnecting() {
        Wristband band = connectedBand();
        openSettings();
        main.findViewById(R.id.layout_setting_binddevice).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.bt_yes).performClick();
        // runUntil keeps the clock moving until the band drops the connection, which it does only
        // after it powers down.
        runUntil(() -> !band.isConnected());
        assertFalse(band.isPoweredOn());
        assertFalse(GlobalData.status_Connected);
        // isReconnect false keeps the app from reconnecting; closeStore sets it back to true.
        assertFalse(GlobalData.isReconnect);
    }

    @Test
    public void wristbandIsRegisteredUnderTheLinkedWorldAccount() {
        ServerReplacement.addWorldAccount("anna.w", "s3cret");
        Wristband band = connectedBand();
        openSettings();
        // the settings row is hidden; its click is wired all the same
        main.findViewById(R.id.layout_register_your_wgn).performClick();
        // The register page first asks for the account; after a link it moves to the list page and
        // stores the account name.
        AppRun.until(() -> content() instanceof RegisterWGN_LoginFragment);
        ((EditText) main.findViewById(R.id.wgn_et_username)).setText("anna.w");
        ((EditText) main.findViewById(R.id.wgn_et_pwd)).setText("s3cret");
        main.findViewById(R.id.tv_wgn_link).performClick();
        AppRun.until(() -> content() instanceof RegisterWGN_ListFragment);
        assertEquals("anna.w", PrefUtils.getString(ctx, "LINKED_WGN_ACCOUNT", ""));

        // once linked, the page goes straight to the account's wristbands
        main.findViewById(R.id.layout_leftmenu_setting).performClick();
        AppRun.until(() -> content() instanceof MySettingsFragment);
        main.findViewById(R.id.layout_register_your_wgn).performClick();
        AppRun.until(() -> content() instanceof RegisterWGN_ListFragment
                && ((ListView) main.findViewById(R.id.lv_wgn_helo_list)).getAdapter() != null);
        main.findViewById(R.id.tv_wgn_pair_new_helo).performClick();
        ((EditText) main.findViewById(R.id.et_add_device_name)).setText("Anna's band");
        // Adding a band under a name lists the connected band's address as the only entry.
        main.findViewById(R.id.tv_wgn_add_new_helo).performClick();
        AppRun.until(() -> main.getString(R.string.guardian_sos_success_).equals(toast()));
        ListView list = main.findViewById(R.id.lv_wgn_helo_list);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals(band.address, ((RegisterWGN_List_domin) list.getAdapter().getItem(0)).getDeviceMacAddress());

        // the band is renamed in its row: a tap on the name box, typing, then the edit button again
        View row = list.getAdapter().getView(0, null, list);
        row.findViewById(R.id.iv_edit_device).performClick();
        EditText name = row.findViewById(R.id.et_device_name);
        // The row comes from getView rather than from the list on screen, so touch and focus are
        // delivered to it by hand.
        name.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
        name.getOnFocusChangeListener().onFocusChange(name, true);
        name.setText("Anna's new band");
        // A second press on the edit button saves the typed name into the adapter's item.
        row.findViewById(R.id.iv_edit_device).performClick();
        assertEquals("Anna's new band", ((RegisterWGN_List_domin) list.getAdapter().getItem(0)).getDeviceName());
    }

    @Test
    public void updateChecksRefuseALowBatteryAndSayWhenUpToDate() throws Exception {
        // A band at 29 battery: the firmware check is refused with the no-charge toast, and no
        // offer dialog appears.
        connectedBand(29);
        int installed = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0).versionCode;
        // The served app version equals the installed one, so the app check reports up to date and
        // shows the installed version.
        ServerReplacement.putAppVersion(123456789, installed, "1.0", 0, new byte[10]);
        openSettings();
        ServerReplacement.putFirmware(123456789, 0, 2031, "2.0.31", 0, new byte[100]);
        main.findViewById(R.id.layout_setting_checkupdata).performClick();
        AppRun.until(() -> content() instanceof CheckForUpdates);
        main.findViewById(R.id.btn_check_firmware).performClick();
        assertEquals(main.getString(R.string.ble_connect_status_ble_nocharge), toast());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        main.findViewById(R.id.btn_check_appversion).performClick();
        AppRun.until(() -> main.getString(R.string.updateappmanager_text_updata_new).equals(toast()));
        assertEquals(main.getString(R.string.str_updata_last) + installed,
                ((TextView) main.findViewById(R.id.tv_check_version_new_app)).getText().toString());
    }

    @Test
    public void worldAccountRefusesAWrongPassword() {
        // A wrong password shows the failure dialog with its try-again view, stores no account and
        // leaves the link row showing.
        linkWorldAccount("guess");
        AppRun.until(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.tv_wgn_fail_try_agin) != null);
        assertEquals("", PrefUtils.getString(ctx, "LINKED_WGN_ACCOUNT", ""));
        assertTrue(main.findViewById(R.id.tv_wgn_link).isShown());
    }
}
