/*
 * Builds form-encoded POST requests for the app's server actions and hands back the reply as raw
 * text, an integer status code or a parsed map. Nearly every public method follows one path: check
 * the network with HttpNetworkAccess.isNetworkAvailableIntime, build the action URL through
 * getUri, collect BasicNameValuePair fields into a list, send them with
 * HttpNetworkAccess.getPostRequest, and, when a parsed result is wanted, pass the reply to one of
 * the private helpers that wrap JsonUtil. A null reply is treated as failure and becomes null, -1,
 * 0 or a sentinel string depending on the method. Several methods send the logged-in user id saved
 * in preferences under User_Info_UserId rather than an id argument. The class keeps no state apart
 * from the shared instance returned by getInstance.
 */
package com.soltetix.w22androidapp.net;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.soltetix.w22androidapp.R;
import com.soltetix.w22androidapp.constant.MainDataList;
import com.soltetix.w22androidapp.constant.VerisonInfo;
import com.soltetix.w22androidapp.utils.HttpUtil;
import com.soltetix.w22androidapp.utils.JsonUtil;
import com.soltetix.w22androidapp.utils.PrefUtils;
import com.soltetix.w22androidapp.utils.UIToastUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.codehaus.jackson.type.TypeReference;
import org.json.JSONException;

/**
 * 网络相关的通讯接口
 *
 */
public class HttpUrlRequest {
    /**
     * Shared instance created lazily by getInstance; it is the only field, so methods share no
     * other data between calls.
     */
    private static HttpUrlRequest instance = null;

    /**
     * Creates the instance on the first call and returns that same object on later calls; the
     * constructor is the default one, so creation does no work.
     */
    public static HttpUrlRequest getInstance() {
        if (instance == null) {
            instance = new HttpUrlRequest();
        }
        return instance;
    }

    /**
     * 请求服务器获取相关数据
     *
     * @param act
     * @return 返回的数据集合如果为空，说明没有网络、请求失败或解析失败
     */
    public Map<String, Object> queryUserMainDataUp(Activity act, String userID, String methonName) {
        // The id sent is the one saved under User_Info_UserId, or an empty string when none is
        // saved; the userID argument never reaches the request. With no network the method returns
        // null without showing a toast, unlike most other methods here.
        Map<String, Object> map = null;
        if (HttpNetworkAccess.isNetworkAvailableIntime(act)) {
            StringBuilder uri = new StringBuilder();
            // getUri appends the full URL for the action name to this empty builder and returns
            // the same builder, so uri ends up holding exactly that URL.
            uri = getUri(methonName, uri);
            String userId = PrefUtils.getString(act, "User_Info_UserId", "");
            Log.i(act.getClass().getSimpleName(), "userId = " + userId);
            // The form key is userID with a capital ID; keys are sent as written, and other
            // methods in this class use userid or userId for their own actions.
            BasicNameValuePair idValuePair = new BasicNameValuePair("userID", userId);

            List<NameValuePair> list = new ArrayList<NameValuePair>();
            list.add(idValuePair);

            Log.d("sqs", "主页面数据开始请求...");
            // The reply string is the only outcome checked: null means no data, anything else is
            // logged, cached and parsed.
            String result = HttpNetworkAccess.getPostRequest(act, uri.toString(), list);

            if (result == null) {
                Log.d("sqs", "主页面数据为空");
            } else {
                Log.d("sqs", "主页面数据" + result);
                // The raw reply is cached under Find3_Day_Data before parsing, so the cache
                // changes even when parsing fails afterwards and the method still returns null.
                PrefUtils.setString(act, "Find3_Day_Data", result);
                Log.i(act.getClass().getSimpleName(), "result = " + result);
                // Parses the reply as a list of MainDataList through
                // JsonUtil.parseHttpTypeReference; the helper catches JSONException and leaves map
                // null, so a malformed reply looks the same to the caller as no reply.
                map = getTypeReferenceResolutionResult(act, result, new TypeReference<ArrayList<MainDataList>>() {
                });
            }

        }
        return map;
    }

    /**
     * Sends the same request as the Activity overload, again taking the id from preferences, but
     * returns the raw reply with no caching, parsing or logging of the result. Because it takes a
     * Context, callers without an Activity use this overload; null means no network or no reply.
     */
    public String queryUserMainDataUp(Context act, String userID, String methonName) {
        String str = null;
        if (HttpNetworkAccess.isNetworkAvailableIntime(act)) {
            StringBuilder uri = new StringBuilder();
            uri = getUri(methonName, uri);
            String userId = PrefUtils.getString(act, "User_Info_UserId", "");
            Log.i(act.getClass().getSimpleName(), "userId = " + userId);
            BasicNameValuePair idValuePair = new BasicNameValuePair("userID", userId);

            List<NameValuePair> list = new ArrayList<NameValuePair>();
            list.add(idValuePair);
            str = HttpNetworkAccess.getPostRequest(act, uri.toString(), list);
            if (str == null) {
                str = null;
            }
        }
        return str;
    }


    /**
     * Unlike queryUserMainDataUp, sends the userID argument as given plus day under the key date,
     * and parses with JsonUtil.parseHttpReference instead of parseHttpTypeReference. Returns null
     * after a toast when offline, and also null when there is no reply or the parse throws
     * JSONException.
     */
    public Map<String, Object> queryUserChildMainDataUp(Activity act, String userID, String day, String methonName) {
        Map<String, Object> map = null;
        if (HttpNetworkAccess.isNetworkAvailableIntime(act)) {
            StringBuilder uri = new StringBuilder();
            uri = getUri(methonName, uri);
            BasicNameValuePair idValuePair = new BasicNameValuePair("userID", userID);
            BasicNameValuePair yearValuePair = new BasicNameValuePair("date", day);
            // The list holds two pairs in the order userID, date; an empty day string is still
            // sent as a field with an empty value.
            List<NameValuePair> list = new ArrayList<NameValuePair>();
            list.add(idValuePair);
            list.add(yearValuePair);
            String result = HttpNetworkAccess.getPostRequest(act, uri.toString(), list);
            if (result != null) {
                map = getReferenceResolutionResult(act, result, new TypeReference<ArrayList<MainDataList>>() {
                });
            }
        } else {
            // The toast text is the string resource text_toast_loginnocnn; the caller still
            // receives null and has to handle that itself.
            UIToastUtil.setToast(act, act.getResources().getString(R.string.text_toast_loginnocnn));
        }
        return map;
    }

