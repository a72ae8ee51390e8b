/*
 * Shows a month of step data: total steps, calories, distance in metric and imperial units, a
 * title date and one chart bar per day. getData renders any reply cached in preferences, then
 * fetches a fresh one on a separate thread; a non-null reply replaces stepMonthJson, posts message
 * 1001 so the handler calls upDateUi, and is cached under the same key. upDateUi parses the reply
 * with paresJson into fields, writes them to the views and picks units by the size of the
 * distance. No statusCode is checked on this screen.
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
import com.soltetix.w22androidapp.view.Month_StepDataView;

import java.text.DecimalFormat;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**步数的月fragment
 *
 */
public class Month_Step_Fragment extends Fragment {
    private View view;
    private Month_StepDataView mMonth_StepDataView;
    private double distance;
    private TextView tv_step_total;
    private TextView tv_distance;
    private TextView tv_step_kll;
    private String stepTotal;
    private int calorie;
    private TextView tv_step_title_date;
    private TextView tv_distance_text;
    private TextView tv_distance_text_mile1;
    private TextView tv_distance_text_mile;
    /**
     * Steps per day, slot = day of month minus one. Slots are cleared before each parse, so a day
     * missing from a reply shows 0.
     */
    private float [] data=new float[31];
    private String measuredate;
    private String titleDate;
    private String stepMonthJson;
    private MyHandler handler;
    // Unit labels from the layout, shown for distances under 1000 m
    private CharSequence distanceUnitText, mileUnitText;
    private FragmentActivity hostActivity;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view=inflater.inflate(R.layout.fragment_myreport_steps_month2,container,false);
        initView(view);
        getData();
        return view;
    }
    private void initView(View view) {
        tv_step_total= (TextView)view. findViewById(R.id.tv_myreport_month_stepstotal);
        tv_distance= (TextView)view. findViewById(R.id.tv_myreport_month_steps_distance);
        tv_step_kll= (TextView)view. findViewById(R.id.tv_myreport_steps_kll_month);
        mMonth_StepDataView= (Month_StepDataView)view. findViewById(R.id.dataview_steps_myreport_month);
        tv_step_title_date= (TextView)view. findViewById(R.id.tv_step_title_date_month);
        tv_distance_text= (TextView)view. findViewById(R.id.tv_child_rangedata_text_month);
        tv_distance_text_mile= (TextView)view. findViewById(R.id.tv_myreport_month_steps_distance_mile_data);
        tv_distance_text_mile1= (TextView)view. findViewById(R.id.tv_myreport_month_steps_distance_mile);
        // Read before any setText, so these hold the layout's original labels and can be restored
        // when a later reply drops below 1000 m after a kilometre display.
        distanceUnitText = tv_distance_text.getText();
        mileUnitText = tv_distance_text_mile1.getText();
    }
    private void getData() {
        handler  =new MyHandler(getActivity()){
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 1001:
                        upDateUi();
                        break;
                    default:
                        break;
                }
            }
        };
        hostActivity = getActivity();
        stepMonthJson = PrefUtils2MyReport. getString(getActivity(), "MyReport_STEP_CACHE_MONTH", "");
        // An empty cache value skips the first render, so the network reply drives it.
        if (!"".equals( stepMonthJson)) {
            upDateUi();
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
        // Runs on the worker thread; a null reply posts nothing and keeps the cached copy.
        stepMonthJson=HttpUrlRequest. getInstance().getEcgWeekData(hostActivity,"1","0","getmonthStepMyreport.do");
        if( stepMonthJson !=null){
            handler.sendEmptyMessage(1001);
            PrefUtils2MyReport. setString(hostActivity,"MyReport_STEP_CACHE_MONTH", stepMonthJson);
        }
    }

    private void upDateUi() {
        // The kilometre branch reads resources, which needs an attached activity; without one
        // nothing is parsed or shown.
        if(stepMonthJson !=null&&getActivity()!=null){
            Log.d("stepMonthJsonstepMonthJson", stepMonthJson +"");
            paresJson(stepMonthJson);
            mMonth_StepDataView.setData(data);
            if(stepTotal !=null){
                tv_step_total.setText(stepTotal+" ");
            }
            // A zero distance or calorie count leaves the text shown before in place.
            if(distance !=0){
                tv_distance.setText(distance+"");
            }
            if(calorie !=0){
                tv_step_kll.setText(calorie+"");
            }
            if(titleDate !=null){
                tv_step_title_date.setText(titleDate+"");
            }


            // Distance is handled as metres and converted at 0.621 miles per kilometre: 850 gives
            // 0.52785 miles.
            double miles=distance/1000*0.621;
            // Below 1000 the whole-number distance shows with the layout's labels, and miles times
            // 5280 as whole feet: 850 shows "850" and (int)2787.048 = "2787".
            if(distance>0&&distance<1000){
                tv_distance_text.setText(distanceUnitText);
                tv_distance_text_mile1.setText(mileUnitText);
                tv_distance.setText((int)distance+"");

                String f = (int)(miles*5280)+"";
                tv_distance_text_mile.setText(f+"");
            }else if(distance>=1000){
                DecimalFormat decimalFormat = new DecimalFormat("0.0");
                String p = decimalFormat.format(distance / 1000);

                tv_distance_text.setText(getResources().getString(R.string.mainclick_utils_kmtext)+"");
                tv_distance.setText(p+"");
                DecimalFormat decimalFormat1 = new DecimalFormat("0.0");
                String p1 = decimalFormat1.format(miles);
                tv_distance_text_mile1.setText(getResources().getString(R.string.mainclick_utils_miles)+"");
                tv_distance_text_mile.setText(p1+"");
            }

        }
    }

    /**
     * Header totals are read first; a JSONException on any of them skips "info" and keeps the
     * previous chart.
     */
    private void paresJson(String stepDayJson) {
        try {

            JSONObject jsonObject=new JSONObject(stepDayJson);
            if(stepDayJson !=null){


            titleDate=jsonObject.getString("measuredate");
            calorie=jsonObject.getInt("caloriesburned");
            distance=jsonObject.getDouble("distance");
            stepTotal=jsonObject.getString("stepsInTotal");}

            JSONArray jsonArray=jsonObject.getJSONArray("info");
            // Cleared after the header reads, so only a reply that reaches "info" resets the bars.
            Arrays.fill(data, 0);
            for (int i=0;i<jsonArray.length();i++){
                JSONObject jsonObject2=jsonArray.getJSONObject(i);

                String steps=jsonObject2.getString("measureData");
                measuredate=jsonObject2.getString("date");
                // measureData holds the step count as text; "1234" becomes 1234.0.
                float parseFloat= Float.parseFloat(steps);
                // Characters 8–9 of the date give the day: "15" fills slot 14. Two entries with
                // the same day keep the later one.
                String substring1=measuredate.substring(8,10);
                // Trimmed to the first ten characters; after the loop it holds the last entry's
                // date.
                measuredate=measuredate.substring(0,10);
                int dateInt=Integer.parseInt(substring1);
                data[dateInt-1]=parseFloat;
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
