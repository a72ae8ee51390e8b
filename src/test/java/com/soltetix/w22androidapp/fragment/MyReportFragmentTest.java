/*
 * Drives the report screen of a signed-in user under Robolectric. Each test stores readings with
 * ServerReplacement, opens LeftMenuChildActivity the way the left menu does, switches metric tabs
 * and day, week or month, and checks the values the screen shows. The charts load on worker
 * threads, so each check first runs the main looper through waitFor or waitForText, and only then
 * asserts on neighbouring views. Some tests open a second activity after adding readings, to see
 * that a chart drawn over a cached period keeps none of it; these read private fields by
 * reflection. Others build the detail, player, share and help activities from the intents the
 * screen starts.
 */
package com.soltetix.w22androidapp.fragment;

import static com.soltetix.w22androidapp.fragment.ReportScreen.click;
import static com.soltetix.w22androidapp.fragment.ReportScreen.text;
import static com.soltetix.w22androidapp.fragment.ReportScreen.waitFor;
import static com.soltetix.w22androidapp.fragment.ReportScreen.waitForText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import com.soltetix.stubs.server.ServerReplacement;
import com.soltetix.w22androidapp.R;
import com.soltetix.w22androidapp.activity.ChildMainClickDataActivity;
import com.soltetix.w22androidapp.activity.EcgListVideoRecActivity;
import com.soltetix.w22androidapp.activity.Hlep_MyReport_Activity;
import com.soltetix.w22androidapp.constant.SleepDayCount;
import com.soltetix.w22androidapp.fragment.dayweekmonth.ECGMyReport_DayFragment;
import com.soltetix.w22androidapp.fragment.dayweekmonth.Help_Myreport_BpFragment;
import com.soltetix.w22androidapp.fragment.dayweekmonth.Help_Myreport_BrFragment;
import com.soltetix.w22androidapp.fragment.dayweekmonth.Help_Myreport_ECGFragment;
import com.soltetix.w22androidapp.fragment.dayweekmonth.Help_Myreport_HRVFragment;
import com.soltetix.w22androidapp.fragment.dayweekmonth.Help_Myreport_HrFragment;
import com.soltetix.w22androidapp.fragment.dayweekmonth.Help_Myreport_SleepFragment;
import com.soltetix.w22androidapp.fragment.dayweekmonth.Help_Myreport_StepFragment;
import com.soltetix.w22androidapp.view.RefreshListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/** The health report (J35-J39): left menu "My report" opens LeftMenuChildActivity with MyReportFragment. */
@RunWith(RobolectricTestRunner.class)
public class MyReportFragmentTest {

    /**
     * Stores one reading under the user id that signIn returned; the date string is the reading's
     * timestamp, and which day, week and month a chart puts it in follows from it.
     */
    private static void read(String user, String type, String data, String date) {
        ServerReplacement.addReading(user, type, data, date);
    }

    /**
     * Builds the count text of the ECG tab: the singular unit for 0 and 1 and the plural above, so
     * times(a, 2) is "2" followed by the plural unit string.
     */
    private static String times(Activity a, int n) {
        return n + a.getString(n <= 1 ? R.string.report_unit_time : R.string.report_unit_times);
    }