    /**
     * Fetches user info for the given userID and turns the reply into a string-to-string map
     * through JsonUtil.parseHttpStringMapData. Null comes back after a toast when offline, or when
     * the server gives no reply.
     */
    public Map<String, String> queryGetUserInfo(Activity act, String userID, String methonName) {
        Map<String, String> map = null;
        if (HttpNetworkAccess.isNetworkAvailableIntime(act)) {
            StringBuilder uri = new StringBuilder();
            uri = getUri(methonName, uri);
            BasicNameValuePair idValuePair = new BasicNameValuePair("userID", userID);
            List<NameValuePair> list = new ArrayList<NameValuePair>();
            list.add(idValuePair);
            String result = HttpNetworkAccess.getPostRequest(act, uri.toString(), list);
            if (result != null) {
                map = getStringMapData(act, result);
            }
        } else {
            UIToastUtil.setToast(act, act.getResources().getString(R.string.text_toast_loginnocnn));
        }
        return map;
    }

    /**
     * Sends the preference-stored user id together with date and returns the raw reply; the userid
     * argument is not placed in the request. Offline gives null plus the no-connection toast.
     */
    public String getEcgFromServer(Activity act, String userid, String date, String methonName) {
        String result = null;
        if (HttpNetworkAccess.isNetworkAvailableIntime(act)) {
            StringBuilder uri = new StringBuilder();
            uri = getUri(methonName, uri);
            String userId = PrefUtils.getString(act, "User_Info_UserId", "");
            BasicNameValuePair idValuePair = new BasicNameValuePair("userID", userId);
            BasicNameValuePair dateValuePair = new BasicNameValuePair("date", date);
            List<NameValuePair> list = new ArrayList<NameValuePair>();
            list.add(idValuePair);
            list.add(dateValuePair);
            result = HttpNetworkAccess.getPostRequest(act, uri.toString(), list);
            if (result == null) {
                result = null;
            }
        } else {
            UIToastUtil.setToast(act, act.getResources().getString(R.string.text_toast_loginnocnn));
        }
        return result;
    }

    /**
     * post ecg data to server
     *
     * @param act
     * @param ecgid
     * @param methonName
     * @return
     */
    public String postECG2Server(Activity act, String ecgid, String methonName) {
        // The form has a single field: ecgid goes out under the key test. The reply is returned
        // unparsed, or null when offline (after a toast) or when nothing comes back.
        String result = null;
        if (HttpNetworkAccess.isNetworkAvailableIntime(act)) {
            StringBuilder uri = new StringBuilder();
            uri = getUri(methonName, uri);
            BasicNameValuePair dateValuePair = new BasicNameValuePair("test", ecgid);
            List<NameValuePair> list = new ArrayList<NameValuePair>();
            list.add(dateValuePair);
            result = HttpNetworkAccess.getPostRequest(act, uri.toString(), list);
            if (result == null) {
                result = null;
            }
        } else {
            UIToastUtil.setToast(act, act.getResources().getString(R.string.text_toast_loginnocnn));
        }
        return result;
    }

    /**
     * Uploads one measurement as five pairs whose keys follow the server's spelling, including the
     * mixed case of measureData beside measuredate and measuretype; renaming a key changes what
     * the server receives. Returns the raw reply or null.
     */
    public String postECG2Server2(Activity act, String userID, String measureData, String measuredate,
                                  String measuretype, String ecgvalue, String methonName) {
        String result = null;
        if (HttpNetworkAccess.isNetworkAvailableIntime(act)) {
            StringBuilder uri = new StringBuilder();
            uri = getUri(methonName, uri);

            BasicNameValuePair userIDValuePair = new BasicNameValuePair("userID", userID);
            BasicNameValuePair measureDataValuePair = new BasicNameValuePair("measureData", measureData);
            BasicNameValuePair measuredateValuePair = new BasicNameValuePair("measuredate", measuredate);
            BasicNameValuePair measuretypeValuePair = new BasicNameValuePair("measuretype", measuretype);
            BasicNameValuePair ecgvalueValuePair = new BasicNameValuePair("ecgvalue", ecgvalue);

            List<NameValuePair> list = new ArrayList<NameValuePair>();
            list.add(userIDValuePair);
            list.add(measureDataValuePair);
            list.add(measuredateValuePair);
            list.add(measuretypeValuePair);
            list.add(ecgvalueValuePair);
            result = HttpNetworkAccess.getPostRequest(act, uri.toString(), list);
            if (result == null) {
                result = null;
            }
        } else {
            UIToastUtil.setToast(act, act.getResources().getString(R.string.text_toast_loginnocnn));
        }
        return result;
    }

    /**
     * Takes a Context so it can run outside an Activity, and the offline toast is raised on that
     * same Context. isSOS and isWecare are sent as the caller's strings under isToSOS and
     * isToWeCare, with no conversion to boolean.
     */
    public String guardianSOSEmail(Context act, String userID, String subject, String content, String isSOS, String isWecare, String methonName) {
        String result = null;
        if (HttpNetworkAccess.isNetworkAvailableIntime(act)) {
            StringBuilder uri = new StringBuilder();
            uri = getUri(methonName, uri);
            BasicNameValuePair userIDValuePair = new BasicNameValuePair("userID", userID);
            BasicNameValuePair subjectValuePair = new BasicNameValuePair("subject", subject);
            BasicNameValuePair contentValuePair = new BasicNameValuePair("content", content);
            BasicNameValuePair isToSOSValuePair = new BasicNameValuePair("isToSOS", isSOS);
            BasicNameValuePair isToWeCareValuePair = new BasicNameValuePair("isToWeCare", isWecare);

            List<NameValuePair> list = new ArrayList<NameValuePair>();
            list.add(userIDValuePair);
            list.add(subjectValuePair);
            list.add(contentValuePair);
            list.add(isToSOSValuePair);
            list.add(isToWeCareValuePair);
            result = HttpNetworkAccess.getPostRequest(act, uri.toString(), list);
            if (result == null) {
                result = null;
            }
        } else {
            UIToastUtil.setToast(act, act.getResources().getString(R.string.text_toast_loginnocnn));
        }
        return result;
    }

    /**
     * 请求服务器 获取步数相关数据
     *
     * @param act
     * @return 返回为空说明没有网络或请求失败
     */
    public String queryMainStepsDataUp(Activity act, String userID, String days, String methonName) {
        // Sends the stored user id and days under the key date; the userID argument does not reach
        // the request. The reply is logged with the calling class's simple name as tag and
        // returned unparsed, null when offline or unanswered.
        String result = null;
        if (HttpNetworkAccess.isNetworkAvailableIntime(act)) {
            StringBuilder uri = new StringBuilder();
            uri = getUri(methonName, uri);
            String userId = PrefUtils.getString(act, "User_Info_UserId", "");
            BasicNameValuePair idValuePair = new BasicNameValuePair("userID", userId);
            BasicNameValuePair daysValuePair = new BasicNameValuePair("date", days);
            List<NameValuePair> list = new ArrayList<NameValuePair>();
            list.add(idValuePair);
            list.add(daysValuePair);
            result = HttpNetworkAccess.getPostRequest(act, uri.toString(), list);
            // The log runs before the null check, so a missing reply is logged as the text null.
            Log.i(act.getClass().getSimpleName(), "result = " + result);
            if (result == null) {
                result = null;
            }

        } else {
            UIToastUtil.setToast(act, act.getResources().getString(R.string.text_toast_loginnocnn));
        }
        return result;
    }

