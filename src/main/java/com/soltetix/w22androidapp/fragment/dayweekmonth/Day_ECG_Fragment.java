/*
 * Shows one day's ECG summary: a two-slice chart of abnormal against normal measurement counts,
 * the two counts as text, the measurement date, max/min/average heart rate, and one highlighted
 * heart-rate category. onCreateView binds the views and builds the handler, then getData draws any
 * JSON cached in preferences at once and starts a worker thread to fetch fresh JSON. When the
 * fetch returns non-null text, the worker stores it in ecgJson, sends message 1001 so updateUi
 * redraws from it, and overwrites the cache. updateUi reads the status first, then parseJson fills
 * the shared fields data, datatimes, maxHr, minHr, avgHr and date, which the drawing steps read.
 */
package com.soltetix.w22androidapp.fragment.dayweekmonth;

import android.content.res.Resources;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.soltetix.w22androidapp.R;
import com.soltetix.w22androidapp.net.HttpUrlRequest;
import com.soltetix.w22androidapp.utils.MyHandler;
import com.soltetix.w22androidapp.utils.PrefUtils2MyReport;
import com.soltetix.w22androidapp.view.ECGDataView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Day_ECG_Fragment extends Fragment{
	private LinearLayout ll_dataview_1;
	private LinearLayout ll_dataview_2;
	private LinearLayout ll_dataview_3;
	private TextView tv_avg;
	private TextView tv_max_min;
	private TextView tv_ecg_abnormal_times;
	private TextView tv_ecg_normal_times;
	/**
	 * Chart angles in degrees, [0] for the abnormal slice and [1] for the normal slice, written
	 * only by parseJson.
	 */
	private float data [] = new float[2];
	/**
	 * Measurement counts, [0] abnormal and [1] normal, shown as text by updateUi.
	 */
	private int datatimes [] = new int[2];
	private ECGDataView myECGDataView;
	private MyHandler handler;
	/**
	 * JSON text written by getData from the cache and later by the worker thread, then read by
	 * updateUi; it holds the cached copy until a fetch replaces it.
	 */
	private String ecgJson;
	private String maxHr = null;
	private String minHr = null;
	/**
	 * Set by parseJson to the truncated integer form of the JSON avgHr, so Integer.parseInt in
	 * updateUi can read it; maxHr and minHr keep the raw strings.
	 */
	private String avgHr = null;
	private String date = null;
	private int statusCode = -1;
	/**
	 * statusCode from the last JSON that parsed; a failed parse leaves it as it was, 0 at first,
	 * and the value 2 stops updateUi from drawing.
	 */
	private int status;
	private static final String TAG = Day_ECG_Fragment.class.getName();
    private Resources resources;
    private FragmentActivity hostActivity;
    private View view;
    private TextView tv_title_date;
    private TextView tv_ecg2_dxhr1;
    private TextView tv_ecg2_dxhr2;
    private TextView tv_ecg2_dxhr3;
    private TextView tv_ecg2_dxhr4;
    private ImageView iv_ecgday2_yeah1;
    private ImageView iv_ecgday2_yeah2;
    private ImageView iv_ecgday2_yeah3;
    private ImageView iv_ecgday2_yeah4;
    private ImageView iv_ecgday2_not1;
    private ImageView iv_ecgday2_not2;
    private ImageView iv_ecgday2_not3;
    private ImageView iv_ecgday2_not4;
    private TextView tv_ecg2_nodata2;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_myreport_ecg_day2, container, false);
        // Resources and the host activity are kept in fields so updateUi and the worker thread use
        // them without calling getActivity again.
        resources = getActivity().getResources();
        hostActivity = getActivity();

        /* ------ 初始化View */
        initView(view);
        /* ------ 初始化handler */
        intiHandler();
        // Must come after initView and intiHandler: cached JSON is drawn into the views at once,
        // and the worker thread sends its message to handler.
        getData();
        return view;
    }

    /**
     * Only message 1001 is acted on, and it redraws from whatever ecgJson holds at that moment;
     * other message codes are ignored.
     */
    private void intiHandler() {
        handler = new MyHandler(getActivity()){
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 1001:
                        updateUi();
                        break;
                }
            }
        };
    }

    private void initView(View view) {
        /* ------ 取得曲线View对象 */
        //拿到自定义dataview
        myECGDataView = (ECGDataView) view.findViewById(R.id.myreport_dataview_day_ecg);
        myECGDataView.start(2);
        tv_ecg_abnormal_times = (TextView) view.findViewById(R.id.tv_ecg_abnormal_times);
        tv_ecg_normal_times = (TextView) view.findViewById(R.id.tv_ecg_normal_times);
        tv_title_date = (TextView) view.findViewById(R.id.tv_ecg_day_titledate);
        tv_max_min = (TextView) view.findViewById(R.id.max_min_ecg_day2_tv);
        tv_avg = (TextView) view.findViewById(R.id.avg_ecgday2_tv);
        iv_ecgday2_yeah1 = (ImageView) view.findViewById(R.id.iv_ecgday2_yeah1);
        iv_ecgday2_not1 = (ImageView) view.findViewById(R.id.iv_ecgday2_not1);
        iv_ecgday2_yeah2 = (ImageView) view.findViewById(R.id.iv_ecgday2_yeah2);
        iv_ecgday2_not2 = (ImageView) view.findViewById(R.id.iv_ecgday2_not2);
        iv_ecgday2_yeah3 = (ImageView) view.findViewById(R.id.iv_ecgday2_yeah3);
        iv_ecgday2_not3 = (ImageView) view.findViewById(R.id.iv_ecgday2_not3);
        iv_ecgday2_yeah4 = (ImageView) view.findViewById(R.id.iv_ecgday2_yeah4);
        iv_ecgday2_not4 = (ImageView) view.findViewById(R.id.iv_ecgday2_not4);
        tv_ecg2_dxhr1 = (TextView) view.findViewById(R.id.tv_ecg2_dxhr);
        tv_ecg2_dxhr2 = (TextView) view.findViewById(R.id.tv_ecg2_dxhr2);
        tv_ecg2_dxhr3 = (TextView) view.findViewById(R.id.tv_ecg2_dxhr3);
        tv_ecg2_dxhr4 = (TextView) view.findViewById(R.id.tv_ecg2_dxhr4);
    }

    private void getData() {
        /*从sharenpreferenced中取得数据*/
        ecgJson = PrefUtils2MyReport.getString(getActivity(), "MyReport_Ecg_Day", "");
        /*判空，非空则先显示缓存数据*/
        if (!"".equals(ecgJson)) {
            // Cached JSON is drawn synchronously so the screen is filled while the fetch runs;
            // with no cache the stored default is the empty string and nothing is drawn here.
            updateUi();
        }
        // The network request runs off the main thread; its result reaches the views only through
        // the handler.
        new Thread(new Runnable() {
            @Override
            public void run() {
                getDataFromNet2Show();
            }
        }).start();
    }

    /**
     * Runs on the worker thread and uses hostActivity, captured in onCreateView, as the context
     * for both the request and the cache write.
     */
    private void getDataFromNet2Show() {
       /*异步线程从网络获取数据*/
        ecgJson = HttpUrlRequest.getInstance().queryAllFriendsData(hostActivity, "1", "getMyreportEcg.do");
        // A null result leaves both the screen and the cache unchanged; the message is sent before
        // the cache write, but ecgJson already holds the new text.
        if (ecgJson != null) {
            handler.sendEmptyMessage(1001);
            PrefUtils2MyReport.setString(hostActivity, "MyReport_Ecg_Day", ecgJson);
        }
    }

    private void updateUi() {
        paresStatus(ecgJson);
        // A status of 2 skips all drawing, so the views keep their earlier content.
        if (ecgJson != null && status != 2) {

            parseJson(ecgJson);
            /* ------ 更新图形曲线*/
            myECGDataView.setData(data);
            /*----设置次数*/
            if(datatimes[0] <= 1) {
                tv_ecg_abnormal_times.setText(datatimes[0] + resources.getString(R.string.report_unit_time));
            } else {
                tv_ecg_abnormal_times.setText(datatimes[0] + resources.getString(R.string.report_unit_times));
            }
            if(datatimes[1] <= 1) {
                tv_ecg_normal_times.setText(datatimes[1] + resources.getString(R.string.report_unit_time));
            } else {
                tv_ecg_normal_times.setText(datatimes[1] + resources.getString(R.string.report_unit_times));
            }
            /*----设置时间*/
            if (date != null) {
                StringBuffer sb = new StringBuffer(date);
                // The character at index 10 of measuredate is replaced by a space before the date
                // is shown.
                sb.replace(10, 11, " ");
                tv_title_date.setText(sb.toString());
            }
            /* ------display avg,max,min */
            tv_max_min.setText(maxHr + "/" + minHr + resources.getString(R.string.report_unit_bpm));
            tv_avg.setText(avgHr + resources.getString(R.string.report_unit_bpm));
            // The category block needs an attached activity for getResources() and all three
            // rates, because it parses them as numbers.
            if (getActivity() == null || maxHr == null || minHr == null || avgHr == null) {
                return;
            } else {
                /*根据最大最小心率 平均心率 判断心率健康状态*/
                int maxMinSubHr = (int)Float.parseFloat(maxHr)-(int)Float.parseFloat(minHr);
                if (maxMinSubHr >= 70) {//心率波动过大
                    // In each branch exactly one "yeah" image is shown, its matching "not" image
                    // is hidden, and its matching label is coloured color_blacklinecolor; here
                    // that is the third indicator.
                    iv_ecgday2_yeah4.setVisibility(View.GONE);
                    iv_ecgday2_yeah3.setVisibility(View.VISIBLE);
                    iv_ecgday2_yeah2.setVisibility(View.GONE);
                    iv_ecgday2_yeah1.setVisibility(View.GONE);
                    iv_ecgday2_not1.setVisibility(View.VISIBLE);
                    iv_ecgday2_not2.setVisibility(View.VISIBLE);
                    iv_ecgday2_not3.setVisibility(View.GONE);
                    iv_ecgday2_not4.setVisibility(View.VISIBLE);
                    tv_ecg2_dxhr1.setTextColor(getResources().getColor(R.color.color_maintextcolor));
                    tv_ecg2_dxhr2.setTextColor(getResources().getColor(R.color.color_maintextcolor));
                    tv_ecg2_dxhr3.setTextColor(getResources().getColor(R.color.color_blacklinecolor));
                    tv_ecg2_dxhr4.setTextColor(getResources().getColor(R.color.color_maintextcolor));
                } else {
                    // Checked only when the swing is under 70; an average of 58 selects the fourth
                    // indicator.
                    if (Integer.parseInt(avgHr) < 60) {//心率过慢
                        iv_ecgday2_yeah4.setVisibility(View.VISIBLE);
                        iv_ecgday2_yeah3.setVisibility(View.GONE);
                        iv_ecgday2_yeah2.setVisibility(View.GONE);
                        iv_ecgday2_yeah1.setVisibility(View.GONE);
                        iv_ecgday2_not1.setVisibility(View.VISIBLE);
                        iv_ecgday2_not2.setVisibility(View.VISIBLE);
                        iv_ecgday2_not3.setVisibility(View.VISIBLE);
                        iv_ecgday2_not4.setVisibility(View.GONE);
                        tv_ecg2_dxhr1.setTextColor(getResources().getColor(R.color.color_maintextcolor));
                        tv_ecg2_dxhr2.setTextColor(getResources().getColor(R.color.color_maintextcolor));
                        tv_ecg2_dxhr3.setTextColor(getResources().getColor(R.color.color_maintextcolor));
                        tv_ecg2_dxhr4.setTextColor(getResources().getColor(R.color.color_blacklinecolor));
                    } else if (Integer.parseInt(avgHr) >= 60 && Integer.parseInt(avgHr) <= 100) {
                        iv_ecgday2_yeah4.setVisibility(View.GONE);
                        iv_ecgday2_yeah3.setVisibility(View.GONE);
                        iv_ecgday2_yeah2.setVisibility(View.GONE);
                        iv_ecgday2_yeah1.setVisibility(View.VISIBLE);
                        iv_ecgday2_not1.setVisibility(View.GONE);
                        iv_ecgday2_not2.setVisibility(View.VISIBLE);
                        iv_ecgday2_not3.setVisibility(View.VISIBLE);
                        iv_ecgday2_not4.setVisibility(View.VISIBLE);
                        tv_ecg2_dxhr1.setTextColor(getResources().getColor(R.color.color_blacklinecolor));
                        tv_ecg2_dxhr2.setTextColor(getResources().getColor(R.color.color_maintextcolor));
                        tv_ecg2_dxhr3.setTextColor(getResources().getColor(R.color.color_maintextcolor));
                        tv_ecg2_dxhr4.setTextColor(getResources().getColor(R.color.color_maintextcolor));
                    } else if (Integer.parseInt(avgHr) > 100) {//心率过快
                        iv_ecgday2_yeah4.setVisibility(View.GONE);
                        iv_ecgday2_yeah3.setVisibility(View.GONE);
                        iv_ecgday2_yeah2.setVisibility(View.VISIBLE);
                        iv_ecgday2_yeah1.setVisibility(View.GONE);
                        iv_ecgday2_not1.setVisibility(View.VISIBLE);
                        iv_ecgday2_not2.setVisibility(View.GONE);
                        iv_ecgday2_not3.setVisibility(View.VISIBLE);
                        iv_ecgday2_not4.setVisibility(View.VISIBLE);
                        tv_ecg2_dxhr1.setTextColor(getResources().getColor(R.color.color_maintextcolor));
                        tv_ecg2_dxhr2.setTextColor(getResources().getColor(R.color.color_blacklinecolor));
                        tv_ecg2_dxhr3.setTextColor(getResources().getColor(R.color.color_maintextcolor));
                        tv_ecg2_dxhr4.setTextColor(getResources().getColor(R.color.color_maintextcolor));
                    }
                }
            }
        }
    }

    /**
     * Fills the shared fields in place from the JSON; empty or null text leaves every field as it
     * was.
     */
    private void parseJson(String ecgJson) {
        if (ecgJson != null && !"".equals(ecgJson)) {
            try {
                JSONObject jsonObject = new JSONObject(ecgJson);
                maxHr = jsonObject.getString("maxHr");
                minHr = jsonObject.getString("minHr");
                date = jsonObject.getString("measuredate");
                // The average is truncated toward zero, so 72.9 is stored as "72".
                double avgHrDouble = jsonObject.getDouble("avgHr");
                int avgHrInt = (int) avgHrDouble;
                avgHr = String.valueOf(avgHrInt);
                JSONArray jsonArray = jsonObject.getJSONArray("info");
                // Only the first inner array of info is read; any later rows are ignored.
                JSONArray jsonArray2 = jsonArray.getJSONArray(0);

                // With two entries, datatimes[0] and the first angle take the count from the
                // second element, and datatimes[1] takes the count from the first element.
                if (jsonArray2.length() == 2) {
                    JSONObject jsonObject_abnormal = jsonArray2.getJSONObject(0);
                    JSONObject jsonObject_normal = jsonArray2.getJSONObject(1);
                    String abnormal = jsonObject_normal.getString("measureData");
                    String date_abnormal = jsonObject_normal.getString("date");
                    int count_abnormal = jsonObject_normal.getInt("count");

                    datatimes [0] = count_abnormal;
                    String normal = jsonObject_abnormal.getString("measureData");
                    String date_normal = jsonObject_abnormal.getString("date");
                    int count_normal = jsonObject_abnormal.getInt("count");

                    datatimes [1] = count_normal;

                    // 按次数比例换算成饼图角度
                    float count_abnormal_du = count_abnormal/(((float)count_abnormal + count_normal) )* 360;
                    float count_normal_du = 360 - count_abnormal_du;

                    data [0] = count_abnormal_du;
                    data [1] = count_normal_du;
                } else if (jsonArray2.length() == 1) {
                    JSONObject jsonObject_normal = jsonArray2.getJSONObject(0);
                    String normal = jsonObject_normal.getString("measureData");
                    String date_normal = jsonObject_normal.getString("date");
                    int count_normal = jsonObject_normal.getInt("count");

                    if ("Normal".equals(normal)) {
                        datatimes [1] = count_normal;
                        datatimes [0] = 0;
                        data [1] = 360;
                        data [0] = 0;

                    } else if ("Abnormal".equals(normal)) {
                        datatimes [0] = count_normal;
                        datatimes [1] = 0;
                        data [0] = 360;
                        data [1] = 0;
                    }
                } else {
                    // An empty first row, or one with three or more entries, zeroes both counts
                    // and both angles.
                    datatimes [1] = 0;
                    datatimes [0] = 0;
                    data [0] = 0;
                    data [1] = 0;
                }
            } catch (JSONException e) {
                // A JSONException stops parsing part way, so fields set before the failing key
                // keep their new values and the rest keep their old ones.
                e.printStackTrace();
            }
        }
    }
    /**
     * Swallows every exception; text that fails to parse or lacks statusCode leaves status
     * unchanged.
     */
    private void paresStatus(String ecgJson) {
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(ecgJson);
            status = jsonObject.getInt("statusCode");
        } catch (Exception e) {

        }
    }

}
