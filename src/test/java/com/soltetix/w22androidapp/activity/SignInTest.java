/*
 * Drives the sign-in, PIN, welcome and profile screens under Robolectric against a local server
 * that is started and reset before each test. The helpers chain together: signIn fills in the
 * account and asks for a PIN, next waits for the activity a screen starts and takes its intent,
 * confirm opens the PIN screen that intent names and submits a PIN, and profileForm steps from the
 * welcome screen to the profile form. Results are checked in three places: the intents started,
 * the values kept through PrefUtils, and the profile the registration service returns over HTTP.
 */
package com.soltetix.w22androidapp.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;


import com.soltetix.stubs.server.ServerReplacement;
import com.soltetix.w22androidapp.AppRun;
import com.soltetix.w22androidapp.R;
import com.soltetix.w22androidapp.constant.CountrySpinnerItem;
import com.soltetix.w22androidapp.fragment.MeasureRun;
import com.soltetix.w22androidapp.utils.PrefUtils;
import com.soltetix.w22androidapp.utils.UserInformationUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * J02-J04: registration by e-mail and by phone, the PIN, the profile form and a returning user's
 * sign-in, from the sign-in screen through the server replacement; and what the screens refuse.
 */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {

    /**
     * The one application context used for every PrefUtils read and write, so the checks see what
     * the screens saved.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    /**
     * Runs before every test, so each test starts from the server's reset state rather than from
     * what an earlier test registered.
     */
    @Before
    public void server() {
        ServerReplacement.start();
        ServerReplacement.reset();
    }

    /** The sign-in screen with the account typed twice (e-mail, or phone with the country picked). */
    private LoginActivity signIn(String account, String country) {
        // setup() takes the activity through create, start and resume, so its views exist before
        // any click.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // A null country means e-mail registration, chosen by clicking the e-mail radio button;
        // otherwise only the country spinner is set and the screen's mode is left as it is.
        if (country == null) {
            login.findViewById(R.id.regi_info_email_rb).performClick();
        } else {
            Spinner spinner = login.findViewById(R.id.countrySpinner);
            // Every item is scanned without stopping, so if names repeat the last match wins; an
            // unknown country leaves the selection unchanged.
            for (int i = 0; i < spinner.getCount(); i++) {
                if (((CountrySpinnerItem) spinner.getItemAtPosition(i)).getName().equals(country)) {
                    spinner.setSelection(i);
                }
            }
            // The spinner's selection callback can be dispatched through the main looper, so the
            // looper is idled before typing; otherwise the country change might not be applied
            // when the PIN is requested.
            shadowOf(Looper.getMainLooper()).idle();
        }
        EditText first = login.findViewById(R.id.registration_account);
        first.setText(account);
        // Pressing Next on the first field happens before the confirmation field is filled, as a
        // user would do; aCorrectedAccountIsTheOneConfirmed depends on what this step keeps.
        first.onEditorAction(EditorInfo.IME_ACTION_NEXT);
        ((EditText) login.findViewById(R.id.registration_account_Confirm)).setText(account);
        // Returns without waiting: callers use next to wait for the screen this click starts, or
        // check the field's error when nothing should start.
        login.findViewById(R.id.get_pin_bt).performClick();
        return login;
    }

    /**
     * Waits until the activity has started another one, using peek so the queue is left alone
     * while waiting, then get takes that intent off the queue so a later call sees the following
     * start.
     */
    private static Intent next(Activity activity) {
        AppRun.until(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }

    /** The PIN screen the intent names, with the PIN typed and confirmed. */
    private Activity confirm(Intent intent, String pin) {
        // The PIN screen is chosen by the target class name: a name ending in Phone opens
        // RegistrationConfirmPINWithPhone, and any other name opens the e-mail screen.
        Class<? extends Activity> type = intent.getComponent().getClassName().endsWith("Phone")
                ? RegistrationConfirmPINWithPhone.class : RegistrationConfirmPINWithEmail.class;
        // Built with the received intent so the screen gets the extras, such as prefix and
        // countryName, that the sign-in screen put in it.
        Activity screen = Robolectric.buildActivity(type, intent).setup().get();
        ((EditText) screen.findViewById(R.id.regist_pin_et)).setText(pin);
        // The outcome of the confirm click is not awaited here; callers wait either with next or
        // for the error on the PIN field.
        screen.findViewById(R.id.regist_confirm_bt).performClick();
        return screen;
    }

    @Test
    public void newUserRegistersByEmailAndFillsInTheProfile() {
        // USER_LOGIN_ACCOUNT is read as soon as the PIN screen is requested, so the sign-in screen
        // must store the account before the PIN step.
        Intent pinScreen = next(signIn("anna@mail.example", null));
        assertEquals(RegistrationConfirmPINWithEmail.class.getName(), pinScreen.getComponent().getClassName());
        assertEquals("anna@mail.example", PrefUtils.getString(app, "USER_LOGIN_ACCOUNT", ""));

        // pinFor takes the e-mail, the prefix and the phone number; for e-mail registration the
        // two phone parts are empty strings.
        Intent wgn = next(confirm(pinScreen, ServerReplacement.pinFor("anna@mail.example", "", "")));
        assertEquals(WGNActivity.class.getName(), wgn.getComponent().getClassName());
        assertEquals("anna@mail.example", wgn.getStringExtra("email"));
        // The user id must parse as a positive integer; an empty value makes parseInt throw, and
        // the test fails.
        assertTrue(Integer.parseInt(PrefUtils.getString(app, "User_Info_UserId", "")) > 0);
        assertTrue(!PrefUtils.getString(app, "User_Info_UserId_Helo", "").isEmpty());

        // J04: the welcome step leads to the profile form, whose saving opens the main screen.
        ActivityController<RegistrationPersonalInfoActivity> form = profileForm(wgn);
        // The controller is kept so the form can be paused, stopped and destroyed after it has
        // been saved.
        Activity profile = form.get();
        assertEquals("anna@mail.example", text(profile, R.id.regist_personal_info_et_email));
        type(profile, R.id.regist_info_et_name, "anna");
        type(profile, R.id.regist_info_et_suname, "rossi");
        type(profile, R.id.regist_info_et_weight, "60");
        type(profile, R.id.regist_personal_info_et_height, "170");
        type(profile, R.id.regist_personal_info_tv_sysMax, "120");
        type(profile, R.id.regist_personal_info_tv_diaMin, "80");
        // The birthday field opens a date dialog, and its positive button accepts the default; the
        // test then waits until the field renders a date ending in -01-01.
        profile.findViewById(R.id.regist_personal_info_tv_birthday).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppRun.until(() -> text(profile, R.id.regist_personal_info_tv_birthday).endsWith("-01-01"));
        profile.findViewById(R.id.regist_commit).performClick();
        // isFinishing is the signal that saving went through, and the checks after it depend on
        // that.
        AppRun.until(profile::isFinishing);
        assertEquals("anna", UserInformationUtils.getUserInfoFromSP(app).getName());
        // The profile is read back from the registration service, not only from local storage, to
        // show the save was uploaded.
        assertTrue(profileOnServer().contains("\"email\":\"anna@mail.example\""));
        // The form is taken down before its started intent is read; that intent must name
        // MainActivity.
        form.pause().stop().destroy();
        assertEquals(MainActivity.class.getName(), next(profile).getComponent().getClassName());

        // The form opened again and saved as it is keeps the stored weight and height.
        Activity again = profileForm(wgn).get();
        // A second form from the same welcome intent is saved with nothing typed; the server must
        // still hold weight 60 and height 170, so the form has to prefill them from what was
        // stored.
        again.findViewById(R.id.regist_commit).performClick();
        AppRun.until(again::isFinishing);
        // The server's profile is passed as the failure message, so a mismatch shows the whole
        // JSON.
        assertTrue(profileOnServer(), profileOnServer().contains("\"weight\":\"60\""));
        assertTrue(profileOnServer(), profileOnServer().contains("\"height\":\"170\""));
    }

    /** The welcome step's button leads to the profile form. */
    private static ActivityController<RegistrationPersonalInfoActivity> profileForm(Intent wgn) {
        // Builds the welcome screen from the PIN screen's intent, clicks next, and builds the form
        // from the intent that click started; the controller is returned after setup so the caller
        // controls its lifecycle.
        WGNActivity welcome = Robolectric.buildActivity(WGNActivity.class, wgn).setup().get();
        welcome.findViewById(R.id.wgn_next).performClick();
        return Robolectric.buildActivity(RegistrationPersonalInfoActivity.class, next(welcome)).setup();
    }

    private static String selected(Activity activity, int spinner) {
        // Returns the code of the selected CountrySpinnerItem, for example IT on the country
        // spinner and 0039 on the prefix spinner in the phone test.
        return ((CountrySpinnerItem) ((Spinner) activity.findViewById(spinner)).getSelectedItem()).getCode();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    @Test
    public void newUserRegistersByPhoneThenSignsInAgain() {
        // Phone registration with Italy picked: the PIN screen receives prefix +39 and the country
        // name as extras.
        Intent pinScreen = next(signIn("3331234567", "Italy"));
        assertEquals(RegistrationConfirmPINWithPhone.class.getName(), pinScreen.getComponent().getClassName());
        assertEquals("+39", pinScreen.getStringExtra("prefix"));
        assertEquals("Italy", pinScreen.getStringExtra("countryName"));

        // For a phone account the e-mail argument is empty, and the prefix and the number are
        // passed separately.
        Intent wgn = next(confirm(pinScreen, ServerReplacement.pinFor("", "+39", "3331234567")));
        assertEquals(WGNActivity.class.getName(), wgn.getComponent().getClassName());
        assertEquals("3331234567", wgn.getStringExtra("phone"));
        Activity profile = profileForm(wgn).get();
        // The form is prefilled from the registration: country code IT, prefix code 0039, and the
        // phone number in its field.
        assertEquals("IT", selected(profile, R.id.regist_personal_info_sp_country));
        assertEquals("0039", selected(profile, R.id.regist_personal_info_sp_prefix));
        assertEquals("3331234567", text(profile, R.id.regist_personal_info_et_phone));
        profile.findViewById(R.id.regist_commit).performClick();
        AppRun.until(profile::isFinishing);
        assertTrue(profileOnServer().contains("\"country\":\"IT\""));
        // The server keeps the prefix as 39, without the plus or the zeros, directly followed by
        // the phone number in its JSON.
        assertTrue(profileOnServer().contains("\"intPhonePrefix\":\"39\",\"phoneNumber\":\"3331234567\""));
        // The id is kept before preferences are wiped, so the returning sign-in can be compared
        // against it.
        String userId = PrefUtils.getString(app, "User_Info_UserId", "");

        // Returning on the same phone: the account is known, so the main screen opens at once,
        // and the SOS contact kept on the server (no guardian settings there) comes back.
        MeasureRun.post("addSosContact.do", "userID=" + userId + "&sosUserName=Eva&sosPhoneNumber=3339990000");
        // Local preferences are cleared, so anything the app holds after the next sign-in comes
        // from the server.
        PrefUtils.removeAllSp(app);
        Intent main = next(signIn("3331234567", "Italy"));
        // No PIN screen this time: the known phone goes straight to MainActivity, and the same
        // user id is stored again.
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertEquals(userId, PrefUtils.getString(app, "User_Info_UserId", ""));
        // The SOS number and guardian settings arrive asynchronously, hence the waits; with none
        // set on the server, notify-on-me reads 1 and the heart-rate upper limit equals the
        // hrhigher entry at index 39.
        AppRun.until(() -> "3339990000".equals(PrefUtils.getString(app, "User_info_sos_number1", "")));
        AppRun.until(() -> "1".equals(PrefUtils.getString(app, "GUARDIAN_NOTIFYONME", "")));
        assertEquals(app.getResources().getStringArray(R.array.hrhigher)[39],
                PrefUtils.getString(app, "GUARDIAN_HIGHERVALUE_HEARTRATE", ""));
    }

    /** The profile the registration service holds for the signed-up user. */
    private String profileOnServer() {
        // Posts the get_profile action with the Helo user id from preferences; postTo asserts an
        // HTTP 200 and returns the body as text.
        return MeasureRun.postTo("http://api.service.example/registrationhelo.php",
                "action=get_profile&UserIDHelo=" + PrefUtils.getString(app, "User_Info_UserId_Helo", ""));
    }

    /** An account corrected in the first field, which keeps the focus, is the one kept and confirmed. */
    @Test
    public void aCorrectedAccountIsTheOneConfirmed() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.regi_info_email_rb).performClick();
        EditText first = login.findViewById(R.id.registration_account);
        first.setText("ana@mail.example");
        // Next is pressed while the first field still holds the misspelled address, then the
        // confirmation is filled and the first field is corrected, so the value that counts is the
        // one present at the click.
        first.onEditorAction(EditorInfo.IME_ACTION_NEXT);
        ((EditText) login.findViewById(R.id.registration_account_Confirm)).setText("anna@mail.example");
        first.setText("anna@mail.example");
        login.findViewById(R.id.get_pin_bt).performClick();
        // Both the intent's email extra and the stored login account must be the corrected
        // address.
        assertEquals("anna@mail.example", next(login).getStringExtra("email"));
        assertEquals("anna@mail.example", PrefUtils.getString(app, "USER_LOGIN_ACCOUNT", ""));
    }

    @Test
    public void emptyFieldAndWrongPinAreRefused() {
        // An empty e-mail account puts an error on the first field and starts no activity.
        LoginActivity login = signIn("", null);
        assertNotNull(((EditText) login.findViewById(R.id.registration_account)).getError());
        assertNull(shadowOf(login).getNextStartedActivity());

        Intent pinScreen = next(signIn("bob@mail.example", null));
        String pin = ServerReplacement.pinFor("bob@mail.example", "", "");
        // Picks a PIN sure to differ from the real one: 1111 when the real PIN is 0000, and 0000
        // otherwise.
        Activity screen = confirm(pinScreen, pin.equals("0000") ? "1111" : "0000");
        EditText pinField = screen.findViewById(R.id.regist_pin_et);
        // The refusal appears later as an error on the PIN field; after it, no screen has started
        // and no user id has been stored.
        AppRun.until(() -> pinField.getError() != null);
        assertNull(shadowOf(screen).getNextStartedActivity());
        assertEquals("", PrefUtils.getString(app, "User_Info_UserId", ""));
    }
}
