/*
 * Shows one day of a child's sleep: onCreateView inflates the layout, initUI binds the text views
 * and writes ChildMainClickDataActivity.datadate into the title, then getData fetches that day's
 * sleep JSON through HttpUrlRequest. getData parses the JSON into SleepDayCount, splits the
 * "hours:minutes" duration strings of the first entry into their hour and minute fields, shows the
 * wake-up count, and gives the deep-sleep and wake-up lists with the start and stop times to
 * SleepDataView. Everything is read from ChildMainClickDataActivity's static fields, so they must
 * be set before this fragment is created.
 */
package com.soltetix.w22androidapp.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.soltetix.w22androidapp.R;
import com.soltetix.w22androidapp.activity.ChildMainClickDataActivity;
import com.soltetix.w22androidapp.constant.SleepDayCount;
import com.soltetix.w22androidapp.net.HttpUrlRequest;
import com.soltetix.w22androidapp.utils.JsonUtil;
import com.soltetix.w22androidapp.view.SleepDataView;

import java.util.ArrayList;
import java.util.List;

/*
* Children's sleep page
* 
* */
public class MySleepChildenFragment extends Fragment {

    private SleepDataView mSleepDataView;
    /**
     * Start empty and are replaced by the parsed lists in getData.
     */
    private List<SleepDayCount.SleepAll> sleepAll = new ArrayList<>();
    private List<SleepDayCount.SleepDeep> deepsleep = new ArrayList<>();
    private List<SleepDayCount.SleepWakeUp> wakeuptime = new ArrayList<>();
    /**
     * Reused buffer for the split results; each split assigns a new array, so the initial size of
     * 3 is not kept.
     */
    private String[] hourMinSecondArray = new String[3];
    private String dataday;

    private TextView titledate_tv;
    private TextView titleDuration_tv;
    private TextView Duration_min_tv;
    private TextView Duration_hours_tv;
    private TextView Deep_min_tv;
    private TextView Deep_hour_tv;
    private TextView Light_min_tv;
    private TextView Light_hour_tv;
    private TextView WakeUpTime_tv;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent, so the root view's layout_ attributes get no parent
        // LayoutParams.
        View view = inflater.inflate(R.layout.fragment_mainchilren_sleep, null);

        initUI(view);
        // Runs after initUI because it writes straight into the views initUI found; the request
        // returns its JSON string directly, so the views are filled before the view is returned.
        getData();

        return view;
    }

    private void initUI(View view) {

        mSleepDataView = (SleepDataView) view.findViewById(R.id.sleepDataView_oneday);
        titledate_tv = (TextView) view.findViewById(R.id.tv_childensleep_itemtitledate);
        titledate_tv.setText("" + ChildMainClickDataActivity.datadate);
        titleDuration_tv = (TextView) view.findViewById(R.id.tv_childensleep_itemtitledata);
        Duration_min_tv = (TextView) view.findViewById(R.id.tv_child_sleepdata_data);
        Duration_hours_tv = (TextView) view.findViewById(R.id.tv_child_sleepdata_hourdata);
        Deep_min_tv = (TextView) view.findViewById(R.id.tv_child_Deepdata_data);
        Deep_hour_tv = (TextView) view.findViewById(R.id.tv_child_Deepdata_hourdata);
        Light_min_tv = (TextView) view.findViewById(R.id.tv_child_Lightdata_data);
        Light_hour_tv = (TextView) view.findViewById(R.id.tv_child_Lightdata_hourdata);
        WakeUpTime_tv = (TextView) view.findViewById(R.id.tv_child_Wakeupsdata_data);
    }

    private void getData() {
        // "".equals(null) is false, so a null dataday gets past the first test without a
        // NullPointerException and is stopped by the second; null or empty leaves the views as the
        // layout defines them.
        if(!"".equals(ChildMainClickDataActivity.dataday) && ChildMainClickDataActivity.dataday != null){

            // Keeps the first 10 characters; a shorter value throws
            // StringIndexOutOfBoundsException.
            dataday = ChildMainClickDataActivity.dataday.substring(0, 10);
            String jsonStepsDay = HttpUrlRequest.getInstance().queryMainStepsDataUp(getActivity(), "1", dataday, "getSleep.do");

            SleepDayCount mSleepDayCount = JsonUtil.parseOneDay(jsonStepsDay,SleepDayCount.class);
            sleepAll = mSleepDayCount.getData();
            deepsleep = mSleepDayCount.getDeepsleep();
            wakeuptime = mSleepDayCount.getWakeuptime();

            // Only the first entry is shown; an empty data list throws IndexOutOfBoundsException
            // here.
            String measureData = sleepAll.get(0).getMeasureData();
            titleDuration_tv.setText(measureData);
            // For "07:45:00" the split gives ["07","45","00"]: index 0 goes to hours, index 1 to
            // minutes and the seconds are not shown; a value without a colon throws at index 1.
            hourMinSecondArray = measureData.split(":");
            Duration_min_tv.setText(hourMinSecondArray[1]);
            Duration_hours_tv.setText(hourMinSecondArray[0]);

            hourMinSecondArray = sleepAll.get(0).getDeepSleepTime().split(":");
            Deep_min_tv.setText(hourMinSecondArray[1]);
            Deep_hour_tv.setText(hourMinSecondArray[0]);

            hourMinSecondArray = sleepAll.get(0).getLightSleepTime().split(":");
            Light_min_tv.setText(hourMinSecondArray[1]);
            Light_hour_tv.setText(hourMinSecondArray[0]);

            // The int is turned into text by concatenation, since TextView.setText(int) would
            // treat it as a resource id.
            int wakeupTimes = sleepAll.get(0).getWakeupTimes();
            WakeUpTime_tv.setText(wakeupTimes + "");

            // The chart lays out its time axis from the start and the stop of the night.
            String[] start2End = {sleepAll.get(0).getStartSleepTime(), sleepAll.get(0).getStopSleepTime()};
            // The chart gets data only when both times are present; otherwise it is left without
            // data while the text fields stay filled.
            if (start2End[0] != null && start2End[1] != null) {
                mSleepDataView.setData(deepsleep, wakeuptime, start2End);
            }
        }

    }
}