    /**
     * Sends six account fields as form pairs, each taken directly from its argument, and returns
     * the raw reply, which is also logged. Offline gives null after a toast.
     */
    public String giveUserDataToServer(Activity act, String email, String username, String password, String phonenumber, String userID, String sex, String methonName) {
        String result = null;
        if (HttpNetworkAccess.isNetworkAvailableIntime(act)) {
            StringBuilder uri = new StringBuilder();
            uri = getUri(methonName, uri);
            BasicNameValuePair emailValuePair = new BasicNameValuePair("email", email);
            BasicNameValuePair userNameValuePair = new BasicNameValuePair("userName", username);
            BasicNameValuePair passwordValuePair = new BasicNameValuePair("password", password);

            BasicNameValuePair phoneNumberValuePair = new BasicNameValuePair("phoneNumber", phonenumber);
            BasicNameValuePair userIDValuePair = new BasicNameValuePair("userID", userID);
            BasicNameValuePair sexValuePair = new BasicNameValuePair("sex", sex);

            List<NameValuePair> list = new ArrayList<NameValuePair>();
            list.add(emailValuePair);
            list.add(userNameValuePair);
            list.add(passwordValuePair);

            list.add(phoneNumberValuePair);
            list.add(userIDValuePair);
            list.add(sexValuePair);
            result = HttpNetworkAccess.getPostRequest(act, uri.toString(), list);
            Log.i(act.getClass().getSimpleName(), "result = " + result);
            if (result == null) {
                result = null;
            }
        } else {
            UIToastUtil.setToast(act, act.getResources().getString(R.string.text_toast_loginnocnn));
        }
        return result;
    }

    /**
     * The only field is the stored user id under the key userID. With no network it returns null
     * without a toast.
     */
    public String queryAllFriendsData(Activity act, String params, String URLmethodName) {
        String result = null;
        if (HttpNetworkAccess.isNetworkAvailableIntime(act)) {
            StringBuilder uri = new StringBuilder();
            uri = getUri(URLmethodName, uri);
            String userId = PrefUtils.getString(act, "User_Info_UserId", "");
            BasicNameValuePair emailValuePair = new BasicNameValuePair("userID", userId);
            List<NameValuePair> list = new ArrayList<NameValuePair>();
            list.add(emailValuePair);
            result = HttpNetworkAccess.getPostRequest(act, uri.toString(), list);
            if (result == null) {
                result = null;
            }
        }
        return result;
    }

    /**
     * Same shape as queryAllFriendsData, but the key is lowercase userid and the offline path
     * shows a toast. The key text is sent exactly as written, so the two methods cannot share one
     * key.
     */
    public String queryFriendsRequestData(Activity act, String params, String URLmethodName) {
        String result = null;
        if (HttpNetworkAccess.isNetworkAvailableIntime(act)) {
            StringBuilder uri = new StringBuilder();
            uri = getUri(URLmethodName, uri);
            String userId = PrefUtils.getString(act, "User_Info_UserId", "");
            BasicNameValuePair emailValuePair = new BasicNameValuePair("userid", userId);
            List<NameValuePair> list = new ArrayList<NameValuePair>();
            list.add(emailValuePair);
            result = HttpNetworkAccess.getPostRequest(act, uri.toString(), list);
            if (result == null) {
                result = null;
            }
        } else {
            UIToastUtil.setToast(act, act.getResources().getString(R.string.text_toast_loginnocnn));
        }
        return result;
    }

    /**
     * Sends code under the key start and returns the raw reply. Offline gives null with no toast.
     */
    public String queryFirmWareRequestData(Activity activity, String code, String codemethodName) {
        String result = null;
        if (HttpNetworkAccess.isNetworkAvailableIntime(activity)) {
            StringBuilder uri = new StringBuilder();
            uri = getUri(codemethodName, uri);
            BasicNameValuePair emailValuePair = new BasicNameValuePair("start", code);
            List<NameValuePair> list = new ArrayList<NameValuePair>();
            list.add(emailValuePair);
            result = HttpNetworkAccess.getPostRequest(activity, uri.toString(), list);
            if (result == null) {
                result = null;
            }
        }
        return result;
    }


    /**
     * The caller chooses the form key through params and the value through userTelPhone, so one
     * method can search by whichever single field the action expects. The reply is logged and
     * returned raw.
     */
    public String queryFriendsByTelPhone(Activity activity, String userTelPhone, String params, String methodName) {
        String result = null;
        if (HttpNetworkAccess.isNetworkAvailableIntime(activity)) {
            StringBuilder uri = new StringBuilder();
            uri = getUri(methodName, uri);

            // With params null the pair gets a null name; callers pass a real key.
            BasicNameValuePair emailValuePair = new BasicNameValuePair(params, userTelPhone);
            List<NameValuePair> list = new ArrayList<NameValuePair>();
            list.add(emailValuePair);
            result = HttpNetworkAccess.getPostRequest(activity, uri.toString(), list);
            Log.i(activity.getClass().getSimpleName(), "result = " + result);
            if (result == null) {
                result = null;
            }
        } else {
            UIToastUtil.setToast(activity, activity.getResources().getString(R.string.text_toast_loginnocnn));
        }
        return result;
    }

    /**
     * Sends the stored user id as userid and friendphone as friendid, both lowercase; the userID
     * argument is not part of the request.
     */
    public String addFriendsByTelPhone(Activity activity, String userID, String friendphone, String addFriendsURL) {
        String result = null;
        if (HttpNetworkAccess.isNetworkAvailableIntime(activity)) {
            StringBuilder uri = new StringBuilder();
            uri = getUri(addFriendsURL, uri);
            String userId = PrefUtils.getString(activity, "User_Info_UserId", "");
            BasicNameValuePair idValuePair = new BasicNameValuePair("userid", userId);
            BasicNameValuePair phone = new BasicNameValuePair("friendid", friendphone);
            List<NameValuePair> list = new ArrayList<NameValuePair>();
            list.add(idValuePair);
            list.add(phone);
            result = HttpNetworkAccess.getPostRequest(activity, uri.toString(), list);
            if (result == null) {
                result = null;
            }
        } else {
            UIToastUtil.setToast(activity, activity.getResources().getString(R.string.text_toast_loginnocnn));
        }
        return result;
    }

