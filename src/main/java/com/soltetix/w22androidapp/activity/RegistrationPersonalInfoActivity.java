/*
 * Runs the personal-profile step of registration. It reads either a phone number or an email from
 * the launching intent, loads the country and phone-prefix lists from assets, and refills the form
 * from locally stored user info on every resume. Blood pressure is checked as the user types. The
 * init calls in onCreate must keep their order, because is_phone steers initView and initSpinner,
 * and the lists must exist before initAdapter and initShow use them. Commit and the optional
 * profile fetch are POSTs whose replies come back through the RequestTaskListener callbacks, keyed
 * by request code, and whichever reply arrives is persisted before the form is refreshed or the
 * activity finishes.
 */
package com.soltetix.w22androidapp.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.soltetix.w22androidapp.R;
import com.soltetix.w22androidapp.adpter.BloodGroupListAdapter;
import com.soltetix.w22androidapp.constant.CountrySpinnerItem;
import com.soltetix.w22androidapp.net.NetWorkAccessTools;
import com.soltetix.w22androidapp.utils.HttpUtil;
import com.soltetix.w22androidapp.utils.PhoneUtil;
import com.soltetix.w22androidapp.utils.PrefUtils;
import com.soltetix.w22androidapp.utils.PrefixUtil;
import com.soltetix.w22androidapp.utils.UserInformationUtils;
import com.soltetix.w22androidapp.view.MySpinner;
import com.soltetix.w22androidapp.view.picker.wheelpicker.picker.DatePicker;
import com.soltetix.w22androidapp.view.picker.wheelpicker.picker.NumberPicker;
import com.soltetix.w22androidapp.view.picker.wheelpicker.picker.OptionPicker;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the click listener for its own views and as the callback for both network requests; the
 * request code handed to postRequest decides which branch of onRequestSuccess handles a reply.
 */
