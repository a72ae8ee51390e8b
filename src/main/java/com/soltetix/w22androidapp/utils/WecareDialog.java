/*
 * Lets the user answer one pending friend request from a dialog. onCreateDialog reads the request
 * id and a display name from the fragment arguments, builds the view, and wires seven check boxes
 * and three buttons. Each box sets a 0/1 flag field and adds or removes an entry in a shared list,
 * and that list gates the accept button. Refuse posts status "2" with the argument id. Accept
 * posts status "1", an id built from SpUtil and MainActivity's static flage/num, and the seven
 * flags, then resets those statics and sends a local refresh broadcast; every button clears
 * SpUtil's preferences.
 */
package com.soltetix.w22androidapp.utils;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.TextView;

import com.soltetix.w22androidapp.R;
import com.soltetix.w22androidapp.activity.MainActivity;
import com.soltetix.w22androidapp.net.HttpNetworkAccess;
import com.soltetix.w22androidapp.net.HttpUrlRequest;
import com.braveto.helo.MyApplication;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Dialog for answering a pending friend request: the user picks which readings to share, then
 * accepts, refuses or postpones. The second constructor takes arguments, which lint reports for
 * fragments, so the warning is suppressed; it keeps them in the fragment's arguments, so a dialog
 * that the framework re-creates has them too.
 */
@SuppressLint("ValidFragment")
public class WecareDialog extends DialogFragment{


    /**
     * Filled from the "id" argument in onCreateDialog; only the refuse request sends it, while
     * accept builds its id from SpUtil instead.
     */
    private long id;
    /**
     * Filled from the "name" argument after MyUtil.unicodeToUtf8, and shown only in the title
     * text.
     */
    private String name;
    // one entry per checked box; accept stays enabled while it is non-empty
    private List<Integer> checkedItems;
    /**
     * Each care flag is 1 while its box is checked and 0 otherwise, and goes into the accept
     * request as the string "1" or "0"; careMF feeds both careFatigue and careMood.
     */
    private int careBP = 0;
    private int careBR = 0;
    private int careECG = 0;
    private int careHR = 0;
    private int careMF = 0;
    private int careSteps = 0;
    private int careSQ = 0;
    /**
     * Set at the start of onCreateDialog; the accept button uses it to send the refresh broadcast.
     */
    private LocalBroadcastManager localBroadcastManager;

    private DataSources dataSource;
    public void setDataSource(DataSources dataSource){
        this.dataSource = dataSource;
    }


    /**
     * Used when the framework re-creates the dialog; the id and name come back from its arguments.
     */
    public WecareDialog() {
        this.checkedItems = new ArrayList<Integer>();
    }

    /**
     * Keeps id and name only in the argument bundle, because onCreateDialog fills the fields from
     * there; this() runs first so checkedItems exists before any listener touches it.
     */
    public  WecareDialog(long id, String name) {
        this();
        Bundle args = new Bundle();
        args.putLong("id", id);
        args.putString("name", name);
        setArguments(args);
    }

    public interface DataSources{
        boolean getData();
        long getNum();
    }


    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The manager comes from the application-wide context rather than the activity.
        localBroadcastManager = LocalBroadcastManager
                .getInstance(MyApplication.mApplication);
        // getArguments() must hold "id" and "name" here, which the two-argument constructor
        // guarantees and a re-created dialog inherits.
        this.id = getArguments().getLong("id");
        Log.i("cq","dialog id"+this.id);
        this.name = MyUtil.unicodeToUtf8(getArguments().getString("name"));
        Dialog dialog = new Dialog(getActivity());
        // requestFeature has to run before setContentView, or Android throws because content is
        // already present.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_wecaer_adduser);
        // A touch outside no longer closes the dialog, so the user goes through one of the three
        // buttons; the back key is not covered by this call.
        dialog.setCanceledOnTouchOutside(false);
        TextView tvName = (TextView)dialog.findViewById(R.id.tv_add_user_name);
        // The literal text "null" counts as no name, as do null and empty; for name "null" the
        // title becomes the no_name string followed by the wecare_add_dialog string.
        if (!"null".equals(name)&&name!=null&&!"".equals(name)){
            tvName.setText(name+getString(R.string.wecare_add_dialog));
        }else {
            tvName.setText(getString(R.string.no_name)+getString(R.string.wecare_add_dialog));
        }
        CheckBox cbHR = (CheckBox) dialog.findViewById(R.id.cb_herat_rate);
        CheckBox cbSteps = (CheckBox) dialog.findViewById(R.id.cb_steps);
        CheckBox cbBP = (CheckBox) dialog.findViewById(R.id.cb_blood_pressure);
        CheckBox cbBR = (CheckBox) dialog.findViewById(R.id.cb_breath_rate);
        CheckBox cbECG = (CheckBox) dialog.findViewById(R.id.cb_ecg);
        CheckBox cbMF = (CheckBox) dialog.findViewById(R.id.cb_mood_fatigue);
        CheckBox cbSQ = (CheckBox) dialog.findViewById(R.id.cb_sleep_quality);
        // Accept starts disabled, with the refuse background, until at least one box is checked.
        final TextView accept = (TextView)dialog.findViewById(R.id.tv_accept);
        accept.setEnabled(false);
        accept.setBackgroundResource(R.drawable.wecare_refuse);

