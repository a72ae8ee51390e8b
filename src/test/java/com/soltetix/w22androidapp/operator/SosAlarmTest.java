/*
 * Checks the SOS alarm path under Robolectric with ServerReplacement. The app sends an SMS to the
 * contact stored as User_info_sos_prefix1 plus User_info_sos_number1, posts an alarm that the
 * server records, and broadcasts BLE_SOS_REQUEST_OK or BLE_SOS_REQUEST_FAIL. One test starts it
 * from the Wristband stub's SOS key, after a simulated GPS fix and BLE connection. The others call
 * ContentMainHelper.sendSosRequest directly, once with only a Wi-Fi scan result to give the
 * position and once with no position at all. Counting broadcasts through sent is the wait
 * condition in each test.
 */
package com.soltetix.w22androidapp.operator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.telephony.SmsManager;

import com.braveto.helo.GlobalData;
import com.braveto.helo.MyApplication;
import com.soltetix.stubs.server.ServerReplacement;
import com.soltetix.stubs.wristband.Wristband;
import com.soltetix.w22androidapp.AppRun;
import com.soltetix.w22androidapp.R;
import com.soltetix.w22androidapp.helper.ContentMainHelper;
import com.soltetix.w22androidapp.utils.PrefUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSmsManager;

import java.time.Duration;
import java.util.List;
import java.util.UUID;

/** J48: the wristband's SOS key sends the position by SMS to the SOS contact and the alarm to the server. */
@RunWith(RobolectricTestRunner.class)
public class SosAlarmTest {

    /**
     * The static application instance, whose shadow records the broadcasts that sent counts.
     */
    private final MyApplication app = MyApplication.mApplication;

    /**
     * Counts the broadcasts with this action sent so far; the tests wait for exactly one.
     */
    private long sent(String action) {
        return shadowOf(app).getBroadcastIntents().stream().map(Intent::getAction).filter(action::equals).count();
    }

    @Test
    public void sosKeySendsThePositionToTheContactAndTheServer() {
        ServerReplacement.start();
        String user = ServerReplacement.mainUserId(UUID.randomUUID().toString());
        PrefUtils.setString(app, "User_Info_UserId", user);
        PrefUtils.setString(app, "USER_INFO_NAME", "Anna");
        PrefUtils.setString(app, "User_info_sos_number1", "7700900123");
        // Prefix and number are stored separately, and the SMS destination asserted below is +44
        // followed by the number.
        PrefUtils.setString(app, "User_info_sos_prefix1", "+44");
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(45.4642);
        fix.setLongitude(9.19);
        // The fix is stamped with the current time, so it counts as recent.
        fix.setTime(System.currentTimeMillis());
        shadowOf(lm).simulateLocation(fix);

        // These connection flags are static, so they are reset before the scan.
        GlobalData.status_Connected = GlobalData.status_Connecting = GlobalData.status_Scanning = false;
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        Wristband band = new Wristband();
        band.advertise();
        band.setBound(true);
        // Target is set to the stub's address before the scan starts.
        PrefUtils.setString(app, "Target", band.address);
        MyApplication.scanLeDevice(app, true);
        // 100 ms of main-looper time lets the scan find the stub and connect; the assertion
        // confirms the connection before the key is pressed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertTrue(GlobalData.status_Connected);

        band.pressSos();
        AppRun.until(() -> sent("com.braveto.helo.BLE_SOS_REQUEST_OK") == 1);

        ShadowSmsManager.TextSmsParams sms = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
        assertEquals("+447700900123", sms.getDestinationAddress());
        // The SMS ends with the fix as latitude,longitude, 45.4642 then 9.19.
        assertTrue(sms.getText(), sms.getText().endsWith("maps?q=loc:45.4642,9.19"));
        List<String> alarms = ServerReplacement.alarms(user);
        assertEquals(1, alarms.size());
        // The alarm details carry the name, then longitude before latitude.
        assertTrue(alarms.get(0), alarms.get(0).startsWith("sendIosMail.do")
                && alarms.get(0).contains("details=SOS/Anna /9.19/45.4642"));
    }

    /** Without a recent GPS fix the position comes from the access points in reach (geolocation over https). */
    @Test
    public void withoutGpsThePositionComesFromWifi() {
        ServerReplacement.start();
        String user = ServerReplacement.mainUserId(UUID.randomUUID().toString());
        PrefUtils.setString(app, "User_Info_UserId", user);
        PrefUtils.setString(app, "User_info_sos_number1", "7700900123");
        PrefUtils.setString(app, "User_info_sos_prefix1", "+44");
        ScanResult ap = new ScanResult();
        ap.BSSID = "00:11:22:33:44:55";
        ap.level = -50;
        // One access point with a BSSID and a signal level is all that is in reach.
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setScanResults(List.of(ap));

        ContentMainHelper.sendSosRequest(app);
        AppRun.until(() -> sent("com.braveto.helo.BLE_SOS_REQUEST_OK") == 1);

        List<String> alarms = ServerReplacement.alarms(user);
        assertEquals(1, alarms.size());
        // /0/0 would be a longitude and latitude of 0, so its absence means a position was found
        // from Wi-Fi.
        assertFalse(alarms.get(0), alarms.get(0).contains("/0/0"));
        String text = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getText();
        String at = text.substring(text.indexOf("loc:") + 4);
        String[] latLng = at.split(",");
        // Takes the text after "loc:", splits it into latitude and longitude, and checks the alarm
        // holds them in reverse order, as in the GPS test.
        assertTrue(alarms.get(0), alarms.get(0).contains("/" + latLng[1] + "/" + latLng[0]));
    }

    /** Without any position the alarm still goes out by SMS, without coordinates, also when it fits one SMS. */
    @Test
    public void withoutAnyPositionTheShortAlarmStillGoesOutBySms() {
        ServerReplacement.start();
        String user = ServerReplacement.mainUserId(UUID.randomUUID().toString());
        PrefUtils.setString(app, "User_Info_UserId", user);
        PrefUtils.setString(app, "User_info_sos_number1", "7700900123");
        PrefUtils.setString(app, "User_info_sos_prefix1", "+44");

        ContentMainHelper.sendSosRequest(app);
        // With no position the request ends in the FAIL broadcast, yet the SMS below is still
        // sent.
        AppRun.until(() -> sent("com.braveto.helo.BLE_SOS_REQUEST_FAIL") == 1);

        ShadowSmsManager.TextSmsParams sms = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
        assertNotNull(sms);
        assertEquals("+447700900123", sms.getDestinationAddress());
        // In place of coordinates, the text ends with ": " followed by the location_missed string.
        assertTrue(sms.getText(), sms.getText().endsWith(": " + app.getString(R.string.location_missed)));
    }
}