public class RegistrationPersonalInfoActivity extends Activity implements
        View.OnClickListener, NetWorkAccessTools.RequestTaskListener<JSONObject> {
    private static final String TAG = RegistrationPersonalInfoActivity.class.getSimpleName();
    private TextView weightTextView;
    private TextView tv_Country;
    private TextView tv_Orientation;
    private TextView tv_Prefix;
    private TextView heightTextView;
    private TextView birthdayTextView;
    private EditText nameEditText;
    private EditText surNameEditText;
    private EditText emailEditText;
    private EditText phoneEditText;
    private Spinner raceSpinner;
    private MySpinner countrySpinner;
    private MySpinner orientationSpinner;
    private MySpinner prefixSpinner;
    private RadioGroup genderRadioGroup;
    private RadioGroup weightRadioGroup;
    private RadioGroup heightRadioGroup;
    private RadioGroup handRadioGroup;
    /**
     * Created in onRequestStart and dismissed and cleared in onRequestFinish, so it is non-null
     * only while a request is running.
     */
    protected ProgressDialog pd;
    private ImageView person_info_back_image;
    private TextView person_info_back_tv;

    /**
     * Form values copied from the views in toCommit or from the server reply; onRequestSuccess
     * builds the stored UserInfo from these fields, so they must be set before persisting.
     */
    private String name;
    private String surName;
    private String weight;
    private String height;
    private String birthday;
    private String countryCode;
    private String gender;
    private String orientation;
    private String umWeight;
    private String umHeight;
    private String hand;
    private String race;
    private String email;
    private String prefixCode;
    private String phone;
    /**
     * Entries parsed from countrys.txt; list positions equal countrySpinner adapter positions,
     * which the selection listener and initShow rely on.
     */
    private List<CountrySpinnerItem> countrySpinnerItems;

    /**
     * Entries parsed from PrefissIntern.txt, in the same order as the prefixSpinner adapter.
     */
    private List<CountrySpinnerItem> prefixSpinnerItems;
    /**
     * Bounds for the number pickers; with 30 and 300 the midpoint (30+300)/2 is 165, from which
     * both default picker values are derived.
     */
    private int weightmin = 30;
    private int weightmax = 300;
    private int heightmin = 30;
    private int heightmax = 300;

    /**
     * Request codes that route the two POST replies through onRequestSuccess; they only need to
     * differ from each other.
     */
    private static final int REQUEST_CODE_GET_PERSONAL_INFO = 291;
    private static final int RETURN_CODE_PERSONAL_INFO_COMMIT = 294;
    /**
     * Same resource array the orientation adapter is built from, so a spinner position indexes it
     * directly.
     */
    private String[] stringArray;

    private TextView mTv_bloodGroup;
    private TextView mTv_canGiveBlood;
    private TextView mTv_canReceiveBlood;
    private EditText mEt_sysMax;
    private EditText mEt_diaMin;
    private TextView mTv_bloodPressureError;
    private String bloodGroup;
    private String bloodPressureMax;
    private String bloodPressureMin;
    /**
     * Blood group to compatible-groups text, filled by initBloodGroup and set to null in
     * onDestroy.
     */
    private Map<String, String> mCanGiveMap;
    private Map<String, String> mCanReceiveMap;
    private List<String> mBloodGroupList;
    private PopupWindow mPopupWindow;
    /**
     * Last parsed systolic and diastolic values; each is updated only when its field is non-empty,
     * and toCommit compares them for order.
     */
    private int mBloodPressureMaxInt, mBloodPressureMinInt;
    /**
     * Both start valid so an untouched blood pressure section does not block commit.
     */
    private boolean isSysMaxValid = true;
    private boolean isDiaMinValid = true;

    /**
     * True when the intent carried a non-empty phone; then country and prefix from the intent are
     * preselected and the email field is left alone.
     */
    private boolean is_phone = false;
    /**
     * Each counts whether its spinner has had its first position-0 selection callback, so that
     * first callback leaves the hint text in place.
     */
    private int flag_country = 0;
    private int flag_prefix = 0;
    private int flag_Orientation = 0;
    private String prefix, countryName;
    private EditText et_weight;
    private EditText et_height;
    // 1-based positions of the country and prefix passed in by the caller
    private int CurrentCountry;
    private int CurrentPrefix;

    /**
     * Accepts optional surrounding whitespace, word characters with dot- or hyphen-joined parts
     * before the @, and a domain whose last label is letters only.
     */
    private static final String regexp_email = "^\\s*\\w+(?:\\.{0,1}[\\w-]+)*@[a-zA-Z0-9]+(?:[-.][a-zA-Z0-9]+)*\\.[a-zA-Z]+\\s*$";
    /**
     * Matches any run of digits, including the empty string.
     */
    private static final String regexp_phone = "\\d*";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must contain every id looked up in initView and initListener, or the later
        // calls hit null views.
        setContentView(R.layout.update_personal_info);
        // Loaded first because the orientation listener set up in initAdapter indexes it.
        stringArray = getResources().getStringArray(R.array.string_orientation_spinner);
        prefix = getIntent().getStringExtra("prefix");
        countryName = getIntent().getStringExtra("countryName");
        phone = getIntent().getStringExtra("phone");
        // Only one of phone or email is taken from the intent: email is read only when phone is
        // null or empty, and otherwise is_phone is set.
        if( (phone == null)||(phone.equals(null))||("".equals(phone))){
            email = getIntent().getStringExtra("email");
        }else{
            is_phone = true;
        }
        Log.i(TAG,"prefix = "+prefix +" countryName = "+countryName+" email = "+email+"  phone = "+phone);
        // The order matters: initView writes phone or email based on is_phone, initSpinner records
        // CurrentCountry and CurrentPrefix, initAdapter needs both lists and those positions, and
        // initListener needs the views.
        initView();
        initSpinner();
        initAdapter();
        initListener();
        initBloodGroup();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so stored values overwrite whatever the form currently holds; it
        // relies on the spinner lists built in onCreate.
        initShow();
        Intent intent = getIntent();
        // Optionally fetch the stored profile from the server
        if (intent.getBooleanExtra("getPerInfoPre", false)) {
            // Keys and values are paired by position in getParameterMap, so the four values below
            // must stay in this order.
            String[] keys = new String[]{"key_check", "deviceid", "action", "UserIDHelo"};
            Map<String, String> paramsMap = NetWorkAccessTools.getParameterMap(keys, HttpUtil.getOrigKeyCheck(this),
                    PhoneUtil.getDeviceID(this), "get_profile", PrefUtils.getString(this, "User_Info_UserId_Helo", "")
            );
            // The reply reaches onRequestSuccess as REQUEST_CODE_GET_PERSONAL_INFO, which persists
            // the profile and calls initShow again to show it.
            NetWorkAccessTools.initNetWorkAccessTools(this).postRequest("https://portal.example/registrationhelo.php", paramsMap, null, REQUEST_CODE_GET_PERSONAL_INFO, this);
        }
    }

    /**
     * Fills the form from the locally stored user info.
     */
    private void initShow() {
        // With no stored info the form keeps the intent values and the hint texts.
        UserInformationUtils.UserInfo user = UserInformationUtils.getUserInfoFromSP(this);
        if (user == null) {
            return;
        }
        if (!TextUtils.isEmpty(user.getName())) {
            String name = user.getName();
            Log.i(TAG , "initShowinitShowinitShow name = "+name);
            // Only the first letter is upper-cased with the default locale, so "anna" becomes
            // "Anna"; the change is made on the in-memory UserInfo before it is shown.
            user.setName(name.substring(0, 1).toUpperCase(Locale.getDefault()) + name.substring(1));
        }
        nameEditText.setText(user.getName());
        if (!TextUtils.isEmpty(user.getSurName())) {
            String surname = user.getSurName();
            user.setSurName(surname.substring(0, 1).toUpperCase(Locale.getDefault()) + surname.substring(1));
        }
        surNameEditText.setText(user.getSurName());
        // There is no break, so if several entries share the stored code the last match is
        // selected; the selection fires the country listener, which updates tv_Country.
        for (int i = 0; i < countrySpinnerItems.size(); i++) {
            if (TextUtils.equals(countrySpinnerItems.get(i).getCode(), user.getCountryCode())) {
                countrySpinner.setSelection(i);
            }
        }
        // For any gender or hand value other than the two letters checked, the radio group is left
        // as it is.
        if (TextUtils.equals(user.getGender(), "M")) {
            ((RadioButton) findViewById(R.id.regi_info_gender_male_rb)).setChecked(true);
        } else if (TextUtils.equals(user.getGender(), "F")) {
            ((RadioButton) findViewById(R.id.regi_info_gender_female_rb)).setChecked(true);
        }
        // Matched by label text, so the stored orientation must equal one entry of the resource
        // array to be selected.
        SpinnerAdapter adapter = orientationSpinner.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (TextUtils.equals(adapter.getItem(i).toString(), user.getOrientation())) {
                orientationSpinner.setSelection(i);
            }
        }
        // Any value other than KG selects pounds, including a missing unit. The unit is set before
        // the weight text, so any conversion the unit listener makes on the old text is then
        // replaced by the stored weight.
        if (TextUtils.equals(user.getUmWeight(), "KG")) {
            ((RadioButton) findViewById(R.id.regi_info_weight_kg_rb)).setChecked(true);
        } else {
            ((RadioButton) findViewById(R.id.regi_info_weight_lb_rb)).setChecked(true);
        }
        // The stored weight goes to both the picker label and the editable field; toCommit reads
        // only et_weight.
        weightTextView.setText(user.getWeight());
        et_weight.setText(user.getWeight());
        // Any value other than CM selects the ft button, which also switches the unit text through
        // the height listener.
        if (TextUtils.equals(user.getUmHeight(), "CM")) {
            ((RadioButton) findViewById(R.id.regi_info_height_m)).setChecked(true);
        } else {
            ((RadioButton) findViewById(R.id.regi_info_height_ft)).setChecked(true);
        }
        heightTextView.setText(user.getHeight());
        et_height.setText(user.getHeight());
        if (TextUtils.equals(user.getHand(), "L")) {
            ((RadioButton) findViewById(R.id.regi_info_hand_left_rb)).setChecked(true);
        } else if (TextUtils.equals(user.getHand(), "R")) {
            ((RadioButton) findViewById(R.id.regi_info_hand_right_rb)).setChecked(true);
        }
        birthdayTextView.setText(user.getBirthday());
        emailEditText.setText(user.getEmail());
        // Entries are compared after PrefixUtil.formatPrefix, the same form toCommit sends, so a
        // code saved by a commit matches its spinner entry again.
        for (int i = 0; i < prefixSpinnerItems.size(); i++) {
            if (TextUtils.equals(PrefixUtil.formatPrefix(prefixSpinnerItems.get(i).getCode()), user.getPrefixCode())) {
                prefixSpinner.setSelection(i);
            }
        }
        phoneEditText.setText(user.getPhone());
    }

    /**
     * Checks the systolic value (80-180).
     */
    private void sysMaxVerify() {
        // Empty input counts as valid and hides the error. Non-empty input is parsed and
        // range-checked, so 200 fails the 80 to 180 range and shows the sysMaxVerify text. Both
        // checks share one error view, so the last check to run decides what it shows.
        bloodPressureMax = mEt_sysMax.getText().toString().trim();
        if ("".equals(bloodPressureMax)) {
            isSysMaxValid = true;
            mTv_bloodPressureError.setVisibility(View.INVISIBLE);
        } else {
            // Expects the field to hold only digits; the parsed value is kept for the order check
            // in toCommit.
            mBloodPressureMaxInt = Integer.parseInt(bloodPressureMax);
            if (mBloodPressureMaxInt < 80 || mBloodPressureMaxInt > 180) {
                isSysMaxValid = false;
                mTv_bloodPressureError.setText(getString(R.string.sysMaxVerify));
                mTv_bloodPressureError.setVisibility(View.VISIBLE);
            } else {
                isSysMaxValid = true;
                mTv_bloodPressureError.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Checks the diastolic value (50-120).
     */
    private void diaMinVerify() {
        // Mirrors sysMaxVerify with a 50 to 120 range: 45 fails and shows the diaMinVerify text,
        // while an in-range value hides the shared error view even if the systolic field is
        // invalid.
        bloodPressureMin = mEt_diaMin.getText().toString().trim();
        if ("".equals(bloodPressureMin)) {
            isDiaMinValid = true;
            mTv_bloodPressureError.setVisibility(View.INVISIBLE);
        } else {
            mBloodPressureMinInt = Integer.parseInt(bloodPressureMin);
            if (mBloodPressureMinInt < 50 || mBloodPressureMinInt > 120) {
                isDiaMinValid = false;
                mTv_bloodPressureError.setText(getString(R.string.diaMinVerify));
                mTv_bloodPressureError.setVisibility(View.VISIBLE);
            } else {
                isDiaMinValid = true;
                mTv_bloodPressureError.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Wires click targets, live blood pressure checks and unit conversion; runs after initView, so
     * every view field is already set.
     */
    private void initListener() {
        birthdayTextView.setOnClickListener(this);
        mTv_bloodGroup.setOnClickListener(this);
        mEt_sysMax.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Re-checks on every text change, so isSysMaxValid matches the current text by the
                // time toCommit reads it.
                sysMaxVerify();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        mEt_diaMin.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Same live check for the diastolic field, keeping isDiaMinValid current.
                diaMinVerify();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        // Converts the entered weight when the unit changes
        weightRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Converts whatever is currently typed, treating it as being in the unit that was
                // checked before.
                String weightStr = et_weight.getText().toString().trim();
                if (checkedId == R.id.regi_info_weight_kg_rb) {
                    ((TextView) findViewById(R.id.regist_info_tv_weight_unit)).setText(getString(R.string.kg));
                    if (!"".equals(weightStr)) {
                        // Parsed as an integer, so the field must hold a whole number; for example
                        // 150 lb becomes round(68.04) = 68 kg.
                        int weight = Integer.parseInt(weightStr);
                        // lb -> kg
                        et_weight.setText(Math.round(weight * 0.4535924) + "");
                    }
                } else {
                    ((TextView) findViewById(R.id.regist_info_tv_weight_unit)).setText(getString(R.string.lb));
                    if (!"".equals(weightStr)) {
                        // For example 70 kg becomes round(154.32) = 154 lb.
                        int weight = Integer.parseInt(weightStr);
                        // kg -> lb
                        et_weight.setText(Math.round(weight * 2.2046226) + "");
                    }
                }
            }
        });
        // Converts the entered height when the unit changes
        heightRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Height is parsed as a float, so decimal values, such as those produced by the
                // inch conversion, are accepted.
                String heightStr = et_height.getText().toString().trim();
                if (checkedId == R.id.regi_info_height_m) {
                    ((TextView) findViewById(R.id.regist_personal_info_tv_height_unit)).setText(getString(R.string.cm));
                    if (!"".equals(heightStr)) {
                        // For example 70 inches becomes round(177.8) = 178 cm.
                        float height = Float.parseFloat(heightStr);
                        // inch -> cm
                        et_height.setText(Math.round(height * 2.54) + "");
                    }
                } else {
                    ((TextView) findViewById(R.id.regist_personal_info_tv_height_unit)).setText(getString(R.string.inch));
                    if (!"".equals(heightStr)) {
                        // This result is not rounded: 170 cm becomes about 66.93 inches, so a
                        // decimal value can appear in the field.
                        float height = Float.parseFloat(heightStr);
                        // cm -> inch
                        et_height.setText(height * 0.3937008 + "");
                    }
                }
            }
        });
        // Commit and the back text go through onClick; the back image is hidden and the back text
        // shown in its place.
        findViewById(R.id.regist_commit).setOnClickListener(this);
        person_info_back_image = (ImageView) findViewById(R.id.person_info_back_image);
        person_info_back_image.setVisibility(View.GONE);
        person_info_back_tv = (TextView) findViewById(R.id.person_info_back_tv);
        person_info_back_tv.setOnClickListener(this);
        person_info_back_tv.setVisibility(View.VISIBLE);
    }

    /**
     * Loads the country and phone prefix lists from the assets.
     */
    private void initSpinner() {
        // Each non-empty line with exactly two ;-separated parts becomes an item, and other lines
        // are skipped. A read error is logged and leaves whatever was parsed up to then.
        countrySpinnerItems = new ArrayList<>();
        try (BufferedReader re = new BufferedReader(new InputStreamReader(getAssets().open("countrys.txt")))) {
            String temp;
            while ((temp = re.readLine()) != null) {
                if (!TextUtils.isEmpty(temp)) {
                    String[] tempArr = temp.split(";");
                    if (tempArr.length == 2) {
                        // The columns are passed swapped here, and countryName from the intent is
                        // compared with the second column.
                        countrySpinnerItems.add(new CountrySpinnerItem(tempArr[1].trim(), tempArr[0].trim()));
                        if(is_phone){
                            if(tempArr[1].trim().equals(countryName)){
                                Log.i(TAG," countrySpinnerItems.size() = "+countrySpinnerItems.size()+" tempArr[1].trim() = "+tempArr[1].trim());
                                // Size after adding equals the match's index plus one; a later
                                // matching line overwrites it, and 0 means no match.
                                CurrentCountry = countrySpinnerItems.size();
                            }
                        }
                    }
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        prefixSpinnerItems = new ArrayList<>();
        try (BufferedReader re = new BufferedReader(new InputStreamReader(getAssets().open("PrefissIntern.txt")))) {
            String temp;
            while ((temp = re.readLine()) != null) {
                if (!TextUtils.isEmpty(temp)) {
                    String[] tempArr = temp.split(";");
                    if (tempArr.length == 2) {
                        // Unlike the country list, the columns are passed in file order; the
                        // second column is the one formatted and compared with the intent prefix.
                        prefixSpinnerItems.add(new CountrySpinnerItem(tempArr[0].trim(), tempArr[1].trim()));
                        if(is_phone){
                            // The file holds "0039"-style codes; the sign-in screen passes "+39".
                            if(("+" + PrefixUtil.formatPrefix(tempArr[1].trim())).equals(prefix)){
                                Log.i(TAG,"prefixSpinnerItems.size() = "+prefixSpinnerItems.size()+" tempArr[1].trim() = "+tempArr[1].trim());
                                // Same 1-based convention as CurrentCountry; the last matching
                                // line wins.
                                CurrentPrefix = prefixSpinnerItems.size();
                            }
                        }
                    }
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    /**
     * Needs both lists from initSpinner. Each selection listener copies the chosen label into the
     * TextView beside its spinner.
     */
    private void initAdapter() {
        ArrayAdapter<CountrySpinnerItem> adapterCountry = new ArrayAdapter<CountrySpinnerItem>(this, R.layout.spinner_item, countrySpinnerItems);
        adapterCountry.setDropDownViewResource(R.layout.spinner_item_dropdown);
        countrySpinner.setAdapter(adapterCountry);
        countrySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The first automatic selection keeps the hint text
                if (position == 0 && flag_country == 0) {
                    flag_country++;
                } else {
                    // Every later selection shows the item's name, including position 0 when
                    // picked by the user and the setSelection calls from initShow and below.
                    tv_Country.setText(countrySpinnerItems.get(position).getName());
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        ArrayAdapter<CharSequence> adapterOrientation = ArrayAdapter.createFromResource(this, R.array.string_orientation_spinner, R.layout.spinner_item);
        adapterOrientation.setDropDownViewResource(R.layout.spinner_item_dropdown);
        orientationSpinner.setAdapter(adapterOrientation);
        orientationSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Same first-callback rule as the country spinner, tracked by flag_Orientation.
                if (position == 0 && flag_Orientation == 0) {
                    flag_Orientation++;
                } else {
                    // stringArray comes from the same resource as this adapter, so the position
                    // picks the matching label.
                    tv_Orientation.setText(stringArray[position]);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        // The race spinner has no label mirroring; toCommit reads its selected item directly.
        ArrayAdapter<CharSequence> adapterRace = ArrayAdapter.createFromResource(this, R.array.string_race_spinner, R.layout.spinner_item);
        adapterRace.setDropDownViewResource(R.layout.spinner_item_dropdown);
        raceSpinner.setAdapter(adapterRace);
        ArrayAdapter<CountrySpinnerItem> adapterPrefix = new ArrayAdapter<CountrySpinnerItem>(this, R.layout.spinner_item, prefixSpinnerItems);
        adapterPrefix.setDropDownViewResource(R.layout.spinner_item_dropdown);
        prefixSpinner.setAdapter(adapterPrefix);
        prefixSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Same first-callback rule, tracked by flag_prefix; the label shows the entry's
                // name, not its code.
                if (position == 0 && flag_prefix == 0) {
                    flag_prefix++;
                } else {
                    tv_Prefix.setText(prefixSpinnerItems.get(position).getName());
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        // Runs after the adapters are set. The stored 1-based positions are turned back into
        // 0-based ones, and 0 means nothing matched, so no selection is made.
        if (is_phone) {
            if (CurrentCountry > 0) countrySpinner.setSelection(CurrentCountry - 1);
            if (CurrentPrefix > 0) prefixSpinner.setSelection(CurrentPrefix-1);
        }
    }

    /**
     * Looks up the form views; must run before the other init steps, since they all use these
     * fields.
     */
    private void initView() {
        nameEditText = (EditText) findViewById(R.id.regist_info_et_name);
        surNameEditText = (EditText) findViewById(R.id.regist_info_et_suname);
        emailEditText = (EditText) findViewById(R.id.regist_personal_info_et_email);
        phoneEditText = (EditText) findViewById(R.id.regist_personal_info_et_phone);
        // Only the field that matches how the user signed up is prefilled from the intent.
        if (is_phone) {

            phoneEditText.setText(phone);
        }else {
            emailEditText.setText(email);
        }
        weightTextView = (TextView) findViewById(R.id.regist_info_tv_weight);
        heightTextView = (TextView) findViewById(R.id.regist_personal_info_tv_height);
        countrySpinner = (MySpinner) findViewById(R.id.regist_personal_info_sp_country);
        orientationSpinner = (MySpinner) findViewById(R.id.regist_personal_info_sp_orientation);
        raceSpinner = (Spinner) findViewById(R.id.regist_personal_info_sp_race);
        prefixSpinner = (MySpinner) findViewById(R.id.regist_personal_info_sp_prefix);
        genderRadioGroup = (RadioGroup) findViewById(R.id.regi_info_gender_rg);
        weightRadioGroup = (RadioGroup) findViewById(R.id.regi_info_weight_rg);
        heightRadioGroup = (RadioGroup) findViewById(R.id.regi_info_height_rg);
        handRadioGroup = (RadioGroup) findViewById(R.id.regi_info_hand_rg);
        birthdayTextView = (TextView) findViewById(R.id.regist_personal_info_tv_birthday);
        tv_Country = (TextView) findViewById(R.id.tv_country);
        tv_Orientation = (TextView) findViewById(R.id.tv_orientation);
        tv_Prefix = (TextView) findViewById(R.id.tv_prefix);
        // Hints shown until a spinner selection replaces them.
        tv_Orientation.setText(R.string.select_your_orientation);
        tv_Country.setText(R.string.select_your_country);
        tv_Prefix.setText(R.string.select_your_prefix);
        mTv_bloodGroup = (TextView) findViewById(R.id.regist_personal_info_tv_bloodGroup);
        mTv_canGiveBlood = (TextView) findViewById(R.id.regist_personal_info_tv_canGiveBlood);
        mTv_canReceiveBlood = (TextView) findViewById(R.id.regist_personal_info_tv_canReceiveBlood);
        mEt_sysMax = (EditText) findViewById(R.id.regist_personal_info_tv_sysMax);
        mEt_diaMin = (EditText) findViewById(R.id.regist_personal_info_tv_diaMin);
        // Shared by both blood pressure checks and the order check in toCommit.
        mTv_bloodPressureError = (TextView) findViewById(R.id.regist_personal_info_tv_bloodPressure_error);
        //weight
        et_weight = (EditText) findViewById(R.id.regist_info_et_weight);
        //height
        et_height = (EditText) findViewById(R.id.regist_personal_info_et_height);
    }

    @Override
    protected void onDestroy() {
        // Starts MainActivity every time this activity is destroyed, including after the back text
        // or a successful commit calls finish.
        Intent intent1 = new Intent(this, MainActivity.class);
        startActivity(intent1);
        super.onDestroy();
        // The compatibility tables are dropped after teardown.
        mCanGiveMap = null;
        mCanReceiveMap = null;
    }

    /**
     * Blood group compatibility tables.
     */
    private void initBloodGroup() {
        // Keys are the eight groups listed in createPopWindow, and values are shown as-is in the
        // can-give view; for example O- gives to EVERYONE.
        mCanGiveMap = new HashMap<String, String>();
        mCanGiveMap.put("A+", "A+,AB+");
        mCanGiveMap.put("O+", "O+,A+,B+,AB+");
        mCanGiveMap.put("B+", "B+,AB+");
        mCanGiveMap.put("AB+", "AB+");
        mCanGiveMap.put("A-", "A+,A-,AB+,AB-");
        mCanGiveMap.put("O-", "EVERYONE");
        mCanGiveMap.put("B-", "B+,B-,AB+,AB-");
        mCanGiveMap.put("AB-", "AB+,AB-");

        // Same keys; for example AB+ receives from EVERYONE and O- only from O-.
        mCanReceiveMap = new HashMap<String, String>();
        mCanReceiveMap.put("A+", "A+,A-,O+,O-");
        mCanReceiveMap.put("O+", "O+,O-");
        mCanReceiveMap.put("B+", "B+,B-,O+,O-");
        mCanReceiveMap.put("AB+", "EVERYONE");
        mCanReceiveMap.put("A-", "A-,O-");
        mCanReceiveMap.put("O-", "O-");
        mCanReceiveMap.put("B-", "B-,O-");
        mCanReceiveMap.put("AB-", "AB-,A-,B-,O-");
    }

    /**
     * Shows the blood group chooser above the given view.
     */
    private void createPopWindow(View v) {
        // A new popup and list are built on every click of the blood group label.
        View pop_layout = View.inflate(this, R.layout.popupwindow_bloodgroup, null);
        // 400 by 400 pixels, focusable so the list receives touches.
        mPopupWindow = new PopupWindow(pop_layout, 400, 400, true);
        mPopupWindow.setFocusable(true);
        // Touching outside dismisses the popup
        mPopupWindow.setOutsideTouchable(true);
        mPopupWindow.setBackgroundDrawable(new BitmapDrawable());

        getWindowManager();
        int[] location = new int[2];
        v.getLocationOnScreen(location);
        // Places the popup with its bottom edge at the top of the anchor: an anchor at screen y
        // 900 puts the popup at y 500.
        mPopupWindow.showAtLocation(v, Gravity.NO_GRAVITY, location[0], location[1] - mPopupWindow.getHeight());

        ListView lv_bloodGroup = (ListView) pop_layout.findViewById(R.id.popwindow_listview);
        // Order must match the adapter positions that onItemClick reads back.
        mBloodGroupList = new ArrayList<String>();
        mBloodGroupList.add("A+");
        mBloodGroupList.add("O+");
        mBloodGroupList.add("B+");
        mBloodGroupList.add("AB+");
        mBloodGroupList.add("A-");
        mBloodGroupList.add("O-");
        mBloodGroupList.add("B-");
        mBloodGroupList.add("AB-");
        BloodGroupListAdapter adapter = new BloodGroupListAdapter(this, mBloodGroupList);
        lv_bloodGroup.setAdapter(adapter);
        lv_bloodGroup.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Dismisses first, then shows the chosen group and its two table entries; the list
                // and both maps share the same eight keys.
                mPopupWindow.dismiss();

                String bloodOption = mBloodGroupList.get(position);
                mTv_bloodGroup.setText(bloodOption);
                mTv_canGiveBlood.setText(mCanGiveMap.get(bloodOption));
                mTv_canReceiveBlood.setText(mCanReceiveMap.get(bloodOption));
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Routes each view that uses this activity as its listener; both back controls simply
        // finish.
        switch (v.getId()) {
            case R.id.person_info_back_image:
                finish();
                break;
            case R.id.regist_info_tv_weight:
                ShowWeightSelector();
                break;
            case R.id.regist_personal_info_tv_height:
                ShowHeightSelector();
                break;
            case R.id.regist_personal_info_tv_birthday:
                ShowBirthdaySelector();
                break;
            case R.id.regist_commit:
                toCommit();
                break;
            case R.id.person_info_back_tv:
                finish();
                break;
            case R.id.regist_personal_info_tv_bloodGroup:
                createPopWindow(v);
                break;
            default:
                break;
        }
    }

    private void ShowBirthdaySelector() {
        // Starts at the current moment and supplies the picker's upper year.
        final Calendar calendar = Calendar.getInstance();
        DatePicker picker = new DatePicker(this);
        picker.setRange(1900, calendar.get(Calendar.YEAR));
        final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        try {
            // The label text must be yyyy-MM-dd; Calendar months are 0-based, so one is added for
            // the picker.
            Date date = dateFormat.parse(birthdayTextView.getText().toString().trim());
            calendar.setTime(date);
            picker.setSelectedItem(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DATE));
        } catch (ParseException e) {
            // Empty or unparseable text selects January 1, thirty years before the current year.
            picker.setSelectedItem(calendar.get(Calendar.YEAR) - 30, 1, 1);
            e.printStackTrace();
        }

        picker.setOnDatePickListener(new DatePicker.OnYearMonthDayPickListener() {
            @Override
            public void onDatePicked(String year, String month, String day) {
                Calendar calendar = Calendar.getInstance();
                // The month is shifted back to 0-based; the shared format writes zero-padded
                // fields, so month 3 comes out as 03.
                calendar.set(Integer.parseInt(year), Integer.parseInt(month) - 1, Integer.parseInt(day));
                String string = dateFormat.format(calendar.getTime());
                birthdayTextView.setText(string);
            }
        });
        picker.show();
    }

    private void ShowHeightSelector() {
        NumberPicker picker = new NumberPicker(this);
        picker.setOffset(2);
        picker.setRange(heightmin, heightmax);
        // The default is 160, the midpoint 165 minus 5. It is replaced by the current label value
        // if that parses and lies within 30 to 300; parse errors are swallowed, leaving 160.
        int c = (heightmin + heightmax) / 2;
        int defaultValues = c - 5;
        try {
            defaultValues = Integer.valueOf(heightTextView.getText().toString().trim());
            if (defaultValues > heightmax || defaultValues < heightmin) {
                defaultValues = c - 5;
            }
        } catch (Exception e) {
        }

        picker.setSelectedItem(defaultValues);

        // The label follows whichever height button is checked.
        if (heightRadioGroup.getCheckedRadioButtonId() == R.id.regi_info_height_m) {
            picker.setLabel(getString(R.string.cm));
        } else {
            picker.setLabel(getString(R.string.ft));
        }
        picker.setOnOptionPickListener(new OptionPicker.OnOptionPickListener() {
            @Override
            public void onOptionPicked(String option) {
                // The pick goes to heightTextView; toCommit reads et_height.
                heightTextView.setText(option);
            }
        });
        picker.show();
    }

    private void ShowWeightSelector() {

        NumberPicker picker = new NumberPicker(this);

        picker.setOffset(2);

        // Same values as weightmin and weightmax.
        picker.setRange(30, 300);

        int c = (weightmin + weightmax) / 2;

        // Default 165 - 105 = 60; the out-of-range branch below recomputes the same 60, and parse
        // errors keep it.
        int defaultValue = c - 105;

        try {
            defaultValue = Integer.valueOf(weightTextView.getText().toString().trim());
            if (defaultValue > weightmax || defaultValue < weightmin) {
                defaultValue = (weightmax + weightmin) / 2 - 105;
            }
        } catch (Exception e) {
        }

        picker.setSelectedItem(defaultValue);

        // The label follows whichever weight button is checked.
        if (weightRadioGroup.getCheckedRadioButtonId() == R.id.regi_info_weight_kg_rb) {
            picker.setLabel(getString(R.string.kg));
        } else {
            picker.setLabel(getString(R.string.lb));
        }

        picker.setOnOptionPickListener(new OptionPicker.OnOptionPickListener() {
            @Override
            public void onOptionPicked(String option) {
                // The pick goes to weightTextView; toCommit reads et_weight.
                weightTextView.setText(option);
            }
        });

        picker.show();
    }

    /**
     * Collects the form and sends it to the server if the blood pressure is valid.
     */
    private void toCommit() {
        //name
        name = nameEditText.getText().toString().trim();
        //surname
        surName = surNameEditText.getText().toString().trim();
        //country
        countryCode = ((CountrySpinnerItem) countrySpinner.getSelectedItem()).getCode();
        //gender
        if (genderRadioGroup.getCheckedRadioButtonId() == R.id.regi_info_gender_male_rb) {
            gender = "M";
        } else {
            // Anything other than the male button checked, including nothing checked, sends F.
            gender = "F";
        }
        //orientation
        orientation = orientationSpinner.getSelectedItem().toString();
        //um_weight
        if (weightRadioGroup.getCheckedRadioButtonId() == R.id.regi_info_weight_kg_rb) {
            umWeight = "KG";
        } else {
            umWeight = "LB";
        }
        //weight
        weight = et_weight.getText().toString().trim();
        //um_height
        if (heightRadioGroup.getCheckedRadioButtonId() == R.id.regi_info_height_ft) {
            umHeight = "FT";
        } else {
            // CM unless the ft button is checked.
            umHeight = "CM";
        }
        // height
        height = et_height.getText().toString().trim();
        //hand
        if (handRadioGroup.getCheckedRadioButtonId() == R.id.regi_info_hand_left_rb) {
            hand = "L";
        } else {
            // R unless the left button is checked.
            hand = "R";
        }
        // race
        race = raceSpinner.getSelectedItem().toString();
        //birthday
        birthday = birthdayTextView.getText().toString().trim();
        //email
        email = emailEditText.getText().toString().trim();
        //prefixCode
        prefixCode = ((CountrySpinnerItem) prefixSpinner.getSelectedItem()).getCode();
        // Sent in the same formatted form that initShow compares against.
        prefixCode = PrefixUtil.formatPrefix(prefixCode);
        //phone
        phone = phoneEditText.getText().toString().trim();

        // Taken from the label, so it is either the layout's initial text or the last popup
        // choice.
        bloodGroup = mTv_bloodGroup.getText().toString();
        bloodPressureMax = mEt_sysMax.getText().toString().trim();
        bloodPressureMin = mEt_diaMin.getText().toString().trim();
        // Both ints keep their last parsed value even after a field is cleared, so the order is
        // compared only when both fields hold a value.
        boolean isOrderValid = TextUtils.isEmpty(bloodPressureMax) || TextUtils.isEmpty(bloodPressureMin)
                || mBloodPressureMaxInt >= mBloodPressureMinInt;
        // Commit stops here when any check fails. Failed range flags re-run their check so their
        // message shows, and the order error is written last, so it wins the shared error view.
        if (isOrderValid && isSysMaxValid && isDiaMinValid) {
            mTv_bloodPressureError.setVisibility(View.INVISIBLE);
        } else {
            if (!isSysMaxValid) sysMaxVerify();
            if (!isDiaMinValid) diaMinVerify();
            if (!isOrderValid) {
                mTv_bloodPressureError.setText(getString(R.string.bloodPressureError));
                mTv_bloodPressureError.setVisibility(View.VISIBLE);
            }
            return;
        }

        String key_check;
        String deviceId;
        String UserIDHelo;
        // Identity values come from preferences and device helpers, the same three used by the
        // profile fetch in onResume.
        UserIDHelo = PrefUtils.getString(this, "User_Info_UserId_Helo", "");
        key_check = HttpUtil.getOrigKeyCheck(this);
        deviceId = PhoneUtil.getDeviceID(this);
        String url = "https://portal.example/registrationhelo.php";
        Map<String, String> paramsMap = new HashMap<String, String>();

        // Names and values are paired by position, so a new field must be inserted at the same
        // index in both lists; action personal_info marks this request as a profile save.
        paramsMap = NetWorkAccessTools.getParameterMap(
               new String[]{"key_check", "deviceid", "UserIDHelo", "name", "surname", "datebirth", "weight", "um_weight", "height",
                    "um_height", "country", "race", "gender", "orientation", "hand", "email", "intPhonePrefix", "phoneNumber", "action", "bloodGroup", "bloodPressureMax", "bloodPressureMin"},
                key_check, deviceId, UserIDHelo, name, surName, birthday, weight, umWeight, height, umHeight,
                countryCode, race, gender, orientation, hand, email, prefixCode, phone, "personal_info", bloodGroup, bloodPressureMax + "", bloodPressureMin + "");

        // The reply arrives in onRequestSuccess as RETURN_CODE_PERSONAL_INFO_COMMIT.
        NetWorkAccessTools.initNetWorkAccessTools(this).postRequest(
                url, paramsMap, null, RETURN_CODE_PERSONAL_INFO_COMMIT, this);
    }

    /**
     * Flags the first missing field; returns true when all required fields are set.
     */
    private boolean checkInput() {
        // Checks run in a fixed order and only the first missing field gets an error or toast; a
        // prefixCode of "-1" counts as no prefix chosen.
        boolean result = false;
        if (TextUtils.isEmpty(name)) {
            nameEditText.setError(getString(R.string.reg_reget_name_cannt_null));
        } else if (TextUtils.isEmpty(surName)) {
            surNameEditText.setError(getString(R.string.reg_reget_surname_cannt_null));
        } else if (TextUtils.isEmpty(weight)) {
            Toast.makeText(this, getString(R.string.reg_reget_weight_cannt_null), Toast.LENGTH_SHORT).show();
        } else if (TextUtils.isEmpty(height)) {
            Toast.makeText(this, getString(R.string.reg_reget_height_cannt_null), Toast.LENGTH_SHORT).show();
        } else if (TextUtils.isEmpty(birthday)) {
            Toast.makeText(this, getString(R.string.reg_reget_birthday_cannt_null), Toast.LENGTH_SHORT).show();
        } else if (TextUtils.isEmpty(email)) {
            emailEditText.setError(getString(R.string.reg_reget_email_cannt_null));
        } else if (TextUtils.equals(prefixCode, "-1")) {
            Toast.makeText(this, getString(R.string.reg_reget_international_prefix_cannt_null), Toast.LENGTH_SHORT).show();
        } else if (TextUtils.isEmpty(phone)) {
            phoneEditText.setError(getString(R.string.reg_reget_phone_cannt_null));
        } else {
            result = true;
        }

        return result;
    }

    @Override
    public void onRequestStart(int requestCode) {
        Log.d(TAG, "onRequestStart");
        // A new non-cancelable dialog per request blocks the form until onRequestFinish dismisses
        // it.
        pd = new ProgressDialog(this);
        pd.setTitle(getString(R.string.loading));
        pd.setMessage(getString(R.string.text_text_dialog_registration));
        pd.setCancelable(false);
        pd.setIndeterminate(true);
        pd.show();
    }

    @Override
    public void onRequestLoading(int requestCode, long current, long count) {

    }

    @Override
    public void onRequestSuccess(JSONObject object, int requestCode) {
        Log.d(TAG, "onRequestSuccess and the json is " + object.toString());
        // Stays -1 when success is missing or not an int, so neither branch acts.
        int retCode = -1;
        switch (requestCode) {
            case REQUEST_CODE_GET_PERSONAL_INFO:
                try {
                    retCode = object.getInt("success");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (retCode == 1) {
                    //name
                    name = object.optString("name");
                    //surname
                    surName = object.optString("surname");
                    //birthday
                    birthday = object.optString("datebirth");
                    //weight
                    weight = object.optString("weight");
                    //um_weight
                    umWeight = object.optString("um_weight");
                    //height
                    height = object.optString("height");
                    //um_height
                    umHeight = object.optString("um_height");
                    // country
                    countryCode = object.optString("country");
                    //race
                    race = object.optString("race");
                    //email
                    email = object.optString("email");
                    //gender
                    gender = object.optString("gender");
                    //orientation
                    orientation = object.optString("orientation");
                    //hand
                    hand = object.optString("hand");
                    //intPhonePrefix
                    prefixCode = object.optString("intPhonePrefix");
                    //phoneNumber
                    phone = object.optString("phoneNumber");

                    // optString gives an empty string for absent keys, so missing values are
                    // stored empty; this constructor takes no blood group. Persisting comes first
                    // because initShow reads from storage.
                    UserInformationUtils.UserInfo userInfo = new UserInformationUtils.UserInfo(name, surName, email, phone, weight, height, birthday, countryCode,
                            gender, orientation, umWeight, umHeight, hand, race, prefixCode);
                    UserInformationUtils.persistenceUserInfo(this, userInfo);
                    initShow();
                }
                break;
            case RETURN_CODE_PERSONAL_INFO_COMMIT:
                try {
                    retCode = object.getInt("success");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (retCode == 1) {
                    Log.d(TAG, "RETURN_CODE_PERSONAL_INFO_COMMIT ok");
                    // Saves what was just sent, including the blood group, then finishes, which
                    // leads onDestroy to open MainActivity. A reply other than 1 only logs and
                    // leaves the form open.
                    UserInformationUtils.UserInfo userInfo = new UserInformationUtils.UserInfo(name, surName, email, phone, weight, height, birthday, countryCode,
                            gender, orientation, umWeight, umHeight, hand, race, prefixCode, bloodGroup);
                    UserInformationUtils.persistenceUserInfo(this, userInfo);
                    finish();
                } else {
                    Log.d(TAG, "RETURN_CODE_PERSONAL_INFO_COMMIT error");
                }
                break;
            default:
                break;
        }

    }

    @Override
    public void onRequestFail(int requestCode) {
        // Only logs; the progress dialog is closed by onRequestFinish.
        Log.d(TAG, "onRequestFail");
    }

    @Override
    public void onRequestFinish() {
        // The null check makes a repeated call do nothing.
        if (pd != null) {
            pd.dismiss();
            pd = null;
        }
    }
}
