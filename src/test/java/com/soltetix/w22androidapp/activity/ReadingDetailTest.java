/*
 * Robolectric tests of the detail pages reached from the main screen's timeline. The setup signs
 * in through MainActivityTest.signIn, seeds today's readings of every kind on the server
 * replacement and launches the main screen through the welcome screen. It then waits for the day's
 * nine rows and expands the day. open taps a row and builds the ChildMainClickDataActivity that
 * the tap started. The tests check the figures each page shows, the share round trip through
 * ShareActivity and the breath-rate chart's band for a high value.
 */
package com.soltetix.w22androidapp.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.soltetix.stubs.server.ServerReplacement;
import com.soltetix.w22androidapp.AppRun;
import com.soltetix.w22androidapp.R;
import com.soltetix.w22androidapp.db.DBManager;
import com.soltetix.w22androidapp.view.BrDetailDataView;
import com.soltetix.w22androidapp.view.IphoneTreeView;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

/** A reading's detail page opened from the main screen's timeline (J32), and sharing it (J33). */
@RunWith(RobolectricTestRunner.class)
public class ReadingDetailTest {

    private Context ctx;
    private IphoneTreeView timeline;

    @Before
    public void signedInWithReadings() {
        ctx = RuntimeEnvironment.getApplication();
        String userId = MainActivityTest.signIn(ctx, "900011");
        // The trailing space in the pattern lets each reading's time be appended directly, as in
        // "yyyy-MM-dd 08:10:00".
        String today = new SimpleDateFormat("yyyy-MM-dd ", Locale.US).format(new Date());
        String[][] readings = { { "Heart Rate", "72", "08:10" }, { "Blood Pressure", "121/79", "09:20" },
                { "Breath Rate", "16", "08:30" }, { "ECG", "Normal", "08:40" }, { "Mood", "Calm", "08:50" },
                { "Fatigue", "Tired", "08:55" }, { "Steps", "1200", "07:00" }, { "Steps", "3000", "10:00" },
                { "SLEEP LIGHT", "300", "02:00" }, { "SLEEP DEEP", "150", "03:00" }, { "TURN OVER", "1", "04:00" },
                { "Sleep", "7:30", "06:30" } };
        for (String[] r : readings) {
            ServerReplacement.addReading(userId, r[0], r[1], today + r[2] + ":00");
        }
        Activity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, shadowOf(welcome).getNextStartedActivity()).setup().get();
        timeline = main.findViewById(R.id.iphone_tree_view);
        // Twelve readings make nine rows: the two steps readings stay separate rows, and the
        // sleep, light, deep and turn-over readings make a single Sleep row.
        AppRun.until(() -> timeline.getExpandableListAdapter().getChildrenCount(0) == 9);
        // Flat position 0 is the day's group header, so this click expands the day.
        timeline.performItemClick(null, 0, 0); // opens the day
        assertTrue(timeline.isGroupExpanded(0));
        // Drains every intent started so far, so the next getNextStartedActivity returns the
        // detail page that the row tap starts.
        while (shadowOf(main).getNextStartedActivity() != null) {
            // what the main screen asked for on its own (turning Bluetooth on)
        }
    }

    @After
    public void closeStore() {
        // The app keeps its database handle in static fields, which outlive this test's files.
        new DBManager(ctx).closeDB();
    }

    /** Taps the timeline's row and opens the detail page it starts. */
    private ChildMainClickDataActivity open(int row) {
        // The row inside group 0 is turned into its flat list position, which counts the group
        // header, before the click.
        timeline.performItemClick(null, timeline.getFlatListPosition(ExpandableListView.getPackedPositionForChild(0, row)), 0);
        Intent next = shadowOf((Activity) timeline.getContext()).getNextStartedActivity();
        ChildMainClickDataActivity detail = Robolectric.buildActivity(ChildMainClickDataActivity.class, next).setup().get();
        AppRun.until(() -> detail.getSupportFragmentManager().findFragmentById(R.id.mainclickdata_framelayout) != null);
        return detail;
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Opens rows from 0 upward until one's title matches. There is no upper bound, so a missing
     * title keeps going until open fails on a row that does not exist.
     */
    private int rowOf(String title) {
        for (int row = 0;; row++) {
            ChildMainClickDataActivity d = open(row);
            if (title.equals(d.getIntent().getStringExtra("title"))) {
                return row;
            }
        }
    }

    @Test
    public void eachKindOfReadingOpensItsDetail() {
        Map<String, Object[]> pages = new HashMap<>(); // title -> the page's views and what they show
        pages.put("Heart Rate", new Object[] { R.id.tv_hr_day__detail_up_data, "72" });
        pages.put("Blood Pressure", new Object[] { R.id.tv_bp_day__detail_up_data, "121/79" });
        pages.put("Breath Rate", new Object[] { R.id.tv_br_day__detail_up_data, "16" });
        pages.put("ECG", new Object[] { R.id.tv_ecg_day__detail_up_data, "Normal" });
        pages.put("Mood", new Object[] { R.id.tv_mood_day__detail_up_data, ctx.getString(R.string.main_Calm) });
        pages.put("Fatigue", new Object[] { R.id.tv_fatigue_day__detail_up_data, ctx.getString(R.string.main_Tired) });
        // The day's steps, their distance (km) and calories.
        pages.put("Steps", new Object[] { R.id.tv_detail_stepstotal, "3000", R.id.tv_detail_steps_distance, "2.3",
                R.id.tv_detail_steps_kll_day, "123" });
        // Light 300 + deep 150 minutes of the night (07:30, deep 02:30), one turn-over.
        pages.put("Sleep", new Object[] { R.id.tv_detail_special_sleepdata_hourdata1, "07", R.id.tv_detail_cloud_sleepdata_data, "30",
                R.id.tv_detail_special_Deepdata_hourdata, "02", R.id.tv_detail_special_Deepdata_data, "30",
                R.id.tv_detail_special_Wakeupsdata_data, "1" });

        // Each of the nine rows is opened once. A page's entry is removed when it is checked, so
        // the final size check names any kind of reading whose page never opened.
        for (int row = 0; row < 9; row++) {
            ChildMainClickDataActivity d = open(row);
            if ("1200".equals(d.getIntent().getStringExtra("data"))) {
                continue; // the day's earlier steps reading: the same page as the later one
            }
            String title = d.getIntent().getStringExtra("title");
            Object[] page = pages.remove(title);
            for (int i = 0; i < page.length; i += 2) {
                assertEquals(title, page[i + 1], text(d, (Integer) page[i]));
            }
            if (title.equals("Steps")) {
                // The chart's hourly bars come from the readings the main screen stored.
                float[] bars = ReflectionHelpers.getField(d.getSupportFragmentManager().getFragments().get(0), "dataStepArray");
                // dataStepArray is indexed by hour, so the 07:00 reading of 1200 is bar 7 and the
                // 10:00 reading of 3000 is bar 10.
                assertEquals(1200f, bars[7], 0);
                assertEquals(3000f, bars[10], 0);
            }
        }
        assertEquals("pages not opened: " + pages.keySet(), 0, pages.size());
    }

    @Test
    public void sharingASleepReadingReturnsToItsDetailWithThePicture() {
        ChildMainClickDataActivity detail = open(rowOf("Sleep"));
        detail.findViewById(R.id.tv_sleep_day_detail_share).performClick();
        ShadowActivity.IntentForResult asked = shadowOf(detail).getNextStartedActivityForResult();
        // The page asks for a result with request code 8. ShareActivity shows the night's 07:30
        // and finishes itself during setup.
        assertEquals(8, asked.requestCode);
        ShareActivity share = Robolectric.buildActivity(ShareActivity.class, asked.intent).setup().get();
        assertEquals("07:30", text(share, R.id.share_value));
        assertTrue(share.isFinishing());

        // ShareActivity's result is fed back to the detail page, which then starts a chooser. The
        // chooser's stream must be a non-empty file at the same path as the filePath extra the
        // share returned.
        shadowOf(detail).receiveResult(asked.intent, shadowOf(share).getResultCode(), shadowOf(share).getResultIntent());
        Intent chooser = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Uri picture = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getParcelableExtra(Intent.EXTRA_STREAM);
        assertTrue(new File(picture.getPath()).length() > 0);
        assertEquals(shadowOf(share).getResultIntent().getStringExtra("filePath"), picture.getPath());
    }

    @Test
    public void breathRateOfFiftyOrMoreAfterAnEarlierReading() {
        ChildMainClickDataActivity detail = open(rowOf("Breath Rate"));
        BrDetailDataView chart = detail.findViewById(R.id.dataview_br_day_detail);
        // The chart is laid out at 600×345, the size of the bitmap it draws into, so drawing
        // computes its bars for that size.
        Canvas canvas = new Canvas(Bitmap.createBitmap(600, 345, Bitmap.Config.ARGB_8888));
        chart.layout(0, 0, 600, 345);
        chart.draw(canvas); // the page's 16
        // The page's reading of 16 puts the chart in band 3; setData(55) then moves it to band 6,
        // and datatrue1 becomes 10.
        assertEquals(3, (int) ReflectionHelpers.getField(chart, "isNormal"));
        chart.setData(55);
        chart.draw(canvas);
        assertEquals(6, (int) ReflectionHelpers.getField(chart, "isNormal")); // the top band
        assertEquals(10f, (float) ReflectionHelpers.getField(chart, "datatrue1"), 0); // the bar reaches the top grid line
    }
}
