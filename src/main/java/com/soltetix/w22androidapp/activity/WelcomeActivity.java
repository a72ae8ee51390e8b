package com.soltetix.w22androidapp.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.soltetix.w22androidapp.R;
import com.soltetix.w22androidapp.utils.PrefUtils;

/**
 * The launcher, also the restart point after a crash: a signed-in user (pref User_Info_UserId)
 * goes to the main screen, anyone else to the sign-in screen.
 */
public class WelcomeActivity extends Activity {

    private static final String TAG = WelcomeActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome);

        Intent intent;
        if (TextUtils.isEmpty(PrefUtils.getString(this, "User_Info_UserId", ""))) {
            intent = new Intent(this, LoginActivity.class);
        } else {
            intent = new Intent(this, MainActivity.class);
        }
        Log.i(TAG, "start " + intent.getComponent().getClassName());
        startActivity(intent);
        finish();
    }
}