    /**
     * Uses the capitalised keys userID and friendID, unlike the lowercase userid and friendid in
     * addFriendsByTelPhone, and again takes the user id from preferences.
     */
    public String deleteFriendsByTelPhone(Activity activity, String userID, String friendphone, String deleteFriendsURL) {
        String result = null;
        if (HttpNetworkAccess.isNetworkAvailableIntime(activity)) {
            StringBuilder uri = new StringBuilder();
            uri = getUri(deleteFriendsURL, uri);

            String userId = PrefUtils.getString(activity, "User_Info_UserId", "");

            BasicNameValuePair idValuePair = new BasicNameValuePair("userID", userId);
            BasicNameValuePair phone = new BasicNameValuePair("friendID", friendphone);
            List<NameValuePair> list = new ArrayList<NameValuePair>();
            list.add(idValuePair);
            list.add(phone);
            result = HttpNetworkAccess.getPostRequest(activity, uri.toString(), list);
            if (result == null) {
                result = null;
            }
        } else {
            UIToastUtil.setToast(activity, activity.getResources().getString(R.string.text_toast_loginnocnn));
        }
        return result;
    }

    /**
     * Answers a friend request: the caller's userParams goes out as userid, friendsids as friendid
     * and codecode as applyStatus, so here the user id comes from the argument rather than from
     * preferences.
     */
    public String addFriendsResponse(Activity activity, String userParams, String friendsids, String codecode, String friendsResponseURL) {
        String result = null;
        if (HttpNetworkAccess.isNetworkAvailableIntime(activity)) {
            StringBuilder uri = new StringBuilder();
            uri = getUri(friendsResponseURL, uri);
            BasicNameValuePair idValuePair = new BasicNameValuePair("userid", userParams);
            BasicNameValuePair phone = new BasicNameValuePair("friendid", friendsids);
            BasicNameValuePair friendscode = new BasicNameValuePair("applyStatus", codecode);
            List<NameValuePair> list = new ArrayList<NameValuePair>();
            list.add(idValuePair);
            list.add(phone);
            list.add(friendscode);
            result = HttpNetworkAccess.getPostRequest(activity, uri.toString(), list);
            if (result == null) {
                result = null;
            }
        } else {
            UIToastUtil.setToast(activity, activity.getResources().getString(R.string.text_toast_loginnocnn));
        }
        return result;
    }

    /**
     * 按页从服务器获取心电数据
     *
     * @param act
     * @param userId
     * @param methonName
     * @return
     */
    public String getEcgWeekData(Activity act, String userId, String page, String methonName) {
        // Requests one page of stored data: page is sent as given next to the stored user id,
        // which is also logged; the userId argument does not reach the request. Offline gives null
        // without a toast.
        String result = null;
        if (HttpNetworkAccess.isNetworkAvailableIntime(act)) {
            StringBuilder uri = new StringBuilder();
            uri = getUri(methonName, uri);
            String userIds = PrefUtils.getString(act, "User_Info_UserId", "");
            Log.i("userIds", "list userid give me :" + userIds);
            BasicNameValuePair idValuePair = new BasicNameValuePair("userID", userIds);
            BasicNameValuePair page_ValuePair = new BasicNameValuePair("page", page);
            List<NameValuePair> list = new ArrayList<NameValuePair>();
            list.add(idValuePair);
            list.add(page_ValuePair);

            result = HttpNetworkAccess.getPostRequest(act, uri.toString(), list);
            if (result == null) {
                result = null;
            }
        }
        return result;
    }

    public String getDataFromServerWecareDetail(Activity act, String friendsTable, String linkUrl) {
        String result = null;
        if (HttpNetworkAccess.isNetworkAvailableIntime(act)) {
            StringBuilder uri = new StringBuilder();
            uri = getUri(linkUrl, uri);
            BasicNameValuePair idValuePair = new BasicNameValuePair("friendsTableId", friendsTable);
            // showDays is fixed at the string 3, so every request asks for three days for the
            // given friendsTableId; a different window needs a change to this literal.
            BasicNameValuePair friendsIdValuePair = new BasicNameValuePair("showDays", "3");
            List<NameValuePair> list = new ArrayList<NameValuePair>();
            list.add(idValuePair);
            list.add(friendsIdValuePair);
            result = HttpNetworkAccess.getPostRequest(act, uri.toString(), list);
            if (result == null) {
                result = null;
            }
        }
        return result;
    }

    /**
     * Both pairs carry the caller's values; friendsTableId is placed in the list before userId.
     * Returns the raw reply, or null after a toast when offline.
     */
    public String deleteSomeone2ServerWecareDetail(Activity act, String userId, String friendsTable, String linkUrl) {
        String result = null;
        if (HttpNetworkAccess.isNetworkAvailableIntime(act)) {
            StringBuilder uri = new StringBuilder();
            uri = getUri(linkUrl, uri);
            BasicNameValuePair userId1 = new BasicNameValuePair("userId", userId);
//        该ID为数据库中的id
            BasicNameValuePair friendsTableId = new BasicNameValuePair("friendsTableId", friendsTable);
            List<NameValuePair> list = new ArrayList<NameValuePair>();
            list.add(friendsTableId);
            list.add(userId1);
            result = HttpNetworkAccess.getPostRequest(act, uri.toString(), list);
            if (result == null) {
                result = null;
            }
        } else {
            UIToastUtil.setToast(act, act.getResources().getString(R.string.text_toast_loginnocnn));
        }
        return result;
    }


    /**
     * Sends four fields: friendsTableId, userId, remarks and followerRemarks. The local
     * remarkNickNameUrl holds the server's reply text, and is null when offline (after a toast) or
     * unanswered.
     */
    public String remarkNickName2ServerWecareDetail(Activity activity, String mySeftID, String friendsTable, String myFriendRemark, String friendName, String linkUrl) {
        String remarkNickNameUrl = null;
        if (HttpNetworkAccess.isNetworkAvailableIntime(activity)) {
            StringBuilder uri = new StringBuilder();
            uri = getUri(linkUrl, uri);
            BasicNameValuePair userId1 = new BasicNameValuePair("userId", mySeftID);
//        该ID为数据库中的id
            BasicNameValuePair friendsTableId = new BasicNameValuePair("friendsTableId", friendsTable);
            BasicNameValuePair cRemarks = new BasicNameValuePair("remarks", myFriendRemark);
            BasicNameValuePair cFollowerRemarks = new BasicNameValuePair("followerRemarks", friendName);
            List<NameValuePair> list = new ArrayList<NameValuePair>();
            list.add(friendsTableId);
            list.add(userId1);
            list.add(cRemarks);
            list.add(cFollowerRemarks);
            remarkNickNameUrl = HttpNetworkAccess.getPostRequest(activity, uri.toString(), list);
            if (remarkNickNameUrl == null) {
                remarkNickNameUrl = null;
            }
        } else {
            UIToastUtil.setToast(activity, activity.getResources().getString(R.string.text_toast_loginnocnn));
        }
        return remarkNickNameUrl;
    }

