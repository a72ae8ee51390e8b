package com.soltetix.w22androidapp.activity;

import android.content.Intent;

import com.soltetix.w22androidapp.net.NetWorkAccessTools;
import com.soltetix.w22androidapp.utils.HttpUtil;
import com.soltetix.w22androidapp.utils.PhoneUtil;

import java.util.Map;

/**
 * Confirms the PIN the registration service sent by SMS to the phone ("prefix" such as "+44" and
 * "phone"); the same screen as the e-mail one, with the phone as the account.
 */
public class RegistrationConfirmPINWithPhone extends RegistrationConfirmPINWithEmail {

    @Override
    protected String account() {
        return getIntent().getStringExtra("prefix") + " " + getIntent().getStringExtra("phone");
    }

    @Override
    protected Map<String, String> params(String action, String pin) {
        return NetWorkAccessTools.getParameterMap(new String[]{"key_check", "deviceid", "prefix", "number", "pin", "action"},
                HttpUtil.getOrigKeyCheck(this), PhoneUtil.getDeviceID(this), getIntent().getStringExtra("prefix"),
                getIntent().getStringExtra("phone"), pin, action);
    }

    @Override
    protected Intent confirmedUser(String userIDHelo) {
        Intent intent = new Intent(this, LoginActivity.class);
        intent.putExtra("UserIDHelo", userIDHelo);
        intent.putExtra("identify", "phone");
        intent.putExtra("phone", getIntent().getStringExtra("phone"));
        intent.putExtra("prefix", getIntent().getStringExtra("prefix"));
        intent.putExtra("countryName", getIntent().getStringExtra("countryName"));
        return intent;
    }
}
