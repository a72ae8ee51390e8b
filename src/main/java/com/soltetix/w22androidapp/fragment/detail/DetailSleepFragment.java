/*
 * Shows one night's sleep: deep and light amounts in minutes, split into hours and minutes, a
 * chart of total against deep, and a wake-up count. onCreateView and getData choose among three
 * sources: friend values carried as intent extras, local database records summed over the selected
 * day's window, or the shared per-day map held by MainContentFragment. Each path leaves its
 * numbers in fields that the share button forwards to ShareActivity, and isFriendDetail picks
 * which set it sends.
 */
package com.soltetix.w22androidapp.fragment.detail;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.soltetix.w22androidapp.R;
import com.soltetix.w22androidapp.activity.ShareActivity;
import com.soltetix.w22androidapp.db.DBManager;
import com.soltetix.w22androidapp.db.Person;
import com.soltetix.w22androidapp.fragment.MainContentFragment;
import com.soltetix.w22androidapp.utils.Constant;
import com.soltetix.w22androidapp.utils.PrefUtils;
import com.soltetix.w22androidapp.utils.TimeUtils;
import com.soltetix.w22androidapp.view.SleepDetailDataView_t;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 睡眠详情界面
 *
 */
@SuppressLint("SimpleDateFormat")
public class DetailSleepFragment extends Fragment {

    private View view;
    private TextView tv_date;
    private SleepDetailDataView_t mSleepDetailDataView;
    private String title;
    private String datacount;
    private String datadate;
    private String dataday;
    private TextView tv_duration_hour;
    private TextView tv_duration_min;
    private TextView tv_deep_hour;
    private TextView tv_deep_min;
    private TextView tv_light_hour;
    private TextView tv_light_min;
    private TextView tv_wakeup;
    private DBManager dbManager;
    /**
     * measuretype values used to query the database for deep-sleep, light-sleep and turn-over
     * records.
     */
    private final static String SleepDeep = "SLEEP DEEP";//深睡眠
    private final static String SleepLight = "SLEEP LIGHT";//浅睡眠
    private final static String TurnOver = "TURN OVER";//翻身
    /**
     * Static, so every instance shares it; each database read overwrites it from preferences.
     */
    public static int USER_ID;
    /**
     * Own-data totals in minutes. initMainDataFromDB or initSleepData fills them, and getData and
     * the share button read them.
     */
    private volatile float sleepLightFloat = 0;//浅睡眠
    private volatile float sleepDeepFloat = 0;//深睡眠
    /**
     * Count of TURN OVER records in the window, or the wake-up value from the shared map.
     */
    private long wakeUpTimes = 0;
    /**
     * Set only by getFriendData. It makes the share button send the friend values instead of the
     * own-data fields.
     */
    private boolean isFriendDetail = false;
    private float friendSleepLight = 0;
    private float friendSleepDeep = 0;
    private int friendWakeUp = 0;
    private TextView ig_share;
    /**
     * initSleepData replaces this with the shared map from MainContentFragment. The map is keyed
     * by a date-time string, and each value holds deep, light and wake-up entries.
     */
    public Map<String, Map<String, Long>> map = new HashMap<String, Map<String, Long>>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Created before getData runs, because the database path reads it.
        dbManager = new DBManager(getActivity());

        view = inflater.inflate(R.layout.detail_sleep_fragment, container, false);
        initView(view);

