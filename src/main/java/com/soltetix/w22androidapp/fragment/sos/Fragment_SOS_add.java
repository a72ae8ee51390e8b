/*
 * Adds a new SOS contact or edits an existing one. The form is a name, a country picked from a
 * spinner whose dialling prefix is shown beside it, a phone number and an email, plus a note of
 * how many contacts can still be added. When the user submits, the input is checked first. A
 * lookup request then sends the phone number with its prefix, or the email alone. The lookup reply
 * sets isHeloStr and isHeloIdStr, and then either addToServer or updateToServer runs, depending on
 * whether MainActivity supplied a contact to edit. Every request reports back through the
 * RequestTaskListener callbacks, which share isFinish and pd to decide whether to return to
 * Fragment_SOS_list or show a failure toast.
 */
package com.soltetix.w22androidapp.fragment.sos;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.soltetix.w22androidapp.R;
import com.soltetix.w22androidapp.activity.MainActivity;
import com.soltetix.w22androidapp.constant.CountrySpinnerItem;
import com.soltetix.w22androidapp.constant.EntitySosContact;
import com.soltetix.w22androidapp.net.NetWorkAccessTools;
import com.soltetix.w22androidapp.utils.HttpUtil;
import com.soltetix.w22androidapp.utils.MyUtil;
import com.soltetix.w22androidapp.utils.PhoneUtil;
import com.soltetix.w22androidapp.utils.PrefUtils;
import com.soltetix.w22androidapp.utils.UserInformationUtils;
import com.soltetix.w22androidapp.view.MySpinner;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 编辑和修改  对象   联系人
 */