    /**
     * 转短连接
     *
     * @param act
     * @param Url
     * @param methonName
     * @return
     */
    public String queryGetShortUrl(Context act, String Url, String methonName) {
        // Sends Url under longurl and reads a string out of the reply through
        // JsonUtil.parseHttpStringData. Null comes back after a toast when offline, or when the
        // request gets no reply.
        String str = null;
        if (HttpNetworkAccess.isNetworkAvailableIntime(act)) {
            StringBuilder uri = new StringBuilder();
            uri = getUri(methonName, uri);
            BasicNameValuePair user_id = new BasicNameValuePair("longurl", Url);
            List<NameValuePair> list = new ArrayList<NameValuePair>();
            list.add(user_id);
            String result = HttpNetworkAccess.getPostRequest(act, uri.toString(), list);
            if (result != null) {
                str = getStringResolution(act, result);
            }
        } else {
            UIToastUtil.setToast(act, act.getResources().getString(R.string.text_toast_loginnocnn));
        }
        return str;
    }


    /**
     * Uploads a measurement and returns a status code: -1 when offline or with no reply, otherwise
     * whatever JsonUtil.parseHttpStatusCode reads from the reply. No toast is shown, and userID is
     * sent as given.
     */
    public int queryUserMainDataload(Activity act, String userID, String measureDate, String measureType, String
            measureData, String methonName) {
        String result=null;
        int result_code=-1;
        if (HttpNetworkAccess.isNetworkAvailableIntime(act)) {
            BasicNameValuePair idValuePair = new BasicNameValuePair("userID", userID);
            BasicNameValuePair measureDateValuepair = new BasicNameValuePair("measuredate", measureDate);
            BasicNameValuePair measureTypeValuepair = new BasicNameValuePair("measuretype", measureType);
            BasicNameValuePair measureDataValuepair = new BasicNameValuePair("measureData", measureData);
            StringBuilder uri = new StringBuilder();
            uri = getUri(methonName, uri);
            List<NameValuePair> list = new ArrayList<NameValuePair>();
            // The pairs are added as userID, measureData, measuretype, measuredate, an order
            // different from the order in which they are created.
            list.add(idValuePair);
            list.add(measureDataValuepair);
            list.add(measureTypeValuepair);
            list.add(measureDateValuepair);
            result = HttpNetworkAccess.getPostRequest(act, uri.toString(), list);
            if (result != null) {
                result_code= getStatusCodeResolution(act,result);
            }
        }
        return result_code;
    }


    /**
     * Adds rating to the four measurement fields; the -1 convention for offline or no reply is the
     * same as in the five-argument overload.
     */
    public int queryUserMainDataload(Activity act, String userID, String measureDate, String measureType, String measureData, String rating, String methonName) {
        String result;
        int code = -1;
        if (HttpNetworkAccess.isNetworkAvailableIntime(act)) {
            BasicNameValuePair idValuePair = new BasicNameValuePair("userID", userID);
            BasicNameValuePair measureDateValuepair = new BasicNameValuePair("measuredate", measureDate);
            BasicNameValuePair measureTypeValuepair = new BasicNameValuePair("measuretype", measureType);
            BasicNameValuePair measureDataValuepair = new BasicNameValuePair("measureData", measureData);
            BasicNameValuePair ratingValuepair = new BasicNameValuePair("rating", rating);

            StringBuilder uri = new StringBuilder();
            uri = getUri(methonName, uri);
            List<NameValuePair> list = new ArrayList<NameValuePair>();
            list.add(idValuePair);
            list.add(measureDataValuepair);
            list.add(measureTypeValuepair);
            list.add(measureDateValuepair);
            list.add(ratingValuepair);
            result = HttpNetworkAccess.getPostRequest(act, uri.toString(), list);
            if (result != null) {
                code = getStatusCodeResolution(act, result);
            }
        }
        return code;
    }

    /**
     * Extends the rating overload with latitude and longitude, so seven pairs are sent;
     * coordinates travel as the caller's strings, with no numeric check.
     */
    public int queryUserMainDataload(Activity act, String userID, String measureDate, String measureType, String measureData, String rating, String latitude, String longitude, String methonName) {
        String result;
        int code = -1;
        if (HttpNetworkAccess.isNetworkAvailableIntime(act)) {
            BasicNameValuePair idValuePair = new BasicNameValuePair("userID", userID);
            BasicNameValuePair measureDateValuepair = new BasicNameValuePair("measuredate", measureDate);
            BasicNameValuePair measureTypeValuepair = new BasicNameValuePair("measuretype", measureType);
            BasicNameValuePair measureDataValuepair = new BasicNameValuePair("measureData", measureData);
            BasicNameValuePair ratingValuepair = new BasicNameValuePair("rating", rating);
            BasicNameValuePair latitudeValuepair = new BasicNameValuePair("latitude", latitude);
            BasicNameValuePair longitudeValuepair = new BasicNameValuePair("longitude", longitude);
            StringBuilder uri = new StringBuilder();
            uri = getUri(methonName, uri);
            List<NameValuePair> list = new ArrayList<NameValuePair>();
            list.add(idValuePair);
            list.add(measureDataValuepair);
            list.add(measureTypeValuepair);
            list.add(measureDateValuepair);
            list.add(ratingValuepair);

            list.add(latitudeValuepair);
            list.add(longitudeValuepair);
            result = HttpNetworkAccess.getPostRequest(act, uri.toString(), list);
            if (result != null) {
                code = getStatusCodeResolution(act, result);
            }
        }
        return code;
    }

    /**
     * Has the same parameter types as the first Activity overload apart from the first one. Java
     * picks the Activity version whenever an Activity is passed, so this method serves other
     * Contexts, and unlike that version it shows a toast when offline.
     */
    public int queryUserMainDataload(Context act, String userID, String measureDate, String measureType, String
            measureData, String methonName) {

        String result;
        int code = -1;
        if (HttpNetworkAccess.isNetworkAvailableIntime(act)) {
            StringBuilder uri = new StringBuilder();
            uri = getUri(methonName, uri);
            BasicNameValuePair idValuePair = new BasicNameValuePair("userID", userID);
            BasicNameValuePair measureDateValuepair = new BasicNameValuePair("measuredate", measureDate);
            BasicNameValuePair measureTypeValuepair = new BasicNameValuePair("measuretype", measureType);
            BasicNameValuePair measureDataValuepair = new BasicNameValuePair("measureData", measureData);
            List<NameValuePair> list = new ArrayList<NameValuePair>();
            list.add(idValuePair);
            list.add(measureDataValuepair);
            list.add(measureTypeValuepair);
            list.add(measureDateValuepair);
            result = HttpNetworkAccess.getPostRequest(act, uri.toString(), list);
            if (result != null) {
                // Calls the Context form of getStatusCodeResolution, because act is typed only as
                // Context here.
                code = getStatusCodeResolution(act, result);
            }
        } else {
            UIToastUtil.setToast(act, act.getResources().getString(R.string.text_toast_loginnocnn));
        }
        return code;
    }

