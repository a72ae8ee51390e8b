/*
 * Checks the launcher routing: the package's launch intent must name WelcomeActivity, which
 * finishes during setup and starts either sign-in or the main screen, depending on whether a user
 * id is stored.
 */
package com.soltetix.w22androidapp.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import org.robolectric.RuntimeEnvironment;

import com.soltetix.w22androidapp.utils.PrefUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** J01: the launcher sends a new user to sign-in and a signed-in user to the main screen. */
@RunWith(RobolectricTestRunner.class)
public class WelcomeActivityTest {

    private Intent launch() {
        // Resolving the launch intent from the package means the test also fails if the launcher
        // activity is no longer WelcomeActivity.
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.soltetix.w22androidapp");
        assertEquals(WelcomeActivity.class.getName(), launcher.getComponent().getClassName());
        Activity welcome = Robolectric.buildActivity(WelcomeActivity.class, launcher).setup().get();
        // The welcome screen must finish during setup, and the intent it started is then taken
        // from its shadow.
        assertTrue(welcome.isFinishing());
        return shadowOf(welcome).getNextStartedActivity();
    }

    @Test
    public void newUserGoesToSignIn() {
        assertEquals(LoginActivity.class.getName(), launch().getComponent().getClassName());
    }

    @Test
    public void signedInUserGoesToMainScreen() {
        // A stored User_Info_UserId of 7 is enough for the launcher to treat the user as signed
        // in.
        PrefUtils.setString(RuntimeEnvironment.getApplication(), "User_Info_UserId", "7");
        assertEquals(MainActivity.class.getName(), launch().getComponent().getClassName());
    }
}
