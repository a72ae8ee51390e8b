package com.soltetix.w22androidapp.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.widget.TextView;

import com.braveto.helo.GlobalData;
import com.braveto.helo.MyApplication;
import com.soltetix.stubs.server.ServerReplacement;
import com.soltetix.stubs.wristband.Wristband;
import com.soltetix.w22androidapp.AppRun;
import com.soltetix.w22androidapp.R;
import com.soltetix.w22androidapp.activity.MainActivity;
import com.soltetix.w22androidapp.db.DBManager;
import com.soltetix.w22androidapp.db.Person;
import com.soltetix.w22androidapp.fragment.sos.RateStarDialogFragment;
import com.soltetix.w22androidapp.utils.PopToast;
import com.soltetix.w22androidapp.utils.PrefUtils;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.List;

/**
 * Test helper: a signed-in user on the main screen with the stand-in wristband (bound) linked, as a
 * person would be before starting a measurement; then taps, time and what the app kept.
 */
public final class MeasureRun {
    final MyApplication app = MyApplication.mApplication;
    final Wristband band = new Wristband();
    final String userId;
    MainActivity main;

    MeasureRun() {
        ServerReplacement.start();
        ServerReplacement.reset();
        userId = ServerReplacement.mainUserId("500077");
        PrefUtils.setString(app, "User_Info_UserId", userId);
        PrefUtils.setString(app, "User_Info_UserId_Helo", "500077");
        GlobalData.status_Connected = GlobalData.status_Connecting = GlobalData.status_Scanning = false;
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        band.setBound(true);
        PrefUtils.setString(app, "Target", band.address);
        band.advertise();
    }

    /**
     * The app keeps its database and its toast in statics, which would outlive this test's
     * application: the next test gets its own.
     */
    static void forget() {
        new DBManager(RuntimeEnvironment.getApplication()).closeDB();
        try {
            Field toast = PopToast.class.getDeclaredField("mToast");
            toast.setAccessible(true);
            toast.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Opens the main screen and waits for the band to link. */
    MeasureRun start() {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle(3000);
        assertTrue(GlobalData.status_Connected);
        AppRun.until(() -> content() instanceof MainContentFragment);
        return this;
    }

    /** Taps a measurement's entry and lets its screen measure for that long. */
    void measure(int entryId, Class<?> screen, long ms) {
        tap(entryId);
        assertTrue(screen.isInstance(content()));
        idle(ms);
    }

    /** Lets the app's clock run (its countdowns, the band's answers). */
    void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    void tap(int id) {
        main.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    String text(int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    Fragment content() {
        return main.getSupportFragmentManager().findFragmentById(R.id.contentmain_framelayout);
    }

    /** Done, then the stars in the rating dialog; waits for the main screen. */
    void doneAndRate(int doneId, int starId) {
        tap(doneId);
        RateStarDialogFragment rating = null;
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof RateStarDialogFragment) {
                rating = (RateStarDialogFragment) f;
            }
        }
        rating.getDialog().findViewById(starId).performClick();
        rating.getDialog().findViewById(R.id.tv_rate_star_confirm).performClick();
        AppRun.until(() -> content() instanceof MainContentFragment);
    }

    /** The newest row of a type in the local database ("" when none). */
    String stored(String type) {
        List<Person> rows = new DBManager(app).queryFromOneType(userId, type, 0);
        return rows.isEmpty() ? "" : rows.get(0).measureData;
    }

    /** Waits until the server's 3-day timeline (find3DayData.do) holds the reading. */
    void awaitUploaded(String type, String data) {
        String row = "\"measureData\":\"" + data + "\",\"measuredate\"";
        AppRun.until(() -> {
            String day = post("find3DayData.do", "userID=" + userId);
            return day.contains(row) && day.indexOf(row) < day.indexOf("\"measuretype\":\"" + type + "\"");
        });
    }

    /** Waits until the main screen's newest values (its tiles) hold the value at the index. */
    void awaitNewest(int index, String value) {
        AppRun.until(() -> value.equals(MainContentFragment.mainNewestArrayListString[index]));
    }

    /** A form post to the main API, as any client (another phone's app) sends it; the answer. */
    public static String post(String action, String form) {
        return postTo("http://api.w22.example:8080/w22/" + action, form);
    }

    /** A form post to a server's address, as any client sends it; the answer, which must be a 200. */
    public static String postTo(String url, String form) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
            c.setDoOutput(true);
            try (OutputStream out = c.getOutputStream()) {
                out.write(form.getBytes(StandardCharsets.UTF_8));
            }
            assertEquals(200, c.getResponseCode());
            try (InputStream in = c.getInputStream()) {
                return new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }
}