        // All seven listeners follow this pattern: checking sets the flag to 1 and adds an entry,
        // and unchecking sets it to 0 and removes an entry.
        cbBP.setOnCheckedChangeListener(new OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                CheckBox checkBox = (CheckBox) buttonView;
                if (isChecked){
                    careBP = 1;
                    // Every entry is 1, so the list works as a count of checked boxes: check blood
                    // pressure and heart rate and size is 2; uncheck blood pressure and it drops
                    // to 1 with accept still on; uncheck heart rate and it reaches 0 and accept
                    // turns off.
                    checkedItems.add(1);

                    accept.setEnabled(true);
                    accept.setBackgroundDrawable(getResources().getDrawable(R.drawable.wecare_accept));
                }else {
                    careBP = 0;
                    // With an int literal this calls remove(int index), dropping the first entry;
                    // since all entries are equal, only the count changes.
                    checkedItems.remove(0);
                    if (checkedItems == null||checkedItems.size()==0){
                        accept.setEnabled(false);
                        accept.setBackgroundDrawable(getResources().getDrawable(R.drawable.wecare_refuse));
                    }

                }
            }
        });

        // Heart-rate box: same counting, with the entry removed before the flag resets, which
        // gives the same outcome.
        cbHR.setOnCheckedChangeListener(new OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                CheckBox checkBox = (CheckBox) buttonView;
                if (isChecked){
                    careHR = 1;
                    checkedItems.add(1);

                    accept.setEnabled(true);
                    accept.setBackgroundDrawable(getResources().getDrawable(R.drawable.wecare_accept));
                }else {
                    checkedItems.remove(0);
                    careHR = 0;
                    if (checkedItems == null||checkedItems.size()==0){
                        accept.setEnabled(false);
                        accept.setBackgroundDrawable(getResources().getDrawable(R.drawable.wecare_refuse));
                    }

                }
            }
        });

        // Steps box: drives careSteps, which is sent under the "careSteps" key.
        cbSteps.setOnCheckedChangeListener(new OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                CheckBox checkBox = (CheckBox) buttonView;
                if (isChecked){
                    careSteps = 1;
                    checkedItems.add(1);

                    accept.setEnabled(true);
                    accept.setBackgroundDrawable(getResources().getDrawable(R.drawable.wecare_accept));
                }else {
                    careSteps = 0;
                    checkedItems.remove(0);

                    if (checkedItems == null||checkedItems.size()==0){
                        accept.setEnabled(false);
                        accept.setBackgroundDrawable(getResources().getDrawable(R.drawable.wecare_refuse));
                    }

                }
            }
        });

        cbBR.setOnCheckedChangeListener(new OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                CheckBox checkBox = (CheckBox) buttonView;
                if (isChecked){
                    careBR = 1;
                    checkedItems.add(1);

                    accept.setEnabled(true);
                    accept.setBackgroundDrawable(getResources().getDrawable(R.drawable.wecare_accept));
                }else {
                    careBR = 0;
                    checkedItems.remove(0);

                    if (checkedItems == null||checkedItems.size()==0){
                        accept.setEnabled(false);
                        accept.setBackgroundDrawable(getResources().getDrawable(R.drawable.wecare_refuse));
                    }

                }
            }
        });

        cbECG.setOnCheckedChangeListener(new OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                CheckBox checkBox = (CheckBox) buttonView;
                if (isChecked){
                    careECG = 1;
                    checkedItems.add(1);

                    accept.setEnabled(true);
                    accept.setBackgroundDrawable(getResources().getDrawable(R.drawable.wecare_accept));
                }else {
                    careECG = 0;
                    checkedItems.remove(0);

                    if (checkedItems == null||checkedItems.size()==0){
                        accept.setEnabled(false);
                        accept.setBackgroundDrawable(getResources().getDrawable(R.drawable.wecare_refuse));
                    }

                }
            }
        });

        // Mood-fatigue box: careMF is the one flag that accept sends under two keys.
        cbMF.setOnCheckedChangeListener(new OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                CheckBox checkBox = (CheckBox) buttonView;
                if (isChecked){
                    careMF = 1;
                    checkedItems.add(1);

                    accept.setEnabled(true);
                    accept.setBackgroundDrawable(getResources().getDrawable(R.drawable.wecare_accept));
                }else {
                    careMF = 0;
                    checkedItems.remove(0);

                    if (checkedItems == null||checkedItems.size()==0){
                        accept.setEnabled(false);
                        accept.setBackgroundDrawable(getResources().getDrawable(R.drawable.wecare_refuse));
                    }

                }
            }
        });

        // Sleep-quality box: its flag is the first care parameter added to the accept request.
        cbSQ.setOnCheckedChangeListener(new OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                CheckBox checkBox = (CheckBox) buttonView;
                if (isChecked){
                    careSQ = 1;
                    checkedItems.add(1);

                    accept.setEnabled(true);
                    accept.setBackgroundDrawable(getResources().getDrawable(R.drawable.wecare_accept));
                }else {
                    careSQ = 0;
                    checkedItems.remove(0);

                    if (checkedItems == null||checkedItems.size()==0){
                        accept.setEnabled(false);
                        accept.setBackgroundDrawable(getResources().getDrawable(R.drawable.wecare_refuse));
                    }

                }
            }
        });


        // Later sends no request; it only clears the SpUtil preferences and closes.
        dialog.findViewById(R.id.tv_later).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                SpUtil.removeAllSp(getActivity());
                dismiss();
            }
        });
        // Refuse posts appstatus "2" with the argument id and the user id from PrefUtils, which is
        // an empty string when none is stored.
        dialog.findViewById(R.id.tv_refuse).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                String result = null;
                // When the network check fails, a toast is shown instead of posting; the
                // preferences are still cleared and the dialog still closes, so one tap always
                // ends it.
                if (HttpNetworkAccess.isNetworkAvailableIntime(getActivity())) {
                    StringBuilder result_url = new StringBuilder();
                    result_url = HttpUrlRequest.getInstance().getUri("friends/updatefriendsrequestappstatus.action", result_url);
                    BasicNameValuePair idParam = new BasicNameValuePair("id", id+"");
                    BasicNameValuePair appstatus = new BasicNameValuePair("appstatus", "2");
                    String userIdStr = PrefUtils.getString(getActivity(), "User_Info_UserId", "");
                    BasicNameValuePair userId = new BasicNameValuePair("userId",
                            userIdStr);
                    List<NameValuePair> params = new ArrayList<NameValuePair>();
                    params.add(idParam);
                    params.add(appstatus);
                    params.add(userId);
                    // The reply is only written to the log; nothing else depends on it.
                    result = HttpNetworkAccess.getPostRequest(getActivity(),
                            result_url.toString(), params);
                }else {
                    UIToastUtil.setToast(getActivity(), getActivity().getResources().getString(R.string.text_toast_loginnocnn));
                }
                Log.i("cqrefuse","result=------------->"+result);
                SpUtil.removeAllSp(getActivity());
                dismiss();
            }
        });
        // Accept, reachable only while some box is checked, posts appstatus "1" to the same action
        // as refuse, with the care flags added.
        dialog.findViewById(R.id.tv_accept).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                String result = null;
                if (HttpNetworkAccess.isNetworkAvailableIntime(getActivity())) {
                    StringBuilder result_url = new StringBuilder();
                    result_url = HttpUrlRequest.getInstance().getUri("friends/updatefriendsrequestappstatus.action", result_url);

                    Log.d("ZAB",SpUtil.getLong(getActivity(),"idid",0)+"Dialog");


                    Log.d("ZAB","数据"+MainActivity.flage);
                    Log.d("ZAB","num"+MainActivity.num);

                    Long long1;

                    // The id is the stored "idid" long (0 when absent), plus MainActivity.num when
                    // MainActivity.flage is set; for stored 40 and num 3 with flage true it sends
                    // "43", and with flage false it sends "40".
                    if(MainActivity.flage){
                         long1 = SpUtil.getLong(getActivity(),"idid",0) + MainActivity.num;

                    }else{
                         long1 = SpUtil.getLong(getActivity(),"idid",0);
                    }
                    Log.d("ZAB","long1数据"+long1);
                    // String concatenation turns the boxed Long into its decimal text.
                    BasicNameValuePair idParam = new BasicNameValuePair("id", long1+"");

                    BasicNameValuePair appstatus = new BasicNameValuePair("appstatus", "1");
                    String userIdStr = PrefUtils.getString(getActivity(), "User_Info_UserId", "");
                    BasicNameValuePair userId = new BasicNameValuePair("userId",
                            userIdStr);



                    // Example: with only heart rate and mood-fatigue checked, careHeartRate,
                    // careFatigue and careMood are "1" and the other four keys are "0".
                    BasicNameValuePair careBloodPressure = new BasicNameValuePair("careBloodPressure", careBP+"");
                    BasicNameValuePair careBreathRate = new BasicNameValuePair("careBreathRate", careBR+"");
                    BasicNameValuePair careEcg = new BasicNameValuePair("careEcg", careECG+"");
                    BasicNameValuePair careFatigue = new BasicNameValuePair("careFatigue", careMF+"");
                    BasicNameValuePair careHeartRate = new BasicNameValuePair("careHeartRate", careHR+"");
                    BasicNameValuePair  careSteps_ = new BasicNameValuePair("careSteps", careSteps+"");
                    BasicNameValuePair  careMood = new BasicNameValuePair("careMood", careMF+"");
                    BasicNameValuePair  careSleepQuality = new BasicNameValuePair("careSleepQuality", careSQ+"");


                    // Parameters go in as id, appstatus, userId, sleep quality, then the remaining
                    // six care keys.
                    List<NameValuePair> params = new ArrayList<NameValuePair>();
                    params.add(idParam);

                    params.add(appstatus);
                    params.add(userId);
                    params.add(careSleepQuality);

                    params.add(careBloodPressure);
                    params.add(careBreathRate);
                    params.add(careEcg);
                    params.add(careFatigue);
                    params.add(careHeartRate);
                    params.add(careMood);
                    params.add(careSteps_);
                    result = HttpNetworkAccess.getPostRequest(getActivity(),
                            result_url.toString(), params);

                    // The shared statics are reset only after a post is attempted; an offline tap
                    // leaves flage and num as they were for a later accept.
                    MainActivity.flage = false;
                    MainActivity.num = 0;
                }else {
                    UIToastUtil.setToast(getActivity(), getActivity().getResources().getString(R.string.text_toast_loginnocnn));
                }
                Log.i("cqrefuse","result=------------->"+result);
                // After an offline tap the preferences are still cleared and the refresh broadcast
                // still goes out, though nothing was posted.
                dismiss();
                SpUtil.removeAllSp(getActivity());
                Intent i = new Intent();
                // LocalBroadcastManager delivers this action only to receivers registered in this
                // process.
                i.setAction("com.braveto.helo.MY_BROADCASTRECEIVER_REFRESH_FOLLOWER");
                localBroadcastManager.sendBroadcast(i);

            }
        });
        return dialog;
    }

    /**
     * Clears the SpUtil preferences on destroy as well, so every way of closing the dialog,
     * including a system dismissal, leaves them cleared. A turn of the phone keeps them, as the
     * re-created dialog's accept still reads the stored request id.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Skipped during a configuration change, so the re-created dialog can still read "idid"
        // from SpUtil.
        if (!getActivity().isChangingConfigurations()) {
            SpUtil.removeAllSp(getActivity());
        }
    }
}