    /** J35: each metric's day, week and month chart shows what the server computed from the user's readings. */
    @Test
    public void eachMetricChartsItsReadings() throws Exception {
        // Each test signs in a new user with a random id, so readings that other tests stored sit
        // under other ids.
        String u = ReportScreen.signIn();
        read(u, "Heart Rate", "70", "2026-03-11 08:00:00");
        read(u, "Breath Rate", "16", "2026-03-11 09:00:00");
        read(u, "Breath Rate", "20", "2026-03-11 10:00:00");
        read(u, "Blood Pressure", "120/80", "2026-03-11 09:00:00");
        read(u, "Blood Pressure", "130/85", "2026-03-11 11:00:00");
        read(u, "ECG", "Normal", "2026-03-11 08:05:00");
        read(u, "ECG", "Abnormal", "2026-03-11 12:00:00");
        read(u, "ECG", "Normal", "2026-03-11 16:00:00");
        read(u, "ECG", "Abnormal", "2026-03-09 10:00:00");
        read(u, "ECG", "Normal", "2026-03-02 10:00:00");
        read(u, "Mood", "Calm", "2026-03-11 10:00:00");
        read(u, "Fatigue", "Tired", "2026-03-11 10:00:00");
        read(u, "Steps", "1000", "2026-03-11 09:30:00");
        read(u, "Steps", "4000", "2026-03-11 12:00:00");
        read(u, "Steps", "6000", "2026-03-09 20:00:00");
        read(u, "Steps", "3000", "2026-03-02 20:00:00");
        read(u, "SLEEP LIGHT", "120", "2026-03-10 23:00:00");
        read(u, "SLEEP DEEP", "90", "2026-03-11 01:00:00");
        read(u, "SLEEP LIGHT", "200", "2026-03-11 02:30:00");
        read(u, "TURN OVER", "2026-03-11 04:00:00", "2026-03-11 04:00:00");
        FragmentActivity a = ReportScreen.open();

        // The heart-rate tab shows first, so its day average appears without a click; a single
        // reading of 70 averages to 70.
        waitForText(a, R.id.average_title_text_tv2, "70 BPM");

        // The day's breath readings 16 and 20 show as 20, the later and larger one; with no other
        // breath readings, the week and month show 20 too.
        click(a, R.id.tv_datacount_tab_br);
        waitForText(a, R.id.tv_br_day_up_data, "20");
        click(a, R.id.tv_week);
        waitForText(a, R.id.tv_updata_br_week, "20");
        click(a, R.id.tv_month);
        waitForText(a, R.id.tv_updata, "20");

        // Of 120/80 and 130/85 the screen shows 130 over 85, split into a big view and a little
        // view.
        click(a, R.id.tv_datacount_tab_bp);
        waitForText(a, R.id.bp_up_big_tv, "130");
        assertEquals("85", text(a, R.id.bp_up_little_tv));
        click(a, R.id.tv_week);
        waitForText(a, R.id.bp_up_big_week_tv, "130");
        click(a, R.id.tv_month);
        waitForText(a, R.id.bp_up__month_little_tv, "85");

        // The day has two Normal results and one Abnormal; the week from Sunday adds Monday's
        // Abnormal, giving two of each; the month adds a Normal from its first week, giving three
        // Normal.
        click(a, R.id.tv_datacount_tab_ecg);
        waitForText(a, R.id.tv_ecg_normal_times, times(a, 2));
        assertEquals(times(a, 1), text(a, R.id.tv_ecg_abnormal_times));
        click(a, R.id.tv_week);
        waitForText(a, R.id.tv_ecg_abnormal_week_times, times(a, 2));
        assertEquals(times(a, 2), text(a, R.id.tv_ecg_normal_week_times));
        click(a, R.id.tv_month);
        waitForText(a, R.id.tv_ecg_month_normal_times, times(a, 3));

        // One Calm and one Tired reading both come back as 50.0; only the server's score is
        // checked, and the mood caption is a fixed string.
        click(a, R.id.tv_datacount_tab_hrv);
        waitForText(a, R.id.day_fatigue_code, "50.0");
        assertEquals(a.getString(R.string.text_detail_mood_measure2), text(a, R.id.mood_up_tv_day));
        click(a, R.id.tv_week);
        waitForText(a, R.id.week_mood_code, "50.0");
        click(a, R.id.tv_month);
        waitForText(a, R.id.month_fatigue_code, "50.0");

        // Steps of one day are not summed: the same day's 1000 and 4000 show as 4000, not 5000.
        click(a, R.id.tv_datacount_tab_step);
        waitForText(a, R.id.tv_myreport_day_stepstotal, "4000 ");
        // J32: the distance and calories of the day's 4000 steps are the ones the steps detail shows.
        Intent steps = new Intent(a, ChildMainClickDataActivity.class).putExtra("title", "Steps")
                .putExtra("data", "4000").putExtra("date", "2026-03-11 12:00:00").putExtra("dateday", "2026-03-11");
        // The steps detail page is built directly with the extras the main screen would pass, so
        // both pages can be compared for the same 4000 steps.
        Activity detail = Robolectric.buildActivity(ChildMainClickDataActivity.class, steps).setup().get();
        // 4000 steps at 0.762 m make 3048 m, shown as 3.0.
        assertEquals("3.0", text(detail, R.id.tv_detail_steps_distance));
        assertEquals(text(detail, R.id.tv_detail_steps_distance), text(a, R.id.tv_myreport_day_steps_distance));
        // The report's calorie view has a trailing space that the detail view lacks, so a space is
        // appended before comparing.
        assertEquals(text(detail, R.id.tv_detail_steps_kll_day) + " ", text(a, R.id.tv_myreport_steps_kll_day));
        click(a, R.id.tv_week);
        // The week sums each day's count: 4000 on Wednesday plus 6000 on Monday make 10000; the
        // reading from the month's first week lies outside this week.
        waitForText(a, R.id.tv_myreport_week_stepstotal, "10000 ");
        assertEquals("7.6", text(a, R.id.tv_myreport_week_steps_distance)); // 0.762 m a step
        assertEquals("410 ", text(a, R.id.tv_myreport_steps_kll_week)); // 10000 * 4.5 * 1.75 / 4 / 2 * 75 / 1800
        click(a, R.id.tv_month);
        // The month adds the 3000 from its first week: 13000 steps, 13000 × 0.762 = 9906 m shown
        // as 9.9, and the week's calorie formula gives 533.2, shown as 533.
        waitForText(a, R.id.tv_myreport_month_stepstotal, "13000 ");
        assertEquals("9.9", text(a, R.id.tv_myreport_month_steps_distance));
        assertEquals("533", text(a, R.id.tv_myreport_steps_kll_month));

        // The night starts with the light sleep of the evening before: 120 light + 90 deep + 200
        // light = 410 minutes, shown as 06 h 50 min; deep alone is 90 minutes, hour part 01; the
        // one TURN OVER reading counts as one wake-up.
        click(a, R.id.tv_datacount_tab_sleep);
        waitForText(a, R.id.tv_duration_hour_day_sleepdata_hourdata, "06");
        assertEquals("50", text(a, R.id.tv_duration_min_day_sleepdata_data));
        assertEquals("01", text(a, R.id.tv_hour_day_child_Deepdata_hourdata));
        assertEquals("1", text(a, R.id.tv_day_child_Wakeupsdata_data));
        click(a, R.id.tv_week);
        // The week's light sleep is 320 minutes, 5 h 20 min, so its minute part is 20.
        waitForText(a, R.id.tv_week_light_min, "20");
        click(a, R.id.tv_month);
        waitForText(a, R.id.tv_month_sleepdata_hourdata, "06");
    }

