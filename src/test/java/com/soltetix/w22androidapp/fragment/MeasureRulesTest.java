/*
 * Checks what the measuring screens refuse, with the same MeasureRun setup. The band answers too
 * late, reports a systolic of zero, gives an early ECG verdict or an invalid mood, or the link
 * drops. Each case must show the failure panel or return to the main content without keeping a
 * row. A last case turns Bluetooth off and expects a toast instead of a measurement.
 */
package com.soltetix.w22androidapp.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.view.View;
import android.widget.TextView;

import com.braveto.helo.MyApplication;
import com.braveto.helo.ble.WriteToDevice;
import com.soltetix.w22androidapp.R;
import com.soltetix.w22androidapp.utils.PrefUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** What the measuring screens refuse: no answer, a reading they reject, a verdict too early, no band. */
@RunWith(RobolectricTestRunner.class)
@Config(application = MyApplication.class)
public class MeasureRulesTest {

    @After
    public void forgetTheApp() {
        MeasureRun.forget();
    }

    /**
     * The failure panel is looked up on the main activity, so the same check serves the
     * heart-rate, blood-pressure, ECG and mood screens.
     */
    private static boolean failureShown(MeasureRun run) {
        return run.main.findViewById(R.id.rl_measure_fail_all_use).getVisibility() == View.VISIBLE;
    }

    @Test
    public void noAnswerWithinFortySecondsShowsTheFailureAndKeepsNothing() {
        MeasureRun run = new MeasureRun();
        // An answer delay of 60000 ms is longer than the 40000 ms the test waits, so no reading
        // arrives.
        run.band.answerDelayMs = 60000;
        run.start().measure(R.id.iv_mainactbottom_hrv, FragmentHrMeasure.class, 40000);
        assertTrue(failureShown(run));
        assertEquals("--", run.text(R.id.hr_measure_circle_data));

        // Done after a failure returns to the main content and leaves no database row.
        run.tap(R.id.hr_measure_done);
        assertTrue(run.content() instanceof MainContentFragment);
        assertEquals("", run.stored("Heart Rate"));

        // A second measurement in the same run also gets no answer, and its time field shows the
        // failed string.
        run.measure(R.id.layout_leftmenu_blood, FragmentBpMeasure.class, 40000);
        assertTrue(failureShown(run) && run.main.findViewById(R.id.bp_measure_time).isShown());
        assertEquals(run.app.getString(R.string.str_failed), run.text(R.id.bp_measure_time));
    }

    @Test
    public void aRepeatWithoutAnAnswerShowsTheFailureNotThePreviousReading() {
        MeasureRun run = new MeasureRun();
        run.band.heartRate = 64;
        run.start().measure(R.id.iv_mainactbottom_hrv, FragmentHrMeasure.class, 40000);
        assertEquals("64", run.text(R.id.hr_measure_circle_data));

        // The delay is set only after the first reading, so just the repeat goes unanswered; the
        // circle must show -- again rather than keep 64.
        run.band.answerDelayMs = 60000;
        run.tap(R.id.hr_measure_repeat);
        run.idle(40000);
        assertTrue(failureShown(run));
        assertEquals("--", run.text(R.id.hr_measure_circle_data));
        run.tap(R.id.hr_measure_done);
        assertTrue(run.content() instanceof MainContentFragment);
        assertEquals("", run.stored("Heart Rate"));
    }

    @Test
    public void aBloodPressureOfZeroIsNeitherShownNorKept() {
        MeasureRun run = new MeasureRun();
        // A systolic of zero must not be shown, and must leave neither a database row nor a
        // calibration key.
        run.band.systolic = 0;
        run.start().measure(R.id.layout_leftmenu_blood, FragmentBpMeasure.class, 40000);
        assertTrue(!run.text(R.id.bp_measure_systolic_data).equals("0"));

        run.tap(R.id.bp_measure_done);
        assertTrue(run.content() instanceof MainContentFragment);
        assertEquals("", run.stored("Blood Pressure"));
        assertEquals("", PrefUtils.getString(run.app, "bp_measument_to_local", ""));
    }

    @Test
    public void anEcgVerdictInTheFirstTenSecondsIsIgnored() {
        MeasureRun run = new MeasureRun();
        // The verdict arrives at 5000 ms, inside the first ten seconds, so the screen ignores it
        // and ends with the failure.
        run.band.ecgVerdictDelayMs = 5000;
        run.start().measure(R.id.layout_leftmenu_ecg, FragmentEcgMeasure.class, 40000);
        assertTrue(failureShown(run));
        assertEquals("--", run.text(R.id.ecg_measure_data));
    }

    @Test
    public void anInvalidMoodShowsTheFailure() {
        MeasureRun run = new MeasureRun();
        // Mood 3 is not accepted, unlike the 2 that shows Excitement, so the failure panel
        // appears.
        run.band.mood = 3;
        run.start().measure(R.id.layout_leftmenu_hrv, FragmentMFMeasure.class, 40000);
        assertTrue(failureShown(run));
        assertEquals("--", run.text(R.id.mf_measure_mood_title_data));
    }

    @Test
    public void aBandLostDuringAMeasurementReturnsToTheMainScreen() {
        MeasureRun run = new MeasureRun();
        run.band.answerDelayMs = 60000;
        // Only 1000 ms are measured before letMeashineDown is called; 100 ms later the main
        // content must be back with nothing stored.
        run.start().measure(R.id.iv_mainactbottom_hrv, FragmentHrMeasure.class, 1000);
        WriteToDevice.letMeashineDown(run.app);
        run.idle(100);
        assertTrue(run.content() instanceof MainContentFragment);
        assertEquals("", run.stored("Heart Rate"));
    }

    @Test
    public void withoutTheBandNoMeasurementStarts() {
        MeasureRun run = new MeasureRun();
        // Bluetooth is switched off and the main activity is built directly, skipping start(),
        // which asserts a connection.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        run.main = org.robolectric.Robolectric.buildActivity(com.soltetix.w22androidapp.activity.MainActivity.class).setup().get();
        run.tap(R.id.iv_mainactbottom_all);
        assertTrue(run.content() instanceof MainContentFragment);
        // The toast's text is read from the text_view in its custom view and must be the no-link
        // message.
        assertEquals(run.app.getString(R.string.ble_connect_status_ble_nolinkble), 
                ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.text_view)).getText().toString());
    }
}
