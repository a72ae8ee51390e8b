/*
 * Runs a chained sign-in against the app server. addUser registers the user ID from the launching
 * Intent, the id and token in that reply feed a login request, and a successful login either opens
 * WGNActivity or saves the IDs, fetches SOS contacts and guardian settings, and opens
 * MainActivity. Each request passes this object as its listener, and onRequestSuccess routes each
 * reply by its request code, so the four codes must stay distinct. Identity fields set in addUser
 * and in the first reply are state shared with the jump methods. SOS contacts and guardian
 * thresholds from the last two replies are written into preferences.
 */
package com.soltetix.w22androidapp.helper;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.soltetix.w22androidapp.R;
import com.soltetix.w22androidapp.activity.MainActivity;
import com.soltetix.w22androidapp.activity.WGNActivity;
import com.soltetix.w22androidapp.constant.EntitySosContact;
import com.soltetix.w22androidapp.net.NetWorkAccessTools;
import com.soltetix.w22androidapp.utils.HttpUtil;
import com.soltetix.w22androidapp.utils.PrefUtils;
import com.soltetix.w22androidapp.utils.PrefUtils2SaveObj;
import com.soltetix.w22androidapp.utils.UIToastUtil;
import com.soltetix.w22androidapp.utils.UserInformationUtils;
import com.braveto.helo.MyApplication;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One instance carries one sign-in flow, and the same object listens to all four requests, so its
 * fields persist from one reply to the next.
 */
public class LoginHelper implements NetWorkAccessTools.RequestTaskListener<JSONObject>
{
    /**
     * Preference keys for up to three SOS contact slots; saveInPre writes a number, a prefix and a
     * serialized contact object for each slot together.
     */
    private final static String USER_INFO_SOS_PREFIX1 = "User_info_sos_prefix1";
    private final static String USER_INFO_SOS_PREFIX2 = "User_info_sos_prefix2";
    private final static String USER_INFO_SOS_PREFIX3 = "User_info_sos_prefix3";
    private final static String USER_INFO_SOS_NUMBER1 = "User_info_sos_number1";
    private final static String USER_INFO_SOS_NUMBER2 = "User_info_sos_number2";
    private final static String USER_INFO_SOS_NUMBER3 = "User_info_sos_number3";
    private final static String USER_SOS_ONE = "User_sos_one";
    private final static String USER_SOS_TWO = "User_sos_two";
    private final static String USER_SOS_THREE = "User_sos_three";
    /**
     * Each code is sent with its request and comes back to onRequestSuccess, where it selects the
     * handler.
     */
    private final static int REQUESTCODE_ADD_USER_LOCAL = 1001;
    private final static int REQUESTCODE_USER_LOGIN_LOCAL = 1002;
    private final static int REQUEST_CODE_SEARCH_GUARDIAN_SOS = 1003;
    private final static int REQUEST_CODE_SEARCH_GUARDIAN = 1004;

    /**
     * Contacts parsed from the SOS reply; nothing here clears the list, so each parse appends to
     * earlier entries before saveInPre runs.
     */
    private List<EntitySosContact> mData = new ArrayList<EntitySosContact>();
    private Activity context;
    /**
     * The dialog currently shown, or null; only createProgressDialog sets it and only
     * dissMissDialog clears it.
     */
    private ProgressDialog pd;

    /**
     * Sign-up identity read from the Intent; depending on identify, either the phone, prefix and
     * countryName fields or email are filled, and the others stay null when passed on to
     * WGNActivity.
     */
    private String countryName;
    private String phone;
    private String prefix;
    private String email;
    /**
     * UserIDHelo comes from the Intent, while UserIDLocal and token come from the addUser reply;
     * both IDs must be non-empty before any preferences are written.
     */
    private String UserIDHelo;
    private String UserIDLocal;
    private String token;

    private Intent intent;

    public LoginHelper(Activity context, Intent intent)
    {
        this.context = context;
        this.intent = intent;
    }

    /**
     * Starts the chain. A request is sent only when the Intent carries a non-empty UserIDHelo, and
     * its reply arrives under REQUESTCODE_ADD_USER_LOCAL.
     */
    public void addUser()
    {
        UserIDHelo = intent.getStringExtra("UserIDHelo");
        String identify  = intent.getStringExtra("identify");

        // A null or empty identify leaves all contact fields null; any value other than "phone" is
        // treated as an email sign-up.
        if(identify != null && !identify.equals(""))
        {
            if(identify.equals("phone"))
            {
                phone = intent.getStringExtra("phone");
                prefix = intent.getStringExtra("prefix");
                countryName = intent.getStringExtra("countryName");
            }
            else
            {
                email = intent.getStringExtra("email");
            }
        }

        if(TextUtils.isEmpty(UserIDHelo))
        {
            UIToastUtil.setToast(context, context.getResources().getString(R.string.reg_have_error));
        }
        else
        {
            Map<String, String> params = NetWorkAccessTools.getParameterMap(new String[]{"userID"}, UserIDHelo);
            NetWorkAccessTools.initNetWorkAccessTools(context).getRequest(HttpUtil.getURLWithActionName("addUser.do"), params, REQUESTCODE_ADD_USER_LOCAL, this);
        }
    }

