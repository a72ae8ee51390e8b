/*
 * Shows a form for three emergency contacts, each with a name, a phone number and a dialling
 * prefix picked from a spinner, and sends them to the server. The prefix list is read from a text
 * asset and shared by all three spinners. A tap on the completion layout runs checkInput(), which
 * fills the name, number and prefix fields. The same fields are read back when the server's
 * success callback saves the contacts locally and switches the main content. A progress dialog
 * spans each request from onRequestStart to onRequestFinish, and the activity's sliding-menu swipe
 * is turned off while this view exists.
 */
package com.soltetix.w22androidapp.fragment;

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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.soltetix.w22androidapp.R;
import com.soltetix.w22androidapp.activity.MainActivity;
import com.soltetix.w22androidapp.constant.CountrySpinnerItem;
import com.soltetix.w22androidapp.net.HttpNetworkAccess;
import com.soltetix.w22androidapp.net.NetWorkAccessTools;
import com.soltetix.w22androidapp.utils.GuardianSOSUtil;
import com.soltetix.w22androidapp.utils.HttpUtil;
import com.soltetix.w22androidapp.utils.UserInformationUtils;
import com.soltetix.w22androidapp.view.MySpinner;
import com.braveto.helo.GlobalData;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * use for final emergency crisis intervention information
 */
public class GuardianSOSFragment extends Fragment implements View.OnClickListener, NetWorkAccessTools.RequestTaskListener<JSONObject> {

    /**
     * Request codes are passed with each request and come back in the callbacks, where the switch
     * statements use them to tell a save from a fetch.
     */
    private static final String TAG = GuardianSOSFragment.class.getName();
    private static final int REQUEST_CODE_COMMIT_GUARDIAN_SOS = 291;
    private static final int REQUEST_CODE_GET_GUARDIAN_SOS = 292;

    private EditText name1EditText, name2EditText, name3EditText, number1EditText, number2EditText, number3EditText;
    private MySpinner prefix1Spinner, prefix2Spinner, prefix3Spinner;
    private TextView tv_sos1prefix,tv_sos2prefix,tv_sos3prefix;
    private RelativeLayout rl_complete;

    /**
     * Holds the prefix entries in file order. It is the adapter data for all three spinners and is
     * also searched by index when a stored prefix is restored.
     */
    private List<CountrySpinnerItem> prefixSpinnerItems;

    /**
     * Written by checkInput() or by the fetch branch and later read to build the persisted SOS
     * object, so they must be filled before onRequestSuccess runs. They start empty.
     */
    private String name1 = "", name2= "", name3 = "", number1 = "", number2= "", number3 = "", prefix1 = "", prefix2 = "", prefix3 = "";
    /**
     * Each flag stays 0 until its spinner has reported position 0 once. This lets the automatic
     * first selection be ignored.
     */
    private int flag_sos1prefix,flag_sos2prefix,flag_sos3prefix;
    /**
     * Created fresh in onRequestStart and set back to null in onRequestFinish.
     */
    protected ProgressDialog pd;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View root = inflater.inflate(R.layout.fragment_leftmenu_collection,
                container, false);