    /**
     * *
     * 请求服务器版本更新检查
     *
     * @param act
     * @param methonName ***
     */
    public Map<String, Object> queryVersionUpdataAction(Context act, int verisonCode, int appCode, int appType,
                                                        String methonName) {
        // Sends appCode, appType and versionCode as decimal strings, e.g. appType 2 becomes "2",
        // and parses the reply into a map built around VerisonInfo through
        // JsonUtil.parseHttpClazzForApp. Returns null when offline or unanswered, with no toast.
        Map<String, Object> map = null;
        if (HttpNetworkAccess.isNetworkAvailableIntime(act)) {
            StringBuilder uri = new StringBuilder();
            uri = getUri(methonName, uri);
            // This log is written at error level with the appType value on every online call, not
            // only when something fails.
            Log.e("版本跟新=", "appType==" + appType);
            BasicNameValuePair idValuePair = new BasicNameValuePair("appCode", Integer.toString(appCode));
            BasicNameValuePair friendsIdValuePair = new BasicNameValuePair("appType", Integer.toString(appType));
            BasicNameValuePair versionValuePair = new BasicNameValuePair("versionCode", Integer.toString(verisonCode));
            List<NameValuePair> list = new ArrayList<NameValuePair>();
            list.add(idValuePair);
            list.add(friendsIdValuePair);
            list.add(versionValuePair);

            String result = HttpNetworkAccess.getPostRequest(act, uri.toString(), list);
            if (result != null) {
                map = getSingleObjectResolutionForApp(act, result, VerisonInfo.class);
            }
        }
        return map;
    }

    /**
     * The appCode parameter is sent under the key appType, next to versionCode, so a caller that
     * wants to send an app type passes it as appCode. Same parsing and null rules as
     * queryVersionUpdataAction.
     */
    public Map<String, Object> queryVersionUpdataAPPAction(Context act, int verisonCode, int appCode, String methonName) {
        Map<String, Object> map = null;
        if (HttpNetworkAccess.isNetworkAvailableIntime(act)) {
            StringBuilder uri = new StringBuilder();
            uri = getUri(methonName, uri);
            BasicNameValuePair idValuePair = new BasicNameValuePair("appType", Integer.toString(appCode));
            BasicNameValuePair versionValuePair = new BasicNameValuePair("versionCode", Integer.toString(verisonCode));
            List<NameValuePair> list = new ArrayList<NameValuePair>();
            list.add(idValuePair);
            list.add(versionValuePair);

            String result = HttpNetworkAccess.getPostRequest(act, uri.toString(), list);
            if (result != null) {
                map = getSingleObjectResolutionForApp(act, result, VerisonInfo.class);
            }
        }
        return map;
    }


    /**
     * 单个数据的解析
     */

    private Map<String, Object> getSingleDataResolution(Activity act, String result) {
        // Hands the reply unchanged to JsonUtil.parseHttpSingleData and returns that map.
        return JsonUtil.parseHttpSingleData(act, result);
    }