    /**
     * Every request start opens a blocking dialog, closing any earlier one first; none opens while
     * the activity finishes.
     */
    @Override
    public void onRequestStart(int requestCode)
    {
        createProgressDialog();
    }

    @Override
    public void onRequestLoading(int requestCode, long current, long count)
    {

    }

    @Override
    public void onRequestSuccess(JSONObject jObject, int requestCode)
    {
        // The dialog is closed before routing because several branches below start another request
        // or launch an activity.
        dissMissDialog();

        switch (requestCode)
        {
            case REQUESTCODE_ADD_USER_LOCAL:
                try
                {
                    // Prefers id and falls back to userId. optInt yields 0 for a missing key, so
                    // {"id":0,"userId":42} gives "42", and a reply with neither key gives "0",
                    // which is still non-empty.
                    int id=jObject.optInt("id",0);
                    int userId=jObject.optInt("userId",0);
                    int mid = id==0? userId: id;
                    UserIDLocal=mid+"";
                    // getString throws when token is missing; the catch then leaves token as it
                    // was (null on first use), and the check below shows the error toast.
                    token = jObject.getString("token");
                }
                catch (JSONException e)
                {
                    e.printStackTrace();
                }


                // UserIDLocal is always set above, so in practice the token alone decides whether
                // login.do is sent.
                if(TextUtils.isEmpty(UserIDLocal) || TextUtils.isEmpty(token))
                {
                    UIToastUtil.setToast(context, context.getResources().getString(R.string.reg_have_error));
                }
                else
                {
                    Map<String, String> params = NetWorkAccessTools.getParameterMap(new String[]{"token"}, token);
                    NetWorkAccessTools.initNetWorkAccessTools(context).getRequest(HttpUtil.getURLWithActionName("login.do"), params, REQUESTCODE_USER_LOGIN_LOCAL, this);
                }
                break;
            case REQUESTCODE_USER_LOGIN_LOCAL:
                // Starts at 0, so a missing or non-integer statusCode counts as failure; only 1
                // means success.
                int statusCode1=0;
                try
                {
                    statusCode1 = jObject.getInt("statusCode");
                }
                catch (JSONException e)
                {
                    e.printStackTrace();
                }
                if (statusCode1 == 1)
                {
                    // A static flag in MyApplication picks the next screen; both paths check and
                    // store the two IDs first.
                    if (MyApplication.isNewUser)
                    {
                        jump2WGNActivity();
                    } else
                    {
                        jump2ContentMainActivity();
                    }
                } else
                {
                    UIToastUtil.setToast(context, context.getResources().getString(R.string.reg_have_error));
                }
                break;
            case REQUEST_CODE_SEARCH_GUARDIAN_SOS:
                //如果成功，存入本地并更新那个
                int retCode = -1;
                try
                {
                    retCode = jObject.getInt("statusCode");
                }
                catch (Exception e)
                {
                }
                if (retCode == 1)
                {
                    UIToastUtil.setToast(context, context.getResources().getString(R.string.sos_new_search_success));
                    try
                    {
                        JSONArray jsonArray = jObject.getJSONArray("info");
                        // Each entry needs id, sosUserName, sosPhoneNumber, prefix, email and
                        // country. If one is missing, the throw ends the loop and skips saveInPre,
                        // while entries added before it stay in mData.
                        for (int i = 0; i < jsonArray.length(); i++)
                        {
                            JSONObject jsonObject = (JSONObject) jsonArray.get(i);
                            EntitySosContact entityJosn = new EntitySosContact();
                            entityJosn.setContactId(jsonObject.getString("id"));
                            entityJosn.setName(jsonObject.getString("sosUserName"));
                            entityJosn.setNumber(jsonObject.getString("sosPhoneNumber"));
                            entityJosn.setPrefix(jsonObject.getString("prefix"));
                            entityJosn.setEmail(jsonObject.getString("email"));
                            entityJosn.setCountry(jsonObject.getString("country"));
                            // isHelo is optional; when it is absent, only that property stays
                            // unset.
                            try
                            {
                                entityJosn.setIsHelo(jsonObject.getString("isHelo"));
                            }
                            catch (Exception e)
                            {
                            }
                            // 放进列表中
                            mData.add(entityJosn);
                            System.out.println("--->>\n" + entityJosn.toString());
                        }

                        // 保存数据
                        saveInPre(mData);
                    }
                    catch (Exception e)
                    {
                    }
                }
                break;
            case REQUEST_CODE_SEARCH_GUARDIAN:
                // The reply is logged and turned back into a string, then parsed again by
                // getGuardianDataSave.
                Log.d("sqs", "监护人登陆进去取数据:" + jObject.toString());
                getGuardianDataSave(jObject.toString());
                break;
        }
    }

