/*
 * An Android screen where the user types a phone number or an email address twice, validates both
 * against each other and against a format, and posts them to a registration endpoint. Every
 * network call uses this activity as its listener, and onRequestSuccess routes each reply by its
 * request code. The first reply decides between a PIN confirmation screen and the
 * already-registered branch. That branch builds an intent that can come back through onNewIntent
 * carrying UserIDHelo, and onNewIntent chains addUser.do and then login.do. For a returning user
 * it also fetches SOS contacts and guardian limits into preferences before opening the main
 * screen. The fields email, phone, prefix, countryName, UserIDHelo, UserIDLocal and token are
 * written by listeners and callbacks and read by later steps, so their order matters.
 */
package com.soltetix.w22androidapp.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.soltetix.w22androidapp.R;
import com.soltetix.w22androidapp.constant.CountrySpinnerItem;
import com.soltetix.w22androidapp.constant.EntitySosContact;
import com.soltetix.w22androidapp.helper.LoginHelper;
import com.soltetix.w22androidapp.net.HttpNetworkAccess;
import com.soltetix.w22androidapp.net.NetWorkAccessTools;
import com.soltetix.w22androidapp.utils.HttpUtil;
import com.soltetix.w22androidapp.utils.PhoneUtil;
import com.soltetix.w22androidapp.utils.PrefUtils;
import com.soltetix.w22androidapp.utils.PrefUtils2SaveObj;
import com.soltetix.w22androidapp.utils.UIToastUtil;
import com.soltetix.w22androidapp.utils.UserInformationUtils;
import com.soltetix.w22androidapp.view.MySpinner;
import com.braveto.helo.MyApplication;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implementing the listener lets every request in this class pass itself as the callback. The
 * request codes below are the only way the shared callbacks tell the replies apart.
 */
public class LoginActivity extends Activity implements NetWorkAccessTools.RequestTaskListener<JSONObject> {

    private static final String TAG = LoginActivity.class.getSimpleName();

    /**
     * The pattern allows surrounding whitespace and a word-character local part with optional
     * dot-separated segments that may contain hyphens. The domain is made of alphanumeric labels
     * joined by '-' or '.', and it must end in a dot plus letters. For example, "a.b@x-y.com"
     * matches, while "a@b" fails because there is no final dot segment.
     */
    private static final String regexp_email = "^\\s*\\w+(?:\\.{0,1}[\\w-]+)*@[a-zA-Z0-9]+(?:[-.][a-zA-Z0-9]+)*\\.[a-zA-Z]+\\s*$";
    /**
     * String.matches needs the whole text to fit, so only digits pass. The empty string also
     * matches, while text such as "+12 345" with a plus sign or a space fails.
     */
    private static final String regexp_Phone = "\\d*";
    /**
     * Codes 291 to 293 tag the registration POST, the addUser.do request and the login.do request,
     * in the order they normally run.
     */
    private static final int REQUESTCODE_GET_PIN = 291;
    private static final int REQUESTCODE_ADD_USER_LOCAL = 292;
    private static final int REQUESTCODE_USER_LOGIN_LOCAL = 293;

    /**
     * These two codes tag the SOS contact fetch and the guardian settings fetch that
     * jump2ContentMainActivity starts.
     */
    private static final int REQUEST_CODE_SEARCH_GUARDIAN_SOS = 10001;
    private static final int REQUEST_CODE_SEARCH_GUARDIAN = 10002;


    /**
     * Holds the token from the addUser.do reply, which is then sent to login.do. It stays empty
     * until such a reply contains one.
     */
    private String token = "";

    private EditText account, account_Confirm;

    private RadioGroup radioGroup;
    private RadioButton radioButton_Email, radioButton_Phone;
    private LinearLayout country;
    private TextView text_1, text_2;
    private Button login;
    protected ProgressDialog pd;
    /**
     * This is the mode flag read by every validator and by submit. It is true at start and
     * whenever the phone radio button is checked.
     */
    private boolean isPhone;
    /**
     * input and inputConfirm hold the last text read from the two fields. After submit, at most
     * one of email and phone is non-empty, and that choice picks the branch in every later step.
     * prefix stays empty until a country is picked or onNewIntent sets it.
     */
    private String input,inputConfirm,email = "",phone = "",prefix = "", countryName;
    private TextView tv_Country;
    private List<CountrySpinnerItem> countrySpinnerItems;
    private MySpinner spinnerCountry;
    /**
     * Guards against the spinner's automatic first selection of index 0. It is reset to 0 when
     * phone mode is chosen again.
     */
    private int position;
    /**
     * UserIDHelo comes from onNewIntent and UserIDLocal from the addUser.do reply. Each jump
     * method refuses to navigate unless both are non-empty.
     */
    private String UserIDHelo = "";
    private String UserIDLocal = "";

    /**
     * These are preference keys for up to three SOS contacts, as prefix and number pairs, and
     * saveInPre writes them.
     */
    private static final String USER_INFO_SOS_PREFIX1 = "User_info_sos_prefix1";
    private static final String USER_INFO_SOS_NUMBER1 = "User_info_sos_number1";
    private static final String USER_INFO_SOS_PREFIX2 = "User_info_sos_prefix2";
    private static final String USER_INFO_SOS_NUMBER2 = "User_info_sos_number2";
    private static final String USER_INFO_SOS_PREFIX3 = "User_info_sos_prefix3";
    private static final String USER_INFO_SOS_NUMBER3 = "User_info_sos_number3";

    /**
     * These keys hold whole contact objects stored through PrefUtils2SaveObj, one per slot.
     */
    private static final String USER_SOS_ONE = "User_sos_one";
    private static final String USER_SOS_TWO = "User_sos_two";
    private static final String USER_SOS_THREE = "User_sos_three";

