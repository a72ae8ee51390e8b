/*
 * Shows the latest night's sleep. The cached JSON reply is drawn first. A background thread then
 * fetches a fresh reply, caches it and posts message 1001, and the handler redraws through
 * initView1. initView1 checks statusCode, then phraseJson reads the durations, wake count, date,
 * deep-sleep spans and wake times. These feed the sleep chart and the text views. sleepJson and
 * status are shared by the worker thread and the redraw code.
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
import com.soltetix.w22androidapp.constant.SleepDayCount;
import com.soltetix.w22androidapp.net.HttpUrlRequest;
import com.soltetix.w22androidapp.utils.MyHandler;
import com.soltetix.w22androidapp.utils.PrefUtils2MyReport;
import com.soltetix.w22androidapp.view.SleepDataView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @描述 睡眠
 */
public class Day_Sleep_Fragment extends Fragment{

    private View view;
    private FragmentActivity hostActivity;
    //uidata
    private SleepDataView mSleepDataView;

    private TextView tv_date;
    private TextView tv_duration_hour;
    private TextView tv_duration_min;
    private TextView tv_light_hour;
    private TextView tv_light_min;
    private TextView tv_deep_hour;
    private TextView tv_deep_min;
    private TextView tv_wakeup_times;

    //数据
    private List<SleepDayCount.SleepAll> sleepAll = new ArrayList<>();
    private List<SleepDayCount.SleepDeep> deepsleep = new ArrayList<>();
    private List<SleepDayCount.SleepWakeUp> wakeuptime = new ArrayList<>();
    private SleepDayCount mSleepDayCount1;
    /**
     * Holds the start and stop sleep times for the chart. Both stay null until a reply reaches the
     * deepsleep step.
     */
    private String[] start2End = new String[2];
    private int status = -1;
    //上传数据
    private String upDate = "--";
    /**
     * The duration strings are read by position: characters 0–1 are hours and 3–4 are minutes.
     */
    private String upDeepSleepTime;
    private String upLightSleepTime;
    private String upSleepDuration;
    private int upWakeUpTimes;