    /** The rules the heart-rate charts rest on: averages, maxima and minima, Sunday-to-Saturday weeks, calendar months. */
    @Test
    public void heartRateAveragesMaximaAndPeriodBounds() throws Exception {
        // The readings straddle both period edges: the week must leave out the previous month's
        // 200 and the previous Saturday's 50, and the month must leave out only the 200.
        String u = ReportScreen.signIn();
        read(u, "Heart Rate", "200", "2026-02-28 09:00:00"); // the month before
        read(u, "Heart Rate", "50", "2026-03-07 09:00:00");  // Saturday: the week before
        read(u, "Heart Rate", "90", "2026-03-08 10:00:00");  // Sunday: this week
        read(u, "Heart Rate", "60", "2026-03-11 08:10:00");
        read(u, "Heart Rate", "80", "2026-03-11 08:40:00");
        read(u, "Heart Rate", "100", "2026-03-11 14:00:00");
        FragmentActivity a = ReportScreen.open();

        // Day: 60, 80 and 100 average 80, with maximum 100 and minimum 60; the date line shows the
        // time of the newest reading.
        waitForText(a, R.id.average_title_text_tv2, "80 BPM");
        assertEquals("100", text(a, R.id.average_title_tv_max2));
        assertEquals("60", text(a, R.id.average_title_tv_min2));
        assertEquals("2026-03-11 14:00:00", text(a, R.id.tv_childenhr_itemtitledate));

        click(a, R.id.tv_week);
        // Week from Sunday: 90 + 60 + 80 + 100 = 330, and 330 / 4 = 82.5, which shows as 82.
        waitForText(a, R.id.average_title_text_tv2, "82 BPM");
        assertEquals("100", text(a, R.id.average_title_tv_week_max2));
        assertEquals("60", text(a, R.id.average_title_tv_week_min2));

        click(a, R.id.tv_month);
        // Month: it adds Saturday's 50 but not the previous month's 200, so 380 / 5 = 76, and the
        // minimum falls to 50.
        waitForText(a, R.id.average_title_textmonth_tv2, "76 BPM");
        assertEquals("100", text(a, R.id.average_title_tv_month_max2));
        assertEquals("50", text(a, R.id.average_title_tv_month_min2));
    }