public class Fragment_SOS_add extends Fragment implements View.OnClickListener,
        NetWorkAccessTools.RequestTaskListener<JSONObject> {
    private View view;
    private ArrayAdapter<CountrySpinnerItem> adapterCountry;
    private List<CountrySpinnerItem> countrySpinnerItems;
    /**
     * Starts empty and is set by the spinner listener or by onClick from tv_prefix. The phone
     * lookup sends this field, not the text view.
     */
    private String prefix = "";
    private String countryName;
    private MySpinner sp_country;
    private TextView tv_country;
    private EditText et_name;
    private TextView tv_prefix;
    private EditText et_phoneNumber;
    private EditText et_Email;
    private TextView bt_button;
    private EntitySosContact entitySosContact = null; // 如果是从详情页过来的编辑。，这个对象就不会为null
    private int availableNumber = 0;  // 可用号码数
    private TextView tv_availableNumber;
    private int position; // spinner选中的条目
    private static final int REQUEST_CODE_USERQUREY_GUARDIAN_SOS = 100; // 查询是否helo用户
    private static final int REQUEST_CODE_COMMIT_GUARDIAN_SOS = 291;
    private static final int REQUEST_CODE_EDIT_GUARDIAN_SOS = 292;

    // 记住所有的号码
    private static final String USER_INFO_SOS_NUMBER1 = "User_info_sos_number1";
    private static final String USER_INFO_SOS_NUMBER2 = "User_info_sos_number2";
    private static final String USER_INFO_SOS_NUMBER3 = "User_info_sos_number3";
    private int isFinish = 0; // 请求结果：1成功并跳转，0失败，2查询完成

    /**
     * Both are set only by the lookup reply and are sent with the add or update request. They keep
     * their last values across later submissions on the same page.
     */
    private String isHeloStr = "0"; // 是否是helo用户
    private String isHeloIdStr = "0"; // helo用户的id

    private int vip;
    private static final String Email = "^\\s*\\w+(?:\\.{0,1}[\\w-]+)*@[a-zA-Z0-9]+(?:[-.][a-zA-Z0-9]+)*\\.[a-zA-Z]+\\s*$";
    private static final String Phone = "\\d*";
    protected ProgressDialog pd;

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {


        view = inflater.inflate(R.layout.fragment_sos_add, container, false);
        // A missing preference reads as 0, which initData treats as non-VIP.
        vip = PrefUtils.getInt(getActivity(), "VIP_HELO_WORLD_ACCOUNT", 0);
        // initData must run first, because initView reads availableNumber and countrySpinnerItems.
        // checkSOSdata must run after initView, because it writes into the views that initView
        // looks up.
        initData();
        initView();
        checkSOSdata();
        MainActivity context = (MainActivity) getActivity();
        // TOUCHMODE_NONE blocks the side menu while this page is open. onDestroy sets it back to
        // TOUCHMODE_FULLSCREEN.
        context.getSlidingMenu().setTouchModeAbove(SlidingMenu.TOUCHMODE_NONE); //不允许添加的时候切出侧滑

        return view;
    }

    /***
     * 检测是否是编辑过来的sos数据,只有是编辑过来才有内容再传，否则为空表示添加。<br>
     * 同时显示赋值，设置编辑和添加字样
     */
    private void checkSOSdata() {
        MainActivity context = (MainActivity) getActivity();
        // A null result means add mode. A non-null contact means edit mode, which later makes the
        // lookup reply call updateToServer instead of addToServer.
        entitySosContact = context.getSos_date();
        if (entitySosContact != null) {
            entitySosContact = context.getSos_date();
            String unicodeToUtf8 = MyUtil.unicodeToUtf8(entitySosContact.getName());
            et_name.setText(unicodeToUtf8);
            et_Email.setText(entitySosContact.getEmail());
            et_phoneNumber.setText(entitySosContact.getNumber());
            // Restoring the prefix here lets onClick read a prefix from tv_prefix even when the
            // user never touches the spinner.
            tv_prefix.setText(entitySosContact.getPrefix());
            tv_country.setText(entitySosContact.getCountry());
            bt_button.setText(R.string.sos_editUser);
            System.out.println("--->>" + entitySosContact.toString());
        }
    }

    /***
     * 这个方法注意一下顺序，不要反着写，因为任何的写顺序的错误都有可能导致数据获取不正确，引发bug。
     */
    private void initView() {
        tv_availableNumber = (TextView) view.findViewById(R.id.tv_availableNumber);

       
        // Only the label resource depends on vip. The count comes from initData, so a non-VIP
        // account shows 1 or 0.
        if (vip==0) {
    		tv_availableNumber.setText( this.availableNumber+ " "+ getResources().getString(R.string.sos_vip_add_available) );
		} else {
            tv_availableNumber.setText(this.availableNumber+ " "+ getResources().getString(R.string.sos_add_available));
		}

        sp_country = (MySpinner) view.findViewById(R.id.sp_country);
        et_name = (EditText) view.findViewById(R.id.et_name);
        tv_prefix = (TextView) view.findViewById(R.id.tv_prefix);
        et_phoneNumber = (EditText) view.findViewById(R.id.et_phoneNumber);
        et_Email = (EditText) view.findViewById(R.id.et_Email);
        tv_country = (TextView) view.findViewById(R.id.tv_country);

        bt_button = (TextView) view.findViewById(R.id.bt_button);

        // The adapter shows the items that initData loaded, so the spinner is empty if the asset
        // could not be read.
        adapterCountry = new
                ArrayAdapter<CountrySpinnerItem>(getActivity(), R.layout.spinner_item, countrySpinnerItems);

        adapterCountry.setDropDownViewResource(R.layout.spinner_item_dropdown);

        sp_country.setAdapter(adapterCountry);
        sp_country.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View selectedView, int pos, long id) {
                // The first callback at position 0 is skipped once, and position is bumped to 1.
                // Every later selection, including a deliberate choice of item 0, is handled
                // normally.
                if ((pos == 0) && (position == 0)) {
                    position++;
                } else {

                    // tv_country is updated for every handled selection. tv_prefix changes only
                    // when the code starts with "00", so a code such as "0049" becomes "+49",
                    // while "-1" or any other form leaves the old prefix shown.
                    prefix = ((CountrySpinnerItem) sp_country.getSelectedItem()).getCode();
                    countryName = ((CountrySpinnerItem) sp_country.getSelectedItem()).getName();
                    tv_country.setText(countryName);

                    if (!prefix.equals("-1")) {
                        String tmp = prefix.substring(0, 2);
                        if (tmp.equals("00")) {
                            prefix = "+" + prefix.substring(2);
                            tv_prefix.setText(prefix);
                        }
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        bt_button.setOnClickListener(this);

    }

    private void initData() {

        String strSos1 = PrefUtils.getString(getActivity(), USER_INFO_SOS_NUMBER1, "");
        String strSos2 = PrefUtils.getString(getActivity(), USER_INFO_SOS_NUMBER2, "");
        String strSos3 = PrefUtils.getString(getActivity(), USER_INFO_SOS_NUMBER3, "");

        // Each non-empty stored number uses up one of three slots. For example, two stored numbers
        // leave 1.
        availableNumber = 3;
        if (!TextUtils.isEmpty(strSos1)) availableNumber--;
        if (!TextUtils.isEmpty(strSos2)) availableNumber--;
        if (!TextUtils.isEmpty(strSos3)) availableNumber--;
        // For non-VIP accounts, the slot count is 1 only when no number is stored at all, and 0
        // otherwise.
        if (vip==0) {  // 如果是非vip，则只能添加一个
        	if (availableNumber==3) {
        		availableNumber=1;
			} else {
				availableNumber=0;
			}
		}


        position = 0;
        countrySpinnerItems = new ArrayList<>();
        // Each asset line is split on ';'. A read error is only printed, leaving the list with
        // whatever was read before it.
        try (BufferedReader bufferedReader = new BufferedReader(
                new InputStreamReader(getActivity().getAssets().open("PrefissIntern.txt")))) {

            String temp;
            while ((temp = bufferedReader.readLine()) != null) {

                String[] tempArr = temp.split(";");
                // Lines that do not split into exactly two fields are skipped.
                if (tempArr.length == 2) {
                    countrySpinnerItems.add(new CountrySpinnerItem(tempArr[0].trim(), tempArr[1].trim()));
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /***
     * 对输入的数据有校验。
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_button:
                // An empty email is allowed. A non-empty email must pass checkEmail before
                // anything else is checked.
                if (!TextUtils.isEmpty(et_Email.getText().toString().trim())) {
                    if (!checkEmail()) {  // 如果邮箱有值得时候才检查格式是否正确，
                        Toast.makeText(getActivity(), R.string.sos_wrong_email, Toast.LENGTH_SHORT).show();
                        return;
                    }
                }

                // The displayed prefix wins over the field, so an edited contact's restored prefix
                // is what gets sent. With no prefix shown, a phone number is rejected, but an
                // email-only contact may continue.
                if (!TextUtils.isEmpty(tv_prefix.getText().toString())) { // 如果正确的选择了国家
                    prefix = tv_prefix.getText().toString();
                } else {
                    if (!TextUtils.isEmpty(et_phoneNumber.getText().toString().trim())
                            && (TextUtils.isEmpty(tv_prefix.getText().toString()))) { // 输入的电话号码不为空，选择的国家代码为空
                        Toast.makeText(getActivity(), R.string.sos_wrong_country, Toast.LENGTH_SHORT).show();
                        return;
                    }
                }

                if (TextUtils.isEmpty(et_name.getText().toString().trim())) { // 检测姓名是否正确不为空
                    Toast.makeText(getActivity(), R.string.sos_wrong_name, Toast.LENGTH_SHORT).show();
                    return;
                }


                // The phone number takes precedence: if both are filled, only the phone number is
                // looked up. The email lookup passes 200, but its reply still arrives under
                // REQUEST_CODE_USERQUREY_GUARDIAN_SOS.
                if (!TextUtils.isEmpty(et_phoneNumber.getText().toString().trim())) {
                    serchFrendByPhoneOrEmail(et_phoneNumber.getText().toString(), REQUEST_CODE_USERQUREY_GUARDIAN_SOS);
                } else if (TextUtils.isEmpty(et_phoneNumber.getText().toString().trim())
                        && !TextUtils.isEmpty(et_Email.getText().toString().trim())) {
                    serchFrendByPhoneOrEmail(et_Email.getText().toString(), 200);
                } else if (TextUtils.isEmpty(et_phoneNumber.getText().toString().trim())
                        && TextUtils.isEmpty(et_Email.getText().toString().trim())) {
                    Toast.makeText(getActivity(), R.string.sos_must_phone_or_email, Toast.LENGTH_SHORT).show();
                }

                break;
        }

    }

    /***
     * 检测是否是正确的邮箱格式
     */
    private boolean checkEmail() {
        String str = et_Email.getText().toString().trim();
        Pattern p = Pattern.compile("^([a-zA-Z0-9_\\-\\.]+)@((\\[[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.)|(([a-zA-Z0-9\\-]+\\.)+))([a-zA-Z]{2,4}|[0-9]{1,3})(\\]?)$");
        Matcher m = p.matcher(str);
        System.out.println("--->>邮箱是否正确 : " + m.matches());

        return m.matches();
    }


    /**
     * 向服务器添加sos数据
     */

    private void addToServer() {

        EntitySosContact sosContact = new EntitySosContact();
        sosContact.setCountry(tv_country.getText().toString());
        sosContact.setEmail(et_Email.getText().toString().trim());
        sosContact.setName(et_name.getText().toString().trim());
        sosContact.setNumber(et_phoneNumber.getText().toString().trim());
        sosContact.setPrefix(tv_prefix.getText().toString());

        System.out.println("--->> 发给服务器的信息是 " + sosContact.toString());
        System.out.println("--->>myId" + UserInformationUtils.getUserIDLocal(getActivity()));
        // The keys and values are listed in matching order. The values come from the form as it is
        // when the lookup reply arrives, together with the Helo values that reply just set.
        Map<String, String> parameter = NetWorkAccessTools.getParameterMap(
                new String[]{"userID", "sosUserName", "prefix", "sosPhoneNumber", "country", "email", "isHelo", "userIDHelo"},/* key*/
                UserInformationUtils.getUserIDLocal(getActivity()), /*myId*/
                sosContact.getName().trim(), sosContact.getPrefix(), sosContact.getNumber(),
                sosContact.getCountry(), sosContact.getEmail().trim(),
                isHeloStr, isHeloIdStr/* value*/
        );

        NetWorkAccessTools
                .initNetWorkAccessTools(getActivity())
                .postRequest(HttpUtil.getURLWithActionName("addSosContact.do"), parameter,
                        null, REQUEST_CODE_COMMIT_GUARDIAN_SOS, this);
    }

    /***
     * 更新在服务器上保存的新的sos号码
     */
    private void updateToServer() {

        EntitySosContact tempSosContact = new EntitySosContact();
        tempSosContact.setCountry(tv_country.getText().toString());
        tempSosContact.setEmail(et_Email.getText().toString().trim());
        tempSosContact.setName(et_name.getText().toString().trim());
        tempSosContact.setNumber(et_phoneNumber.getText().toString().trim());
        tempSosContact.setPrefix(tv_prefix.getText().toString());

        System.out.println("--->> 编辑了新的信息" + tempSosContact.toString());
        // The contact id comes from the contact handed over for editing. The other values are read
        // fresh from the form.
        Map<String, String> map = NetWorkAccessTools.getParameterMap(
                new String[]{"userID",
                        "sosContactId",
                        "sosUserName",
                        "prefix",
                        "sosPhoneNumber",
                        "country",
                        "email",
                        "isHelo", "userIDHelo"},

                UserInformationUtils.getUserIDLocal(getActivity()),
                entitySosContact.getContactId(),/*联系人的id*/
                tempSosContact.getName().trim(),
                tempSosContact.getPrefix(),
                tempSosContact.getNumber(),
                tempSosContact.getCountry(),
                tempSosContact.getEmail().trim(),
                isHeloStr,
                isHeloIdStr
        );
        System.out.println("--->>contactId" + tempSosContact.getContactId());

        NetWorkAccessTools.initNetWorkAccessTools(getActivity())
                .postRequest(HttpUtil.getURLWithActionName("updateSosContact.do"), map, null,
                        REQUEST_CODE_EDIT_GUARDIAN_SOS, this);

    }

    @Override
    public void onRequestStart(int requestCode) {
        // A new dialog is made for each request. It cannot be cancelled by the user, so only
        // onRequestFinish closes it.
        pd = new ProgressDialog(getActivity());
        pd.setTitle(getString(R.string.loading));
        pd.setMessage(getString(R.string.text_text_dialog_registration));
        pd.setCancelable(false);
        pd.setIndeterminate(true);
        pd.show();
    }

    @Override
    public void onRequestLoading(int requestCode, long progress, long max) {

    }

    @Override
    public void onRequestSuccess(JSONObject results, int requestCode) {
        switch (requestCode) {
            case REQUEST_CODE_USERQUREY_GUARDIAN_SOS:   // 先查询是否是helo用户
                Log.d("sqs", "111111111111111111111111111111");
                Log.d("sqs", "==== 成功jsonSOS:" + results.toString());

                // The value 2 marks a finished lookup, so onRequestFinish neither navigates nor
                // shows the failure toast for it.
                isFinish = 2;
                try {
                    // If "success" is missing, the exception skips both assignments, and isHeloStr
                    // and isHeloIdStr keep their earlier values. The add or update below still
                    // runs.
                    int success = results.getInt("success");
                    if (success == 1) { // 是helo用户
                        isHeloStr = "1";
                    } else {
                        isHeloStr = "0";
                    }
                    // The id is replaced only by a non-empty value, so an empty reply keeps the
                    // earlier id. A missing key throws, and the catch leaves the id unchanged.
                    if (results.getString("UserIDHelo") != null
                            && results.getString("UserIDHelo").length() != 0) {
                        isHeloIdStr = results.getString("UserIDHelo");
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // The save request is started only from this lookup reply, so a failed lookup
                // never saves anything.
                if (entitySosContact == null) addToServer();
                else updateToServer();

                break;
            case REQUEST_CODE_COMMIT_GUARDIAN_SOS:
                Log.d("sqs", "33333333333333333333333333");
                Log.d("sqs", "==== 成功jsonSOS:" + results.toString());
                // A missing statusCode stays -1. Only statusCode 1 sets isFinish to 1, and any
                // other result sets isFinish to 0.
                int retCode = -1;
                try {
                    retCode = results.getInt("statusCode");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (retCode == 1) {
                    Toast.makeText(getActivity(), R.string.guardian_sos_success_, Toast.LENGTH_SHORT).show();
                    isFinish = 1;
                } else {
                    isFinish = 0;
                }
                break;
            case REQUEST_CODE_EDIT_GUARDIAN_SOS:
                Log.d("sqs", "22222222222222");
                Log.d("sqs", "==== 成功jsonSOS:" + results.toString());
                retCode = -1;
                try {
                    retCode = results.getInt("statusCode");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (retCode == 1) {
                    Toast.makeText(getActivity(), R.string.guardian_sos_edit_success, Toast.LENGTH_SHORT).show();
                    isFinish = 1;
                } else {
                    isFinish = 0;
                }

                break;


        }
    }

    @Override
    public void onRequestFail(int requestCode) {
        // Any failed request, including the lookup, makes a following onRequestFinish show
        // sos_add_fail. A failed commit also shows a network error toast first.
        isFinish = 0;
        switch (requestCode) {
            case REQUEST_CODE_USERQUREY_GUARDIAN_SOS:   // 先查询是否是helo用户
                Log.d("sqs", "====USERQUREY失败！" + requestCode);

                break;
            case REQUEST_CODE_COMMIT_GUARDIAN_SOS:
                Log.d("sqs", "====COMMIT失败！" + requestCode);

                Toast.makeText(getActivity(), R.string.net_work_error_, Toast.LENGTH_SHORT).show();


                break;
            case REQUEST_CODE_EDIT_GUARDIAN_SOS:
                Log.d("sqs", "====EDIT失败！" + requestCode);

                break;
        }
    }

    @Override
    public void onRequestFinish() {
        Log.d("sqs", "isFinish=" + isFinish);
        if (pd != null) {
            pd.dismiss(); // 取消掉dialog
            pd = null;
        }
        // Only a statusCode of 1 from an add or update leads here. It clears isSos2 and replaces
        // this page with the contact list.
        if (isFinish == 1) {//请求成功，跳转
            MainActivity context = (MainActivity) getActivity();

            context.isSos2=false;
            context.switchConent(new Fragment_SOS_list(), false);
        } else if (isFinish == 0) {
            Toast.makeText(getActivity(), R.string.sos_add_fail, Toast.LENGTH_LONG).show();
        } else {
            Log.d("sqs", "isFinish=2?" + isFinish);

        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // This undoes the TOUCHMODE_NONE set in onCreateView, so the side menu can be swiped again
        // after this page closes.
        MainActivity context = (MainActivity) getActivity();
        context.getSlidingMenu().setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN); // 恢复侧滑
    }


    /***
     * 查询用户是否是我们的Helo用户
     */
    private void serchFrendByPhoneOrEmail(String phoneNumber, int action) {
        // Only the codes 100 and 200 send anything, and any other value does nothing. Both
        // requests go to the same endpoint with action "we-care". They differ only in sending
        // prefix and number, or the email.
        if (action == 100) {
            Map<String, String> parameter = NetWorkAccessTools.getParameterMap(
                    new String[]{"key_check", "deviceid", "prefix", "number", "action"},/* key*/
                    HttpUtil.getOrigKeyCheck(getActivity()), PhoneUtil.getDeviceID(getActivity()), prefix, phoneNumber, "we-care"/* value*/
            );

            NetWorkAccessTools.initNetWorkAccessTools(getActivity()).postRequest(
                    "https://my.service.example/registrationhelo.php", parameter, null,
                    REQUEST_CODE_USERQUREY_GUARDIAN_SOS, this);
        } else if (action == 200) {
            Map<String, String> parameter = NetWorkAccessTools.getParameterMap(
                    new String[]{"key_check", "deviceid", "email", "action"},/* key*/
                    HttpUtil.getOrigKeyCheck(getActivity()), PhoneUtil.getDeviceID(getActivity()), phoneNumber, "we-care"/* value*/
            );
            NetWorkAccessTools.initNetWorkAccessTools(getActivity()).postRequest(
                    "https://my.service.example/registrationhelo.php", parameter, null,
                    REQUEST_CODE_USERQUREY_GUARDIAN_SOS, this);
        }
    }
}