    /**
     * Wraps JsonUtil.parseHttpTypeReference so that a JSONException is printed and becomes a null
     * map; callers see only null and cannot tell a parse failure from a missing reply.
     */
    private <T> Map<String, Object> getTypeReferenceResolutionResult(Activity act, String result, TypeReference<T>
                                                                             type) {
        Map<String, Object> map = null;
        try {
            map = JsonUtil.parseHttpTypeReference(act, result, type);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return map;
    }

    /**
     * Context form of the helper above. Overload resolution picks it only when the argument is
     * typed as Context, because an Activity argument matches the more specific Activity form.
     */
    private <T> Map<String, Object> getTypeReferenceResolutionResult(Context act, String result, TypeReference<T>
            type) {
        Map<String, Object> map = null;
        try {
            map = JsonUtil.parseHttpTypeReference(act, result, type);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return map;
    }

    /**
     * Uses JsonUtil.parseHttpReference instead of parseHttpTypeReference; a JSONException likewise
     * leaves the map null.
     */
    private <T> Map<String, Object> getReferenceResolutionResult(Activity act, String result, TypeReference<T> type) {
        Map<String, Object> map = null;
        try {
            map = JsonUtil.parseHttpReference(act, result, type);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return map;
    }

    /**
     * Returns the status code JsonUtil.parseHttpStatusCode reads from the reply. Unlike the map
     * helpers, this one has no try block.
     */
    private int getStatusCodeResolution(Activity act, String result) {
        return JsonUtil.parseHttpStatusCode(act, result);
    }

    /**
     * Context form, used by the Context overload of queryUserMainDataload.
     */
    private int getStatusCodeResolution(Context act, String result) {
        return JsonUtil.parseHttpStatusCode(act, result);
    }

    /**
     * Returns the string JsonUtil.parseHttpStringData extracts from the reply; queryGetShortUrl
     * uses it.
     */
    private String getStringResolution(Context act, String result) {
        return JsonUtil.parseHttpStringData(act, result);
    }

    /**
     * Parses the reply against the given class through JsonUtil.parseHttpClazz.
     */
    private <T> Map<String, Object> getSingleObjectResolution(Activity act, String result, Class<T> clzz) {
        return JsonUtil.parseHttpClazz(act, result, clzz);
    }

    /**
     * Turns the reply into a string-to-string map through JsonUtil.parseHttpStringMapData, for
     * queryGetUserInfo.
     */
    private Map<String, String> getStringMapData(Activity act, String result) {
        return JsonUtil.parseHttpStringMapData(act, result);
    }


    /**
     * Parses against the given class through JsonUtil.parseHttpClazzForApp, which both
     * version-check methods use with VerisonInfo.
     */
    private <T> Map<String, Object> getSingleObjectResolutionForApp(Context act, String result, Class<T>
            clzz) {
        return JsonUtil.parseHttpClazzForApp(act, result, clzz);
    }


    /**
     * Uploads the profile and three emergency contacts, returning 0 when offline or unanswered
     * rather than the -1 used by queryUserMainDataload. A caller therefore cannot tell those cases
     * apart from a parsed status of 0. No toast is shown.
     */
    public int querySetUserInfo(Activity activity, String userID, String weight, String height, String upHandClock, String upNormalWeight, String upNormalHeight, String nickname1, String phonenumber1, String nickname2, String phonenumber2, String nickname3, String phonenumber3, String methonName) {
        String result = null;
        int result_code = 0;
        if (HttpNetworkAccess.isNetworkAvailableIntime(activity)) {
            StringBuilder uri = new StringBuilder();
            uri = getUri(methonName, uri);

            BasicNameValuePair userIDvalue = new BasicNameValuePair("userID", userID);
            BasicNameValuePair weightValue = new BasicNameValuePair("weight", weight);
            BasicNameValuePair heightValue = new BasicNameValuePair("height", height);
            // upHandClock is sent under hand, and the normal weight and height that follow go out
            // under weightcom and heightcom.
            BasicNameValuePair upHand = new BasicNameValuePair("hand", upHandClock);
            BasicNameValuePair weightNormarl = new BasicNameValuePair("weightcom", upNormalWeight);
            BasicNameValuePair heightNormal = new BasicNameValuePair("heightcom", upNormalHeight);
            BasicNameValuePair sosUserName1Value = new BasicNameValuePair("sosUserName1", nickname1);
            BasicNameValuePair sosPhoneNumber1Value = new BasicNameValuePair("sosPhoneNumber1", phonenumber1);
            BasicNameValuePair sosUserName2Value = new BasicNameValuePair("sosUserName2", nickname2);
            BasicNameValuePair sosPhoneNumber2Value = new BasicNameValuePair("sosPhoneNumber2", phonenumber2);
            BasicNameValuePair sosUserName3Value = new BasicNameValuePair("sosUserName3", nickname3);
            BasicNameValuePair sosPhoneNumber3Value = new BasicNameValuePair("sosPhoneNumber3", phonenumber3);

            List<NameValuePair> list = new ArrayList<NameValuePair>();
            list.add(userIDvalue);
            list.add(weightValue);
            list.add(weightNormarl);
            list.add(upHand);
            list.add(heightValue);
            list.add(heightNormal);
            // The three contact phones are added before the three contact names, which differs
            // from the order they are created in.
            list.add(sosPhoneNumber1Value);
            list.add(sosPhoneNumber2Value);
            list.add(sosPhoneNumber3Value);
            list.add(sosUserName1Value);
            list.add(sosUserName2Value);
            list.add(sosUserName3Value);

            result = HttpNetworkAccess.getPostRequest(activity, uri.toString(), list);

            if (result != null) {
                result_code = getStatusCodeResolution(activity, result);
            }
        }
        return result_code;
    }

    /**
     * Appends HttpUtil.getURLWithActionName(methonName) to the given builder and returns that same
     * builder. Every caller here passes a new empty builder, so the result is just the action URL;
     * a non-empty builder would keep its text in front of the URL.
     */
    public StringBuilder getUri(String methonName, StringBuilder uri) {
        return uri.append(HttpUtil.getURLWithActionName(methonName));
    }

    /**
     * Looks a user up by clientuserid, sent under clientUserId. The reply is logged and returned
     * raw, and is null after a toast when offline.
     */
    public String finduserinfobyclientuserid(Activity act, String clientuserid, String methonName) {
        String result = null;
        if (HttpNetworkAccess.isNetworkAvailableIntime(act)) {
            StringBuilder uri = new StringBuilder();
            uri = getUri(methonName, uri);
            BasicNameValuePair emailValuePair = new BasicNameValuePair("clientUserId", clientuserid);
            List<NameValuePair> list = new ArrayList<NameValuePair>();
            list.add(emailValuePair);
            result = HttpNetworkAccess.getPostRequest(act, uri.toString(), list);
            Log.i("cq", "result----------->????" + result);
            if (result == null) {
                result = null;
            }
        } else {
            UIToastUtil.setToast(act, act.getResources().getString(R.string.text_toast_loginnocnn));
        }
        return result;
    }

    /**
     * Several keys differ from the argument names: clientId goes out as name, userMessage as
     * userName, friendState as appstatus, msg as msgContent and friends_id as friendId. It is the
     * only method here that uses the long toast when offline.
     */
    public String AddFrends(Activity act, String clientId, String friends_id, String msg, String friendState, String userId, String
            userMessage, String methonName) {
        String result = null;
        if (HttpNetworkAccess.isNetworkAvailableIntime(act)) {
            StringBuilder uri = new StringBuilder();
            uri = getUri(methonName, uri);
            BasicNameValuePair friend_id = new BasicNameValuePair("friendId", friends_id);
            BasicNameValuePair friend_State = new BasicNameValuePair("appstatus", friendState);
            BasicNameValuePair msgValuePair = new BasicNameValuePair("msgContent", msg);
            BasicNameValuePair user_id = new BasicNameValuePair("userId", userId);
            BasicNameValuePair user_Name = new BasicNameValuePair("name", clientId);
            BasicNameValuePair user_message = new BasicNameValuePair("userName", userMessage);

            List<NameValuePair> list = new ArrayList<NameValuePair>();
            // The message pair is created third but added last; the list holds six pairs.
            list.add(friend_id);
            list.add(friend_State);
            list.add(user_id);
            list.add(user_Name);
            list.add(user_message);
            list.add(msgValuePair);
            result = HttpNetworkAccess.getPostRequest(act, uri.toString(), list);
            Log.i("cq", "result------->" + result);
            if (result == null) {
                result = null;
            }
        } else {
            UIToastUtil.setLongToast(act, act.getResources().getString(R.string.text_toast_loginnocnn));
        }
        return result;
    }

    /**
     * Page number and size are strings passed straight through with userId. Offline gives null
     * without a toast.
     */
    public String ListFollowing(Activity act, String userId, String pageNumber, String pageSize, String methonName) {
        String result = null;
        if (HttpNetworkAccess.isNetworkAvailableIntime(act)) {
            StringBuilder uri = new StringBuilder();
            uri = getUri(methonName, uri);
            BasicNameValuePair userId1 = new BasicNameValuePair("userId", userId);
            BasicNameValuePair pageNumber1 = new BasicNameValuePair("pageNumber", pageNumber);
            BasicNameValuePair pageSize1 = new BasicNameValuePair("pageSize", pageSize);
            List<NameValuePair> list = new ArrayList<NameValuePair>();
            list.add(userId1);
            list.add(pageNumber1);
            list.add(pageSize1);
            result = HttpNetworkAccess.getPostRequest(act, uri.toString(), list);
            if (result == null) {
                result = null;
            }
        }
        return result;
    }

    /**
     * FriendsId is sent as friendsTableId, the same key that FollowerDeleteFrends and
     * deleteSomeone2ServerWecareDetail use. Offline gives null after a toast.
     */
    public String DeleteFrends(Activity act, String userId, String FriendsId, String methodName) {
        String result = null;
        if (HttpNetworkAccess.isNetworkAvailableIntime(act)) {
            StringBuilder uri = new StringBuilder();
            uri = getUri(methodName, uri);
            BasicNameValuePair userId1 = new BasicNameValuePair("userId", userId);
            BasicNameValuePair FriendsId1 = new BasicNameValuePair("friendsTableId", FriendsId);

            List<NameValuePair> list = new ArrayList<NameValuePair>();
            list.add(userId1);
            list.add(FriendsId1);
            result = HttpNetworkAccess.getPostRequest(act, uri.toString(), list);
            if (result == null) {
                result = null;
            }
        } else {
            UIToastUtil.setToast(act, act.getResources().getString(R.string.text_toast_loginnocnn));
        }
        return result;
    }

    /**
     * Same request shape as ListFollowing, sent to the action named by methonName; offline gives
     * null silently.
     */
    public String ListFollower(Activity act, String userId, String pageNumber, String pageSize, String methonName) {
        String result = null;
        if (HttpNetworkAccess.isNetworkAvailableIntime(act)) {
            StringBuilder uri = new StringBuilder();
            uri = getUri(methonName, uri);
            BasicNameValuePair userId1 = new BasicNameValuePair("userId", userId);
            BasicNameValuePair pageNumber1 = new BasicNameValuePair("pageNumber", pageNumber);
            BasicNameValuePair pageSize1 = new BasicNameValuePair("pageSize", pageSize);

            List<NameValuePair> list = new ArrayList<NameValuePair>();
            list.add(userId1);
            list.add(pageNumber1);
            list.add(pageSize1);
            result = HttpNetworkAccess.getPostRequest(act, uri.toString(), list);
            if (result == null) {
                result = null;
            }
        }
        return result;
    }

    /**
     * Sends userId and friendsTableId exactly as given and returns the raw reply, or null after a
     * toast when offline.
     */
    public String FollowerDeleteFrends(Activity act, String userId, String friendsTableId, String methonName) {
        String result = null;
        if (HttpNetworkAccess.isNetworkAvailableIntime(act)) {
            StringBuilder uri = new StringBuilder();
            uri = getUri(methonName, uri);
            BasicNameValuePair userId1 = new BasicNameValuePair("userId", userId);
            BasicNameValuePair FriendsId1 = new BasicNameValuePair("friendsTableId", friendsTableId);

            List<NameValuePair> list = new ArrayList<NameValuePair>();
            list.add(userId1);
            list.add(FriendsId1);
            result = HttpNetworkAccess.getPostRequest(act, uri.toString(), list);
            if (result == null) {
                result = null;
            }
        }else {
            UIToastUtil.setToast(act, act.getResources().getString(R.string.text_toast_loginnocnn));
        }
        return result;
    }

    /**
     * The stored user id is read only to be logged; the request carries the userid argument
     * together with content, subject, notice and details. Offline gives null with no toast, even
     * though act would allow one.
     */
    public String getSOSEmail2Server(Context act, String userid, String content, String subject, String notice, String details, String methonName) {
        String result = null;
        if (HttpNetworkAccess.isNetworkAvailableIntime(act)) {
            StringBuilder uri = new StringBuilder();
            uri = getUri(methonName, uri);
            String userIds = PrefUtils.getString(act, "User_Info_UserId", "");
            Log.i("userIds", "list userid give me :" + userIds);
            BasicNameValuePair idValuePair = new BasicNameValuePair("userID", userid);
            BasicNameValuePair content_ValuePair = new BasicNameValuePair("content", content);
            BasicNameValuePair subject_ValuePair = new BasicNameValuePair("subject", subject);
            BasicNameValuePair notice_ValuePair = new BasicNameValuePair("notice", notice);
            BasicNameValuePair details_ValuePair = new BasicNameValuePair("details", details);

            List<NameValuePair> list = new ArrayList<NameValuePair>();
            list.add(idValuePair);
            list.add(content_ValuePair);
            list.add(subject_ValuePair);
            list.add(notice_ValuePair);
            list.add(details_ValuePair);

            result = HttpNetworkAccess.getPostRequest(act, uri.toString(), list);
            if (result == null) {
                result = null;
            }
        }
        return result;
    }

    /**
     * ecgYS is sent under the key ecgVedio beside the four measurement fields. Returns -1 when
     * offline or when there is no reply, otherwise the status code parsed from the reply.
     */
    public int ecgDataUp2Server(Activity act, String userID, String measureDate, String measureType, String measureData,
                                String ecgYS, String methonName) {
        String result = null;
        int result_code= -1;
        if (HttpNetworkAccess.isNetworkAvailableIntime(act)) {
            BasicNameValuePair idValuePair = new BasicNameValuePair("userID", userID);
            BasicNameValuePair measureDateValuepair = new BasicNameValuePair("measuredate", measureDate);
            BasicNameValuePair measureTypeValuepair = new BasicNameValuePair("measuretype", measureType);
            BasicNameValuePair measureDataValuepair = new BasicNameValuePair("measureData", measureData);
            BasicNameValuePair ecg_Vedio_Value_pair = new BasicNameValuePair("ecgVedio", ecgYS);


            StringBuilder uri = new StringBuilder();
            uri = getUri(methonName, uri);

            // Logs the request URL at error level before the upload, on every online call.
            Log.e("sqs",uri.toString()+"uriecg原始数据上传...");
            List<NameValuePair> list = new ArrayList<NameValuePair>();
            list.add(idValuePair);
            list.add(measureDataValuepair);
            list.add(measureTypeValuepair);
            list.add(measureDateValuepair);
            list.add(ecg_Vedio_Value_pair);
            result = HttpNetworkAccess.getPostRequest(act, uri.toString(), list);
            if (result != null) {
                result_code = getStatusCodeResolution(act,result);
            }
        }
        return result_code;
    }

    /**
     * Returns sentinel strings instead of null: "-1" when the request gets no reply and "-2" when
     * there is no network. Callers therefore compare against these values before parsing, and no
     * toast is shown.
     */
    public String ecgDataYSFromServer(Activity act,String id,String userId,String methonName) {
        String result = null;
        if (HttpNetworkAccess.isNetworkAvailableIntime(act)) {
            BasicNameValuePair userid = new BasicNameValuePair("userId", userId);
            BasicNameValuePair ecgid = new BasicNameValuePair("ecgId", id);

            StringBuilder uri = new StringBuilder();
            uri = getUri(methonName, uri);
            List<NameValuePair> list = new ArrayList<NameValuePair>();
            list.add(userid);
            list.add(ecgid);
            result = HttpNetworkAccess.getPostRequest(act, uri.toString(), list);
            if (result == null) {
                // A null reply becomes "-1" here, so this method never returns null.
                result = "-1";
            }
        }else{
            // "-2" marks the offline case and is distinct from the "-1" returned for a failed
            // request.
            result="-2";
        }

        return result;
    }





}
