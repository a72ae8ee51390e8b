/*
 * Shows a month of sleep data: a summary of one sleep (total, deep and light time, wake-ups, date)
 * and two per-day chart series. onCreateView inflates the layout and calls getData, which renders
 * any reply cached in preferences, then fetches a fresh reply on a separate thread. A non-null
 * fetched reply replaces sleepMonthJson, posts message 1001 so the handler calls showUi, and is
 * cached for the next creation. showUi reads statusCode first and renders only when it is not 2;
 * paresJson fills the summary fields from the first element of "data" and the chart arrays from
 * "info".
 */
package com.soltetix.w22androidapp.fragment.dayweekmonth;

import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.soltetix.w22androidapp.R;
import com.soltetix.w22androidapp.net.HttpUrlRequest;
import com.soltetix.w22androidapp.utils.MyHandler;
import com.soltetix.w22androidapp.utils.PrefUtils2MyReport;
import com.soltetix.w22androidapp.view.Month_SleepDataView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Arrays;

/**月的睡眠fragment
 *
 */
public class Month_Sleep_Fragment extends Fragment {
    private View view;
    private Month_SleepDataView mMonth_SleepDataView;
    private String upMeasureDuration;
    private String upStartSleepTime;
    private String upStopSleepTime;
    private int wakeUptimes;
    private String deepSleepTime;
    private String lightSleepTime;
    private String measureData;
    private String startSleepTime;
    private String stopSleepTime;
    /**
     * Both arrays are indexed by day of month minus one and cleared before each parse of "info".
     * dataDown always holds a quarter of the same day's dataUp minutes.
     */
    private float [] dataUp=new float[31];
    private float [] dataDown=new float[31];
    private TextView tv_date;
    private TextView tv_up_duration_hour;
    private TextView tv_up_duration_min;
    private TextView tv_up_deep_hour;
    private TextView tv_up_deep_min;
    private TextView tv_up_light_min;
    private TextView tv_up_light_hour;
    private TextView tv_up_times;
    /**
     * Starts as "" and becomes null after a failed fetch; showUi and getStatusCode both check for
     * null before parsing.
     */
    private String sleepMonthJson="";
    private MyHandler handler;
    /**
     * Defaults to 0; a reply without a readable statusCode leaves the last value in place.
     */
    private int statusCode;
    private FragmentActivity hostActivity;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view=inflater.inflate(R.layout.fragment_myreport_sleep_month2,container,false);
        initView(view);
        getData();
        return view;
    }

    private void initView(View view) {
        mMonth_SleepDataView= (Month_SleepDataView)view. findViewById(R.id.sleepDataView_myreport_month);
        tv_date= (TextView)view. findViewById(R.id.tv_month_sleep_date);
        tv_up_duration_hour= (TextView)view. findViewById(R.id.tv_month_sleepdata_hourdata);
        tv_up_duration_min= (TextView)view. findViewById(R.id.tv_month_sleepdata_min);
        tv_up_deep_hour= (TextView)view. findViewById(R.id.tv_month_Deepdata_hourdata);
        tv_up_deep_min= (TextView)view. findViewById(R.id.tv_month_Deepdata_min);
        tv_up_light_min= (TextView)view. findViewById(R.id.tv_month_Lightdata_min);
        tv_up_light_hour= (TextView)view. findViewById(R.id.tv_month_Lightdata_hourdata);
        tv_up_times= (TextView)view. findViewById(R.id.tv_month_sleep_wake_data);

    }


    private void getData() {
        handler  =new MyHandler(getActivity()){
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 1001:
                        showUi();
                        break;
                    default:
                        break;
                }
            }
        };
        hostActivity = getActivity();
        sleepMonthJson =PrefUtils2MyReport. getString(getActivity(),"MyReport_SLEEP_CACHE_MONTH","");
        Log.d("sleepMonthJson1",sleepMonthJson+"");
        // An empty cache value skips the first render, so the network reply drives it.
        if(!"".equals(sleepMonthJson)){
            showUi();
        }
        Thread s=new Thread(new Runnable() {
            @Override
            public void run() {
                getDataFromNet2Show();
            }
        });
        s.start();
    }

    private void getDataFromNet2Show() {
        // Runs on the worker thread; a null reply sends no message and leaves the cached copy as
        // it was.
        sleepMonthJson= HttpUrlRequest.getInstance().getEcgWeekData(hostActivity,"","0","getMonthSleepMyreport.do");
        Log.d("sleepMonthJson",sleepMonthJson+"");
        if(sleepMonthJson !=null){
            handler.sendEmptyMessage(1001);
            PrefUtils2MyReport. setString(hostActivity,"MyReport_SLEEP_CACHE_MONTH", sleepMonthJson);
        }
    }

    private void showUi() {
        getStatusCode();
        // Status 2 leaves every view as it was; this screen shows no failure message.
        if(sleepMonthJson !=null&&statusCode !=2){
            paresJson(sleepMonthJson);
            for(int i=0;i<dataDown.length;i++){
                Log.d("dataDowndataDowndataDown",dataDown[i]+":dataDowndataDown");
            }
            // If parsing stopped before "info", the chart gets the previous arrays; if it stopped
            // inside the loop, only the days filled so far.
            mMonth_SleepDataView.setData(dataUp,dataDown);
            if(upStopSleepTime !=null){
                // The first ten characters of the summary's stopSleepTime, its date part, become
                // the title.
                String substring=upStopSleepTime.substring(0,10);
                tv_date.setText(substring+"");
            }
            if(upMeasureDuration !=null){
                // measureData is "hours:minutes"; the part before the first colon goes to the hour
                // view and the next part to the minute view.
                String[] split=upMeasureDuration.split(":");
                tv_up_duration_hour.setText(split[0]+"");
                tv_up_duration_min.setText(split[1]+"");
            }
            if(deepSleepTime !=null){
                // Fixed positions: characters 0–1 are hours and 3–4 minutes, so the value needs at
                // least five characters in zero-padded form such as "07:05".
                tv_up_deep_hour.setText(""+deepSleepTime.subSequence(0,2));
                tv_up_deep_min.setText(""+deepSleepTime.subSequence(3,5));
            }
            if(lightSleepTime !=null){
                tv_up_light_hour.setText(""+lightSleepTime.subSequence(0,2));
                tv_up_light_min.setText(""+lightSleepTime.subSequence(3,5));
            }
            // wakeUptimes is an int field, so it shows 0 until a reply has set it.
            tv_up_times.setText(""+wakeUptimes);


        }
    }

    /**
     * The summary comes only from the first element of "data"; if that element or one of its keys
     * is absent, parsing stops before "info".
     */
    private void paresJson(String sleepMonthJson) {
        try {
            JSONObject jsonObject=new JSONObject(sleepMonthJson);
            JSONArray jsonArray0=jsonObject.getJSONArray("data");
            JSONObject jsonObject3 = jsonArray0.getJSONObject(0);
            upMeasureDuration=jsonObject3.getString("measureData");
            upStartSleepTime=jsonObject3.getString("startSleepTime");
            upStopSleepTime=jsonObject3.getString("stopSleepTime");
            wakeUptimes=jsonObject3.getInt("wakeupTimes");
            deepSleepTime=jsonObject3.getString("deepSleepTime");
            lightSleepTime=jsonObject3.getString("lightSleepTime");



            JSONArray jsonArray=jsonObject.getJSONArray("info");
            // Cleared only after "info" has been read, so a reply lacking "info" keeps the
            // previous chart.
            Arrays.fill(dataUp, 0);
            Arrays.fill(dataDown, 0);

            for(int i=0;i<jsonArray.length();i++){
                JSONObject jsonObject2= jsonArray.getJSONObject(i);

               measureData=jsonObject2.getString("measureData");
                startSleepTime=jsonObject2.getString("startSleepTime");
               stopSleepTime=jsonObject2.getString("stopSleepTime");

                String[] split=measureData.split(":");
               // Example: "7:30" gives 7*60+30 = 450 minutes in dataUp, and 450/4 = 112 in
               // dataDown because the division is on ints before the float store.
               int parseInt = Integer.parseInt(split[0])*60+Integer.parseInt(split[1]);
                // The day comes from stopSleepTime, so a sleep that crosses midnight lands on the
                // day it ended; a day "08" fills slot 7.
                String substring1=stopSleepTime.substring(8,10);
                int dateInt=Integer.parseInt(substring1);
                dataUp[dateInt-1]=parseInt;
                dataDown[dateInt-1]=parseInt/4;
                Log.d("dataUp[dateInt]",dataUp[dateInt-1]+"****"+dataDown[dateInt-1]+"");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Skipped for a null or empty reply; a JSONException leaves statusCode unchanged.
     */
    private void getStatusCode() {
        if(sleepMonthJson !=null&&!"".equals(sleepMonthJson )){
            try {
                JSONObject jsonObj = new JSONObject( sleepMonthJson );
                int calorie = jsonObj.getInt("statusCode");
                statusCode=calorie;
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
    }
}
