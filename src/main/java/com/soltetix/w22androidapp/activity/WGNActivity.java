package com.soltetix.w22androidapp.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.soltetix.w22androidapp.R;

/**
 * The new user's step after the first sign-in: a welcome to the programme, whose button leads
 * to the profile form with the account the user signed up with ("countryName", "prefix",
 * "phone", "email").
 */
public class WGNActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wgn);
        findViewById(R.id.wgn_next).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(WGNActivity.this, RegistrationPersonalInfoActivity.class);
                intent.putExtra("countryName", getIntent().getStringExtra("countryName"));
                intent.putExtra("prefix", getIntent().getStringExtra("prefix"));
                intent.putExtra("phone", getIntent().getStringExtra("phone"));
                intent.putExtra("email", getIntent().getStringExtra("email"));
                startActivity(intent);
                finish();
            }
        });
    }
}