    /**
     * Failures are not handled here, so a failed request ends with no toast; the dialog closes
     * only through onRequestSuccess or onRequestFinish.
     */
    @Override
    public void onRequestFail(int requestCode)
    {

    }

    @Override
    public void onRequestFinish()
    {
        // Closes the dialog even when no success reply came; because dissMissDialog checks for
        // null, a second call after onRequestSuccess does nothing.
        dissMissDialog();
    }

    /**
     * New-user path: saves both IDs, passes the sign-up identity to WGNActivity and finishes the
     * current activity. If either ID is empty, it only shows a toast and stays on the current
     * screen.
     */
    private void jump2WGNActivity()
    {
        // 保存数据
        if (!TextUtils.isEmpty(UserIDHelo) && !TextUtils.isEmpty(UserIDLocal))
        {
            PrefUtils.setString(context, "User_Info_UserId_Helo", UserIDHelo);
            PrefUtils.setString(context, "User_Info_UserId", UserIDLocal);
        } else
        {
            UIToastUtil.setToast(context, context.getResources().getString(R.string.reg_have_error));
            return;
        }

        // Only the extras that match the identify branch in addUser are non-null; the rest are put
        // as null.
        Intent intent = new Intent(context, WGNActivity.class);
        intent.putExtra("countryName", countryName);
        intent.putExtra("prefix", prefix);
        intent.putExtra("phone", phone);
        intent.putExtra("email", email);
        context.startActivity(intent);
        context.finish();
    }

    /**
     * Existing-user path. The two searches take the user ID from UserInformationUtils, not from
     * UserIDLocal, and they are sent after both IDs are saved.
     */
    private void jump2ContentMainActivity()
    {
        if (!TextUtils.isEmpty(UserIDHelo) && !TextUtils.isEmpty(UserIDLocal))
        {
            PrefUtils.setString(context, "User_Info_UserId_Helo", UserIDHelo);
            PrefUtils.setString(context, "User_Info_UserId", UserIDLocal);
        } else
        {
            UIToastUtil.setToast(context, context.getResources().getString(R.string.reg_have_error));
            return;
        }
        //从服务器获取紧急联系人和监护人数据
        searchDataFromServer();
        searchGuardianDataFromServer();
        // The activity finishes right after both requests are sent, so their replies reach this
        // helper while context is finishing. createProgressDialog then opens no dialog, but the
        // handlers still write preferences through that context.
        context.startActivity(new Intent(context, MainActivity.class));
        context.finish();
        // Drops any dialog still referenced so that none stays tied to the finished activity.
        dissMissDialog();
    }

    /**
     * The reply comes under REQUEST_CODE_SEARCH_GUARDIAN_SOS; it is parsed into mData and stored
     * by saveInPre.
     */
    private void searchDataFromServer()
    {
        Map<String, String> params = NetWorkAccessTools.getParameterMap(new String[]{"userID"}, UserInformationUtils.getUserIDLocal(context));
        System.out.println("--->> userId" + UserInformationUtils.getUserIDLocal(context));
        NetWorkAccessTools.initNetWorkAccessTools(context).getRequest(HttpUtil.getURLWithActionName("getSosContact.do"), params, REQUEST_CODE_SEARCH_GUARDIAN_SOS, this);
    }

    /**
     * The reply comes under REQUEST_CODE_SEARCH_GUARDIAN and is stored by getGuardianDataSave.
     */
    private void searchGuardianDataFromServer()
    {
        Map<String, String> params = NetWorkAccessTools.getParameterMap(new String[]{"userID"}, UserInformationUtils.getUserIDLocal(context));
        System.out.println("--->> userId" + UserInformationUtils.getUserIDLocal(context));
        NetWorkAccessTools.initNetWorkAccessTools(context).getRequest(HttpUtil.getURLWithActionName("findGuardian.do"), params, REQUEST_CODE_SEARCH_GUARDIAN, this);
    }

