/*
 * Robolectric tests of how the main screen turns location into the position kept in preferences.
 * The setup signs in a fresh random user, launches MainActivity and checks that the stored
 * position starts as the pair "1000", "1000". Each test then feeds a GPS fix through the shadow
 * LocationManager and waits for that pair to change. A fresh fix is stored as it is, while a fix
 * two hours old makes the app place the Wi-Fi access point in reach instead; that test runs under
 * a security manager that refuses connections made from the main thread.
 */
package com.soltetix.w22androidapp.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.os.NetworkOnMainThreadException;

import com.soltetix.stubs.server.ServerReplacement;
import com.soltetix.w22androidapp.AppRun;
import com.soltetix.w22androidapp.utils.GetLatAndLng;
import com.soltetix.w22androidapp.utils.PrefUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.security.Permission;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

/** J30: the main screen listens to GPS and keeps each fix as the position readings are uploaded with. */
@RunWith(RobolectricTestRunner.class)
public class PositionTest {

    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void mainScreenShown() {
        ServerReplacement.start();
        // A random helo id gives each test an account the server replacement has not seen, since
        // this setup does not reset it.
        String helo = UUID.randomUUID().toString();
        PrefUtils.setString(app, "User_Info_UserId_Helo", helo);
        PrefUtils.setString(app, "User_Info_UserId", ServerReplacement.mainUserId(helo));
        Robolectric.buildActivity(MainActivity.class).setup();
        // Two seconds of looper time let the screen's start-up finish before the default pair is
        // checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertArrayEquals(new String[] {"1000", "1000"}, GetLatAndLng.getLatAndLngFromSp(app));
    }

    /**
     * Feeds a GPS-provider fix at 45.4642, 9.19 with the given time, then idles the looper so the
     * screen's listener handles it before the method returns.
     */
    private void fix(long time) {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(45.4642);
        fix.setLongitude(9.19);
        fix.setTime(time);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aGpsFixBecomesTheReadingsPosition() {
        fix(System.currentTimeMillis());
        // The wait ends once neither stored value is "1000"; the exact fix values are checked only
        // after that.
        AppRun.until(() -> !Arrays.asList(GetLatAndLng.getLatAndLngFromSp(app)).contains("1000"));

        assertArrayEquals(new String[] {"45.4642", "9.19"}, GetLatAndLng.getLatAndLngFromSp(app));
    }

    /** With only an old fix the Wi-Fi in reach is placed by the geolocation service, off the main thread as a phone demands. */
    @Test
    public void anOldFixGivesWayToTheWifiInReach() {
        // A single access point with signal level -50 is the only scan result the app can use.
        ScanResult ap = new ScanResult();
        ap.BSSID = "00:11:22:33:44:55";
        ap.level = -50;
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setScanResults(List.of(ap));
        // The policy applies only during the fix and the wait; finally removes it so other tests
        // run without it, even when the wait fails.
        System.setSecurityManager(new PhoneNetworkPolicy());
        try {
            fix(System.currentTimeMillis() - 2 * 3600000);
            AppRun.until(() -> !Arrays.asList(GetLatAndLng.getLatAndLngFromSp(app)).contains("1000"));
        } finally {
            System.setSecurityManager(null);
        }

        String[] at = GetLatAndLng.getLatAndLngFromSp(app);
        // The stored latitude must differ from the old GPS fix's; the whole pair is the failure
        // message.
        assertFalse(Arrays.toString(at), "45.4642".equals(at[0]));
    }

    /** As a phone does: a connection asked for on the main thread is refused. */
    private static final class PhoneNetworkPolicy extends SecurityManager {
        /**
         * Left empty so that every permission check passes, including the one made when the
         * manager is removed again.
         */
        @Override
        public void checkPermission(Permission perm) {
        }

        @Override
        public void checkConnect(String host, int port) {
            // Only connections made on the main looper's thread throw, so background connections
            // still pass.
            if (Looper.getMainLooper().isCurrentThread()) {
                throw new NetworkOnMainThreadException();
            }
        }
    }
}
