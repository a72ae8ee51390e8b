package com.soltetix.w22androidapp.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.soltetix.w22androidapp.R;
import com.soltetix.w22androidapp.utils.PrefixUtil;
import com.soltetix.w22androidapp.utils.UserInformationUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * The new user's step after the first sign-in: a welcome to the programme, whose button leads
 * to the profile form with the account the user signed up with ("countryName", "prefix",
 * "phone", "email"), kept in the profile first, since the form shows the stored profile.
 */
public class WGNActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wgn);
        findViewById(R.id.wgn_next).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // the prefix as the form keeps it ("+39" -> "39"), the country by its code
                String prefix = getIntent().getStringExtra("prefix");
                UserInformationUtils.persistenceUserInfo(WGNActivity.this, new UserInformationUtils.UserInfo(null, null,
                        getIntent().getStringExtra("email"), getIntent().getStringExtra("phone"), null, null, null,
                        countryCode(getIntent().getStringExtra("countryName")), null, null, null, null, null, null,
                        prefix == null ? null : PrefixUtil.formatPrefix(prefix.replace("+", ""))));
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

    /** The code of a country of the form's list (countrys.txt: "IT;Italy"); null when not in it. */
    private String countryCode(String name) {
        try (BufferedReader in = new BufferedReader(new InputStreamReader(getAssets().open("countrys.txt")))) {
            for (String line; (line = in.readLine()) != null; ) {
                String[] f = line.split(";");
                if (f.length == 2 && f[1].trim().equals(name)) {
                    return f[0].trim();
                }
            }
        } catch (IOException e) {
            // no list: no country
        }
        return null;
    }
}
