/*
 * Drives the guardian page of the main screen under Robolectric, against the in-process
 * ServerReplacement. Each test first builds a signed-up user through mainScreen, which seeds the
 * user-id preferences before MainActivity is created. It then clicks through the left menu and
 * polls with AppRun.until until the asynchronous server round trip shows up in a view, a toast or
 * the preferences. One test saves thresholds, wipes all preferences and signs in again by email
 * and PIN, so the values it checks can only have come back from the server. The others check the
 * upgrade link for an unpaid user on a small screen, and that saving with no follower ticked
 * clears a guardian flag on the server.
 */
package com.soltetix.w22androidapp.fragment.sos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.soltetix.stubs.server.ServerReplacement;
import com.soltetix.w22androidapp.AppRun;
import com.soltetix.w22androidapp.R;
import com.soltetix.w22androidapp.activity.LoginActivity;
import com.soltetix.w22androidapp.activity.MainActivity;
import com.soltetix.w22androidapp.activity.RegistrationConfirmPINWithEmail;
import com.soltetix.w22androidapp.fragment.MeasureRun;
import com.soltetix.w22androidapp.utils.PrefUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

/** J50: a paid user saves guardian thresholds, which the next sign-in on a new phone reads back; an unpaid one upgrades. */
@RunWith(RobolectricTestRunner.class)
public class GuardiansTest {

    /**
     * Every PrefUtils read and write in these tests goes through this application context.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    /**
     * Selects by index, not by value, so the saved threshold depends on the order of the spinner's
     * adapter items.
     */
    private static void pick(Activity a, int spinner, int position) {
        ((Spinner) a.findViewById(spinner)).setSelection(position);
    }