    /**
     * Collects contacts parsed from getSosContact.do replies. Nothing in this class clears it, so
     * a second reply appends to the entries already there.
     */
    private List<EntitySosContact> mData = new ArrayList<EntitySosContact>();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initData must run before initView because the country adapter is built from
        // countrySpinnerItems. setDefulat must run last because it touches views that initView
        // looks up.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_registration_input_phone_or_number);

        position = 0;
        isPhone = true;
        initData();
        initView();
        setDefulat();
    }

    /**
     * Each asset line is split on ';' and kept only when it yields exactly two parts, both
     * trimmed. For example, "A;B" is kept, while "A" or "A;B;C" is skipped. On an IOException the
     * list keeps whatever was read so far, possibly nothing, and the spinner shows only that.
     */
    private void initData() {
        countrySpinnerItems = new ArrayList<CountrySpinnerItem>();
        // The try-with-resources statement closes the reader, and with it the asset stream, even
        // when reading fails partway.
        try (BufferedReader re = new BufferedReader(new InputStreamReader(getAssets()
                    .open("PrefissIntern.txt")))) {

            String temp = "";
            while((temp = re.readLine()) != null){
                String[] tempArr = temp.split(";");
                if(tempArr.length==2){
                    countrySpinnerItems.add(new CountrySpinnerItem(tempArr[0].trim(), tempArr[1].trim()));                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Puts the form into phone mode to match isPhone being true in onCreate. The fields are
     * cleared and the country row shown again after initView hid it. The radio group's checked
     * state is not changed here.
     */
    private void setDefulat() {
        radioButton_Phone.setTextColor(getResources().getColor(R.color.white));
        radioButton_Email.setTextColor(getResources().getColor(R.color.white));
        account.setInputType(InputType.TYPE_CLASS_PHONE);
        account_Confirm.setInputType(InputType.TYPE_CLASS_PHONE);
        account.setText(null);
        account_Confirm.setText(null);
        country.setVisibility(View.VISIBLE);
        account.setHint(R.string.phone_hint);
        account_Confirm.setHint(R.string.phone_hint_confirm);
        text_1.setVisibility(View.VISIBLE);
        text_2.setVisibility(View.VISIBLE);
    }

    private void initView() {
        tv_Country = (TextView) findViewById(R.id.tv_login_country);
        spinnerCountry = (MySpinner)findViewById(R.id.countrySpinner);
        radioButton_Email = (RadioButton) findViewById(R.id.regi_info_email_rb);
        radioButton_Phone = (RadioButton) findViewById(R.id.regi_info_phone_rb);
        country = (LinearLayout) findViewById(R.id.country);
        text_1 = (TextView) findViewById(R.id.text_1);
        text_2 = (TextView) findViewById(R.id.text_2);
        country.setVisibility(View.INVISIBLE);
        radioGroup = (RadioGroup) findViewById(R.id.regi_info_rg);
        account = (EditText) findViewById(R.id.registration_account);
        account_Confirm = (EditText) findViewById(R.id.registration_account_Confirm);
        login = (Button) findViewById(R.id.get_pin_bt);
        login.setClickable(false);

        // Switching mode clears both fields and their errors, so text typed for one mode is never
        // checked against the other mode's pattern. Only the phone branch resets position, so the
        // next index-0 spinner selection is ignored once more. prefix is kept across mode changes.
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == R.id.regi_info_phone_rb) {
                    isPhone = true;
                    position = 0;
                    radioButton_Phone.setTextColor(getResources().getColor(R.color.white));
                    radioButton_Email.setTextColor(getResources().getColor(R.color.white));
                    account.setInputType(InputType.TYPE_CLASS_PHONE);
                    account_Confirm.setInputType(InputType.TYPE_CLASS_PHONE);
                    country.setVisibility(View.VISIBLE);
                    account.setHint(R.string.phone_hint);
                    account_Confirm.setHint(R.string.phone_hint_confirm);
                    text_1.setVisibility(View.VISIBLE);
                    text_2.setVisibility(View.VISIBLE);
                } else if (checkedId == R.id.regi_info_email_rb) {
                    isPhone = false;

                    radioButton_Email.setTextColor(getResources().getColor(R.color.white));
                    radioButton_Phone.setTextColor(getResources().getColor(R.color.white));
                    account.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
                    account_Confirm.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_WEB_EMAIL_ADDRESS);
                    country.setVisibility(View.INVISIBLE);
                    account.setHint(R.string.email_hint);
                    account_Confirm.setHint(R.string.email_hint_confirm);
                    text_1.setVisibility(View.GONE);
                    text_2.setVisibility(View.GONE);
                }
                account.setText(null);
                account_Confirm.setText(null);
                account.setError(null);
                account_Confirm.setError(null);
            }
        });

        ArrayAdapter<CountrySpinnerItem> adapterCountry = new ArrayAdapter<CountrySpinnerItem>(this, R.layout.spinner_item, countrySpinnerItems);
        adapterCountry.setDropDownViewResource(R.layout.spinner_item_dropdown);
        spinnerCountry.setAdapter(adapterCountry);
        tv_Country.setText(R.string.select_your_country);
        // arg2 is the selected index. The first index-0 call while position is 0 only bumps
        // position, so the spinner's initial selection does not set a prefix. Any later selection,
        // including index 0, updates the label, prefix and countryName.
        spinnerCountry.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int arg2, long arg3) {
                Log.i(TAG, "arg2 = " + arg2 + "   position = " + position);
                if (arg2 == 0 && position == 0) {
                    position++;
                    Log.i(TAG, "position = " + position);
                } else {
                    tv_Country.setText(countrySpinnerItems.get(arg2).getName());
                    prefix = ((CountrySpinnerItem) spinnerCountry.getSelectedItem()).getCode();
                    countryName = ((CountrySpinnerItem) spinnerCountry.getSelectedItem()).getName();

                    // A code starting with "00" is rewritten with a plus sign, for example "0012"
                    // becomes "+12", and copied into both prefix labels. Any other code, including
                    // "-1", is kept unchanged in prefix and leaves the labels as they were. Codes
                    // reaching substring(0,2) are expected to have at least two characters.
                    if(!prefix.equals("-1")){
                        Log.i(TAG, "prefix = " + prefix);
                        if(prefix.substring(0,2).equals("00")){
                            prefix="+"+prefix.substring(2);
                            text_1.setText(prefix);
                            text_2.setText(prefix);
                        }
                    }
                }
                Log.d(TAG, "onItemSelected and the prefix is "+prefix);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                Log.i(TAG, "onNothingSelected : position = " + position);
            }
        });
        // The watcher re-attaches focusChangeListener to account before each edit. The confirm
        // field's afterTextChanged detaches it, so the focus check on account runs only between an
        // edit to account and the next edit to the confirm field.
        account.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                account_Confirm.setEnabled(true);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,int after) {
                account.setOnFocusChangeListener(focusChangeListener);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }

        });

        // Validates account when the keyboard action fires. Once valid, email or phone is picked
        // by testing the email pattern, not by isPhone. For example, "12345" in phone mode fails
        // the email pattern and becomes phone. Returning false leaves the default action, such as
        // moving focus, to Android.
        account.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                input = account.getText().toString();
                Log.i(TAG, "2 input = " + input.toString());
                if((isPhone&&!input.matches(regexp_Phone))||(!isPhone&&!input.matches(regexp_email))){
                    account.setError(getString(R.string.error_incorrect_parameters));
                }else{
                    if (account.getText().toString().matches(regexp_email)) {
                        email = account.getText().toString();
                        phone = "";
                    } else {
                        email = "";
                        phone = account.getText().toString().trim();
                    }
                    account.setError(null);
                }
                return false;
            }
        });

        // getText().toString() does not return null, so the outer check always passes. Empty
        // confirm text puts the error on account rather than on the confirm field.
        account_Confirm.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                inputConfirm = account_Confirm.getText().toString();
                Log.i(TAG, "3 inputConfirm = " + inputConfirm.toString());
                    if (inputConfirm != null){
                    if (inputConfirm.equals(null)||inputConfirm.equals("")) {
                        account.setError(getString(R.string.error_incorrect_parameters));
                    }else if ((account.getError()==null&&isPhone&&!inputConfirm.matches(regexp_Phone))||(!isPhone&&!inputConfirm.matches(regexp_email))){
                        account_Confirm.setError(getString(R.string.error_incorrect_parameters));
                    }else if(inputConfirm.compareTo(account.getText().toString()) != 0){
                        account_Confirm.setError(getString(R.string.not_matching));
                    }else{
                        account_Confirm.setError(null);
                    }
                 }
                return false;
            }
        });
        account_Confirm.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Each text change installs a fresh focus listener on the confirm field, replacing
                // the previous one. It runs on both focus gain and focus loss, but only focus loss
                // checks the format and the match.
                account_Confirm.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View v, boolean hasFocus){
                        inputConfirm = account_Confirm.getText().toString();
                        if(account.getError()==null){
                            // input stays null until account has been validated once, and
                            // "".equals(null) is false, so that case raises no error here.
                            if ("".equals(input)) {
                                account.setError(getString(R.string.error_incorrect_parameters));
                            }
                            if(!hasFocus){
                                if (inputConfirm != null&&input!=null){
                                    if ((isPhone&&!inputConfirm.matches(regexp_Phone))||(!isPhone&&!inputConfirm.matches(regexp_email))){
                                        account_Confirm.setError(getString(R.string.error_incorrect_parameters));
                                    }else if(inputConfirm.compareTo(account.getText().toString()) != 0){
                                        account_Confirm.setError(getString(R.string.not_matching));
                                    }
                                    Log.i(TAG, "4 inputConfirm = " + inputConfirm.toString());
                                }
                            }
                        }
                    }
                });

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Detaches the account focus check once the confirm field changes; see the account
                // watcher.
                account.setOnFocusChangeListener(null);
            }
        });


        // In Android, registering a click listener marks the view clickable again. Each click then
        // disables it until a failed check in submit or onRequestFinish re-enables it.
        login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                login.setClickable(false);
                submit();
            }
        });

    }
    /**
     * Validates account when it loses focus and stores the valid text into email or phone, the
     * same way the editor action does.
     */
    View.OnFocusChangeListener focusChangeListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (!hasFocus) {
                input = account.getText().toString();
                // With Java precedence this reads as (input non-null AND phone mode AND not
                // digits) OR (email mode AND not an email). The null test therefore only guards
                // the phone case.
                if(input!=null&&isPhone&&!input.matches(regexp_Phone)||(!isPhone&&!input.matches(regexp_email))){
                    account.setError(getString(R.string.error_incorrect_parameters));
                }else{
                    if (account.getText().toString().matches(regexp_email)) {
                        email = account.getText().toString();
                        phone = "";
                    } else {
                        email = "";
                        phone = account.getText().toString().trim();
                    }
                    account.setError(null);
                }
                Log.i(TAG, "1 input = " + input.toString());
            }
        }
    };

    @Override
    protected void onDestroy() {
        // Dismissing and clearing the dialog here keeps its window from outliving the activity.
        if (pd != null) {
            pd.dismiss();
            pd = null;
        }
        super.onDestroy();
    }



    /**
     * Checks run in order: account empty, confirm empty, mismatch, no network, then phone without
     * a country. Every early exit re-enables the button that onClick disabled. The email or phone
     * branch is chosen by the email field, which is set here from the typed text and the current
     * mode. The typed text itself (mAccount) is what gets sent.
     */
    private void submit() {
        String mAccount = account.getText().toString();
        String mAccount_Confirm = account_Confirm.getText().toString();
        // Overwrites whatever the listeners stored, so the branch below depends only on the
        // current mode and the typed text.
        if (isPhone) {
            email = "";
            phone = mAccount.trim();
        } else {
            email = mAccount;
            phone = "";
        }

        if (TextUtils.isEmpty(mAccount)) {
            account.setError(getResources().getString(R.string.error_null));
            login.setClickable(true);
        } else if (TextUtils.isEmpty(mAccount_Confirm)) {
            account_Confirm.setError(getResources().getString(R.string.error_null));
            login.setClickable(true);
        } else if (!mAccount.equals(mAccount_Confirm)) {
            Log.i(TAG,"mAccount = "+mAccount+"  mAccount_Confirm = "+mAccount_Confirm);
            account_Confirm.setError(getResources().getString(R.string.not_matching));
            login.setClickable(true);
        } else if (!MyApplication.isNetConn && !HttpNetworkAccess.isNetworkAvailableIntime(this)) {
            UIToastUtil.setToast(getApplicationContext(), getResources().getString(
                    R.string.text_toast_loginnocnn));
            login.setClickable(true);
        }else if(!TextUtils.isEmpty(phone)&&TextUtils.equals(prefix, "")){
            UIToastUtil.setToast(getApplicationContext(), getResources().getString(R.string.please_select_your_country_));

            login.setClickable(true);
        }else {

            // The email branch sends key_check, deviceid, email and action, and the phone branch
            // replaces email with prefix and number. In both branches the action value is
            // "regist_helo".
            Map<String, String> params;
            if (!TextUtils.isEmpty(email)) {
                params = NetWorkAccessTools.getParameterMap(
                        new String[]{"key_check", "deviceid", "email", "action"},
                        HttpUtil.getOrigKeyCheck(this), PhoneUtil.getDeviceID(this), mAccount,
                        "regist_helo");
            } else {
                params = NetWorkAccessTools.getParameterMap(
                        new String[]{"key_check", "deviceid", "prefix", "number", "action"},
                        HttpUtil.getOrigKeyCheck(this), PhoneUtil.getDeviceID(this), prefix, mAccount,
                        "regist_helo");

            }
            Log.i(TAG, "params = " + params.keySet());
            // The reply comes back in onRequestSuccess under REQUESTCODE_GET_PIN. Start and finish
            // callbacks handle the dialog and the button.
            NetWorkAccessTools.initNetWorkAccessTools(this).postRequest("https://my.registration.example/registrationhelo.php",
                    params, null, REQUESTCODE_GET_PIN, LoginActivity.this);
        }
    }

    /**
     * Android calls this when an intent is delivered to an already running instance. "identify"
     * equal to "phone" restores phone, prefix and countryName, any other non-empty value restores
     * email, and an empty value, as theUserAlreadyExist sends, keeps the current fields.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        UserIDHelo = intent.getStringExtra("UserIDHelo");

        String identify = intent.getStringExtra("identify");
        if (identify != null && !identify.equals(null) && !identify.equals("")) {
            Log.i(TAG, "identify = " + identify);
            if (identify.equals("phone")) {
                phone = intent.getStringExtra("phone");
                prefix = intent.getStringExtra("prefix");
                countryName = intent.getStringExtra("countryName");
            } else {
                email = intent.getStringExtra("email");
            }
        }

        // Without a UserIDHelo only an error toast is shown. Otherwise addUser.do is requested,
        // and its reply continues the chain in onRequestSuccess.
        if (TextUtils.isEmpty(UserIDHelo)) {
            UIToastUtil.setToast(getApplicationContext(), getApplication().getResources()
                    .getString(R.string.reg_have_error));
        } else {
            Map<String, String> params = NetWorkAccessTools.getParameterMap(
                    new String[]{"userID"}, UserIDHelo);
            Log.i(TAG, "params = " + params.toString());
            NetWorkAccessTools.initNetWorkAccessTools(LoginActivity.this).getRequest(
                    HttpUtil.getURLWithActionName("addUser.do"), params,
                    REQUESTCODE_ADD_USER_LOCAL, LoginActivity.this);
        }
    }

    /**
     * Runs for every request. The button is disabled by id, and it is the same button as login. A
     * dialog is created only when none is showing, so overlapping requests share one dialog. The
     * dialog is non-cancelable, so the user waits for a reply.
     */
    @Override
    public void onRequestStart(int RequestCode) {
        findViewById(R.id.get_pin_bt).setClickable(false);
        Log.d(TAG,"onRequestStart");
        if (pd == null) {
            pd = new ProgressDialog(this);
            pd.setTitle(getString(R.string.text_title_dialog_registration));
            pd.setMessage(getString(R.string.text_text_dialog_registration));
            pd.setCancelable(false);
            pd.setIndeterminate(true);
            pd.show();
        }
    }

    @Override
    public void onRequestLoading(int RequestCode, long current, long count) {
        Log.d(TAG,"RequestLoading");
    }

    @Override
    public void onRequestSuccess(JSONObject object, int RequestCode) {

        Log.i(TAG, "RequestSuccess  = " + RequestCode);
        // The dialog is dismissed before the switch, for every request code.
        if (pd != null) {
            pd.dismiss();
            pd = null;
        }
        switch (RequestCode) {
            // A missing or non-integer "success" leaves 0, which ends in the error toast. For
            // success 1, only an update value of "0" marks a new user. Any other value, including
            // a missing one that optString turns into "", takes the returning-user PIN path.
            case REQUESTCODE_GET_PIN:
                int success = 0;
                try {
                    success = object.getInt("success");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (success == 1) {
                    String update = object.optString("update");
                    Log.d(TAG, "update = " + update);
                    if("0".equals(update)){
                        MyApplication.isNewUser = true;
                        theUserisNewAndFirstRegistration();
                    }else{
                        MyApplication.isNewUser = false;
                        theUserHasRegistedButToGetPIN();
                    }

                } else if (success == 2) {
                    MyApplication.isNewUser = false;
                    theUserAlreadyExist(object);
                } else {
                    Toast.makeText(this, getString(R.string.reg_have_error), Toast.LENGTH_SHORT).show();
                }
                // The account key is written whatever the outcome was. In phone mode it joins
                // prefix and phone, for example "+12" and "345" give "+12345".
                if(!TextUtils.isEmpty(email)){
                    PrefUtils.setString(this, "USER_LOGIN_ACCOUNT", email);
                }else {
                    PrefUtils.setString(this, "USER_LOGIN_ACCOUNT", prefix + phone);
                }
                break;

            // A missing statusCode leaves -1, so nothing is shown or saved. Each element must
            // carry id, sosUserName, sosPhoneNumber, prefix, email and country, while isHelo is
            // optional. A missing required field leaves the loop through the outer catch before
            // saveInPre runs, and the entries parsed before it stay in mData.
            case REQUEST_CODE_SEARCH_GUARDIAN_SOS:
                int retCode = -1;
                try {
                    retCode = object.getInt("statusCode");
                } catch (Exception e) {
                }
                if (retCode == 1) {
                    //查询成功
                    Toast.makeText(this, R.string.sos_new_search_success, Toast.LENGTH_SHORT).show();
                    try {
                        JSONArray jsonArray = object.getJSONArray("info");

                        for(int i=0;i<jsonArray.length();i++){

                            JSONObject jsonObject  = (JSONObject) jsonArray.get(i);
                            EntitySosContact entityJosn = new EntitySosContact();
                            entityJosn.setContactId(jsonObject.getString("id"));
                            entityJosn.setName(jsonObject.getString("sosUserName"));
                            entityJosn.setNumber(jsonObject.getString("sosPhoneNumber"));
                            entityJosn.setPrefix(jsonObject.getString("prefix"));
                            entityJosn.setEmail(jsonObject.getString("email"));
                            entityJosn.setCountry(jsonObject.getString("country"));
                            try {
                                entityJosn.setIsHelo(jsonObject.getString("isHelo"));
                            } catch (Exception e) {
                            }
                            mData.add(entityJosn);

                            System.out.println("--->>\n"+entityJosn.toString());
                        }
                        saveInPre(mData);
                    } catch (Exception e) {
                    }


                }
                break;

            // The reply is passed on as text and parsed again inside getGuardianDataSave.
            case REQUEST_CODE_SEARCH_GUARDIAN:
                Log.d("sqs","监护人登陆进去取数据:"+object.toString());
                getGuardianDataSave(object.toString());
                break;

            // A non-zero "id" wins over "userId". For example, {"id":5,"userId":17} gives "5" and
            // {"id":0,"userId":17} gives "17". When both are zero the result is "0", which still
            // counts as non-empty below. A missing token makes getString throw, leaving token at
            // its earlier value, which starts empty.
            case REQUESTCODE_ADD_USER_LOCAL:
                Log.i(TAG, "RequestSuccess  = :::::  2222 ");
                Log.i(TAG, "RequestSuccess  = :::::2 " + object.optInt("id", 0));
                try {
                    int id1 = object.optInt("id", 0);
                    int id2 = object.optInt("userId", 0);
                    if (id1 != 0) {
                        id2 = id1;
                    }
                    UserIDLocal = id2 + "";
                    token = object.getString("token");
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                if (!TextUtils.isEmpty(UserIDLocal) && !TextUtils.isEmpty(token)) {
                    Map<String, String> params = NetWorkAccessTools.getParameterMap(
                            new String[]{"token"}, token);
                    NetWorkAccessTools.initNetWorkAccessTools(LoginActivity.this).getRequest(
                            HttpUtil.getURLWithActionName("login.do"), params,
                            REQUESTCODE_USER_LOGIN_LOCAL, LoginActivity.this);
                } else {
                    Toast.makeText(this, getString(R.string.reg_have_error), Toast.LENGTH_SHORT).show();
                }
                break;
            // A missing statusCode leaves 0 and shows the error toast. On 1,
            // MyApplication.isNewUser, set when the GET_PIN reply arrived, picks between the two
            // destinations.
            case REQUESTCODE_USER_LOGIN_LOCAL:
                Log.i(TAG, "RequestSuccess  = 1111");
                int statusCode = 0;
                try {
                    statusCode = object.getInt("statusCode");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                Log.i(TAG, "RequestSuccess  = 1111:" + statusCode);
                if (statusCode == 1) {
                    if(MyApplication.isNewUser){
                        jump2WGNActivity();
                    }else{
                        jump2ContentMainActivity();
                    }
                } else {
                    Toast.makeText(this, getString(R.string.reg_have_error), Toast.LENGTH_SHORT).show();
                }
                break;

            default:
                break;
        }

    }


    /**
     * Targets the same screens with the same extras as theUserisNewAndFirstRegistration. The
     * non-empty one of email and phone picks the email or the phone PIN screen, and finish() takes
     * this screen off the back stack.
     */
    private void theUserHasRegistedButToGetPIN(){
        Intent intent;
        if(!TextUtils.isEmpty(email)){
            intent = new Intent(LoginActivity.this, RegistrationConfirmPINWithEmail.class);
            intent.putExtra("email", email);
        }else{
            intent = new Intent(LoginActivity.this,RegistrationConfirmPINWithPhone.class);
            intent.putExtra("phone", phone);
            intent.putExtra("prefix", prefix);
            intent.putExtra("countryName", countryName);

        }
        startActivity(intent);
        finish();

    }
    /**
     * Used when the GET_PIN reply has update "0". The routing by email or phone is the same as for
     * returning users.
     */
    private void theUserisNewAndFirstRegistration(){
        Intent intent ;
        if(!TextUtils.isEmpty(email)){
            intent = new Intent(LoginActivity.this, RegistrationConfirmPINWithEmail.class);
            intent.putExtra("email", email);
        }else{
            intent = new Intent(LoginActivity.this,RegistrationConfirmPINWithPhone.class);
            intent.putExtra("phone", phone);
            intent.putExtra("prefix", prefix);
            intent.putExtra("countryName", countryName);

        }
        startActivity(intent);
        finish();

    }

    /**
     * Stores the returned UserIDHelo and builds an intent aimed at this same class, with an empty
     * identify so onNewIntent keeps the current fields. The intent goes to LoginHelper.addUser. If
     * the key is missing, the exception is only logged and the flow stops here.
     */
    private void theUserAlreadyExist(JSONObject object){
        Intent intent;
        intent = new Intent(LoginActivity.this, LoginActivity.class);
        try {
            Log.v(TAG, "REQUEST_CODE_ADD_USER_LOCAL::::" + object.getString("UserIDHelo"));
            PrefUtils.setString(this, "User_Info_UserId_Helo", object.getString("UserIDHelo"));

            intent.putExtra("UserIDHelo", object.getString("UserIDHelo"));
            intent.putExtra("identify", "");
            LoginHelper mLoginHelper = new LoginHelper(LoginActivity.this, intent);
            mLoginHelper.addUser();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Both ids must be non-empty. They are persisted before the next screen opens with the
     * country, prefix, phone and email extras.
     */
    private void jump2PersonalInfoActivity() {

        if (TextUtils.isEmpty(UserIDHelo) || TextUtils.isEmpty(UserIDLocal)) {
            Toast.makeText(this, getString(R.string.reg_have_error), Toast.LENGTH_SHORT).show();
        } else {
            PrefUtils.setString(getApplicationContext(), "User_Info_UserId_Helo", UserIDHelo);
            PrefUtils.setString(getApplicationContext(), "User_Info_UserId", UserIDLocal);
            Intent intent = new Intent(this, RegistrationPersonalInfoActivity.class);
            intent.putExtra("countryName", countryName);
            intent.putExtra("prefix", prefix);
            intent.putExtra("phone", phone);
            intent.putExtra("email", email);
            startActivity(intent);
            finish();
        }
    }

    /**
     * Reached after login.do succeeds for a new user. It applies the same id check and passes the
     * same extras as jump2PersonalInfoActivity.
     */
    private void jump2WGNActivity() {
        if (TextUtils.isEmpty(UserIDHelo) || TextUtils.isEmpty(UserIDLocal)) {
            Toast.makeText(this, getString(R.string.reg_have_error), Toast.LENGTH_SHORT).show();
        } else {
            PrefUtils.setString(getApplicationContext(), "User_Info_UserId_Helo", UserIDHelo);
            PrefUtils.setString(getApplicationContext(), "User_Info_UserId", UserIDLocal);
            Intent intent = new Intent(this, WGNActivity.class);
            intent.putExtra("countryName", countryName);
            intent.putExtra("prefix", prefix);
            intent.putExtra("phone", phone);
            intent.putExtra("email", email);
            startActivity(intent);
            finish();
        }
    }

    /**
     * The ids are written first. The two fetches then send the local id obtained from
     * UserInformationUtils, not the field, and their replies are tagged with the SOS and guardian
     * request codes.
     */
    private void jump2ContentMainActivity() {
        if (TextUtils.isEmpty(UserIDHelo) || TextUtils.isEmpty(UserIDLocal)) {
            Toast.makeText(this, getString(R.string.reg_have_error), Toast.LENGTH_SHORT).show();
        } else {
            PrefUtils.setString(getApplicationContext(), "User_Info_UserId_Helo", UserIDHelo);
            PrefUtils.setString(getApplicationContext(), "User_Info_UserId", UserIDLocal);
            searchDataFromServer();
            searchGuardianDataFromServer();
            startActivity(new Intent(LoginActivity.this, MainActivity.class));
            finish();
        }

    }


    /**
     * Every request code gets the same generic error toast. The button is re-enabled in
     * onRequestFinish, not here.
     */
    @Override
    public void onRequestFail(int RequestCode) {
        if (pd != null) {
            pd.dismiss();
            pd = null;
        }
        Toast.makeText(this, getString(R.string.reg_have_error), Toast.LENGTH_SHORT).show();
    }

    /**
     * Re-enables the button that onClick and onRequestStart disabled.
     */
    @Override
    public void onRequestFinish() {
        findViewById(R.id.get_pin_bt).setClickable(true);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent motionEvent) {
        // On each press, a touch outside the focused text field hides the keyboard before normal
        // dispatch continues.
        if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
            //获取当前得到焦点的View
            View v = getCurrentFocus();
            //用来判断是否需要隐藏输入法
            if (isShouldHideInput(v, motionEvent)) {
                //获取输入法管理器
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    //隐藏输入法
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
            }
            return super.dispatchTouchEvent(motionEvent);
        }
        // For other actions this repeats the usual Activity dispatch: the window gets the event
        // first, and onTouchEvent runs only if nothing there consumed it.
        return getWindow().superDispatchTouchEvent(motionEvent) ? true :  onTouchEvent(motionEvent);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Any event for the back key, press or release, finishes the screen, and the event is
        // still passed on.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            finish();
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * @return 为true就隐藏输入法，false 不做处理
     */
    public boolean isShouldHideInput(View v, MotionEvent event) {
        // The field's bounds come from its position in the window plus its size, and the edges
        // count as outside. For example, a field at left 40, top 200, 300 wide and 50 high gives
        // false for a touch at (100, 220) and true at (100, 250). Focus on anything that is not an
        // EditText, or no focus at all, gives false.
        if (v != null && (v instanceof EditText)) {
            int[] leftTop = {0, 0};
            //获取输入框当前的location位置
            v.getLocationInWindow(leftTop);
            int left = leftTop[0];
            int top = leftTop[1];
            int bottom = top + v.getHeight();
            int right = left + v.getWidth();
            return !(event.getX() > left) || !(event.getX() < right)
                    || !(event.getY() > top) || !(event.getY() < bottom);
        }
        return false;
    }

    /**
     * @description 下载连接服务器保存的监护人列表数据
     */
    private void searchGuardianDataFromServer() {
        // The reply is handled under REQUEST_CODE_SEARCH_GUARDIAN and stored by
        // getGuardianDataSave.
        Map<String, String> params = NetWorkAccessTools.getParameterMap(new String[] {
                "userID"
        }, UserInformationUtils.getUserIDLocal(this));
        System.out.println("--->> userId" + UserInformationUtils.getUserIDLocal(this));
        NetWorkAccessTools.initNetWorkAccessTools(this).getRequest(
                HttpUtil.getURLWithActionName("findGuardian.do"), params,
                REQUEST_CODE_SEARCH_GUARDIAN, this);
    }


    /**
     * Requests the stored SOS contacts. The reply is handled under
     * REQUEST_CODE_SEARCH_GUARDIAN_SOS and written out by saveInPre.
     */
    private void searchDataFromServer() {
        Map<String, String> params = NetWorkAccessTools.getParameterMap(new String[] {
                "userID"
        }, UserInformationUtils.getUserIDLocal(this));
        System.out.println("--->> userId" + UserInformationUtils.getUserIDLocal(this));
        NetWorkAccessTools.initNetWorkAccessTools(this).getRequest(
                HttpUtil.getURLWithActionName("getSosContact.do"), params,
                REQUEST_CODE_SEARCH_GUARDIAN_SOS, this);
    }



    /**
     * @description 保存服务器上监护人的修改信息
     * @param info
     */
    private void getGuardianDataSave(String info) {

        if (info != null)
            try {
                JSONObject object = new JSONObject(info);
                // getJSONArray throws when "info" is missing or not an array, so nothing is
                // written in that case. The null test therefore never decides anything.
                JSONArray Jarray = object.getJSONArray("info");
                // For an empty array the defaults come from fixed positions in the resource
                // arrays. The getJSONObject(0) call below then throws and is caught, so these
                // defaults are what remains stored.
                if (Jarray == null || Jarray.length() == 0) {
                    PrefUtils.setString(this, "GUARDIAN_NOTIFYONME", "1");

                    PrefUtils.setString(this, "GUARDIAN_LOWERVALUE_DYASTOLIC",
                            getResources().getStringArray(R.array.dyslower)[5]);
                    PrefUtils.setString(this, "GUARDIAN_LOWERVALUE_SYSTOLIC",
                            getResources().getStringArray(R.array.syslower)[2]);
                    PrefUtils.setString(this, "GUARDIAN_LOWERVALUE_HEARTRATE",
                            getResources().getStringArray(R.array.hrlower)[0]);
                    PrefUtils.setString(this, "GUARDIAN_LOWERVALUE_BREATHRATE",
                            getResources().getStringArray(R.array.brlower)[1]);
                    PrefUtils.setString(this, "GUARDIAN_HIGHERVALUE_DYASTOLIC",
                            getResources().getStringArray(R.array.dyshigher)[4]);
                    PrefUtils.setString(this, "GUARDIAN_HIGHERVALUE_SYSTOLIC",
                            getResources().getStringArray(R.array.syshigher)[8]);
                    PrefUtils.setString(this, "GUARDIAN_HIGHERVALUE_HEARTRATE",
                            getResources().getStringArray(R.array.hrhigher)[39]);
                    PrefUtils.setString(this, "GUARDIAN_HIGHERVALUE_BREATHRATE",
                            getResources().getStringArray(R.array.brhigher)[2]);
                }

                // Only the first element is read. optLong turns a missing or non-numeric key into
                // 0, which is stored as "0". The SOS and WeCare flags are written only on this
                // path, never with the defaults.
                JSONObject jsonObject = Jarray.getJSONObject(0);
                long breathHighter = jsonObject.optLong("breathHighter");
                long breathLower = jsonObject.optLong("breathLower");
                long dyastolicHighter = jsonObject.optLong("dyastolicHighter");
                long dyastolicLower = jsonObject.optLong("dyastolicLower");
                long heartHighter = jsonObject.optLong("heartHighter");
                long heartLower = jsonObject.optLong("heartLower");
                long systolicHighter = jsonObject.optLong("systolicHighter");
                long systolicLower = jsonObject.optLong("systolicLower");
                long isToMe = jsonObject.optLong("isToMe");
                long isToSOS = jsonObject.optLong("isToSOS");
                long isToWeCare = jsonObject.optLong("isToWeCare");
                PrefUtils.setString(getApplicationContext(),
                        "GUARDIAN_LOWERVALUE_DYASTOLIC", dyastolicLower + "");
                PrefUtils.setString(getApplicationContext(),
                        "GUARDIAN_LOWERVALUE_SYSTOLIC", systolicLower + "");
                PrefUtils.setString(getApplicationContext(),
                        "GUARDIAN_LOWERVALUE_HEARTRATE", heartLower + "");
                PrefUtils.setString(getApplicationContext(),
                        "GUARDIAN_LOWERVALUE_BREATHRATE", breathLower + "");
                PrefUtils.setString(getApplicationContext(),
                        "GUARDIAN_HIGHERVALUE_DYASTOLIC", dyastolicHighter + "");
                PrefUtils.setString(getApplicationContext(),
                        "GUARDIAN_HIGHERVALUE_SYSTOLIC", systolicHighter + "");
                PrefUtils.setString(getApplicationContext(),
                        "GUARDIAN_HIGHERVALUE_HEARTRATE", heartHighter + "");
                PrefUtils.setString(getApplicationContext(),
                        "GUARDIAN_HIGHERVALUE_BREATHRATE", breathHighter + "");
                PrefUtils.setString(getApplicationContext(), "GUARDIAN_NOTIFYONME",
                        isToMe + "");
                PrefUtils.setString(getApplicationContext(), "GUARDIAN_SOS_FUNCTION",
                        isToSOS + "");
                PrefUtils.setString(getApplicationContext(),
                        "GUARDIAN_TOMYFOLLOWERONWECARE", isToWeCare + "");

            } catch (JSONException e) {
                e.printStackTrace();
            }

    }


    private void saveInPre(List<EntitySosContact> mData) {
        // One slot per contact, filled in order. Unused slots are overwritten with empty strings,
        // which clears earlier values. A list of more than three entries matches no case, and
        // nothing is written.
        switch (mData.size()) {
            case 0://未选择任何联系人

                PrefUtils2SaveObj.setObject(LoginActivity.this, USER_SOS_ONE,"");
                PrefUtils2SaveObj.setObject(LoginActivity.this, USER_SOS_TWO,"");
                PrefUtils2SaveObj.setObject(LoginActivity.this, USER_SOS_THREE,"");
                PrefUtils.setString(LoginActivity.this, USER_INFO_SOS_NUMBER1, "");
                PrefUtils.setString(LoginActivity.this, USER_INFO_SOS_NUMBER2, "");
                PrefUtils.setString(LoginActivity.this, USER_INFO_SOS_NUMBER3, "");
                PrefUtils.setString(LoginActivity.this, USER_INFO_SOS_PREFIX1, "");
                PrefUtils.setString(LoginActivity.this, USER_INFO_SOS_PREFIX2, "");
                PrefUtils.setString(LoginActivity.this, USER_INFO_SOS_PREFIX3, "");
                break;
            case 1://第一个联系人被选中
                PrefUtils2SaveObj.setObject(LoginActivity.this, USER_SOS_ONE,mData.get(0));
                PrefUtils2SaveObj.setObject(LoginActivity.this, USER_SOS_TWO,"");
                PrefUtils2SaveObj.setObject(LoginActivity.this, USER_SOS_THREE,"");
                PrefUtils.setString(LoginActivity.this, USER_INFO_SOS_NUMBER1, mData.get(0).getNumber());
                PrefUtils.setString(LoginActivity.this, USER_INFO_SOS_NUMBER2, "");
                PrefUtils.setString(LoginActivity.this, USER_INFO_SOS_NUMBER3, "");
                PrefUtils.setString(LoginActivity.this, USER_INFO_SOS_PREFIX1, mData.get(0).getPrefix());
                PrefUtils.setString(LoginActivity.this, USER_INFO_SOS_PREFIX2, "");
                PrefUtils.setString(LoginActivity.this, USER_INFO_SOS_PREFIX3, "");
                break;
            case 2://第一个和第二个联系人被选中

                PrefUtils2SaveObj.setObject(LoginActivity.this, USER_SOS_ONE,mData.get(0));
                PrefUtils2SaveObj.setObject(LoginActivity.this, USER_SOS_TWO,mData.get(1));
                PrefUtils2SaveObj.setObject(LoginActivity.this, USER_SOS_THREE,"");
                PrefUtils.setString(LoginActivity.this, USER_INFO_SOS_NUMBER1, mData.get(0).getNumber());
                PrefUtils.setString(LoginActivity.this, USER_INFO_SOS_NUMBER2, mData.get(1).getNumber());
                PrefUtils.setString(LoginActivity.this, USER_INFO_SOS_NUMBER3, "");
                PrefUtils.setString(LoginActivity.this, USER_INFO_SOS_PREFIX1, mData.get(0).getPrefix());
                PrefUtils.setString(LoginActivity.this, USER_INFO_SOS_PREFIX2, mData.get(1).getPrefix());
                PrefUtils.setString(LoginActivity.this, USER_INFO_SOS_PREFIX3, "");
                break;
            case 3://全部联系人都被选中

                PrefUtils2SaveObj.setObject(LoginActivity.this, USER_SOS_ONE,mData.get(0));
                PrefUtils2SaveObj.setObject(LoginActivity.this, USER_SOS_TWO,mData.get(1));
                PrefUtils2SaveObj.setObject(LoginActivity.this, USER_SOS_THREE,mData.get(2));
                PrefUtils.setString(LoginActivity.this, USER_INFO_SOS_NUMBER1, mData.get(0).getNumber());
                PrefUtils.setString(LoginActivity.this, USER_INFO_SOS_NUMBER2, mData.get(1).getNumber());
                PrefUtils.setString(LoginActivity.this, USER_INFO_SOS_NUMBER3, mData.get(2).getNumber());
                PrefUtils.setString(LoginActivity.this, USER_INFO_SOS_PREFIX1, mData.get(0).getPrefix());
                PrefUtils.setString(LoginActivity.this, USER_INFO_SOS_PREFIX2, mData.get(1).getPrefix());
                PrefUtils.setString(LoginActivity.this, USER_INFO_SOS_PREFIX3, mData.get(2).getPrefix());

                break;
        }
    }

}
