/*
 * Shows a month of heart-rate readings: average, maximum, minimum, a title date and one chart
 * value per day. On creation the view is inflated, any reply cached in preferences is rendered at
 * once, and a background thread then fetches a fresh reply. A non-null fetched reply replaces the
 * shared hrMonthJson field, a 1001 message makes the handler render it again, and the reply is
 * written to the same preferences key for the next creation. Rendering reads statusCode first and,
 * unless it is 2, parses the JSON into the fields the views read.
 */
package com.soltetix.w22androidapp.fragment.dayweekmonth;

import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.soltetix.w22androidapp.R;
import com.soltetix.w22androidapp.net.HttpUrlRequest;
import com.soltetix.w22androidapp.utils.MyHandler;
import com.soltetix.w22androidapp.utils.PrefUtils2MyReport;
import com.soltetix.w22androidapp.utils.UIToastUtil;
import com.soltetix.w22androidapp.view.Month_HrDataView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Arrays;

public class Month_Hr_Fragment extends Fragment {
    private String minHrStr;
    private String maxHrStr;
    private double avgHrDouble;
    /**
     * Slot = day of month minus one. Slots are cleared before each parse, so a day missing from a
     * reply shows 0.
     */
    private float [] dataFloatArray=new float[32];
    private View view;
    private TextView tv_max;
    private TextView tv_min;
    private TextView tv_avg;
    private Month_HrDataView mMonth_HrDataView;
    private String hrMonthJson;
    private MyHandler handler;
    private TextView tv_title_date;
    /**
     * Last statusCode read from a reply; 2 suppresses both rendering and the failure toast. A
     * reply without a readable statusCode leaves the previous value in place.
     */
    private int status;
    private String upMeasuredate="";
    private int statusCode=-1;
    private FragmentActivity hostActivity;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view=inflater.inflate(R.layout.fragment_myreport_hr_month2,container,false);
        initView(view);
        getData();
        return view;
    }
    private void initView(View view) {
        tv_title_date = (TextView)view. findViewById(R.id.tv_hr_month_titledate);
        tv_max= (TextView)view. findViewById(R.id.average_title_tv_month_max2);
        tv_min= (TextView)view. findViewById(R.id.average_title_tv_month_min2);
        tv_avg= (TextView)view. findViewById(R.id.average_title_textmonth_tv2);
        mMonth_HrDataView= (Month_HrDataView)view. findViewById(R.id.dataview_hrmonth2);
    }
    private void getData() {
        handler  =new MyHandler(getActivity()){
            @Override
            public void handleMessage(Message msg) {
                // 1001 is the message the worker thread posts after a non-null fetch; it triggers
                // a second render from the new reply.
                switch (msg.what) {
                    case 1001:
                        upDateUi();
                        break;
                    default:
                        break;
                }
            }
        };
        // The background fetch and the cache write use this stored activity instead of calling
        // getActivity again.
        hostActivity = getActivity();
        hrMonthJson =PrefUtils2MyReport. getString(getActivity(),"MyReport_Hr_Month","");
        // An empty string means nothing was cached, so the first render waits for the network
        // reply.
        if(!"".equals(hrMonthJson)){
            upDateUi();
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                getDataFromNet2Show();
            }
        }).start();
    }

    private void getDataFromNet2Show() {
        // Runs on the worker thread. The field is overwritten even with null, but then no message
        // is sent and the cache keeps its old value.
        hrMonthJson= HttpUrlRequest.getInstance().getEcgWeekData(hostActivity,"","0","getMouthHrMyreport.do");
        if(hrMonthJson !=null){
            handler.sendEmptyMessage(1001);
            PrefUtils2MyReport. setString(hostActivity,"MyReport_Hr_Month", hrMonthJson);
        }
    }

    private void upDateUi() {
        // Any exception here, including from a null string, is swallowed, so status keeps its
        // previous value.
        paresStatus(hrMonthJson);
        // Status 2 skips both the redraw and the toast, so the screen keeps whatever it last
        // showed.
        if( hrMonthJson !=null&& status !=2){

                pares( hrMonthJson);
                mMonth_HrDataView.setData(dataFloatArray);
                // Truncates rather than rounds: an avgHr of 72.8 shows as "72 BPM".
                int avgTrue=(int)avgHrDouble;
                tv_avg.setText(avgTrue+" BPM");
                tv_max.setText(maxHrStr+"");
                tv_min.setText(minHrStr+"");
            // upMeasuredate starts as "" and only pares sets it, so the title stays untouched
            // until a reply has carried measuredate.
            if(!"".equals(upMeasuredate)){
                StringBuffer sb = new StringBuffer(upMeasuredate);
                // Replaces the single character at index 10, the one right after a ten-character
                // date part, with a space.
                sb.replace(10, 11, " ");
                tv_title_date.setText(sb.toString()+"");
            }
        }else{
            // The toast needs an attached activity for getResources; a detached fragment shows
            // nothing.
            if(status !=2&&getActivity()!=null) {
                UIToastUtil.setLongToast(getActivity(), getResources().getString(R.string.text_myreport_getDatafail));
            }
        }
    }

    /**
     * Header fields are read before the per-day array, so a JSONException on a header key leaves
     * the previous chart data, and one inside the loop leaves the remaining days at 0.
     */
    private void pares(String hrMonthJson) {
        try {
            JSONObject jsonObject=new JSONObject(hrMonthJson);
             avgHrDouble=jsonObject.getDouble("avgHr");
             maxHrStr=jsonObject.getString("maxHr");
             minHrStr=jsonObject.getString("minHr");
            upMeasuredate=jsonObject.getString("measuredate");
            JSONArray jsonArray=jsonObject.getJSONArray("info");
            Arrays.fill(dataFloatArray, 0);

           for(int i=0;i<jsonArray.length();i++){
                JSONObject jsonObject2=jsonArray.getJSONObject(i);
                double avgHrStr2=jsonObject2.getDouble("avgHr");
                // Characters 8 and 9 are the two-digit day: a day "07" parses to 7 and fills slot
                // 6. Entries sharing a day overwrite each other, the last one winning.
                String dateStr = jsonObject2.getString("date").substring(8, 10);
                int parseInt = Integer.parseInt(dateStr);
                dataFloatArray[parseInt - 1] = (float) avgHrStr2;
           }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    /**
     * The local statusCode hides the field of the same name, so only status is updated.
     */
    private void  paresStatus(String json) {
        int statusCode = 0;
        try {
            JSONObject jsonObject = new JSONObject(json);
            statusCode = jsonObject.getInt("statusCode");
            status=statusCode;
        } catch (Exception e) {
        }

    }
}