    /** A signed-up user, paid or not, on the main screen of this phone. */
    private MainActivity mainScreen(String email, String name, boolean paid) {
        // The replacement server must be running before any ids are created, because
        // registeredUser and mainUserId are answered by it.
        ServerReplacement.start();
        String helo = ServerReplacement.registeredUser(email, "", "", name);
        ServerReplacement.setPaid(helo, paid);
        // Both ids are written before MainActivity is built, because the next line creates and
        // sets up the activity in one step.
        PrefUtils.setString(app, "User_Info_UserId_Helo", helo);
        PrefUtils.setString(app, "User_Info_UserId", ServerReplacement.mainUserId(helo));
        // setup() takes the activity through create, start and resume, so its views exist when
        // this returns.
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @Test
    public void paidUsersThresholdsAreSavedAndReadBackAtSignIn() {
        MainActivity main = mainScreen("gina@mail.example", "Gina", true);
        // The guardian page is opened only after VIP_HELO_WORLD_ACCOUNT reads 1, so that it is
        // built for a paid user.
        AppRun.until(() -> PrefUtils.getInt(app, "VIP_HELO_WORLD_ACCOUNT", 0) == 1);

        main.findViewById(R.id.layout_leftmenu_guardian2).performClick();
        // The page is inflated after the menu click, so the test waits until its first spinner can
        // be found.
        AppRun.until(() -> main.findViewById(R.id.spinner_sys_low) != null);
        pick(main, R.id.spinner_sys_low, 2);
        pick(main, R.id.spinner_sys_higher, 1);
        pick(main, R.id.spinner_dys_low, 1);
        pick(main, R.id.spinner_dys_higher, 0);
        pick(main, R.id.spinner_hr_low, 0);
        pick(main, R.id.spinner_br_higher, 0);
        pick(main, R.id.spinner_hr_higher, 3);
        pick(main, R.id.spinner_br_low, 2);
        ((CheckBox) main.findViewById(R.id.radio_button1)).setChecked(true);
        ((CheckBox) main.findViewById(R.id.radio_button2)).setChecked(true);
        // For a paid user, the view that is labelled Upgrade for unpaid users saves the settings.
        main.findViewById(R.id.tv_guardian_upgrade).performClick();
        // The toast carries a custom view, so success is read from its text_view rather than from
        // the toast's own text.
        AppRun.until(() -> ShadowToast.getLatestToast() != null && main.getString(R.string.guardian_sos_success_)
                .equals(((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.text_view)).getText().toString()));

        // A new phone: the sign-in asks for a PIN, then reads the settings back from the server.
        PrefUtils.removeAllSp(app);
        // removeAllSp has dropped the ids and the thresholds, so everything asserted below must be
        // filled in from the server during this sign-in.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.regi_info_email_rb).performClick();
        EditText account = login.findViewById(R.id.registration_account);
        account.setText("gina@mail.example");
        // Fires the account field's editor action as a keyboard's Next key would, before the
        // confirmation field is filled.
        account.onEditorAction(EditorInfo.IME_ACTION_NEXT);
        ((EditText) login.findViewById(R.id.registration_account_Confirm)).setText("gina@mail.example");
        login.findViewById(R.id.get_pin_bt).performClick();
        // The one-element array lets the lambda keep the intent across polls;
        // getNextStartedActivity removes each intent it returns, so a matching one must be saved
        // as soon as it is seen.
        Intent[] pinScreen = new Intent[1];
        AppRun.until(() -> {
            Intent next = shadowOf(login).getNextStartedActivity();
            // Intents without a component are skipped and polling goes on.
            if (next != null && next.getComponent() != null) {
                pinScreen[0] = next;
            }
            return pinScreen[0] != null;
        });
        // Robolectric does not launch started activities, so the PIN screen is built by hand from
        // the captured intent.
        Activity pin = Robolectric.buildActivity(RegistrationConfirmPINWithEmail.class, pinScreen[0]).setup().get();
        ((EditText) pin.findViewById(R.id.regist_pin_et)).setText(ServerReplacement.pinFor("gina@mail.example", "", ""));
        pin.findViewById(R.id.regist_confirm_bt).performClick();
        // A non-empty GUARDIAN_LOWERVALUE_SYSTOLIC marks that the sign-in has stored the guardian
        // settings; the loop below checks all of them.
        AppRun.until(() -> !PrefUtils.getString(app, "GUARDIAN_LOWERVALUE_SYSTOLIC", "").isEmpty());

        // Paired index by index with keys; these are the stored forms of the spinner picks and
        // ticks made above, not the spinner positions.
        String[] expected = {"100", "125", "45", "80", "40", "84", "10", "20", "1", "1", "0"};
        String[] keys = {"LOWERVALUE_SYSTOLIC", "HIGHERVALUE_SYSTOLIC", "LOWERVALUE_DYASTOLIC", "HIGHERVALUE_DYASTOLIC",
                "LOWERVALUE_HEARTRATE", "HIGHERVALUE_HEARTRATE", "LOWERVALUE_BREATHRATE", "HIGHERVALUE_BREATHRATE",
                "NOTIFYONME", "SOS_FUNCTION", "TOMYFOLLOWERONWECARE"};
        for (int i = 0; i < keys.length; i++) {
            // The key is the assertion message, so a failure names the setting that differs.
            assertEquals(keys[i], expected[i], PrefUtils.getString(app, "GUARDIAN_" + keys[i], ""));
        }
    }

    /** J50, J29: on a 360x640 dp phone an unpaid user's guardian page shows "Upgrade" whole, and a tap opens the store. */
    @Test
    @Config(qualifiers = "w360dp-h640dp")
    public void unpaidUserTapsUpgradeAndGetsTheStore() {
        // Unlike the paid tests, nothing waits for the VIP flag before the page is opened.
        MainActivity main = mainScreen("hal@mail.example", "Hal", false);

        main.findViewById(R.id.layout_leftmenu_guardian2).performClick();
        AppRun.until(() -> main.findViewById(R.id.tv_guardian_upgrade) != null);
        // Idling the main looper runs layout; until it runs, the view's height and visible
        // rectangle would both be zero.
        shadowOf(main.getMainLooper()).idle();
        View upgrade = main.findViewById(R.id.tv_guardian_upgrade);
        assertEquals(main.getString(R.string.sos_vip_upgrade), ((TextView) upgrade).getText().toString());
        Rect onScreen = new Rect();
        assertTrue(upgrade.isShown() && upgrade.getHeight() > 0 && upgrade.getGlobalVisibleRect(onScreen));
        // getGlobalVisibleRect clips to the visible area, so a clipped height equal to the full
        // height means the label is not cut off on a 640 dp tall screen.
        assertEquals(upgrade.getHeight(), onScreen.height());
        upgrade.performClick();
        // The intent is read right after the click with no polling, so the click handler itself
        // must start the VIEW activity.
        Intent store = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("https://shop.example/store", store.getDataString());
    }

    /** J50: a follower who was a guardian, left unticked in the picker and saved, is no longer a guardian. */
    @Test
    public void savingWithNoFollowerTickedClearsTheGuardian() {
        MainActivity main = mainScreen("iris@mail.example", "Iris", true);
        String iris = PrefUtils.getString(app, "User_Info_UserId", "");
        String bea = ServerReplacement.mainUserId(ServerReplacement.registeredUser("bea.g@mail.example", "", "", "Bea"));
        // Makes the new user a follower of the signed-in user; the "1" is passed as it stands.
        ServerReplacement.addFollowing(bea, iris, "1");
        // Marks that follower as a guardian directly on the server, so the page opens with a
        // guardian already set; the data is a JSON list, URL-encoded for the form body.
        MeasureRun.post("saveWeCareGuardian.do", "userID=" + iris + "&data="
                + URLEncoder.encode("[{\"friendId\":" + bea + ",\"isGuardian\":1}]", StandardCharsets.UTF_8));
        AppRun.until(() -> PrefUtils.getInt(app, "VIP_HELO_WORLD_ACCOUNT", 0) == 1);

        main.findViewById(R.id.layout_leftmenu_guardian2).performClick();
        AppRun.until(() -> main.findViewById(R.id.ll_radio_button3) != null);
        // Opens the follower picker dialog; the test waits until its confirm button exists.
        main.findViewById(R.id.ll_radio_button3).performClick();
        AppRun.until(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.tv_guardian_confirm) != null);
        Dialog picker = ShadowDialog.getLatestDialog();
        // Confirms without ticking anyone, which leaves the earlier guardian unticked.
        picker.findViewById(R.id.tv_guardian_confirm).performClick();
        main.findViewById(R.id.tv_guardian_upgrade).performClick();
        // Polls the server's follower list on every try until it reports isGuardian 0; a substring
        // match is enough because only one follower exists.
        AppRun.until(() -> MeasureRun.post("friends/findfollowerbycondition.action", "userId=" + iris)
                .contains("\"isGuardian\":0"));
    }
}
