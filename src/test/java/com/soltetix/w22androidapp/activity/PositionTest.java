package com.soltetix.w22androidapp.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.soltetix.stubs.server.ServerReplacement;
import com.soltetix.w22androidapp.utils.GetLatAndLng;
import com.soltetix.w22androidapp.utils.PrefUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.UUID;

/** J30: the main screen listens to GPS and keeps each fix as the position readings are uploaded with. */
@RunWith(RobolectricTestRunner.class)
public class PositionTest {

    @Test
    public void aGpsFixBecomesTheReadingsPosition() {
        Context app = RuntimeEnvironment.getApplication();
        ServerReplacement.start();
        String helo = UUID.randomUUID().toString();
        PrefUtils.setString(app, "User_Info_UserId_Helo", helo);
        PrefUtils.setString(app, "User_Info_UserId", ServerReplacement.mainUserId(helo));
        Robolectric.buildActivity(MainActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertArrayEquals(new String[] {"1000", "1000"}, GetLatAndLng.getLatAndLngFromSp(app));

        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(45.4642);
        fix.setLongitude(9.19);
        fix.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        shadowOf(Looper.getMainLooper()).idle();

        assertArrayEquals(new String[] {"45.4642", "9.19"}, GetLatAndLng.getLatAndLngFromSp(app));
    }
}
