/*
 * Builds band record frames with the BLE layer's own helpers and broadcasts them as that layer
 * would. It then checks what the receiver keeps in the DBManager store and in the offline JSON
 * queue held in preferences. Each record call sends one broadcast and idles the main looper, so
 * every assertion sees the receiver's work done. Rows are read back for user 41, the id signed in
 * before each test.
 */
package com.soltetix.w22androidapp.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.braveto.helo.GlobalData;
import com.braveto.helo.ble.BluetoothLeService;
import com.soltetix.w22androidapp.db.DBManager;
import com.soltetix.w22androidapp.db.Person;
import com.soltetix.w22androidapp.utils.PrefUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/** The rules LoadDataReceiver reads the band's records by, as the BLE layer broadcasts them. */
@RunWith(RobolectricTestRunner.class)
public class LoadDataReceiverTest {

    private final Context app = RuntimeEnvironment.getApplication();
    /** A minute ago, whole seconds. */
    private final long when = (System.currentTimeMillis() - 60000) / 1000 * 1000;

    @Before
    public void signedIn() {
        PrefUtils.setString(app, "User_Info_UserId", "41");
        PrefUtils.setString(app, "Target", "C4:7F:51:00:22:01");
    }

    @After
    public void settle() {
        // the receiver's 3-second notification countdowns run out before the next test
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        new DBManager(app).closeDB();
    }

    /** A record frame as the band sends it: type, device-local seconds and a 4-byte value, little-endian. */
    private void record(String action, int type, long epochMs, byte... value) {
        // Nine bytes: the type at 0, the time at 1 to 4, and the value at 5 to 8; a shorter value
        // leaves its high bytes zero.
        byte[] p = new byte[9];
        p[0] = (byte) type;
        // Adding the zone's raw offset turns UTC milliseconds into the band's device-local
        // seconds, truncated to int.
        BluetoothLeService.writeIntLE(p, 1, (int) ((epochMs + TimeZone.getDefault().getRawOffset()) / 1000));
        System.arraycopy(value, 0, p, 5, value.length);
        String hex = BluetoothLeService.toHex(BluetoothLeService.frame(BluetoothLeService.GROUP_MEASURE,
                BluetoothLeService.CMD_RECORD, p));
        app.sendBroadcast(new Intent(action).putExtra(action, hex));
        // Broadcasts are delivered on the main looper, so idling runs the receiver before the
        // caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void record(int type, byte... value) {
        record(BluetoothLeService.ACTION_GATT_LOAD_DATA, type, when, value);
    }

    private List<String> stored() {
        List<String> out = new ArrayList<>();
        for (Person p : new DBManager(app).query("41")) {
            out.add(p.measuretype + "=" + p.measureData);
        }
        return out;
    }

    private JSONArray queued() {
        // With nothing stored, the default parses to an empty array.
        return JSON.parseArray(PrefUtils.getString(app, "offline_data_json_string", "[]"));
    }

    @Test
    public void eachTypeIsKeptUnderItsNameAndInvalidOnesAreNot() {
        record(2, (byte) 72);
        record(3, (byte) 90);
        record(4, (byte) 30);
        record(5, (byte) 2);
        record(5, (byte) 3);
        record(6, (byte) 1);
        record(7, (byte) 18);
        record(8, (byte) 131, (byte) 84);
        // A blood pressure whose first byte is zero is invalid, so it produces no row.
        record(8, (byte) 0, (byte) 84);
        record(9, (byte) 1);
        String sleep = BluetoothLeService.ACTION_GATT_LOAD_DATA_SLEEP;
        record(sleep, 1, when, (byte) 95);
        record(sleep, 2, when, (byte) 40);
        record(sleep, 3, when);

        String at = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date(when));
        // Thirteen records go in and nine rows come out: types 3 and 4, mood value 3 and the
        // zero-systolic pressure are dropped. The turn-over row holds the record's formatted time
        // as its value.
        assertEquals(List.of("Heart Rate=72", "Mood=Excitement", "Fatigue=Tired", "Breath Rate=18",
                "Blood Pressure=131/84", "ECG=Abnormal", "SLEEP LIGHT=95", "SLEEP DEEP=40", "TURN OVER=" + at),
                stored());
        assertEquals(9, queued().size());
    }

    @Test
    public void timeAndValueAreLittleEndian() {
        // 0x00012345 read little-endian is 74565.
        record(1, (byte) 0x45, (byte) 0x23, (byte) 0x01, (byte) 0x00);

        Person row = new DBManager(app).query("41").get(0);
        assertEquals("Steps", row.measuretype);
        assertEquals("74565", row.measureData);
        assertEquals(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date(when)),
                row.measuredate);
        // The queue keeps the time as epoch milliseconds, converted back from device-local
        // seconds.
        assertEquals(when, queued().getJSONObject(0).getLongValue("time"));
        assertEquals("74565", queued().getJSONObject(0).getString("measureData"));
    }

    /** J26: while the app is paused each step record is kept, though one 5000-step block is notified once. */
    @Test
    public void stepsWhileTheAppIsPausedAreAllKept() {
        GlobalData.isOnPause = true;
        record(1, (byte) 0x6e, (byte) 0x14);
        // 0x146e is 5230 and 0x1518 is 5400.
        record(1, (byte) 0x18, (byte) 0x15);

        assertEquals(List.of("Steps=5230", "Steps=5400"), stored());
        assertEquals(2, queued().size());
    }

    @Test
    public void aRecordDatedInTheFutureIsDropped() {
        // An hour ahead of the phone's clock, so the receiver keeps neither a row nor a queue
        // entry.
        record(BluetoothLeService.ACTION_GATT_LOAD_DATA, 2, System.currentTimeMillis() + 3600000, (byte) 80);

        assertTrue(stored().isEmpty());
        assertTrue(queued().isEmpty());
    }
}
