/*
 * Shows a login form that links the current Helo user to a WGN account. On creation it posts a
 * "getHelo" check; if the server answers result 1, it saves the linked username under
 * LINKED_WGN_ACCOUNT and asks MainActivity to switch to RegisterWGN_ListFragment, passing the WGN
 * user id. Tapping the link text posts "setHelo" with the username and an MD5 sign. Success saves
 * the username and switches in the same way, and failure shows LinkFailDialog, whose try-again
 * button calls linkAccount on this fragment again. Both posts go to the URL chosen by
 * connEnvironment and answer through the RequestTaskListener callbacks, which show a progress
 * dialog on start and dismiss it on finish.
 */
package com.soltetix.w22androidapp.fragment.wgn;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import com.soltetix.w22androidapp.R;
import com.soltetix.w22androidapp.activity.MainActivity;
import com.soltetix.w22androidapp.net.NetWorkAccessTools;
import com.soltetix.w22androidapp.utils.HttpUtil;
import com.soltetix.w22androidapp.utils.PhoneUtil;
import com.soltetix.w22androidapp.utils.PrefUtils;
import com.soltetix.w22androidapp.utils.UserInformationUtils;
import com.braveto.helo.GlobalData;

import java.io.File;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterWGN_LoginFragment extends Fragment implements View.OnClickListener, NetWorkAccessTools.RequestTaskListener<JSONObject> {

    /**
     * The two request codes tell the link post and the check post apart in onRequestSuccess.
     */
    private static final int REQUEST_CODE_LINK_ACCOUNT = 0;
    private static final int REQUEST_CODE_GET_ACCOUNT = 1;
    /**
     * Compared with the server's "result" field.
     */
    private static final int SUCCESS = 1;
    private static final int FAIL = 0;
    private TextView mTv_wgn_forgotPwd;
    private EditText mEt_username;
    private EditText mEt_pwd;
    private TextView tv_link;
    private ProgressDialog mPd;
    private String message;
    private String username_wgn;
    private String userIDHelo;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // initView must run before initListener, which uses tv_link. checkIsLinked starts at once,
        // so a user who is already linked leaves this page without logging in.
        View view = inflater.inflate(R.layout.fragment_register_wgn_login, container, false);
        initView(view);
        initListener();
        checkIsLinked();
        return view;
    }

    private void initListener() {
        tv_link.setOnClickListener(this);
    }

    private void initView(View view) {
        mTv_wgn_forgotPwd = (TextView) view.findViewById(R.id.tv_wgn_forgot_pwd);
        mEt_username = (EditText) view.findViewById(R.id.wgn_et_username);
        mEt_pwd = (EditText) view.findViewById(R.id.wgn_et_pwd);
        tv_link = (TextView) view.findViewById(R.id.tv_wgn_link);
        //设置link
        forgotPwdLink();
    }

    /**
     * Html.fromHtml turns the anchor around the localized text into a clickable span. The tap only
     * opens the link because LinkMovementMethod is set; without it the text would be styled but
     * inert.
     */
    private void forgotPwdLink() {
        //create URL  into a spannableString
        String webLinkText = "<a href='https://portal.example/lostpass.php'>" +
                getResources().getString(R.string.world_account_web_link_1) + "</a>";
        mTv_wgn_forgotPwd.setText(Html.fromHtml(webLinkText));
        mTv_wgn_forgotPwd.setMovementMethod(LinkMovementMethod.getInstance());
    }

    @Override
    public void onClick(View v) {
        // Only the link text has this fragment as its click listener.
        switch (v.getId()) {
            case R.id.tv_wgn_link:
                linkAccount();
                break;
            default:
                break;
        }
    }

    /**
     * check is linked
     */
    private void checkIsLinked() {
        userIDHelo = UserInformationUtils.getUserIDOrig(getActivity());

        // The five values follow the five keys in the same order.
        Map<String, String> params = NetWorkAccessTools.getParameterMap(
                new String[]{
                        "key_check",
                        "deviceid",
                        "action",
                        "task",
                        "UserIDHelo"},
                HttpUtil.getOrigKeyCheck(getActivity()),
                PhoneUtil.getDeviceID(getActivity()),
                "joinhelo",
                "getHelo", userIDHelo);

        String url = connEnvironment();
        NetWorkAccessTools.initNetWorkAccessTools(getActivity()).postRequest(url, params, null, REQUEST_CODE_GET_ACCOUNT, this);
    }

    /**
     * link account
     */
    private void linkAccount() {
        String username = mEt_username.getText().toString().trim();
        String pwd = mEt_pwd.getText().toString();
        // The sign is the MD5 of the trimmed username, a fixed middle text and the untrimmed
        // password, joined by colons. Spaces in the password therefore count, and the password
        // itself is not among the parameters.
        String md5 = NetWorkAccessTools.encodeByMD5(username + ":SIGN_SALT_PLACEHOLDER:" + pwd);

        String note = "jion HeloID with WGN Id";

        userIDHelo = UserInformationUtils.getUserIDOrig(getActivity());
        Map<String, String> params = NetWorkAccessTools.getParameterMap(new String[]
                        {
                                "key_check",
                                "deviceid",
                                "action",
                                "task",
                                "username",
                                "UserIDHelo",
                                "sign",
                                "note"

                        }, HttpUtil.getOrigKeyCheck(getActivity()),
                PhoneUtil.getDeviceID(getActivity()),
                "joinhelo",
                "setHelo",
                username,
                userIDHelo,
                md5,
                note

        );

        String url = connEnvironment();
        NetWorkAccessTools.initNetWorkAccessTools(getActivity()).postRequest(url, params, null, REQUEST_CODE_LINK_ACCOUNT, this);
    }

    /**
     * 选择地址，dev or pro
     */
    private String connEnvironment() {
        // The dev endpoint is used if either marker file exists in the external storage root. For
        // example, with only helo_stg.txt present the dev URL is chosen; production is used only
        // when neither file exists.
        File file_dev = new File(Environment.getExternalStorageDirectory().getPath() + "/helo_dev.txt");
        File file_stg = new File(Environment.getExternalStorageDirectory().getPath() + "/helo_stg.txt");
        String url = "";
        if (!file_dev.exists() && !file_stg.exists()) {

            Log.d("sqs", "使用produ wgn");

            url = "https://portal.example/registrationhelo.php";
        } else {

            Log.d("sqs", "使用dev wgn");

            url = "https://portal.example/registrationhelodev.php";
        }
        return url;
    }

    @Override
    public void onRequestStart(int requestCode) {
        // Matched by onRequestFinish, which dismisses this dialog.
        createProgressDialog();
    }

    @Override
    public void onRequestLoading(int requestCode, long current, long count) {

    }

    @Override
    public void onRequestSuccess(JSONObject t, int requestCode) {
        Log.d("sqs", "WGN Register: check json = " + t.toString());
        // If "result" is missing or not an int, the value stays 0, so the response is handled as a
        // failure.
        int result = 0;
        try {
            result = t.getInt("result");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        switch (requestCode) {
            case REQUEST_CODE_LINK_ACCOUNT:
                if (result == SUCCESS) {
                    String params = t.optString("params");
                    // The username comes from the "params" text and is parsed by getUsername.
                    username_wgn = getUsername(params);
                    message = t.optString("message");

                    PrefUtils.setString(getActivity(), "LINKED_WGN_ACCOUNT", username_wgn);
                    final String title = null;
                    Fragment newContent = new RegisterWGN_ListFragment();
                    // The same shared flags are set in both success branches before the fragment
                    // is switched.
                    GlobalData.isMain = false;
                    boolean Ismenu = false;
                    MainActivity.isMysetting = false;
                    MainActivity.isCheckForUpdates = true;
                    if (newContent != null)
                        switchFragment(newContent, title, Ismenu);
                } else {
                    // The target fragment lets the dialog reach this fragment's linkAccount for a
                    // retry.
                    LinkFailDialog failDialog = new LinkFailDialog();
                    failDialog.setTargetFragment(this, 0);
                    failDialog.show(getActivity().getSupportFragmentManager(), "");
                }
                break;
            case REQUEST_CODE_GET_ACCOUNT:
                if (result == SUCCESS) {
                    // The check response carries the account in its "data" object. On any other
                    // result nothing happens, and the login form stays for the user to fill in.
                    username_wgn = t.optJSONObject("data").optString("username");
                    PrefUtils.setString(getActivity(), "LINKED_WGN_ACCOUNT", username_wgn);
                    String wgnId = t.optJSONObject("data").optString("userId");
                    Bundle bundle = new Bundle();
                    bundle.putString("get_wgn_id", wgnId);
                    final String title = null;
                    Fragment newContent = new RegisterWGN_ListFragment();
                    newContent.setArguments(bundle);
                    GlobalData.isMain = false;
                    boolean Ismenu = false;
                    MainActivity.isMysetting = false;
                    MainActivity.isCheckForUpdates = true;
                    if (newContent != null)
                        switchFragment(newContent, title, Ismenu);
                }
                break;
        }

    }

    @Override
    public void onRequestFail(int requestCode) {

    }

    @Override
    public void onRequestFinish() {
        // Clearing mPd makes a second finish, or a finish without a start, do nothing.
        if (mPd != null) {
            mPd.dismiss();
            mPd = null;
        }
    }

    private void switchFragment(Fragment fragment, final String title, final Boolean IsMenu) {
        // The swap happens only while the fragment is attached to a MainActivity; otherwise the
        // response is dropped without switching.
        if (getActivity() != null && getActivity() instanceof MainActivity) {
            MainActivity fca = (MainActivity) getActivity();
            fca.switchConent(fragment, IsMenu);
        }
    }

    /**
     * 关联失败的dialog
     */
    @SuppressLint("ValidFragment")
    public static class LinkFailDialog extends DialogFragment implements View.OnClickListener {
        // The login page (its target); a static class, as the fragment manager requires.
        private RegisterWGN_LoginFragment host;

        private TextView tv_wgn_ok;
        private TextView tv_ignore;
        private TextView tv_tryAgain;
        private Dialog dialog;

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // Holds a value only if setTargetFragment was called before show, as onRequestSuccess
            // does.
            host = (RegisterWGN_LoginFragment) getTargetFragment();
            dialog = new Dialog(getActivity());
            // Must come before setContentView, because the window rejects feature requests once
            // content has been added.
            dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            dialog.setCanceledOnTouchOutside(false);
            dialog.setContentView(R.layout.dialog_wgn_link_fail);
            initView();
            initListener();
            return dialog;
        }

        private void initView() {
            tv_wgn_ok = (TextView) dialog.findViewById(R.id.tv_wgn_fail_ok);
            tv_ignore = (TextView) dialog.findViewById(R.id.tv_wgn_fail_ignore);
            tv_tryAgain = (TextView) dialog.findViewById(R.id.tv_wgn_fail_try_agin);
        }

        private void initListener() {
            tv_ignore.setOnClickListener(this);
            tv_tryAgain.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // "Ignore" only closes the dialog. "Try again" re-posts the link with whatever is in
            // the host's fields, then closes it.
            switch (v.getId()) {
                case R.id.tv_wgn_fail_ignore:
                    dialog.dismiss();
                    break;
                case R.id.tv_wgn_fail_try_agin:
                    host.linkAccount();
                    dialog.dismiss();
                    break;
                default:
                    break;
            }
            // After either handled click the dialog reference is dropped.
            dialog = null;
        }
    }

    /**
     * 截取username
     */
    private String getUsername(String str) {
        // The params text is the map's "{key=value, ...}": its braces are no part of a value.
        String[] split = str.replaceAll("^\\{|\\}$", "").split(", ");
        // If no entry matches, an empty username is returned.
        String username = "";
        for (String s : split) {
            // Any entry containing "username=" matches, and a later match overwrites an earlier
            // one. For example, "{username=abc, UserIDHelo=7}" becomes "username=abc" and
            // "UserIDHelo=7", and the text after the first "=" gives "abc".
            if (s.contains("username=")) {
                int i = s.indexOf("=");
               username =  s.substring(i + 1);
                Log.d("sqs", "WGN_username=" + username);
            }
        }
        return username;
    }

    /**
     * create progress dialog
     */
    private void createProgressDialog() {
        // Each request start creates a new dialog and replaces mPd. It cannot be cancelled, so it
        // stays on screen until onRequestFinish dismisses it.
        mPd = new ProgressDialog(getActivity());
        mPd.setMessage(getString(R.string.text_text_dialog_registration));
        mPd.setCancelable(false);
        mPd.show();
    }
}