        TextView textViewInstruction = (TextView) root
                .findViewById(R.id.text_collection_instruction);
        textViewInstruction.setText(R.string.text_sos_first1);
        MainActivity context = (MainActivity) getActivity();
        // Turns off swipe-to-open on the sliding menu so a swipe over the form cannot open it.
        // onDestroy turns it back to full screen.
        context.getSlidingMenu().setTouchModeAbove(SlidingMenu.TOUCHMODE_NONE);
        return root;
    }
    /**
     * Builds prefixSpinnerItems from the asset, one entry per line split on ';'. For example, "A ;
     * B" becomes an item made from "A" and "B" after trimming. A blank line or a line like "A;B;C"
     * with three parts is skipped. If an IOException occurs, the stack trace is printed and the
     * list keeps the entries read so far. The reader is closed by try-with-resources.
     */
    private void initDate() {
        prefixSpinnerItems = new ArrayList<CountrySpinnerItem>();
        String temp;
        String[] tempArr;
        try (BufferedReader prefixInputStreamReader = new BufferedReader(
                new InputStreamReader(getActivity().getAssets().open("PrefissIntern.txt")))) {
            while((temp = prefixInputStreamReader.readLine())!=null){
                if(!TextUtils.isEmpty(temp)){
                    tempArr = temp.split(";");
                    if(tempArr.length==2){
                        prefixSpinnerItems.add(new CountrySpinnerItem(tempArr[0].trim(),tempArr[1].trim()));
                    }
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The shared flag is cleared on every resume, not only on the first display.
        GlobalData.isMainFragment = false;
    }
    /**
     * Fills the form from the locally stored SOS record. It uses the edit texts, the spinners and
     * prefixSpinnerItems, so initView, initDate and initAdapter must run first. If nothing is
     * stored, the form is left unchanged.
     */
    private void initShow() {
        GuardianSOSUtil.SOS sosClass = GuardianSOSUtil.getGuardianSOSFromSP(getActivity());
        if (sosClass != null) {
            if(!TextUtils.isEmpty(sosClass.getSosname1())){
                String sosname1=sosClass.getSosname1();
                // Upper-cases only the first character with the default locale, so "jo" becomes
                // "Jo". The empty check above keeps substring from failing on "".
                String firstsosname1=sosname1.substring(0,1).toUpperCase(Locale.getDefault());
                sosname1=firstsosname1+sosname1.substring(1);
                sosClass.setSosname1(sosname1);
            }
            if(!TextUtils.isEmpty(sosClass.getSosname2())){
                String sosname2=sosClass.getSosname2();
                String firstsosname2=sosname2.substring(0,1).toUpperCase(Locale.getDefault());
                String lastsosname2=sosname2.substring(1);
                sosname2=firstsosname2+lastsosname2;
                sosClass.setSosname2(sosname2);
            }
            if(!TextUtils.isEmpty(sosClass.getSosname3())){
                String sosname3=sosClass.getSosname3();
                String firstsosname3=sosname3.substring(0,1).toUpperCase(Locale.getDefault());
                String lastsosname3=sosname3.substring(1);
                sosname3=firstsosname3+lastsosname3;
                sosClass.setSosname3(sosname3);
            }

            name1EditText.setText(
                    sosClass.getSosname1()
            );
            name2EditText.setText(
                    sosClass.getSosname2()
            );
            name3EditText.setText(
                    sosClass.getSosname3()
            );
            number1EditText.setText(
                    sosClass.getSosnumber1()
            );
            number2EditText.setText(
                    sosClass.getSosnumber2()
            );
            number3EditText.setText(
                    sosClass.getSosnumber3()
            );

            // The loop does not stop at a match, so with duplicate codes the last matching row is
            // selected. If no code matches, the spinner keeps its current selection.
            for(int i=0; i< prefixSpinnerItems.size(); i++){
                if(TextUtils.equals(
                        prefixSpinnerItems.get(i).getCode(),
                        sosClass.getSosprefix1()
                )){
                    Integer index = Integer.valueOf(i);
                    prefix1Spinner.setSelection(index);
                }
            }
            for(int i=0; i< prefixSpinnerItems.size(); i++){
                if(TextUtils.equals(
                        prefixSpinnerItems.get(i).getCode(),
                        sosClass.getSosprefix2()
                )){
                    Integer index = Integer.valueOf(i);
                    prefix2Spinner.setSelection(index);
                }
            }
            for(int i=0; i< prefixSpinnerItems.size(); i++){
                if(TextUtils.equals(
                        prefixSpinnerItems.get(i).getCode(),
                        sosClass.getSosprefix3()
                )){
                    Integer index = Integer.valueOf(i);
                    prefix3Spinner.setSelection(index);
                }
            }


        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        MainActivity context = (MainActivity) getActivity();
        // Restores swipe-to-open on the sliding menu. The cast assumes the host is always
        // MainActivity, as in onCreateView.
        context.getSlidingMenu().setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
    }

    /**
     * Gives all three spinners one shared adapter over prefixSpinnerItems, so they show the same
     * rows. Each spinner also gets a listener that copies the chosen item's name into its label
     * text view.
     */
    private void initAdapter() {

        // prefix spinner
        ArrayAdapter<CountrySpinnerItem> prefixSpinnerAdapter = new ArrayAdapter<CountrySpinnerItem>(getActivity(),
                R.layout.spinner_item, prefixSpinnerItems);
        prefixSpinnerAdapter.setDropDownViewResource(R.layout.spinner_item_dropdown);
        prefix1Spinner.setAdapter(prefixSpinnerAdapter);
        prefix2Spinner.setAdapter(prefixSpinnerAdapter);
        prefix3Spinner.setAdapter(prefixSpinnerAdapter);

        // the first selection at position 0 is the initial one and is skipped once
        prefix1Spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent,
                                       View view, int position, long id) {


                // Spinners report position 0 when first laid out. That first report only raises
                // the flag to 1, and later selections of position 0 update the label. If the user
                // first picks row 3, the label updates and the flag stays 0, so a later pick of
                // row 0 is still ignored once.
                if (position == 0 && flag_sos1prefix == 0) {
                    flag_sos1prefix++;
                } else {
                    tv_sos1prefix.setText(prefixSpinnerItems.get(position).getName());


                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        prefix2Spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent,
                                       View view, int position, long id) {


                if (position == 0 && flag_sos2prefix == 0) {
                    flag_sos2prefix++;
                } else {
                    tv_sos2prefix.setText(prefixSpinnerItems.get(position).getName());


                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        prefix3Spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent,
                                       View view, int position, long id) {


                if (position == 0 && flag_sos3prefix == 0) {
                    flag_sos3prefix++;
                } else {
                    tv_sos3prefix.setText(prefixSpinnerItems.get(position).getName());


                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

    }

    /**
     * Binds the views by id and makes the completion layout send clicks to onClick. This must run
     * before initAdapter or initShow touch any of these fields.
     */
    private void initView(View root) {
        tv_sos1prefix = (TextView) root.findViewById(R.id.tv_sos1prefix);
        tv_sos2prefix = (TextView) root.findViewById(R.id.tv_sos2prefix);
        tv_sos3prefix = (TextView) root.findViewById(R.id.tv_sos3prefix);
        prefix1Spinner = (MySpinner) root.findViewById(R.id.edt_settings_sos1prefix);
        prefix2Spinner = (MySpinner) root.findViewById(R.id.edt_settings_sos2prefix);
        prefix3Spinner = (MySpinner) root.findViewById(R.id.edt_settings_sos3prefix);
        name1EditText = (EditText) root
                .findViewById(R.id.edt_settingschengeinfo_sos1name);
        name2EditText = (EditText) root
                .findViewById(R.id.edt_settingschengeinfo_sos2name);
        name3EditText = (EditText) root
                .findViewById(R.id.edt_settingschengeinfo_sos3name);
        number1EditText = (EditText) root
                .findViewById(R.id.edt_settingschengeinfo_sos1num);
        number2EditText = (EditText) root
                .findViewById(R.id.edt_settingschengeinfo_sos2num);
        number3EditText = (EditText) root
                .findViewById(R.id.edt_settingschengeinfo_sos3num);
        rl_complete = (RelativeLayout) root
                .findViewById(R.id.layout_setting_changeinfo_completed);
        rl_complete.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout_setting_changeinfo_completed:
                 // checkInput() both validates and stores the trimmed values in the fields sent
                 // below. When it returns false, nothing is sent and no message is shown.
                 if (checkInput()) {
                    System.out.println("prefix1" +prefix1);
                    System.out.println("prefix2" +prefix2);
                    System.out.println("prefix3" +prefix3);
                    // Keys and values are paired by position, so adding a field means inserting it
                    // at the same index in both lists.
                    Map<String,String> map = NetWorkAccessTools.getParameterMap(
                            new String[]{
                                    "userID",
                                    "sosUserName1","sosUserName2","sosUserName3",
                                    "sosPhoneNumber1","sosPhoneNumber2","sosPhoneNumber3",
                                    "prefix1","prefix2","prefix3"
                            },
                            UserInformationUtils.getUserIDLocal(getActivity()),
                            name1,name2,name3,
                            number1,number2,number3,
                            prefix1,prefix2,prefix3
                    );

                    // The response comes back through this fragment's listener methods, tagged
                    // with the commit code.
                    NetWorkAccessTools.initNetWorkAccessTools(getActivity()).getRequest(
                            HttpUtil.getURLWithActionName("addsos.do"),
                            map,
                            REQUEST_CODE_COMMIT_GUARDIAN_SOS,
                            this
                    );
                }
                break;

            default:
                break;
        }
    }

    /**
     * Reads and validates the input; prefixes starting with "00" are turned into "+".
     */
    private boolean checkInput() {

        // Each value is trimmed so that a name or number made only of spaces counts as empty in
        // the rules below.
        name1 = name1EditText.getText().toString().trim();
        name2 = name2EditText.getText().toString().trim();
        name3 = name3EditText.getText().toString().trim();
        number1 = number1EditText.getText().toString().trim();
        number2 = number2EditText.getText().toString().trim();
        number3 = number3EditText.getText().toString().trim();

        // Assumes every adapter item is a CountrySpinnerItem, as built in initDate.
        prefix1 = ((CountrySpinnerItem) prefix1Spinner.getSelectedItem()).getCode();
        prefix2 = ((CountrySpinnerItem) prefix2Spinner.getSelectedItem()).getCode();
        prefix3 = ((CountrySpinnerItem) prefix3Spinner.getSelectedItem()).getCode();


        // A contact with a name but no number is rejected. A number with no name is allowed, and
        // so is a fully empty contact. For example, name2 "X" with number2 "" returns false.
        if(
                (!TextUtils.isEmpty(name1) && TextUtils.isEmpty(number1)) ||
                (!TextUtils.isEmpty(name2) && TextUtils.isEmpty(number2)) ||
                (!TextUtils.isEmpty(name3) && TextUtils.isEmpty(number3))
        ){
            return false;
        }else if(TextUtils.equals(prefix1,"-1")&&!TextUtils.isEmpty(number1)){
            return false;
        }else if(TextUtils.equals(prefix2,"-1")&&!TextUtils.isEmpty(number2)){
            return false;
        }else if(TextUtils.equals(prefix3,"-1")&&!TextUtils.isEmpty(number3)){
            return false;
        }
        else {
            // The network check comes after the field rules, so a form error returns false before
            // connectivity is tested.
            if (!HttpNetworkAccess.isNetworkAvailable(getActivity())) {
                return false;
            } else {

                // Rewrites a leading "00" as "+", so "0033" becomes "+33". The fields are changed
                // in place, so both the request and the later saved record use the "+" form.
                if(!prefix1.isEmpty()&&prefix1.substring(0,2).equals("00")){

                    prefix1="+"+prefix1.substring(2);

                }

                if(!prefix2.isEmpty()&&prefix2.substring(0,2).equals("00")){

                    prefix2="+"+prefix2.substring(2);

                }

                if(!prefix3.isEmpty()&&prefix3.substring(0,2).equals("00")){

                    prefix3="+"+prefix3.substring(2);

                }


                return true;
            }
        }
    }



    @Override
    public void onRequestStart(int requestCode) {
        Log.d(TAG, "onRequestStart");
        // A new dialog is made for each request. Because it cannot be cancelled, the user waits
        // until onRequestFinish closes it.
        pd = new ProgressDialog(getActivity());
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
    public void onRequestSuccess(JSONObject t, int requestCode) {
        Log.d(TAG, "onRequestSuccess and the json is " + t.toString());
        // Starts at -1 so that a missing or non-integer statusCode is treated as failure.
        int retCode = -1;
        JSONObject sosJsonObject;

        switch (requestCode) {
            case REQUEST_CODE_COMMIT_GUARDIAN_SOS:
                try {
                    retCode = t.getInt("statusCode");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // On status 1, it saves the values checkInput() left in the fields, clears
                // GlobalData.isMain and replaces the content with a new MainContentFragment. Any
                // other status is only logged, and the user stays on the form.
                if (retCode == 1) {
                    Log.d(TAG, "RETURN_CODE_PERSONAL_INFO_COMMIT ok");
                    GuardianSOSUtil.SOS sos = new GuardianSOSUtil.SOS(
                            name1, name2, name3,
                            number1, number2, number3,
                            prefix1, prefix2, prefix3
                    );
                    GuardianSOSUtil.persistenceSOSInfo(getActivity(), sos);
                    GlobalData.isMain = false;


                    MainActivity mainActivity = (MainActivity) getActivity();


                    MainContentFragment mainContentFragment = new MainContentFragment();
                    mainActivity.switchConent(mainContentFragment,true);


                } else {
                    Log.d(TAG, "RETURN_CODE_PERSONAL_INFO_COMMIT error");
                }
                break;
            // Reads the first object of the response array into the same fields used by the save
            // path, stores it and then refreshes the form through initShow().
            case REQUEST_CODE_GET_GUARDIAN_SOS:
                try {
                    retCode = t.getInt("statusCode");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (retCode == 1) {
                    try {
                        sosJsonObject = t.getJSONArray("").getJSONObject(0);

                        // getString throws on a missing key. The record is then not stored, but
                        // any fields already assigned keep their new values.
                        name1 = sosJsonObject.getString("sosUserName1");
                        number1 = sosJsonObject.getString("sosPhoneNumber1");
                        name2 = sosJsonObject.getString("sosUserName2");
                        number2 = sosJsonObject.getString("sosPhoneNumber2");
                        name3 = sosJsonObject.getString("sosUserName3");
                        number3 = sosJsonObject.getString("sosPhoneNumber3");
                        prefix1 = sosJsonObject.getString("prefix1");
                        prefix2 = sosJsonObject.getString("prefix2");
                        prefix3 = sosJsonObject.getString("prefix3");

                        GuardianSOSUtil.SOS sos = new GuardianSOSUtil.SOS(
                                name1, name2, name3,
                                number1, number2, number3,
                                prefix1, prefix2, prefix3
                        );
                        GuardianSOSUtil.persistenceSOSInfo(getActivity(), sos);
                        initShow();

                        Log.d(TAG, "");
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Log.d(TAG, "");
                    }
                } else {
                    Log.d(TAG, "");
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onRequestFail(int requestCode) {
        // No recovery is done. The fields keep their values, so pressing the completion layout
        // again resends the same input.
        switch (requestCode) {
            case REQUEST_CODE_COMMIT_GUARDIAN_SOS:
                break;

            default:
                break;
        }
    }

    @Override
    public void onRequestFinish() {
        Log.d(TAG, "onRequestFinish");
        // The null check lets onRequestFinish run safely when no dialog was shown or when it was
        // already dismissed. Clearing pd drops the reference to the closed dialog.
        if (pd != null) {
            pd.dismiss();
            pd = null;
        }
    }
}
