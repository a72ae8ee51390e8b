/*
 * Settings screen shown inside MainActivity, whose sliding menu it locks while open and frees
 * again in onDestroy. A tap on a row either swaps MainActivity's content through switchFragment to
 * another page, after setting static flags in GlobalData and MainActivity, or opens a dialog
 * fragment. The unbind and calibration dialogs are static nested classes that reach this fragment
 * through setTargetFragment and getTargetFragment. Logging out asks for confirmation, then removes
 * the user's stored rows and preferences, unbinds the device or stops scanning, closes the
 * activity and starts LoginActivity. The unbind dialog stops the BLE service, clears the stored
 * device details, sends a re-search broadcast and returns to the main content page.
 */
package com.soltetix.w22androidapp.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.soltetix.w22androidapp.R;
import com.soltetix.w22androidapp.activity.LoginActivity;
import com.soltetix.w22androidapp.activity.MainActivity;
import com.soltetix.w22androidapp.db.DBManager;
import com.soltetix.w22androidapp.fragment.wgn.RegisterWGN_LoginFragment;
import com.soltetix.w22androidapp.utils.PrefUtils;
import com.soltetix.w22androidapp.utils.PrefUtils2MyReport;
import com.soltetix.w22androidapp.utils.UIToastUtil;
import com.braveto.helo.GlobalData;
import com.braveto.helo.MyApplication;
import com.braveto.helo.ble.LinkBleDevice;
import com.braveto.helo.ble.WriteToDevice;

/**
 * Settings Center page
 */
