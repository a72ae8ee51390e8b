/*
 * Runs each measurement from start to finish through MeasureRun: the wristband object is given the
 * readings to report, the main screen links to it, an entry is tapped and the main looper is
 * advanced for the measuring time. Each test then checks the value on screen and confirms with a
 * star rating. It then checks the local database row, the server's three-day timeline and the main
 * screen's newest-value tiles, plus the uploaded trace file where there is one. MyApplication is
 * set as the application so MeasureRun can reach it through its static instance.
 */
package com.soltetix.w22androidapp.fragment;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.support.v4.app.DialogFragment;
import android.widget.Spinner;

import com.braveto.helo.MyApplication;
import com.soltetix.stubs.server.ServerReplacement;
import com.soltetix.w22androidapp.utils.PrefUtils;
import com.soltetix.w22androidapp.AppRun;
import com.soltetix.w22androidapp.R;
import com.soltetix.w22androidapp.fragment.detail.DetailStepFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** J17-J25: each measurement from the main screen or the left menu with the stand-in wristband. */
@RunWith(RobolectricTestRunner.class)
@Config(application = MyApplication.class)
public class MeasureJobsTest {

    /**
     * The database and the toast are held in statics that would outlive each test's application,
     * so they are cleared after every test.
     */
    @After
    public void forgetTheApp() {
        MeasureRun.forget();
    }

    @Test
    public void heartRateFromTheMainScreen() {
        MeasureRun run = new MeasureRun();
        run.band.heartRate = 64;
        // The last argument is how long the looper runs after the screen opens; 40000 ms is the
        // window the measuring screens use here.
        run.start().measure(R.id.iv_mainactbottom_hrv, FragmentHrMeasure.class, 40000);
        assertEquals("64", run.text(R.id.hr_measure_circle_data));

        run.doneAndRate(R.id.hr_measure_done, R.id.iv_rate_star4);
        assertEquals("64", run.stored("Heart Rate"));
        run.awaitUploaded("Heart Rate", "64");
        // awaitNewest takes an index into the main screen's newest-value array: these tests use 0
        // for systolic, 2 for heart rate, 3 for breath rate, 4 for mood and 5 for fatigue.
        run.awaitNewest(2, "64");
    }

    @Test
    public void bloodPressureFromTheMainScreen() {
        MeasureRun run = new MeasureRun();
        run.band.systolic = 131;
        run.band.diastolic = 84;
        run.start().measure(R.id.iv_mainactbottom_ecg, FragmentBpMeasure.class, 40000);
        assertEquals("131", run.text(R.id.bp_measure_systolic_data));
        assertEquals("84", run.text(R.id.bp_measure_diastolic_data));

        run.doneAndRate(R.id.bp_measure_done, R.id.iv_rate_star3);
        // Blood pressure is stored as systolic/diastolic text, here 131/84.
        assertEquals("131/84", run.stored("Blood Pressure"));
        run.awaitUploaded("Blood Pressure", "131/84");
        // Without cuff values the calibration key is systolic#diastolic followed by two zeros,
        // here 131#84#0#0; the trace is fetched by user and type.
        run.awaitNewest(0, "131");
        // the first good reading becomes the calibration
        assertEquals("131#84#0#0", PrefUtils.getString(run.app, "bp_measument_to_local", ""));
        // with the pulse wave the band streamed during the measurement (J18)
        assertEquals("500,620,780,700,560,510,630,790,690,550,",
                ServerReplacement.uploadedFile(run.userId, "Blood Pressure"));
    }

    @Test
    public void calibratedBloodPressureUploadsItsPulseWave() {
        MeasureRun run = new MeasureRun();
        run.start().measure(R.id.iv_mainactbottom_ecg, FragmentBpMeasure.class, 40000);
        run.tap(R.id.bp_measure_calibrate);
        // The calibrate button opens a dialog fragment tagged dialog, whose two spinners pick the
        // cuff reading by position.
        Dialog cuff = ((DialogFragment) run.main.getSupportFragmentManager().findFragmentByTag("dialog")).getDialog();
        ((Spinner) cuff.findViewById(R.id.spinner_measurebp_high)).setSelection(35);
        ((Spinner) cuff.findViewById(R.id.spinner_measurebp_low)).setSelection(20);
        // The looper is idled so the spinner selections are dispatched before the values are
        // confirmed.
        run.idle(100);
        // The band's readings are set only after the dialog's selections, for the measurement that
        // follows the calibration.
        run.band.systolic = 136;
        run.band.diastolic = 86;
        cuff.findViewById(R.id.bt_yes).performClick();
        run.idle(100);
        // Positions 35 and 20 give a standard reading of 135/85 on the band.
        assertArrayEquals(new int[] { 135, 85 }, run.band.getStandardBp());

        run.idle(40000);
        assertEquals("136", run.text(R.id.bp_measure_systolic_data));
        run.doneAndRate(R.id.bp_measure_done, R.id.iv_rate_star3);
        // The key now holds the standard values and then the spinner positions, 135#85#35#20,
        // while the reading shown and uploaded is the band's own 136/86.
        assertEquals("135#85#35#20", PrefUtils.getString(run.app, "bp_measument_to_local", ""));
        run.awaitUploaded("Blood Pressure", "136/86");
        assertEquals("500,620,780,700,560,510,630,790,690,550,",
                ServerReplacement.uploadedFile(run.userId, "Blood Pressure"));
    }

