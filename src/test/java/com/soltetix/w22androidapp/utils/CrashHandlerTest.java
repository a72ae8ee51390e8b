/*
 * Checks that the application Robolectric starts has already set a CrashHandler as the default
 * uncaught-exception handler. It then calls the handler directly with an exception and inspects
 * its two effects. One is a single file under LogData in external storage that holds the message.
 * The other is a scheduled alarm whose saved intent starts WelcomeActivity.
 */
package com.soltetix.w22androidapp.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.os.Environment;

import org.robolectric.RuntimeEnvironment;

import com.soltetix.w22androidapp.activity.WelcomeActivity;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

/** J10: the application installs the crash handler, which logs the trace and restarts the launcher. */
@RunWith(RobolectricTestRunner.class)
public class CrashHandlerTest {

    @Test
    public void crashIsLoggedAndTheAppRestartsAtTheLauncher() throws Exception {
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        assertTrue(handler instanceof CrashHandler);

        // Calling the handler on the test thread runs its logging and scheduling without letting
        // any thread die.
        handler.uncaughtException(Thread.currentThread(), new IllegalStateException("crash under test"));

        File[] logs = new File(Environment.getExternalStorageDirectory(), "LogData").listFiles();
        assertEquals(1, logs.length);
        assertTrue(new String(Files.readAllBytes(logs[0].toPath())).contains("crash under test"));
        AlarmManager alarms = (AlarmManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.ALARM_SERVICE);
        // The restart is read from the alarm's PendingIntent, whose saved intent names the
        // activity to start.
        ShadowAlarmManager.ScheduledAlarm restart = shadowOf(alarms).getNextScheduledAlarm();
        assertEquals(WelcomeActivity.class.getName(),
                shadowOf(restart.operation).getSavedIntent().getComponent().getClassName());
    }
}