        // The "isFriendData" extra selects the source; when it is absent, the user's own data is
        // loaded.
        boolean isFriendData = getActivity().getIntent().getBooleanExtra("isFriendData", false);
        if (!isFriendData) {
            getData();
        } else {
            getFriendData();
        }
        return view;
    }

    /**
     *
     * @Title: getFriendData
     * @Description: 获取好友 睡眠数据
     */
    private void getFriendData() {
        Intent intent = getActivity().getIntent();
        title = intent.getStringExtra("title");

        datadate = intent.getStringExtra("date");
        friendSleepDeep = intent.getFloatExtra("sleepDeep", 0);
        friendSleepLight = intent.getFloatExtra("sleepLight", 0);
        // Friend values arrive as ready numbers, so this path does no database or map lookup.
        friendWakeUp = intent.getIntExtra("wakeUpTime", 0);
        isFriendDetail = true;

        tv_date.setText(datadate + "");
        Log.d("ZAB", datadate);
        Log.d("ZAB", friendSleepDeep + "");
        String substring = datadate.substring(9, 11);
        Log.i("substring---------", substring + "");
        // The chart gets the total first and the deep part second: light 200 and deep 95 give
        // setData(295, 95).
        mSleepDetailDataView.setData(friendSleepLight + friendSleepDeep, friendSleepDeep);
        // The floats are truncated to whole minutes and shown as hours and remainder, so 295
        // minutes shows as 4 and 55.
        long lightSleepTime = (long) friendSleepLight;
        long deepSleepTime = (long) friendSleepDeep;
        long totalTime = (long) (friendSleepLight + friendSleepDeep);
        tv_duration_hour.setText(TimeUtils.unitFormat(totalTime / 60) + "");
        tv_duration_min.setText(TimeUtils.unitFormat(totalTime % 60) + "");
        tv_deep_hour.setText(TimeUtils.unitFormat(deepSleepTime / 60) + "");
        tv_deep_min.setText(TimeUtils.unitFormat(deepSleepTime % 60) + "");
        tv_light_hour.setText(TimeUtils.unitFormat(lightSleepTime / 60) + "");
        tv_light_min.setText(TimeUtils.unitFormat(lightSleepTime % 60) + "");
        tv_wakeup.setText(friendWakeUp + "");

    }

    /**
     *
     * @Title: initView
     * @Description: 实例化
     * @param view
     */
    private void initView(View view) {
        tv_date = (TextView) view.findViewById(R.id.tv_sleep_detail_title_date);
        mSleepDetailDataView = (SleepDetailDataView_t) view.findViewById(R.id.dataview_sleep_day_detail);
        tv_duration_hour = (TextView) view.findViewById(R.id.tv_detail_special_sleepdata_hourdata1);
        tv_duration_min = (TextView) view.findViewById(R.id.tv_detail_cloud_sleepdata_data);
        tv_deep_hour = (TextView) view.findViewById(R.id.tv_detail_special_Deepdata_hourdata);
        tv_deep_min = (TextView) view.findViewById(R.id.tv_detail_special_Deepdata_data);
        tv_light_hour = (TextView) view.findViewById(R.id.tv_detail_special_Lightdata_hourdata);
        tv_light_min = (TextView) view.findViewById(R.id.tv_detail_special_Lightdata_data);
        tv_wakeup = (TextView) view.findViewById(R.id.tv_detail_special_Wakeupsdata_data);
        ig_share = (TextView) view.findViewById(R.id.tv_sleep_day_detail_share);
        ig_share.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(),
                        ShareActivity.class);
                intent.putExtra("flag", 8);
                intent.putExtra("data", datacount);
                // Friend values are sent only after getFriendData has run; otherwise the share
                // uses the fields filled by the own-data path.
                intent.putExtra("sleepLight", isFriendDetail ? friendSleepLight : sleepLightFloat);
                intent.putExtra("sleepDeep", isFriendDetail ? friendSleepDeep : sleepDeepFloat);
                intent.putExtra("date", datadate);

                // Launched from the activity, so the result for request code 8 reaches the
                // activity, not this fragment.
                getActivity().startActivityForResult(intent, 8);

            }
        });
    }

    /**
     * 从本地数据库初始化数据
     */
    private void initMainDataFromDB() {
        // The stored user id must be a decimal integer; with the empty default, parseInt throws
        // NumberFormatException.
        String userIdStr = PrefUtils.getString(getActivity(), "User_Info_UserId", "");
        Log.i("userIdStrFromSleep", userIdStr);
        USER_ID = Integer.parseInt(userIdStr);
        List<Person> listSleepLightData = new ArrayList<>();
        List<Person> listSleepDeepData = new ArrayList<>();
        if (dbManager != null) {
            listSleepLightData = dbManager.queryFromType(USER_ID + "",
                    SleepLight);
            listSleepDeepData = dbManager.queryFromType(
                    USER_ID + "", SleepDeep);
            List<Person> listSleepWakeUp = dbManager.queryFromType(USER_ID + "", TurnOver);
            // The sums start from zero on each run. Each measureData must parse as a float.
            sleepLightFloat = 0;
            sleepDeepFloat = 0;
            // A record adds its minutes only if its time falls inside the selected day's window. A
            // parse failure (-1) is skipped like an out-of-window record.
            for (int i = 0; i < listSleepLightData.size(); i++) {
                Log.d("ZAB", listSleepLightData.get(i).measuredate + "深睡");
                int compareTheTime = compareTheTime1( listSleepLightData
                        .get(i).measuredate);
                Log.i("compareTheTime",compareTheTime+"");
                if (compareTheTime == 1) {
                    String measureData = listSleepLightData.get(i).measureData;
                    sleepLightFloat+=Float.parseFloat(measureData);
                    Log.i("ZAB", sleepLightFloat + "深睡");
                }
            }

            for (int i = 0; i < listSleepDeepData.size(); i++) {
                Log.d("ZAB", listSleepDeepData.get(i).measuredate + "深睡");
                int compareTheTime = compareTheTime1( listSleepDeepData.get(i).measuredate);
                Log.i("compareTheTime",compareTheTime+"");
                if (compareTheTime == 1) {
                    String measureData = listSleepDeepData.get(i).measureData;
                    sleepDeepFloat+=Float.parseFloat(measureData);
                    Log.i("ZAB", sleepDeepFloat + "深睡");
                }
            }
            // Each TURN OVER record inside the window counts as one wake-up. wakeUpTimes is
            // assigned only on a match, so with no match it keeps its earlier value.
            int count = 0;
            for (int i = 0; i < listSleepWakeUp.size(); i++) {
                int compareTheTime = compareTheTime1( listSleepWakeUp.get(i).measuredate);
                Log.i("compareTheTime",compareTheTime+"");
                if (compareTheTime == 1) {
                    count++;
                    wakeUpTimes=count;
                }
            }

        }
    }

    /**
     * 数据库的时间是否在所选日期前一天 23:59:59 至当天 23:59:59 之间
     * @param day2 数据库的日期
     * @return 1 在范围内, 0 不在, -1 解析失败
     */
    private int compareTheTime1(String day2) {
        // Builds a window from 23:59:59 on the day before dataday to 23:59:59 on dataday, with
        // both ends inclusive, and tests day2 against it. For a dataday of day D, a record at
        // 23:59:59 on D-1 gives 1 and one at 00:00:00 on D+1 gives 0. dataday must match
        // yyyy-MM-dd and day2 must match yyyy-MM-dd HH:mm:ss.
        SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        try {
            Date parse = sdf.parse(dataday);
            Date td = new Date(parse.getTime() );
            Calendar c = Calendar.getInstance();
            c.setTime(td);
            c.set(c.HOUR_OF_DAY, 23);
            c.set(c.MINUTE, 59);
            c.set(c.SECOND, 59);
            // today and yesteday are only logged; the comparison uses the Calendar values.
            String today = sdf1.format(c.getTime());

            // Steps back 86,400,000 ms, one day, from dataday's midnight before setting the time
            // of day.
            Date yd = new Date(parse.getTime() - 1000 * 60 * 60 * 24);
            Calendar c1 = Calendar.getInstance();
            c1.setTime(yd);
            c1.set(c1.HOUR_OF_DAY, 23);
            c1.set(c1.MINUTE, 59);
            c1.set(c1.SECOND, 59);
            String yesteday = sdf1.format(c1.getTime());

            Log.e("sqs----today----", today + "");

            Log.e("sqs----yestoday----", yesteday + "");
            Date parse_DB = sdf1.parse(day2);

            if (parse_DB.getTime() <= c.getTime().getTime() && parse_DB.getTime() >= c1.getTime().getTime()) {
                return 1;
            }
            return 0;
        } catch (ParseException e) {
            e.printStackTrace();
            return -1;
        }
    }

    /**
     * 与 20:00 比较时间
     *
     * @return 0 不晚于比较时间, 1 晚于, -1 解析失败
     */
    private int compareTheTime(String dataStr) {
        // The year is not compared: characters 5-7 and 8-10 are month and day, so dataStr needs at
        // least 10 characters. When these match dataday, the cutoff is 20:00:00 on the day before
        // dataStr; otherwise it is 20:00:00 on dataStr's own day. A record at or before the cutoff
        // gives 0 and a later one gives 1, so 21:30 on another day gives 1 and 19:00 gives 0.
        SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            if (dataStr.substring(5, 7).equals(dataday.substring(5, 7)) && dataStr.substring(8, 10).equals(dataday.substring(8, 10))) {
                Date parse = sdf1.parse(dataStr);
                // On the matching day the cutoff falls on the previous evening. A record at 07:00
                // on dataday's date is therefore compared with 20:00 the day before and yields 1.
                Date yd = new Date(parse.getTime() - 1000 * 60 * 60 * 24);
                Calendar c = Calendar.getInstance();
                c.setTime(yd);
                c.set(c.HOUR_OF_DAY, 20);
                c.set(c.MINUTE, 0);
                c.set(c.SECOND, 0);
                String yesteday = sdf1.format(c.getTime());
                Log.e("----yesteday----", yesteday + "");
                Log.e("----dataStr----", dataStr + "");
                if (parse.getTime() <= c.getTime().getTime()) {
                    return 0;
                }
            } else {
                Date parse = sdf1.parse(dataStr);
                Date yd = new Date(parse.getTime());
                Calendar c = Calendar.getInstance();
                c.setTime(yd);
                c.set(c.HOUR_OF_DAY, 20);
                c.set(c.MINUTE, 0);
                c.set(c.SECOND, 0);
                String yesteday = sdf1.format(c.getTime());
                Log.e("----yesteday1----", yesteday + "");
                Log.e("----dataStr1----", dataStr + "");
                if (parse.getTime() <= c.getTime().getTime()) {
                    return 0;
                }
            }

            return 1;
        } catch (ParseException e) {
            e.printStackTrace();
            return -1;
        }
    }

    /**
     * 时间是否在指定日期前一天 23:59:59 至当天 23:59:59 之间
     *
     * @return 1 在范围内, 0 不在, -1 解析失败
     */
    public static int compareTheTime2(String dateStr, String dataday) {
        // Same window test as compareTheTime1, but static and taking the day as a parameter, which
        // shadows the instance field.
        SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        try {
            Date parse = sdf.parse(dataday);
            Date td = new Date(parse.getTime());
            Calendar c = Calendar.getInstance();
            c.setTime(td);
            c.set(c.HOUR_OF_DAY, 23);
            c.set(c.MINUTE, 59);
            c.set(c.SECOND, 59);
            String today = sdf1.format(c.getTime());

            Date yd = new Date(parse.getTime() - 1000 * 60 * 60 * 24);
            Calendar c1 = Calendar.getInstance();
            c1.setTime(yd);
            c1.set(c1.HOUR_OF_DAY, 23);
            c1.set(c1.MINUTE, 59);
            c1.set(c1.SECOND, 59);
            String yesteday = sdf1.format(c1.getTime());

            Log.e("sqs----today----", today + "");

            Log.e("sqs----yestoday----", yesteday + "");
            Date parse_DB = sdf1.parse(dateStr);

            if (parse_DB.getTime() <= c.getTime().getTime() && parse_DB.getTime() >= c1.getTime().getTime()) {
                return 1;
            }
            return 0;
        } catch (ParseException e) {
            e.printStackTrace();
            return -1;
        }
    }

    @SuppressLint("UseValueOf")
    public void initSleepData(final String dataday) {

        // Reads the static map from MainContentFragment and keeps the reference in this fragment's
        // field.
        map = MainContentFragment.sleepDateAllmap;
        long tiem = 0;
        // 取这一天最早的时间作为key值
        if (map != null && map.size() > 0) {
            Iterator<String> iterator = map.keySet().iterator();
            // Finds the smallest timestamp among keys whose date part equals dataday. tiem stays 0
            // when nothing matches. Because 0 also means "unset", the first matching key always
            // replaces it.
            while (iterator.hasNext()) {
                String key = iterator.next();
                String day1 = key.split(" ")[0];
                if (dataday != null && day1.equals(dataday)) {
                    if (tiem != 0) {
                        if (tiem > TimeUtils.String2Stamp(key)) {
                            tiem = TimeUtils.String2Stamp(key);
                        }
                    } else {
                        tiem = TimeUtils.String2Stamp(key);
                    }
                }
            }
        }
        // The timestamp is turned back into a key string. The fields change only if that key finds
        // a non-empty map1.
        String strtime = TimeUtils.times(tiem + "");
        Map<String, Long> map1 = map.get(strtime);
        if (map1 != null && map1.size() > 0) {
            // Long values are unboxed into the fields, so all three keys must be present in map1
            // or unboxing throws.
            sleepDeepFloat = map1.get(Constant.DEEPSLEEP);
            sleepLightFloat = map1.get(Constant.LIGHTSLEEP);
            wakeUpTimes = map1.get(Constant.WEKUP);
        }

    }

    /**
     * Writes one SLEEP DEEP record with a fixed time and value for the current user. The same user
     * id rule as in initMainDataFromDB applies.
     */
    private void setSleepData2DB() {
        String userIdStr = PrefUtils.getString(getActivity(), "User_Info_UserId", "");
        Log.i("userIdStrFromSleep", userIdStr);
        USER_ID = Integer.parseInt(userIdStr);
        if (dbManager != null) {
            List<Person> list = new ArrayList<Person>();

            Person person = new Person();
            person.userid = USER_ID;
            person.measuredate = "2016-07-18 19:20:12";
            person.measureData = "13";
            person.measuretype = SleepDeep;
            list.add(person);

            dbManager.add(list);
        }

    }

    /**
     *
     * @Title: getData
     * @Description: 获取向上界面传过来的数据
     */
    private void getData() {
        Intent intent = getActivity().getIntent();
        title = intent.getStringExtra("title");
        datacount = intent.getStringExtra("data");
        datadate = intent.getStringExtra("date");
        dataday = intent.getStringExtra("dateday");

        Log.d("dasada", "title" + title);
        Log.d("dasada", "datacount" + datacount);
        Log.d("ZAB", "datadate" + datadate);

        // Nothing is loaded or shown when dateday is missing or empty. MainContentFragment.isFlage
        // chooses the database path over the shared map.
        if (dataday != null && !"".equals(dataday)) {
            if (MainContentFragment.isFlage) {
                initMainDataFromDB();
            } else {
                initSleepData(dataday);
            }
            tv_date.setText(datadate + "");
            // datadate must have at least 11 characters or substring throws; the slice is only
            // logged.
            String substring = datadate.substring(9, 11);
            Log.i("substring---------", substring + "");

            mSleepDetailDataView.setData(sleepLightFloat + sleepDeepFloat, sleepDeepFloat);
            long lightSleepTime = (long) sleepLightFloat;
            long deepSleepTime = (long) sleepDeepFloat;
            // The total is truncated after adding, so it can exceed the two shown parts by one
            // minute. Light 200.7 and deep 95.5 give a total of 296, while the parts show 200 and
            // 95.
            long totalTime = (long) (sleepLightFloat + sleepDeepFloat);
            tv_duration_hour.setText(TimeUtils.unitFormat(totalTime / 60) + "");
            tv_duration_min.setText(TimeUtils.unitFormat(totalTime % 60) + "");
            tv_deep_hour.setText(TimeUtils.unitFormat(deepSleepTime / 60) + "");
            tv_deep_min.setText(TimeUtils.unitFormat(deepSleepTime % 60) + "");
            tv_light_hour.setText(TimeUtils.unitFormat(lightSleepTime / 60) + "");
            tv_light_min.setText(TimeUtils.unitFormat(lightSleepTime % 60) + "");
            tv_wakeup.setText(wakeUpTimes + "");

        }
    }

}
