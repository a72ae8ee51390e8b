/*
 * Shows one day of fatigue and mood scores. A cached JSON reply is drawn first, then a background
 * thread fetches a fresh one and posts message 1001, and the handler redraws through upDateUi.
 * upDateUi checks statusCode and then calls paresJson. paresJson counts readings per label into 24
 * hourly slots, averages each hour into a 25–75 score and takes the latest fatigue and mood
 * readings for the progress views and texts. hrvDayJson and status are shared by the worker thread
 * and the redraw code. initView must run before getData, because a cached reply is drawn at once.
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
import android.widget.ImageView;
import android.widget.TextView;

import com.soltetix.w22androidapp.R;
import com.soltetix.w22androidapp.net.HttpUrlRequest;
import com.soltetix.w22androidapp.utils.MyHandler;
import com.soltetix.w22androidapp.utils.PrefUtils2MyReport;
import com.soltetix.w22androidapp.view.HRVDataView;
import com.soltetix.w22androidapp.view.ProgressHRV_DataView;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Arrays;

/**
 * @描述 hrv day
 */
public class Day_Hrv_Fragment extends Fragment{

    private static final String TAG = Day_Hrv_Fragment.class.toString();
    private View view;
    private FragmentActivity hostActivity;
    //uidata
    private HRVDataView mHRVDataView;
    private ProgressHRV_DataView mProgressHRV_DataView_blue ;
    private ProgressHRV_DataView mProgressHRV_DataView_green;
    private TextView tv_titleDate ;
    private TextView tv_up_fatigue;
    private TextView tv_up_mood;
    private TextView tv_up_fatigue_description;
    private TextView tv_up_mood_description;
    private ImageView iv_up_fatigue;

    //data
    private int[] fatigueNormal = new int[24];
    /**
     * Hourly reading counts indexed by hour 0–23, one array per label. paresJson zeroes and
     * refills them on each parse.
     */
    private int[] fatigueTired = new int[24];
    private int[] fatigueVeryTired = new int[24];
    private int[] moodCalm = new int[24];
    private int[] moodExcitement = new int[24];
    private int[] moodDepression = new int[24];
    /**
     * Weighted score per hour, 0 for hours without readings. These arrays are what the HRV chart
     * draws.
     */
    private float[] fatigueTrueData = new float[24];
    private float[] moodTrueData = new float[24];

    //上传数据
    private float upFatigue = 0;
    private String upFatigueStr = null;
    private float upMood = 0;
    private String upDateStr = "";
    /**
     * Holds the raw mood label from the reply until paresJson swaps it for the display text.
     */
    private String upDataM  = null;

    //缓存
    private String hrvDayJson;
    //消息处理
    private MyHandler handler;

