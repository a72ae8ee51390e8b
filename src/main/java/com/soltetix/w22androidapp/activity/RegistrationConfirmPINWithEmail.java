/*
 * Posts the entered PIN, or a request for a new one, to the registration service and acts on the
 * answer. onClick picks the action and the request code; NetWorkAccessTools then calls
 * onRequestStart, onRequestSuccess or onRequestFail, and onRequestFinish on this screen. The
 * progress dialog pd is shared by these callbacks. The confirm button is disabled from start to
 * finish. The phone subclass changes only account, params and confirmedUser, so both screens share
 * the request and answer handling.
 */
package com.soltetix.w22androidapp.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.soltetix.w22androidapp.R;
import com.soltetix.w22androidapp.helper.LoginHelper;
import com.soltetix.w22androidapp.net.NetWorkAccessTools;
import com.soltetix.w22androidapp.utils.HttpUtil;
import com.soltetix.w22androidapp.utils.PhoneUtil;
import com.soltetix.w22androidapp.utils.UIToastUtil;

import java.util.Map;

import org.json.JSONObject;

/**
 * Confirms the PIN the registration service sent to the e-mail address. A confirmed PIN gives the
 * UserIDHelo, which goes to LoginHelper.addUser in the intent shape LoginActivity.onNewIntent
 * reads ("UserIDHelo", "identify" and the account); LoginHelper then signs in and leaves this
 * screen. The link below the button asks for a new PIN.
 */
public class RegistrationConfirmPINWithEmail extends Activity implements View.OnClickListener,
        NetWorkAccessTools.RequestTaskListener<JSONObject> {

    private static final String TAG = RegistrationConfirmPINWithEmail.class.getSimpleName();
    private static final String URL = "https://my.registration.example/registrationhelo.php";
    /**
     * Both requests report back to the same callbacks, so the request code tells onRequestSuccess
     * which answer it is reading.
     */
    private static final int REQUESTCODE_CONFIRM_PIN = 301;
    private static final int REQUESTCODE_REGET_PIN = 302;

    private EditText et_Pin;
    private ProgressDialog pd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_registration_confirm_pin);
        ((TextView) findViewById(R.id.registration_desc)).setText(getString(R.string.core_pin_sent_to, account()));
        et_Pin = (EditText) findViewById(R.id.regist_pin_et);
        Button confirm = (Button) findViewById(R.id.regist_confirm_bt);
        confirm.setOnClickListener(this);
        findViewById(R.id.regist_reget_pin_tv).setOnClickListener(this);
    }

    /** The account as shown to the user. */
    protected String account() {
        return getIntent().getStringExtra("email");
    }

    /** The account's keys and values for the registration service. */
    protected Map<String, String> params(String action, String pin) {
        // The keys and values are matched by position, so their order must stay aligned. action
        // selects what the service does. A new-PIN request sends an empty pin.
        return NetWorkAccessTools.getParameterMap(new String[]{"key_check", "deviceid", "email", "pin", "action"},
                HttpUtil.getOrigKeyCheck(this), PhoneUtil.getDeviceID(this), getIntent().getStringExtra("email"),
                pin, action);
    }

    /** The intent LoginHelper reads: the registration user id, how the user signed up, the account. */
    protected Intent confirmedUser(String userIDHelo) {
        Intent intent = new Intent(this, LoginActivity.class);
        intent.putExtra("UserIDHelo", userIDHelo);
        intent.putExtra("identify", "email");
        intent.putExtra("email", getIntent().getStringExtra("email"));
        return intent;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.regist_confirm_bt:
                // Trimming makes a PIN of only spaces count as empty, so it is flagged on the
                // field and not posted.
                String pin = et_Pin.getText().toString().trim();
                if (TextUtils.isEmpty(pin)) {
                    et_Pin.setError(getString(R.string.error_null));
                } else {
                    NetWorkAccessTools.initNetWorkAccessTools(this).postRequest(URL,
                            params("confirm_pin", pin), null, REQUESTCODE_CONFIRM_PIN, this);
                }
                break;
            case R.id.regist_reget_pin_tv:
                // Asking for a new PIN needs no input. It reuses the registration action, so the
                // service sends a PIN again.
                NetWorkAccessTools.initNetWorkAccessTools(this).postRequest(URL,
                        params("regist_helo", ""), null, REQUESTCODE_REGET_PIN, this);
                break;
            default:
                break;
        }
    }

    @Override
    public void onRequestStart(int requestCode) {
        // Disabling the button keeps a second tap from posting again until onRequestFinish enables
        // it.
        findViewById(R.id.regist_confirm_bt).setClickable(false);
        // The null check keeps to one dialog if a second request starts while one is showing.
        if (pd == null) {
            pd = new ProgressDialog(this);
            pd.setTitle(getString(R.string.text_title_dialog_registration));
            pd.setMessage(getString(R.string.text_text_dialog_registration));
            // The dialog cannot be cancelled, so the user waits for the answer before doing
            // anything else on the screen.
            pd.setCancelable(false);
            pd.setIndeterminate(true);
            pd.show();
        }
    }

    @Override
    public void onRequestLoading(int requestCode, long current, long count) {
    }

    @Override
    public void onRequestSuccess(JSONObject object, int requestCode) {
        dismissDialog();
        Log.i(TAG, "RequestSuccess " + requestCode + " " + object);
        // A missing or non-numeric "success" reads as 0, the failure case.
        int success = object.optInt("success", 0);
        // The answer to a new-PIN request only shows a toast. Success and error each have their
        // own message.
        if (requestCode == REQUESTCODE_REGET_PIN) {
            UIToastUtil.setToast(this, getString(success == 1 ? R.string.core_pin_sent_again : R.string.reg_have_error));
        } else if (success == 1 && !TextUtils.isEmpty(object.optString("UserIDHelo"))) {
            new LoginHelper(this, confirmedUser(object.optString("UserIDHelo"))).addUser();
        } else {
            et_Pin.setError(getString(R.string.core_pin_wrong));
            UIToastUtil.setToast(this, getString(R.string.core_pin_wrong));
        }
    }

    @Override
    public void onRequestFinish() {
        // The dialog may already be gone after success or failure; dismissDialog then does
        // nothing.
        dismissDialog();
        findViewById(R.id.regist_confirm_bt).setClickable(true);
    }

    @Override
    public void onRequestFail(int requestCode) {
        dismissDialog();
        // Both request kinds show the same generic error when the request fails.
        UIToastUtil.setToast(this, getString(R.string.reg_have_error));
    }

    private void dismissDialog() {
        if (pd != null) {
            pd.dismiss();
            // Clearing pd makes repeated dismiss calls do nothing and lets the next onRequestStart
            // show a new dialog.
            pd = null;
        }
    }
}
