package com.soltetix.w22androidapp.fragment;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.soltetix.stubs.server.ServerReplacement;
import com.soltetix.w22androidapp.R;
import com.soltetix.w22androidapp.activity.LeftMenuChildActivity;
import com.soltetix.w22androidapp.utils.PrefUtils;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.UUID;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/** Test support: a signed-in user whose readings the server replacement holds, and the report screen. */
final class ReportScreen {

    private ReportScreen() {
    }

    /** A new main-API user (as sign-in makes it), stored as the signed-in user; returns its id. */
    static String signIn() {
        ServerReplacement.start();
        String id = ServerReplacement.mainUserId(UUID.randomUUID().toString());
        PrefUtils.setString(RuntimeEnvironment.getApplication(), "User_Info_UserId", id);
        return id;
    }

    /** Names the phone's networks as a device does (Robolectric's default ones carry no type name). */
    static void nameNetworks() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        for (NetworkInfo n : cm.getAllNetworkInfo()) {
            ReflectionHelpers.setField(n, "mTypeName", n.getType() == ConnectivityManager.TYPE_WIFI ? "WIFI" : "MOBILE");
        }
    }

    /** The report as the left menu's "My report" opens it: LeftMenuChildActivity with the menu's intent. */
    static FragmentActivity open() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LeftMenuChildActivity.class);
        intent.putExtra("title", RuntimeEnvironment.getApplication().getString(R.string.str_Myreport));
        FragmentActivity a = Robolectric.buildActivity(LeftMenuChildActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper();
        return a;
    }

    static void click(Activity a, int id) {
        a.findViewById(id).performClick();
        ShadowLooper.idleMainLooper();
    }

    static String text(Activity a, int id) {
        View v = a.findViewById(id);
        return v == null ? null : ((TextView) v).getText().toString();
    }

    /** The text of the latest toast (the app's toasts carry their text in a view of their own). */
    static String toastText() {
        Toast t = ShadowToast.getLatestToast();
        return t == null ? null : findText(t.getView());
    }

    private static String findText(View v) {
        if (v instanceof TextView) {
            return ((TextView) v).getText().toString();
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            String t = findText(((ViewGroup) v).getChildAt(i));
            if (t != null) {
                return t;
            }
        }
        return null;
    }

    /** Runs the main looper until cond holds (the screens fetch on worker threads), at most 10 s. */
    static boolean waitFor(BooleanSupplier cond) throws InterruptedException {
        return waitFor(cond, 10000);
    }

    static boolean waitFor(BooleanSupplier cond, long millis) throws InterruptedException {
        for (long end = System.currentTimeMillis() + millis; System.currentTimeMillis() < end; Thread.sleep(20)) {
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
            if (cond.getAsBoolean()) {
                return true;
            }
        }
        return false;
    }

    static void waitForText(Activity a, int id, String expected) throws InterruptedException {
        waitFor(() -> expected.equals(text(a, id)));
        assertEquals(expected, text(a, id));
    }
}