    /** A new week's chart drawn over the week the screen had cached keeps none of the old week's days. */
    @Test
    public void weekChartKeepsNoDayOfTheCachedWeek() throws Exception {
        String u = ReportScreen.signIn();
        read(u, "Heart Rate", "70", "2026-03-09 09:00:00"); // a Monday
        FragmentActivity a = ReportScreen.open();
        click(a, R.id.tv_week);
        waitForText(a, R.id.average_title_text_tv2, "70 BPM");
        read(u, "Heart Rate", "80", "2026-03-17 09:00:00"); // the next week's Tuesday
        // A second activity opens over the week the screen had cached; if the cached Monday's 70
        // leaked into the new chart, it would sit in bars[1].
        FragmentActivity b = ReportScreen.open();
        click(b, R.id.tv_week);
        waitForText(b, R.id.average_title_text_tv2, "80 BPM");
        Fragment week = b.getSupportFragmentManager().findFragmentById(R.id.leftmenuchilddata_framelayout)
                .getChildFragmentManager().findFragmentById(R.id.framelayout_datacountcontent);
        // dataFloatArray starts on Sunday, so index 1 is Monday and index 2 Tuesday; Monday must
        // be 0 because the new week has no Monday reading.
        float[] bars = ReflectionHelpers.getField(week, "dataFloatArray");
        assertEquals(0f, bars[1], 0);
        assertEquals(80f, bars[2], 0);
    }

    /** Under 1000 m the week's distance shows in metres and feet, also after a cached week of kilometres. */
    @Test
    public void weekStepsUnderOneKilometreShowMetresAndFeet() throws Exception {
        String u = ReportScreen.signIn();
        read(u, "Steps", "2000", "2026-03-09 20:00:00");
        FragmentActivity a = ReportScreen.open();
        click(a, R.id.tv_datacount_tab_step);
        click(a, R.id.tv_week);
        waitForText(a, R.id.tv_myreport_week_stepstotal, "2000 ");
        // The first week's 2000 steps make 1524 m and are drawn in kilometres; the next week's
        // 1000 steps make 762 m and must switch the labels to metres and feet.
        read(u, "Steps", "1000", "2026-03-17 20:00:00");
        FragmentActivity b = ReportScreen.open();
        click(b, R.id.tv_datacount_tab_step);
        click(b, R.id.tv_week);
        waitForText(b, R.id.tv_myreport_week_stepstotal, "1000 ");
        assertEquals(b.getString(R.string.mainclick_utils_mtext), text(b, R.id.tv_child_rangedata_text_week));
        assertEquals(b.getString(R.string.mainclick_utils_foot), text(b, R.id.tv_myreport_week_steps_distance_mile));
    }

    /** An ECG day of abnormal results only: the server sends one group, which the day chart counts as abnormal. */
    @Test
    public void ecgDayOfAbnormalResultsOnly() throws Exception {
        String u = ReportScreen.signIn();
        read(u, "ECG", "Abnormal", "2026-03-11 08:05:00");
        FragmentActivity a = ReportScreen.open();
        click(a, R.id.tv_datacount_tab_ecg);
        waitForText(a, R.id.tv_ecg_abnormal_times, times(a, 1));
        // times(a, 0) uses the singular unit, which matches a normal count of zero.
        assertEquals(times(a, 0), text(a, R.id.tv_ecg_normal_times));
    }