    //缓存
    private String sleepJson;
    //消息处理
    private MyHandler handler;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_myreport_sleep_day2,container,false);
        hostActivity = getActivity();
        initView(view);
        //获取缓存的数据 并 显示
        getData();
        return view;
    }

    /**
     * 初始化界面
     */
    private void initView(View view) {
        mSleepDataView = (SleepDataView) view.findViewById(R.id.sleepDataView_myreport_day);
        tv_date = (TextView) view.findViewById(R.id.tv_sleep_myreport_day_date);
        tv_duration_hour = (TextView) view.findViewById(R.id.tv_duration_hour_day_sleepdata_hourdata);
        tv_duration_min = (TextView) view.findViewById(R.id.tv_duration_min_day_sleepdata_data);
        tv_light_hour = (TextView) view.findViewById(R.id.tv_hour_day_child_Lightdata_hourdata);
        tv_light_min = (TextView) view.findViewById(R.id.tv_min_day_child_Lightdata_data);
        tv_deep_hour = (TextView) view.findViewById(R.id.tv_hour_day_child_Deepdata_hourdata);
        tv_deep_min = (TextView) view.findViewById(R.id.tv_min_day_child_Deepdata_data);
        tv_wakeup_times = (TextView) view.findViewById(R.id.tv_day_child_Wakeupsdata_data);
    }

    /**
     * 获取缓存的数据 并显示界面
     */
    private void getData() {
        //更新UI消息处理
        handler = new MyHandler(getActivity()) {
            @Override
            public void handleMessage(Message msg) {
                //1001：网络请求完成，更新UI消息
                switch (msg.what) {
                    case 1001:
                        initView1();
                        break;
                }
            }
        };
        //读取期间数据缓存
        sleepJson = PrefUtils2MyReport.getString(getActivity(),"MyReport_SLEEP_CACHE_DAY","");
        // The empty default means nothing is cached, so the first draw waits for the network
        // reply.
        if(!"".equals(sleepJson)){
            //更新ui
            initView1();
        }
        //网络请求 并 更新ui
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                getDataFromNet2Show();
            }
        });
        //开启线程
        thread.start();
    }

    /**
     * 请求网络数据并缓存
     */
    private void getDataFromNet2Show() {
        // The reply replaces sleepJson even when it is null or an error, so the checks below
        // decide what gets drawn.
        sleepJson = HttpUrlRequest.getInstance().queryAllFriendsData(getActivity(), "0", "getDaySleepMyreport.do");
        Log.d("ZAB","myreport 睡眠数据访问:"+sleepJson);
        // Status is parsed before posting. A reply with statusCode 2 is then neither drawn nor
        // cached, and the cached screen stays.
        paresStatus(sleepJson);
        if(sleepJson != null && status !=2) {
            handler.sendEmptyMessage(1001);
            //并缓存 网络数据
            PrefUtils2MyReport.setString(hostActivity, "MyReport_SLEEP_CACHE_DAY",sleepJson);

        }
    }


    /**
     * 界面显示
     */
    private void initView1(){
        paresStatus(sleepJson);
        if(sleepJson != null && status !=2) {
            phraseJson(sleepJson);
            // The chart is updated only when both endpoints were parsed. Otherwise it keeps its
            // previous data.
            if (start2End[0] != null && start2End[1] != null) {
                mSleepDataView.setData(deepsleep, wakeuptime, start2End);
            }
            tv_date.setText("" + upDate);

            if (upSleepDuration != null) {
                // Example: "07:45" gives "07" and "45". Each string must have at least five
                // characters.
                tv_duration_hour.setText("" + upSleepDuration.substring(0, 2));
                tv_duration_min.setText("" + upSleepDuration.substring(3, 5));
            }
            if (upDeepSleepTime != null) {
                tv_deep_hour.setText("" + upDeepSleepTime.substring(0, 2));
                tv_deep_min.setText("" + upDeepSleepTime.substring(3, 5));
            }
            if (upLightSleepTime != null) {
                tv_light_hour.setText("" + upLightSleepTime.substring(0, 2));
                tv_light_min.setText("" + upLightSleepTime.substring(3, 5));
            }
            // Shows 0 until a reply supplies wakeupTimes.
            tv_wakeup_times.setText("" + upWakeUpTimes);
        }
    }

    /**
     * 解析返回数据的状态码
     * @param json
     */
    private void paresStatus(String json) {
        try {
            JSONObject jsonObject = new JSONObject(json);

            // A missing key or an unparseable string is swallowed, so status keeps its previous
            // value.
            status = jsonObject.getInt("statusCode");
        } catch (Exception e) {
        }
    }

    /**
     * 解析并保存数据
     * @param json
     */
    private void phraseJson(String json) {
        // Clearing first stops a cached draw followed by a network draw from stacking spans twice
        // in the chart lists.
        deepsleep.clear();
        wakeuptime.clear();
        //解析数据
        try {
            JSONObject mJSONObject = new JSONObject(json);
            JSONArray jsonArray = mJSONObject.getJSONArray("data");
            String startSleepTime = null;
            String stopSleepTime = null;
            if (jsonArray != null) {
                // Only the first element of data is used.
                JSONObject jsonObject = jsonArray.getJSONObject(0);
                upDeepSleepTime = jsonObject.getString("deepSleepTime");
                upLightSleepTime = jsonObject.getString("lightSleepTime");
                upSleepDuration = jsonObject.getString("measureData");
                upWakeUpTimes = jsonObject.getInt("wakeupTimes");
                startSleepTime = jsonObject.getString("startSleepTime");
                stopSleepTime = jsonObject.getString("stopSleepTime");
                if (startSleepTime != null) {
                    // upDate takes the first ten characters of stopSleepTime, which is the date
                    // part of a yyyy-MM-dd timestamp.
                    upDate = stopSleepTime.substring(0, 10);
                }
            }

            JSONArray jsonArray2 = mJSONObject.getJSONArray("deepsleep");
            if (jsonArray2 != null) {
                for (int i = 0; i < jsonArray2.length(); i++) {
                    JSONObject jsonObject2 = jsonArray2.getJSONObject(i);
                    int typeInt = jsonObject2.getInt("type");
                    // Only spans of type 1 are kept. Other types are skipped.
                    if (typeInt == 1) {
                        String deepSleepStartStr = jsonObject2.getString("startdeepsleep");
                        String deepSleepEndStr = jsonObject2.getString("stopdeepsleep");
                        // SleepDeep is an inner class, so each span needs an enclosing
                        // SleepDayCount instance to be built.
                        SleepDayCount mSleepDayCount = new SleepDayCount();
                        SleepDayCount.SleepDeep mSleepDeep = mSleepDayCount.new SleepDeep();
                        //放入实体类
                        mSleepDeep.setStartdeepsleep(deepSleepStartStr);
                        mSleepDeep.setStopdeepsleep(deepSleepEndStr);
                        deepsleep.add(mSleepDeep);
                    }
                }
                // The endpoints are set only after the deep-sleep loop. If a key read earlier is
                // missing, start2End keeps its previous values.
                start2End[0] = startSleepTime;
                start2End[1] = stopSleepTime;
            }

            JSONArray jsonArray3 = mJSONObject.getJSONArray("wakeuptime");
            if (jsonArray3 != null) {
                for (int i = 0; i < jsonArray3.length(); i++) {
                    JSONObject jsonObject2 = jsonArray3.getJSONObject(i);
                    String wakeupTime = jsonObject2.getString("wakeuptime");
                    SleepDayCount mSleepDayCount1 = new SleepDayCount();
                    SleepDayCount.SleepWakeUp mSleepWakeUp = mSleepDayCount1.new SleepWakeUp();
                    //放入实体类
                    mSleepWakeUp.setWakeuptime(wakeupTime);
                    wakeuptime.add(mSleepWakeUp);
                }
            }
        } catch (JSONException e) {
            // Parsing stops at the first missing key. The lists may be partly filled and fields
            // not yet reached keep their old values.
            e.printStackTrace();
        }
    }

}