    /**
     * The dialog cannot be cancelled and shows no progress amount, so the user cannot back out of
     * a pending request; pd stays null while the activity is finishing.
     */
    private void createProgressDialog()
    {
        dissMissDialog();
        if (context.isFinishing())
        {
            return;
        }
        pd = new ProgressDialog(context);
        pd.setTitle(context.getString(R.string.text_title_dialog_registration));
        pd.setMessage(context.getString(R.string.text_text_dialog_registration));
        pd.setCancelable(false);
        pd.setIndeterminate(true);
        pd.show();
    }

    private void dissMissDialog()
    {
        // The null check and the reset make repeated calls harmless, and success and finish
        // callbacks both rely on that.
        if (pd != null)
        {
            pd.dismiss();
            pd = null;
        }
    }

    /**
     * Stores guardian alert settings from the first element of info as strings; optLong turns a
     * missing field into "0".
     */
    private void getGuardianDataSave(String string)
    {
        try
        {
            if (string != null)
            {
                JSONObject jObject = new JSONObject(string);
                // getJSONArray throws when info is absent, and the catch below then leaves every
                // guardian key unchanged.
                JSONArray jsonArray = jObject.getJSONArray("info");
                // For an empty list, defaults are taken from fixed positions of the threshold
                // resource arrays. The getJSONObject(0) below then throws, and the catch keeps
                // those defaults, so GUARDIAN_SOS_FUNCTION and GUARDIAN_TOMYFOLLOWERONWECARE are
                // not written.
                if (jsonArray == null || jsonArray.length() == 0)
                {
                    PrefUtils.setString(context, "GUARDIAN_NOTIFYONME", "1");
                    PrefUtils.setString(context, "GUARDIAN_LOWERVALUE_DYASTOLIC", context.getResources().getStringArray(R.array.dyslower)[5]);
                    PrefUtils.setString(context, "GUARDIAN_LOWERVALUE_SYSTOLIC", context.getResources().getStringArray(R.array.syslower)[2]);
                    PrefUtils.setString(context, "GUARDIAN_LOWERVALUE_HEARTRATE", context.getResources().getStringArray(R.array.hrlower)[0]);
                    PrefUtils.setString(context, "GUARDIAN_LOWERVALUE_BREATHRATE", context.getResources().getStringArray(R.array.brlower)[1]);
                    PrefUtils.setString(context, "GUARDIAN_HIGHERVALUE_DYASTOLIC", context.getResources().getStringArray(R.array.dyshigher)[4]);
                    PrefUtils.setString(context, "GUARDIAN_HIGHERVALUE_SYSTOLIC", context.getResources().getStringArray(R.array.syshigher)[8]);
                    PrefUtils.setString(context, "GUARDIAN_HIGHERVALUE_HEARTRATE", context.getResources().getStringArray(R.array.hrhigher)[39]);
                    PrefUtils.setString(context, "GUARDIAN_HIGHERVALUE_BREATHRATE", context.getResources().getStringArray(R.array.brhigher)[2]);
                }
                // Only the first guardian entry is read; any further entries are ignored.
                JSONObject jObject2 = jsonArray.getJSONObject(0);
                long breathHighter = jObject2.optLong("breathHighter");
                long breathLower = jObject2.optLong("breathLower");
                long dyastolicHighter = jObject2.optLong("dyastolicHighter");
                long dyastolicLower = jObject2.optLong("dyastolicLower");
                long heartHighter = jObject2.optLong("heartHighter");
                long heartLower = jObject2.optLong("heartLower");
                long systolicHighter = jObject2.optLong("systolicHighter");
                long systolicLower = jObject2.optLong("systolicLower");
                long isToMe = jObject2.optLong("isToMe");
                long isToSOS = jObject2.optLong("isToSOS");
                long isToWeCare = jObject2.optLong("isToWeCare");
                PrefUtils.setString(context, "GUARDIAN_LOWERVALUE_DYASTOLIC", dyastolicLower + "");
                PrefUtils.setString(context, "GUARDIAN_LOWERVALUE_SYSTOLIC", systolicLower + "");
                PrefUtils.setString(context, "GUARDIAN_LOWERVALUE_HEARTRATE", heartLower + "");
                PrefUtils.setString(context, "GUARDIAN_LOWERVALUE_BREATHRATE", breathLower + "");
                PrefUtils.setString(context, "GUARDIAN_HIGHERVALUE_DYASTOLIC", dyastolicHighter + "");
                PrefUtils.setString(context, "GUARDIAN_HIGHERVALUE_SYSTOLIC", systolicHighter + "");
                PrefUtils.setString(context, "GUARDIAN_HIGHERVALUE_HEARTRATE", heartHighter + "");
                PrefUtils.setString(context, "GUARDIAN_HIGHERVALUE_BREATHRATE", breathHighter + "");
                PrefUtils.setString(context, "GUARDIAN_NOTIFYONME", isToMe + "");
                PrefUtils.setString(context, "GUARDIAN_SOS_FUNCTION", isToSOS + "");
                PrefUtils.setString(context, "GUARDIAN_TOMYFOLLOWERONWECARE", isToWeCare + "");
            }
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Puts up to three contacts into slots 1 to 3 and writes empty strings into unused slots,
     * which clears contacts from an earlier save. For example, two contacts fill slots 1 and 2 and
     * blank slot 3. A list longer than three matches no case and leaves every key unchanged.
     */
    private void saveInPre(List<EntitySosContact> mData)
    {
        EntitySosContact one = null;
        EntitySosContact two = null;
        EntitySosContact three = null;
        switch (mData.size())
        {
            case 0:
                PrefUtils2SaveObj.setObject(context, USER_SOS_ONE, "");
                PrefUtils2SaveObj.setObject(context, USER_SOS_TWO, "");
                PrefUtils2SaveObj.setObject(context, USER_SOS_THREE, "");
                PrefUtils.setString(context, USER_INFO_SOS_NUMBER1, "");
                PrefUtils.setString(context, USER_INFO_SOS_NUMBER2, "");
                PrefUtils.setString(context, USER_INFO_SOS_NUMBER3, "");
                PrefUtils.setString(context, USER_INFO_SOS_PREFIX1, "");
                PrefUtils.setString(context, USER_INFO_SOS_PREFIX2, "");
                PrefUtils.setString(context, USER_INFO_SOS_PREFIX3, "");
                break;
            case 1:
                one = mData.get(0);
                PrefUtils2SaveObj.setObject(context, USER_SOS_ONE, one);
                PrefUtils2SaveObj.setObject(context, USER_SOS_TWO, "");
                PrefUtils2SaveObj.setObject(context, USER_SOS_THREE, "");
                PrefUtils.setString(context, USER_INFO_SOS_NUMBER1, mData.get(0).getNumber());
                PrefUtils.setString(context, USER_INFO_SOS_NUMBER2, "");
                PrefUtils.setString(context, USER_INFO_SOS_NUMBER3, "");
                PrefUtils.setString(context, USER_INFO_SOS_PREFIX1, mData.get(0).getPrefix());
                PrefUtils.setString(context, USER_INFO_SOS_PREFIX2, "");
                PrefUtils.setString(context, USER_INFO_SOS_PREFIX3, "");
                break;
            case 2:
                one = mData.get(0);
                two = mData.get(1);
                PrefUtils2SaveObj.setObject(context, USER_SOS_ONE, one);
                PrefUtils2SaveObj.setObject(context, USER_SOS_TWO, two);
                PrefUtils2SaveObj.setObject(context, USER_SOS_THREE, "");
                PrefUtils.setString(context, USER_INFO_SOS_NUMBER1, mData.get(0).getNumber());
                PrefUtils.setString(context, USER_INFO_SOS_NUMBER2, mData.get(1).getNumber());
                PrefUtils.setString(context, USER_INFO_SOS_NUMBER3, "");
                PrefUtils.setString(context, USER_INFO_SOS_PREFIX1, mData.get(0).getPrefix());
                PrefUtils.setString(context, USER_INFO_SOS_PREFIX2, mData.get(1).getPrefix());
                PrefUtils.setString(context, USER_INFO_SOS_PREFIX3, "");
                break;
            case 3:
                one = mData.get(0);
                two = mData.get(1);
                three = mData.get(2);
                PrefUtils2SaveObj.setObject(context, USER_SOS_ONE, one);
                PrefUtils2SaveObj.setObject(context, USER_SOS_TWO, two);
                PrefUtils2SaveObj.setObject(context, USER_SOS_THREE, three);
                PrefUtils.setString(context, USER_INFO_SOS_NUMBER1, mData.get(0).getNumber());
                PrefUtils.setString(context, USER_INFO_SOS_NUMBER2, mData.get(1).getNumber());
                PrefUtils.setString(context, USER_INFO_SOS_NUMBER3, mData.get(2).getNumber());
                PrefUtils.setString(context, USER_INFO_SOS_PREFIX1, mData.get(0).getPrefix());
                PrefUtils.setString(context, USER_INFO_SOS_PREFIX2, mData.get(1).getPrefix());
                PrefUtils.setString(context, USER_INFO_SOS_PREFIX3, mData.get(2).getPrefix());
                break;
        }
    }
}