    /** A steps day under 1000 m drawn after a cached day of 1000 m or more: metres and feet are labelled as such. */
    @Test
    public void stepsDayUnderAKilometreAfterCachedLongerDay() throws Exception {
        String u = ReportScreen.signIn();
        read(u, "Steps", "4000", "2026-03-10 12:00:00");
        FragmentActivity a = ReportScreen.open();
        click(a, R.id.tv_datacount_tab_step);
        waitForText(a, R.id.tv_child_rangedata_text, a.getString(R.string.mainclick_utils_kmtext));

        read(u, "Steps", "1000", "2026-03-11 09:30:00"); // 762 m
        click(a, R.id.tv_day); // the cached day is drawn first, then the server's
        waitForText(a, R.id.tv_myreport_day_stepstotal, "1000 ");
        // 762 m is under 1000, so the range label must change from the kilometre text that the
        // cached day left behind.
        assertEquals(a.getString(R.string.mainclick_utils_mtext), text(a, R.id.tv_child_rangedata_text));
        assertEquals(a.getString(R.string.mainclick_utils_foot), text(a, R.id.tv_myreport_day_steps_distance_mile));
    }

    /** A user without readings: the day chart shows the code's empty state (zeros, today's date). */
    @Test
    public void dayWithoutReadingsShowsZeros() throws Exception {
        ReportScreen.signIn();
        FragmentActivity a = ReportScreen.open();
        waitForText(a, R.id.average_title_text_tv2, "0 BPM");
        assertEquals("0", text(a, R.id.average_title_tv_max2));
        // With no readings, the date line is today's date from the device clock, formatted
        // yyyy-MM-dd, followed by a space.
        assertEquals(new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date()) + " ",
                text(a, R.id.tv_childenhr_itemtitledate));
    }

    /** A sleep day chart drawn after the cached night keeps none of that night's deep sleep. */
    @Test
    public void sleepDayChartKeepsNoDeepSleepOfTheCachedNight() throws Exception {
        String u = ReportScreen.signIn();
        read(u, "SLEEP DEEP", "60", "2026-03-10 01:00:00");
        FragmentActivity a = ReportScreen.open();
        click(a, R.id.tv_datacount_tab_sleep);
        waitForText(a, R.id.tv_duration_hour_day_sleepdata_hourdata, "01");

        read(u, "SLEEP DEEP", "30", "2026-03-11 02:00:00");
        read(u, "SLEEP LIGHT", "90", "2026-03-11 02:30:00");
        click(a, R.id.tv_day); // the cached night is drawn first, then the server's
        // The new night is 30 deep + 90 light = 120 minutes, hour part 02; the cached night alone
        // gave 01.
        waitForText(a, R.id.tv_duration_hour_day_sleepdata_hourdata, "02");
        // sleepDeeps is the view's private list; one entry, starting at the new night's deep
        // reading, shows that the cached night's deep sleep was dropped.
        List<SleepDayCount.SleepDeep> deep = ReflectionHelpers.getField(a.findViewById(R.id.sleepDataView_myreport_day), "sleepDeeps");
        assertEquals(1, deep.size());
        assertEquals("2026-03-11 02:00:00", deep.get(0).getStartdeepsleep());
    }

    /** The ECG day view plays the trace of the day chosen. */
    @Test
    public void ecgDayViewPlaysTheChosenDay() throws Exception {
        String u = ReportScreen.signIn();
        // This addReading overload also stores a trace of three comma-separated samples with the
        // reading.
        ServerReplacement.addReading(u, "ECG", "Normal", "2026-03-11 08:05:00", "2000,2050,2100");
        // The chosen day is set through this static field before the fragment exists.
        ChildMainClickDataActivity.dataday = "2026-03-11";
        FragmentActivity a = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // commitNow attaches the fragment at once, so its views can be checked on the next line.
        a.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new MyECGChildenFragment()).commitNow();
        // A hidden no-data view means a reading was found for the chosen day.
        assertEquals(View.GONE, a.findViewById(R.id.tv_ecgchild_nodata).getVisibility());
        waitFor(() -> false, 300); // the player's thread sends its 3 samples
    }

    /** The sleep day view charts the deep sleep of the night chosen. */
    @Test
    public void sleepDayViewChartsTheChosenNight() throws Exception {
        String u = ReportScreen.signIn();
        read(u, "SLEEP DEEP", "30", "2026-03-11 02:00:00");
        read(u, "SLEEP LIGHT", "90", "2026-03-11 02:30:00");
        ChildMainClickDataActivity.dataday = "2026-03-11";
        FragmentActivity a = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        a.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new MySleepChildenFragment()).commitNow();
        // One SLEEP DEEP reading must give exactly one deep-sleep period in the view's private
        // list.
        List<SleepDayCount.SleepDeep> deep = ReflectionHelpers.getField(a.findViewById(R.id.sleepDataView_oneday), "sleepDeeps");
        assertEquals(1, deep.size());
    }

    /** The older ECG day page gives each ECG type of the answer a chart of its own. */
    @Test
    public void ecgDayPageChartsEachTypeOfTheAnswer() {
        ECGMyReport_DayFragment day = new ECGMyReport_DayFragment();
        // Calls the private parser with a hand-written answer whose info holds two lists, one per
        // ECG type.
        ReflectionHelpers.callInstanceMethod(day, "parseJsonData", ReflectionHelpers.ClassParameter.from(String.class,
                "{\"statusCode\":1,\"info\":[[{\"measureData\":\"abnormal\",\"measuredate\":\"2026-03-11\",\"count\":1},"
                        + "{\"measureData\":\"normal\",\"measuredate\":\"2026-03-11\",\"count\":3}],"
                        + "[{\"measureData\":\"normal\",\"measuredate\":\"2026-03-11\",\"count\":2}]]}"));
        // The parser fills one array per list; the second list has no abnormal result, so its
        // first entry is 0.
        List<float[]> charts = ReflectionHelpers.getField(day, "normalCountListToabNormal");
        assertEquals(2, charts.size());
        assertEquals(90f, charts.get(0)[0], 0); // abnormal: 1 of 4
        assertEquals(0f, charts.get(1)[0], 0);
    }

    /** J36: the record list shows the newest 20 readings, and scrolling to its end loads the rest. */
    @Test
    public void listShowsNewestReadingsAndLoadsMore() throws Exception {
        String u = ReportScreen.signIn();
        for (int i = 1; i <= 25; i++) {
            // Values 61 to 85 on days 1 to 25 of the month at 09:00, so the newest reading is 85.
            read(u, "Heart Rate", String.valueOf(60 + i), String.format(Locale.US, "2026-03-%02d 09:00:00", i));
        }
        FragmentActivity a = ReportScreen.open();
        click(a, R.id.rl_lista);
        RefreshListView list = a.findViewById(R.id.hr_myreport_listview);
        // The adapter count includes the footer view, which is subtracted; the first page holds 20
        // of the 25 readings.
        assertTrue(waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() - list.getFooterViewsCount() == 20));
        assertEquals("85", ((android.widget.TextView) list.getAdapter().getView(0, null, list)
                .findViewById(R.id.tv_mylist_hr_avg)).getText().toString());

        // Selecting the second-to-last row and waiting until the last row shows puts the list at
        // its end; the idle scroll state then starts the next page, which brings the other 5.
        list.setSelection(list.getCount() - 2);
        waitFor(() -> list.getLastVisiblePosition() == list.getCount() - 1);
        list.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        assertTrue(waitFor(() -> list.getAdapter().getCount() - list.getFooterViewsCount() == 25));
    }

    /** J37: an ECG record of the list replays the trace uploaded with it (fetched from the server). */
    @Test
    public void ecgRecordReplays() throws Exception {
        String u = ReportScreen.signIn();
        StringBuilder trace = new StringBuilder();
        // 100 samples that repeat 2000, 2050 … 2450 in steps of ten.
        for (int i = 0; i < 100; i++) {
            trace.append(i == 0 ? "" : ",").append(2000 + (i % 10) * 50);
        }
        ServerReplacement.addReading(u, "ECG", "Normal", "2026-03-11 08:05:00", trace.toString());
        FragmentActivity a = ReportScreen.open();
        click(a, R.id.tv_datacount_tab_ecg);
        click(a, R.id.rl_lista);
        ListView list = a.findViewById(R.id.hr_myreport_listview);
        assertTrue(waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > list.getFooterViewsCount()));
        // Row 0 is the only record, the Normal ECG stored above.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);

        // The replay intent the row click started is read before the player is built from it.
        Intent replay = shadowOf(a).getNextStartedActivity();
        // The networks get type names before the player starts, as they would have on a device.
        ReportScreen.nameNetworks();
        assertEquals(EcgListVideoRecActivity.class.getName(), replay.getComponent().getClassName());
        assertEquals("2026-03-11 08:05:00", replay.getStringExtra("ecglist_time"));
        EcgListVideoRecActivity player = Robolectric.buildActivity(EcgListVideoRecActivity.class, replay).setup().get();
        assertEquals("Normal", text(player, R.id.tv_ecg_video_up_data));
        // The player finishes by itself when the trace ends, and its latest toast is the close
        // message.
        assertTrue(waitFor(player::isFinishing));
        assertEquals(player.getString(R.string.ecg_movie_close), ReportScreen.toastText());
        // The player's thread sends its last batch after the close; let it end within this test.
        waitFor(() -> false, 300);
    }

    /** J38: share hands a picture of the chart on screen to the share sheet. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void shareSendsPictureOfChart() throws Exception {
        String u = ReportScreen.signIn();
        read(u, "Heart Rate", "70", "2026-03-11 08:00:00");
        FragmentActivity a = ReportScreen.open();
        waitForText(a, R.id.average_title_text_tv2, "70 BPM");
        // NATIVE graphics mode makes the chart render real pixels, so the saved picture file is
        // non-empty.
        click(a, R.id.rl_sharea);

        // The share sheet is a chooser that wraps the ACTION_SEND intent in EXTRA_INTENT; the
        // picture's path comes from its EXTRA_STREAM.
        Intent chooser = shadowOf(a).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        File picture = new File(((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
        assertTrue(picture.length() > 0);
    }

    /** J38: a month whose 31st holds a reading: its breath-rate chart draws that day, so the share gets the picture. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void monthChartWithTheThirtyFirstIsShared() throws Exception {
        String u = ReportScreen.signIn();
        // A single reading on the 31st makes the month chart draw the last day of a 31-day month.
        read(u, "Breath Rate", "18", "2026-03-31 09:00:00");
        FragmentActivity a = ReportScreen.open();
        click(a, R.id.tv_datacount_tab_br);
        click(a, R.id.tv_month);
        waitForText(a, R.id.tv_updata, "18");
        click(a, R.id.rl_sharea);

        Intent chooser = shadowOf(a).getNextStartedActivity();
        // The failure message includes the latest toast, which tells why nothing was shared.
        assertTrue("nothing shared: " + ReportScreen.toastText(), chooser != null);
        assertEquals(Intent.ACTION_SEND, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
    }

    /** J39: the help button opens the help page of the metric chosen. */
    @Test
    public void helpOpensPageOfEachMetric() throws Exception {
        ReportScreen.signIn();
        FragmentActivity a = ReportScreen.open();
        // tabs and pages are parallel arrays: the help page for tabs[i] must be pages[i].
        int[] tabs = {R.id.tv_datacount_tab_hr, R.id.tv_datacount_tab_ecg, R.id.tv_datacount_tab_bp, R.id.tv_datacount_tab_br,
                R.id.tv_datacount_tab_hrv, R.id.tv_datacount_tab_step, R.id.tv_datacount_tab_sleep};
        Class<?>[] pages = {Help_Myreport_HrFragment.class, Help_Myreport_ECGFragment.class, Help_Myreport_BpFragment.class,
                Help_Myreport_BrFragment.class, Help_Myreport_HRVFragment.class, Help_Myreport_StepFragment.class,
                Help_Myreport_SleepFragment.class};
        for (int i = 0; i < tabs.length; i++) {
            click(a, tabs[i]);
            click(a, R.id.rl_helpa);
            // Each pass takes the one intent that its help click started, so the next pass reads a
            // new one.
            Intent help = shadowOf(a).getNextStartedActivity();
            Hlep_MyReport_Activity h = Robolectric.buildActivity(Hlep_MyReport_Activity.class, help).setup().get();
            assertEquals(pages[i], h.getSupportFragmentManager()
                    .findFragmentById(R.id.item_myreport_help_framelayout).getClass());
        }
    }
}