@SuppressLint("ValidFragment")
public class MySettingsFragment extends Fragment implements View.OnClickListener {
    /**
     * Log tag, also used by the static nested HeloOffDialogFragment, which can read the outer
     * class's private static members.
     */
    private static final String TAG = MySettingsFragment.class.getSimpleName();
    private View upDataLayout;
    private View aboutMeLayout;
    private View exitLoginLayout;
    private View bindDeviceLayout;
    private View stopDeviceLayout;
    private View plunginLayout;
    /**
     * Passed to switchFragment by the key listener and the unbind dialog, but switchFragment does
     * not forward its title argument, so this value changes nothing on screen.
     */
    private String title = "";
    private RelativeLayout rlLedSetting;
    private View layout_register_your_wgn;
    /**
     * Static, so every instance shares one value and the most recent onAttach overwrites it; the
     * reference stays after this fragment is gone.
     */
    public static Activity mactivity;
    private RelativeLayout rlResetCalibration;
    private RelativeLayout rlWorldAccount;
    /**
     * On a back-key press (key code 4 is KeyEvent.KEYCODE_BACK) it swaps the content to a new
     * MainContentFragment.
     */
    private View.OnKeyListener backlistener = new View.OnKeyListener() {

        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {

            // Checking only ACTION_DOWN makes one press switch once; the ACTION_UP of the same
            // press is ignored.
            if ((event.getAction() == KeyEvent.ACTION_DOWN)
                    && keyCode == 4) {
                Fragment newContent;
                newContent = new MainContentFragment();
                switchFragment(newContent, title, true);
            }

            // Returning false leaves the key event unconsumed, so other handlers still receive it
            // after the switch.
            return false;
        }
    };

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

    }

    /**
     * Puts the sliding menu's above-touch mode back to TOUCHMODE_FULLSCREEN, undoing the
     * TOUCHMODE_NONE set in onCreateView, so the change lasts only while this page exists. The
     * host must be a MainActivity or the cast throws.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        MainActivity context = (MainActivity) getActivity();
        context.getSlidingMenu().setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Set again on every resume, because each navigating case in onClick sets isMysetting to
        // false before leaving this page.
        MainActivity.isMysetting = true;
        GlobalData.isMainFragment = false;
    }

    /**
     * Sets the sliding menu's above-touch mode to TOUCHMODE_NONE for this page's lifetime.
     * onDestroy restores TOUCHMODE_FULLSCREEN. The host must be a MainActivity or the cast throws.
     */
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        final View view = inflater.inflate(
                R.layout.fragment_leftmenu_settings_modifi, container, false);
        // initUI runs on the freshly inflated view; each id it looks up must exist in this layout
        // or findViewById returns null and the setOnClickListener call after it throws.
        initUI(view);

        MainActivity context = (MainActivity) getActivity();
        context.getSlidingMenu().setTouchModeAbove(SlidingMenu.TOUCHMODE_NONE);
        return view;
    }

    /**
     * Finds each settings row and registers this fragment as its click handler, so one onClick
     * serves every row and chooses the action by view id.
     */
    private void initUI(View view) {
        upDataLayout = view.findViewById(R.id.layout_setting_checkupdata);
        aboutMeLayout = view.findViewById(R.id.layout_setting_aboutdevice);
        exitLoginLayout = view.findViewById(R.id.layout_setting_exit);
        bindDeviceLayout = view.findViewById(R.id.layout_setting_binddevice);
        stopDeviceLayout = view.findViewById(R.id.layout_setting_unpair_device);
        rlResetCalibration = (RelativeLayout) view.findViewById(R.id.layout_reset_calibration);
        layout_register_your_wgn = view.findViewById(R.id.layout_register_your_wgn);


        stopDeviceLayout.setOnClickListener(this);
        exitLoginLayout.setOnClickListener(this);
        aboutMeLayout.setOnClickListener(this);
        upDataLayout.setOnClickListener(this);
        bindDeviceLayout.setOnClickListener(this);
        rlResetCalibration.setOnClickListener(this);
        layout_register_your_wgn.setOnClickListener(this);
        plunginLayout = view.findViewById(R.id.layout_setting_plugin);
        plunginLayout.setOnClickListener(this);

        rlWorldAccount = (RelativeLayout) view.findViewById(R.id.layout_setting_worldaccount);

        rlWorldAccount.setOnClickListener(this);

        rlLedSetting = (RelativeLayout) view.findViewById(R.id.layout_led_control);
        rlLedSetting.setOnClickListener(this);

        // The WGN registration row is hidden, so its case in onClick cannot be reached by a tap
        // while it stays gone.
        layout_register_your_wgn.setVisibility(View.GONE);

    }

    @Override
    public void onClick(View v) {
        // Stays null for the dialog and logout cases, which then skip the page switch at the end.
        Fragment newContent = null;
        // This local shadows the field and stays null; switchFragment ignores it anyway.
        String title = null;
        // Starts true; every case that sets a page also sets it to false before switchFragment
        // gets it.
        boolean Ismenu = true;
        switch (v.getId()) {
            case R.id.layout_setting_binddevice:
                // Ask whether to switch off the connected device.
                if (GlobalData.status_Connected) {
                    HeloOffDialogFragment binddialog = new HeloOffDialogFragment();
                    binddialog.show(getActivity().getSupportFragmentManager(),
                            "dialog");
                }
                break;
            case R.id.layout_setting_checkupdata:
                // Check for firmware updates.
                newContent = new CheckForUpdates();
                // Marks the main page as not shown and records in MainActivity's static flags
                // which page is now open.
                GlobalData.isMain = false;
                Ismenu = false;
                MainActivity.isMysetting = false;
                MainActivity.isCheckForUpdates = true;
                break;

            case R.id.layout_setting_aboutdevice:
                // Information about the device.
                newContent = new AboutMeFragment();
                GlobalData.isMain = false;
                Ismenu = false;
                MainActivity.isMysetting = false;
                MainActivity.isAboutBraclet = true;
                break;

            case R.id.layout_setting_unpair_device:
                // Unbind and show a dialog.
                unBindDialogFragment unbinddialog = new unBindDialogFragment();
                // Lets the static dialog find this fragment again through getTargetFragment;
                // request code 0 is never read back.
                unbinddialog.setTargetFragment(this, 0);
                unbinddialog.show(getActivity().getSupportFragmentManager(),
                        "dialog");
                break;
            case R.id.layout_setting_plugin:
                // Find a new plug-in.
                newContent = new TempPluginSearchFragment();
                GlobalData.isMain = false;
                Ismenu = false;
                MainActivity.isMysetting = false;
                MainActivity.isPlungin = true;
                break;
            case R.id.layout_setting_exit:
                // Log out and return to the login screen.
                exit2Login();
                break;
            case R.id.layout_register_your_wgn:
                // WGN registration page.
                newContent = new RegisterWGN_LoginFragment();
                GlobalData.isMain = false;
                Ismenu = false;
                MainActivity.isMysetting = false;
                // The registration, LED and world-account rows all set isCheckForUpdates, the same
                // flag the update row sets, rather than a flag of their own.
                MainActivity.isCheckForUpdates = true;
                break;
            case R.id.layout_led_control:
                newContent = new LedSettingFragment();
                GlobalData.isMain = false;
                Ismenu = false;
                MainActivity.isMysetting = false;
                MainActivity.isCheckForUpdates = true;
                break;
            case R.id.layout_reset_calibration:
                BPDialogFragment bpdialog = new BPDialogFragment();
                // Same target hand-off as the unbind dialog; BPDialogFragment reads strHigh and
                // strLow through it.
                bpdialog.setTargetFragment(this, 0);
                bpdialog.show(getActivity().getSupportFragmentManager(),
                        "dialog");
                break;
            case R.id.layout_setting_worldaccount:
                newContent = new WorldAccountFragment();
                GlobalData.isMain = false;
                Ismenu = false;
                MainActivity.isMysetting = false;
                MainActivity.isCheckForUpdates = true;
                break;
            default:
                break;
        }

        // Only the navigating cases reach here; the dialog cases return with newContent still
        // null.
        if (newContent != null)
            switchFragment(newContent, title, Ismenu);
    }


    /**
     * Builds and shows a two-button confirmation dialog; the logout steps live in the positive
     * button's handler.
     */
    private void exit2Login() {
        // Exit to the login screen.
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(getString(R.string.excited_title));
        builder.setMessage(getString(R.string.excited_hint));
        builder.setIcon(R.drawable.icon_maindata_fatigue);
        builder.setPositiveButton(getString(R.string.excited_sure),
                new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {
                        // Delete the database storage.
                        String userIdStr = PrefUtils.getString(
                                getActivity(), "User_Info_UserId", "");
                        // An empty stored id skips the database step, but the device, preference
                        // and navigation steps below still run.
                        if (!userIdStr.equals("")) {

                            Log.i(TAG, "userIdStr = " + userIdStr);

                            // The id goes through int and back to text, so a stored "0042" deletes
                            // rows for "42"; a non-numeric value throws NumberFormatException here
                            // and none of the later logout steps run.
                            int USER_ID = Integer.parseInt(userIdStr);
                            DBManager dbManager = new DBManager(getActivity());
                            dbManager.deleteOldPerson(USER_ID + "");
                            // The DBManager is closed right after the one delete, so it holds
                            // nothing open after logout.
                            dbManager.closeDB();
                        }
                        // A connected device gets the unbind command; otherwise only the running
                        // scan is stopped.
                        if (GlobalData.status_Connected) {
                            WriteToDevice.unbindDevice(getActivity());
                        } else {
                            //If not connected, stop scanning.
                            MyApplication.stopScanLeDevice();
                        }
                        // Return to the login screen.
                        PrefUtils.removeAllSp(getActivity());
                        PrefUtils2MyReport.removeAllSp(getActivity());
                        // finish() only asks the activity to close, so getActivity() below still
                        // returns it for building the Intent and starting LoginActivity.
                        getActivity().finish();
                        dialog.dismiss();
                        GlobalData.isFriendMainPage = false;
                        // Drops the globally cached lists so the next login does not see the old
                        // user's data.
                        GlobalData.GlobalData_list = null;
                        GlobalData.GlobalData_datedata = null;
                        Intent intent = new Intent(getActivity(),
                                LoginActivity.class);
                        startActivity(intent);
                    }
                });
        // Cancel only closes the dialog; no state is changed.
        builder.setNegativeButton(getString(R.string.excited_cancel),
                new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {
                        // Cancel, do nothing operation.
                        dialog.dismiss();
                        return;
                    }
                });
        builder.show();
    }

    /**
     * Switching screen
     *
     * @param fragment
     * @param title
     * @param IsMenu
     */
    private void switchFragment(Fragment fragment, String title, Boolean IsMenu) {
        // getActivity() method can be obtained in Fragment ;
        if (getActivity() == null) {
            // Returns when the fragment is no longer attached, for example when a dialog's handler
            // runs after the page has gone.
            return;
        }
        // Only a MainActivity host can switch pages; any other host makes this a silent no-op.
        // Only fragment and IsMenu are forwarded to switchConent.
        if (getActivity() instanceof MainActivity) {
            MainActivity fca = (MainActivity) getActivity();
            // Call MainActivity page method to switch.
            fca.switchConent(fragment, IsMenu);

        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Records the attaching activity in the shared static field described above.
        mactivity = activity;
    }


    private void getBackKey() {
        // Get the main activity
        MainActivity activity = (MainActivity) getActivity();

    }

    /**
     * unBind The dialog box
     */
    public static class unBindDialogFragment extends DialogFragment {
        // The settings screen (its target); a static class, as the fragment manager requires.
        private MySettingsFragment host;

        @SuppressWarnings("deprecation")
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // Must be shown after setTargetFragment with a MySettingsFragment, as onClick does;
            // otherwise host is null and the yes handler throws at its final host.switchFragment
            // call.
            host = (MySettingsFragment) getTargetFragment();
            Dialog dialog = new Dialog(getActivity());
            // The window feature is requested before setContentView, as Android requires;
            // requesting it after content has been added throws.
            dialog.getWindow().getAttributes().windowAnimations = R.style.Animation_CustomDialog; // Add a dialog box animation.
            dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE); // Remove dialog box titles.
            dialog.setContentView(R.layout.dialog_setting_unbind);
            dialog.findViewById(R.id.tv_yes)
                    .setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            // Cleared first, since this handler always ends by leaving the
                            // settings page for the main content.
                            MainActivity.isMysetting = false;
                            MainActivity ca = (MainActivity) getActivity();
                            if (GlobalData.status_Connected) {
                                // A result of 1 takes the success path; any other value only shows
                                // the failure toast and leaves the connection flags untouched,
                                // though the dialog still closes and switches pages below.
                                int result = WriteToDevice.unbindDevice(MyApplication.mApplication);
                                if (result == 1) {
                                    /**Stop reconnecting **/
                                    MyApplication.linkDevice.unBindBleService(MyApplication.mApplication);
                                    // The connection flags and stored device details are cleared
                                    // only when stopBleService reports true; a false leaves them
                                    // as they were, with no toast.
                                    boolean flag = MyApplication.linkDevice.stopBleService(MyApplication.mApplication);
                                    if (flag) {
                                        GlobalData.status_Connected = false;
                                        GlobalData.status_Connecting = false;
                                        GlobalData.status_Scanning = false;
                                        ca.changeBatteryStatus(GlobalData.status_Connected);
                                        // Blanks the remembered device name, the stored target and
                                        // the firmware version, so nothing points to the unbound
                                        // device.
                                        GlobalData.GET_BLE_NAME = "";
                                        PrefUtils.setString(MyApplication.mApplication, "Target", "");
                                        PrefUtils.setString(MyApplication.mApplication, "version_firmware", "");
                                        // Sends the re-search broadcast with the action name also
                                        // used as the boolean extra's key, set to true.
                                        Blebroadcast("com.braveto.helo.BLE_RESEARCH", true);
                                    }
                                } else {
                                    if (MainActivity.mActivity != null) {
                                        UIToastUtil.setToast(MainActivity.mActivity, MainActivity.mActivity.getResources().getString(R.string.ble_bind_unbind_failures));
                                    }
                                }
                            } else {
                                // With no connection, the service is unbound and stopped and the
                                // state cleared without checking either call's result.
                                LinkBleDevice.getInstance(MyApplication.mApplication).unBindBleService(MyApplication.mApplication);
                                LinkBleDevice.getInstance(MyApplication.mApplication).stopBleService(MyApplication.mApplication);
                                GlobalData.status_Connected = false;
                                GlobalData.status_Connecting = false;
                                GlobalData.status_Scanning = false;
                                ca.changeBatteryStatus(GlobalData.status_Connected);
                                GlobalData.GET_BLE_NAME = "";
                                PrefUtils.setString(getActivity(), "Target", "");
                                PrefUtils.setString(getActivity(), "version_firmware", "");
                                Blebroadcast("com.braveto.helo.BLE_RESEARCH", true);
                            }
                            // Every path, whether success, failure or not connected, dismisses the
                            // dialog and then returns to a new MainContentFragment with isMain set
                            // to true.
                            unBindDialogFragment.this.dismiss();
                            Fragment newContent = null;
                            newContent = new MainContentFragment();
                            GlobalData.isMain = true;
                            boolean Ismenu = true;
                            host.switchFragment(newContent, host.title, Ismenu);

                        }

                        // Sends through getActivity(), so it needs the dialog to still be
                        // attached; each call happens before the dismiss that follows.
                        private void Blebroadcast(String action, boolean state) {
                            Intent intent = new Intent(
                                    action);
                            intent.putExtra(action, state);
                            getActivity().sendBroadcast(intent);
                        }
                    });
            dialog.findViewById(R.id.tv_no)
                    .setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            unBindDialogFragment.this.dismiss();
                        }
                    });
            return dialog;
        }
    }


    /**
     * BRAVETO bindingAPP The dialog box.
     */
    @SuppressLint("ValidFragment")
    public class BindDialogFragment extends DialogFragment {
        /**
         * Builds a full-screen, centred, full-width dialog with a transparent window background;
         * yes closes it, sends WriteToDevice.letMeashineDown, logs the result and marks the link
         * as disconnected with reconnect off, whatever that result was; no and the close button
         * only dismiss.
         */
        @SuppressWarnings("deprecation")
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            Dialog dialog = new Dialog(getActivity());
            dialog.getWindow().getAttributes().windowAnimations = R.style.Animation_CustomDialog; // Add a dialog box animation.

            dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            // FLAG_FULLSCREEN hides the status bar while this dialog is showing.
            dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);


            dialog.setContentView(R.layout.layout_dialog_unbind);
            // A colour of 0 is fully transparent, so only the layout's own background shows around
            // the content.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
            Window window = dialog.getWindow();

            WindowManager.LayoutParams wlp = window.getAttributes();
            wlp.gravity = Gravity.CENTER;
            // MATCH_PARENT width with CENTER gravity stretches the dialog across the screen and
            // centres it vertically.
            wlp.width = WindowManager.LayoutParams.MATCH_PARENT;
            window.setAttributes(wlp);

            dialog.findViewById(R.id.tv_bleunbinddialog_yes)
                    .setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            BindDialogFragment.this.dismiss();
                            int letMeashineDown = WriteToDevice
                                    .letMeashineDown(getActivity());
                            Log.i("letMeashineDown",
                                    letMeashineDown + "");
                            GlobalData.isInitBle = false;
                            GlobalData.status_Connected = false;
                            GlobalData.isReconnect = false; // Do not want the device to reconnect.
                            GlobalData.status_Connecting = false;
                            MainActivity ca = (MainActivity) getActivity();
                            // Refreshes MainActivity's battery indicator with the now false
                            // connected state; the cast requires a MainActivity host.
                            ca.changeBatteryStatus(GlobalData.status_Connected);

                        }
                    });
            dialog.findViewById(R.id.tv_bleunbinddialog_no)
                    .setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            BindDialogFragment.this.dismiss();
                        }
                    });

            dialog.findViewById(R.id.btn_dialogunbind_close).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    BindDialogFragment.this.dismiss();
                }
            });
            return dialog;
        }
    }

    /**
     * BRAVETODevice already in the closed state dialog box.
     */
    @SuppressLint("ValidFragment")
    public static class HeloOffDialogFragment extends DialogFragment {
        /**
         * Shown only while a device is connected; yes sends WriteToDevice.letMeashineDown with the
         * application context and then clears the link flags, including scanning, whatever the
         * result; no only dismisses.
         */
        @SuppressWarnings("deprecation")
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            Dialog dialog = new Dialog(getActivity());
            dialog.getWindow().getAttributes().windowAnimations = R.style.Animation_CustomDialog; // Add a dialog box animation.
            dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE); // Remove dialog box titles.

            dialog.setContentView(R.layout.dialog_helo_off);
            dialog.findViewById(R.id.bt_yes)
                    .setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            // The command's result is only logged; the state below is cleared
                            // whether it succeeded or not.
                            int letMeashineDown = WriteToDevice.letMeashineDown(MyApplication.mApplication);

                                    Log.i(TAG, "letMeashineDown = " + letMeashineDown);

                                    GlobalData.isInitBle = false;
                                    GlobalData.status_Connected = false;
                                    GlobalData.isReconnect = false; // Do not want the device to reconnect.
                                    GlobalData.status_Connecting = false;
                                    GlobalData.status_Scanning = false;
                                    // getActivity() is used before the dismiss on the next lines,
                                    // while the dialog is still attached to MainActivity.
                                    MainActivity ca = (MainActivity) getActivity();
                                    ca.changeBatteryStatus(GlobalData.status_Connected);
                                    HeloOffDialogFragment.this.dismiss();


                        }
                    });
            dialog.findViewById(R.id.bt_no)
                    .setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            HeloOffDialogFragment.this.dismiss();
                        }
                    });
            return dialog;
        }
    }

    @SuppressLint("ValidFragment")
    public static class BPDialogFragment extends DialogFragment {
        // The settings screen (its target); a static class, as the fragment manager requires.
        private MySettingsFragment host;

        @SuppressWarnings("deprecation")
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // Taken from the target set by onClick; without it host is null and the yes handler
            // throws when reading strHigh.
            host = (MySettingsFragment) getTargetFragment();
            Dialog dialog = new Dialog(getActivity());
            dialog.getWindow().getAttributes().windowAnimations = R.style.Animation_CustomDialog;
            dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.dialog_reset_calibration);

            dialog.findViewById(R.id.bt_yes)
                    .setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // With the fields as initialised, sb is 80 and db is 50: both lie in 1
                            // to 299 and 80 > 50, so the stored readings are removed; a
                            // non-numeric field value throws NumberFormatException here.
                            int sb = Integer.parseInt(host.strHigh);
                            int db = Integer.parseInt(host.strLow);
                            // Accepts only values strictly between 0 and 300 where the systolic
                            // value is above the diastolic one; for example 120 and 130 fails on
                            // sb > db.
                            if (sb > 0 && sb < 300 && db > 0 && db < 300
                                    && sb > db) {
                                //Clean up the system blood pressure, the data sent back by the device.
                                getActivity()
                                        .getSharedPreferences("UserData_Alex", Context.MODE_PRIVATE)
                                        .edit()
                                        .remove("bp_measument_to_local")
                                        .commit();
                                // commit() writes synchronously before the dialog closes.
                                getActivity()
                                        .getSharedPreferences("UserData_Alex", Context.MODE_PRIVATE)
                                        .edit()
                                        .remove("bp_measument_to_status")
                                        .commit();
                                // Dismisses only after both removals are committed; the other
                                // branch leaves the dialog open.
                                dismiss();
                            } else {
                                // On an out-of-range pair only a toast is shown and the stored
                                // readings are kept.
                                UIToastUtil.setToast(getActivity(), getString(R.string.string_measure_bp_toast));
                            }
                        }
                    });
            dialog.findViewById(R.id.bt_no)
                    .setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dismiss();
                        }
                    });
            return dialog;
        }

    }

    /**
     * Read as text by BPDialogFragment through its host reference and parsed to int there.
     */
    private String strHigh = "80";
    private String strLow = "50";
    private String positionHigh = "0";
    private String positionLow = "0";
}