    @Test
    public void ecgFromTheLeftMenu() {
        MeasureRun run = new MeasureRun();
        run.band.ecgVerdict = 1;
        // Of these fifteen samples, the uploaded trace leaves out the first five and keeps the
        // other ten in order.
        run.band.ecgSamples = new int[] { 1200, 1350, 2400, 1300, 1180, 1210, 1190, 1400, 2500, 1250, 1220, 1360, 2450, 1290, 1170 };
        run.start().measure(R.id.layout_leftmenu_ecg, FragmentEcgMeasure.class, 40000);
        // A verdict of 1 is shown as Abnormal.
        assertEquals("Abnormal", run.text(R.id.ecg_measure_data));

        run.doneAndRate(R.id.ecg_measure_done, R.id.iv_rate_star2);
        assertEquals("Abnormal", run.stored("ECG"));
        run.awaitUploaded("ECG", "Abnormal");
        // the trace as the band sent it, from its second notification on
        assertEquals("1210,1190,1400,2500,1250,1220,1360,2450,1290,1170,", ServerReplacement.uploadedFile(run.userId, "ECG"));
    }

    @Test
    public void breathRateFromTheLeftMenu() {
        MeasureRun run = new MeasureRun();
        run.band.breathRate = 18;
        run.start().measure(R.id.layout_leftmenu_breath, FragmentBrMeasure.class, 40000);
        assertEquals("18", run.text(R.id.br_measure_circle_data));

        run.doneAndRate(R.id.br_measure_done, R.id.iv_rate_star5);
        assertEquals("18", run.stored("Breath Rate"));
        run.awaitUploaded("Breath Rate", "18");
        run.awaitNewest(3, "18");
    }

    @Test
    public void moodAndFatigueFromTheLeftMenu() {
        MeasureRun run = new MeasureRun();
        run.band.mood = 2;
        run.band.fatigue = 1;
        run.start().measure(R.id.layout_leftmenu_hrv, FragmentMFMeasure.class, 40000);
        // Mood 2 is shown as Excitement and fatigue 1 as Tired; each is uploaded under its own
        // type and fills its own tile.
        assertEquals("Excitement", run.text(R.id.mf_measure_mood_title_data));
        assertEquals("Tired", run.text(R.id.mf_measure_fatigue_title_data));

        run.doneAndRate(R.id.mf_measure_dong, R.id.iv_rate_star1);
        run.awaitUploaded("Mood", "Excitement");
        run.awaitUploaded("Fatigue", "Tired");
        run.awaitNewest(4, "Excitement");
        run.awaitNewest(5, "Tired");
        // both records stand in the phone's store too (checked once the main screen's work has settled)
        AppRun.until(() -> "Excitement".equals(run.stored("Mood")) && "Tired".equals(run.stored("Fatigue")));
    }

    @Test
    public void allInOneFromTheMainScreen() {
        MeasureRun run = new MeasureRun();
        run.band.heartRate = 70;
        run.band.systolic = 118;
        run.band.diastolic = 76;
        // The all-in-one screen measures longer, so the looper runs for 125000 ms.
        run.start().measure(R.id.iv_mainactbottom_all, FragmentAllMeasure.class, 125000);
        assertEquals("70", run.text(R.id.tv_mainall_hr_show));
        assertEquals("118/76", run.text(R.id.tv_mainall_bp_show));
        // No ECG verdict is set on the band in this test, and the screen shows Normal.
        assertEquals("Normal", run.text(R.id.tv_mainall_ecg_show));

        run.doneAndRate(R.id.iv_measureall_done, R.id.iv_rate_star4);
        assertEquals("70", run.stored("Heart Rate"));
        assertEquals("118/76", run.stored("Blood Pressure"));
        assertEquals("Normal", run.stored("ECG"));
        run.awaitUploaded("Heart Rate", "70");
        run.awaitUploaded("Blood Pressure", "118/76");
        run.awaitUploaded("ECG", "Normal");
        // the traces hold only the band's numbers (J24)
        assertEquals("1210,1190,1400,2500,1250,", ServerReplacement.uploadedFile(run.userId, "ECG"));
        // The blood-pressure trace holds the same ten values as in the single measurement, while
        // the ECG trace holds five.
        assertEquals("500,620,780,700,560,510,630,790,690,550,", ServerReplacement.uploadedFile(run.userId, "Blood Pressure"));
        run.awaitNewest(2, "70");
        run.awaitNewest(0, "118");
    }

    @Test
    public void stepsFromTheLeftMenu() {
        MeasureRun run = new MeasureRun();
        run.band.steps = 2000;
        // Steps open a detail fragment and need only one second; 2000 steps show a distance of
        // 1.5, and the total is stored under Steps.
        run.start().measure(R.id.layout_leftmenu_step_test, DetailStepFragment.class, 1000);
        assertEquals("2000", run.text(R.id.tv_detail_stepstotal));
        assertEquals("1.5", run.text(R.id.tv_detail_steps_distance));
        assertEquals("2000", run.stored("Steps"));
    }
}