    /**
     * Stays -1 until a reply with statusCode is parsed, and keeps its last value when a parse
     * fails. The value 2 blocks both drawing and caching.
     */
    private int status = -1;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_myreport_hrv_day2,container,false);
        hostActivity = getActivity();
        initView(view);
        //获取缓存数据
        getData();
        return view;
    }

    /**
    * 初始化View
    */
    private void initView(View view) {
        mProgressHRV_DataView_blue = (ProgressHRV_DataView) view.findViewById(R.id.dataview_hrv_day_blue);
        mProgressHRV_DataView_green = (ProgressHRV_DataView) view.findViewById(R.id.dataview_hrv_day_green);
        mHRVDataView = (HRVDataView) view.findViewById(R.id.dataview_bp_hrv);
        tv_titleDate = (TextView) view.findViewById(R.id.tv_hrvday_titledate);
        tv_up_fatigue = (TextView) view.findViewById(R.id.day_fatigue_code);
        tv_up_mood = (TextView) view.findViewById(R.id.day_mood_code);
        tv_up_fatigue_description = (TextView) view.findViewById(R.id.fatigue_up_tv_day);
        iv_up_fatigue = (ImageView) view.findViewById(R.id.fatigue_up_image_day);
        tv_up_mood_description = (TextView) view.findViewById(R.id.mood_up_tv_day);
    }


    /** 获取缓存的数据 并显示界面 */
    private void getData() {
        //更新UI消息处理
        handler = new MyHandler(getActivity()) {
            @Override
            public void handleMessage(Message msg) {
                //1001：网络请求完成，更新UI消息
                switch (msg.what) {
                    case 1001:
                        upDateUi();
                        break;
                }
            }
        };
        //读取期间数据缓存
        hrvDayJson = PrefUtils2MyReport.getString(getActivity(),"MyReport_HRV_CACHE_DAY","");
        // The empty default means nothing is cached, so the first draw waits for the network
        // reply.
        if(!"".equals(hrvDayJson)){
            //解析数据
            upDateUi();
        }
        // The request runs off the calling thread. The cached screen stays up until message 1001
        // arrives.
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
     * 获取网络数据
     */
    private void getDataFromNet2Show() {
        //网络获取数据 默认获取最新的日期数据
        if(getActivity() != null) {
            // When the fragment is detached the request is skipped. hrvDayJson then keeps the
            // cached text, and the steps below redraw it and write it back.
            hrvDayJson = HttpUrlRequest.getInstance().queryAllFriendsData(getActivity(), "", "getDayHRVMyreport.do");
        }
        // A null reply keeps the cached screen. An error reply is not cached, and upDateUi
        // refuses to draw it.
        if(hrvDayJson != null){
            // The message is posted before status is parsed here. That works because upDateUi
            // parses the status again itself.
            handler.sendEmptyMessage(1001);

            //并缓存 网络数据
            paresStatus(hrvDayJson);
            // The write uses the activity captured in onCreateView instead of calling getActivity
            // again from this thread.
            if(status != 2) {
                PrefUtils2MyReport.setString(hostActivity, "MyReport_HRV_CACHE_DAY",hrvDayJson);
            }
        }
    }
    /**
     * 解析数据 更新ui
     */
    private void upDateUi() {
        //服务器 数据异常 只有 code 和错误信息 statuscode
        paresStatus(hrvDayJson);
        // A reply that lacks statusCode is still drawn, as long as the last status that was parsed
        // was not 2.
        if(hrvDayJson != null && status !=2) {
            paresJson(hrvDayJson);
            mHRVDataView.setData(fatigueTrueData, moodTrueData);
            mProgressHRV_DataView_blue.setData(upFatigue,1);
            mProgressHRV_DataView_green.setData(upMood,2);
            tv_titleDate.setText(upDateStr);
            // Float concatenation shows the score with a decimal, for example 50.0.
            tv_up_fatigue.setText(upFatigue+"");
            tv_up_mood.setText(upMood+"");
            // The text stays unchanged until a reply carries one of the three known fatigue
            // labels.
            if(upFatigueStr != null){
                tv_up_fatigue_description.setText(upFatigueStr+"");
            }
            if(upDataM != null) {
                tv_up_mood_description.setText(upDataM + "");
            }
        }
    }

    /**
     * 解析数据
     */
    private void paresJson(String hrvDayJson) {
        try {
            JSONObject jsonObject = new JSONObject(hrvDayJson);
            JSONArray fatigueArray = jsonObject.getJSONArray("fatigue");
            //时间段/季度
            int jsonArray_length = fatigueArray.length();
            // Zeroing first stops hours missing from this reply from keeping counts from the
            // previous draw, such as the cached one.
            Arrays.fill(fatigueTired, 0);
            Arrays.fill(fatigueVeryTired, 0);
            Arrays.fill(fatigueNormal, 0);
            for (int i = 0; i < jsonArray_length; i++) {
                JSONArray jsonArray = fatigueArray.getJSONArray(i);
                Log.i(TAG, "jsonArray = " + jsonArray);
                for (int j = 0; j < jsonArray.length(); j++) {
                    JSONObject jsonObject2 = jsonArray.getJSONObject(j);
                    String measureData = jsonObject2.getString("measureData");
                    int data = jsonObject2.getInt("data");
                    String measuredate = jsonObject2.getString("measuredate");
                    //获取小时段时间
                    String substring = measuredate.substring(11, 13);
                    int parseInt = Integer.parseInt(substring);
                    // Labels other than these three are ignored. A later entry with the same label
                    // and hour overwrites the earlier count.
                    if ("Tired".equals(measureData)) {
                        fatigueTired[parseInt] = data;
                    } else if ("Very tired".equals(measureData)) {
                        fatigueVeryTired[parseInt] = data;
                    } else if ("Normal".equals(measureData)) {
                        fatigueNormal[parseInt] = data;
                    }
                }
            }
            caculateFatigue();

            //解析mood
            JSONArray moodArray = jsonObject.getJSONArray("mood");
            int jsonArray_lengthMood = moodArray.length();
            Arrays.fill(moodCalm, 0);
            Arrays.fill(moodDepression, 0);
            Arrays.fill(moodExcitement, 0);
            for (int i = 0; i < jsonArray_lengthMood; i++) {
                JSONArray jsonArray = moodArray.getJSONArray(i);
                for (int j = 0; j < jsonArray.length(); j++) {
                    JSONObject jsonObject2 = jsonArray.getJSONObject(j);
                    String measureData = jsonObject2.getString("measureData");
                    int data = jsonObject2.getInt("data");
                    String measuredate = jsonObject2.getString("measuredate");
                    //获取小时时间
                    String substring = measuredate.substring(11, 13);
                    int parseInt = Integer.parseInt(substring);
                    if ("Calm".equals(measureData)) {
                        moodCalm[parseInt] = data;
                    } else if ("Depression".equals(measureData)) {
                        moodDepression[parseInt] = data;
                    } else if ("Excitement".equals(measureData)) {
                        moodExcitement[parseInt] = data;
                    }
                }
            }

            caculateMood();
            //最新的 fatigue 数据
            JSONArray upDataArray = jsonObject.getJSONArray("newfatigue");
            // Index 1 is read as the latest fatigue reading and index 0 as the latest mood
            // reading. An array with fewer than two entries throws here, and the previous latest
            // values are kept.
            JSONObject jsonObject2 = upDataArray.getJSONObject(1);
            upDateStr = jsonObject2.getString("measuredate");
            String upDataF = jsonObject2.getString("measureData");
            // An unknown label leaves upFatigue and upFatigueStr as the last parse set them.
            if("Tired".equals(upDataF)){
                upFatigue = 50;
                upFatigueStr = getResources().getString(R.string.text_detail_fatigue_measure2);
            }else if("Normal".equals(upDataF)){
                upFatigue = 25;
                upFatigueStr = getResources().getString(R.string.text_detail_fatigue_measure3);
            }else if("Very tired".equals(upDataF)){
                upFatigue = 75;
                upFatigueStr = getResources().getString(R.string.text_detail_fatigue_measure1);
            }
            JSONObject jsonObject3 = upDataArray.getJSONObject(0);
            // If the label is not one of the three below, the raw label itself is shown as the
            // mood text.
            upDataM = jsonObject3.getString("measureData");
            if("Calm".equals(upDataM)){
                upMood = 50;
                upDataM = getResources().getString(R.string.text_detail_mood_measure2);
            }else if("Depression".equals(upDataM)){
                upMood = 25;
                upDataM = getResources().getString(R.string.text_detail_mood_low);
            }else if("Excitement".equals(upDataM)){
                upMood = 75;
                upDataM = getResources().getString(R.string.text_detail_mood_measure1);
            }

        }catch(Exception e){
            // Any exception ends the parse where it happens. Arrays and fields not yet reached
            // keep their earlier values.
            e.printStackTrace();
        }

    }

    /**
     * 计算真实数据
     */
    private void caculateFatigue() {
        for (int i = 0; i < 24; i++) {
            // Example: Normal 2, Tired 1 and Very tired 1 give (50+50+75)/4 = 43.75.
            int fatiguesumData = fatigueTired[i] + fatigueVeryTired[i] + fatigueNormal[i];
            float fatiguecore = 0;
            // Without this guard, the float division would give NaN for an hour with no readings.
            if(fatiguesumData != 0){
                //低 25 中 50 高 75
                fatiguecore = (float)(fatigueNormal[i]*25 + fatigueTired[i]*50 + fatigueVeryTired[i]*75)/fatiguesumData;
            }
            fatigueTrueData[i] = fatiguecore;
        }
    }

    /**
     * 计算真实数据
     */
    private void caculateMood() {
        for (int i = 0; i < 24; i++) {
            // Example: Calm 3 and Excitement 1 give (150+75)/4 = 56.25. Depression weighs 25, Calm
            // 50 and Excitement 75.
            int moodsumData = moodCalm[i] + moodDepression[i] + moodExcitement[i];
            float moodcore = 0;
            if(moodsumData != 0){
                //低 25 中 50 高 75
                moodcore = (float)(moodDepression[i]*25 + moodCalm[i]*50 + moodExcitement[i]*75)/moodsumData;
            }
            moodTrueData[i] = moodcore;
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

}
