/*
 * Exercises the SOS contacts page, reached from the left menu, for an unpaid user known to
 * ServerReplacement only by a random id. One test adds a contact with a chosen country, then edits
 * and deletes it, checking the toasts, the list and the User_info_sos_* preferences the app keeps
 * for the first contact. It then seeds two contacts straight on the server to see the unpaid
 * user's second row locked. The other test checks the refusal toasts for a contact with no number
 * and for a number with no country.
 */
package com.soltetix.w22androidapp.fragment.sos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.soltetix.stubs.server.ServerReplacement;
import com.soltetix.w22androidapp.AppRun;
import com.soltetix.w22androidapp.R;
import com.soltetix.w22androidapp.activity.MainActivity;
import com.soltetix.w22androidapp.constant.CountrySpinnerItem;
import com.soltetix.w22androidapp.fragment.MeasureRun;
import com.soltetix.w22androidapp.utils.PrefUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.UUID;

/** J45-J47: the SOS contacts, from the left menu's SOS entry. */
@RunWith(RobolectricTestRunner.class)
public class SosContactsTest {

    private final Context app = RuntimeEnvironment.getApplication();

    /** A signed-in user (unpaid) on the main screen. */
    private MainActivity mainScreen() {
        ServerReplacement.start();
        // No email or name is registered here, only a random Helo id, from which mainUserId
        // derives the User_Info_UserId.
        String helo = UUID.randomUUID().toString();
        PrefUtils.setString(app, "User_Info_UserId_Helo", helo);
        PrefUtils.setString(app, "User_Info_UserId", ServerReplacement.mainUserId(helo));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        AppRun.until(() -> true);
        return main;
    }

    private static void type(MainActivity main, int id, String text) {
        ((EditText) main.findViewById(id)).setText(text);
    }

    /**
     * Only the latest toast counts, so each check must follow the action whose toast it expects.
     */
    private static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void unpaidUserAddsEditsAndDeletesOneContact() {
        MainActivity main = mainScreen();
        main.findViewById(R.id.layout_leftmenu_guardian).performClick();
        // the add button is enabled once the server's contact list has come back
        AppRun.until(() -> main.findViewById(R.id.lv_contact) != null && main.findViewById(R.id.iv_addContact).isEnabled());

        main.findViewById(R.id.iv_addContact).performClick();
        AppRun.until(() -> main.findViewById(R.id.bt_button) != null);
        Spinner countries = main.findViewById(R.id.sp_country);
        // Finds the country by name rather than by index, so a change in the adapter's order does
        // not break the test; with no break, the last match wins.
        for (int i = 0; i < countries.getCount(); i++) {
            if (((CountrySpinnerItem) countries.getItemAtPosition(i)).getName().equals("Italy")) {
                countries.setSelection(i);
            }
        }
        AppRun.until(() -> true);
        type(main, R.id.et_name, "Marco");
        type(main, R.id.et_phoneNumber, "3331112222");
        main.findViewById(R.id.bt_button).performClick();
        AppRun.until(() -> main.getString(R.string.guardian_sos_success_).equals(toast()));
        AppRun.until(() -> main.findViewById(R.id.lv_contact) != null
                && ((ListView) main.findViewById(R.id.lv_contact)).getCount() == 1);
        assertEquals("3331112222", PrefUtils.getString(main, "User_info_sos_number1", ""));
        // The prefix comes from the chosen country, not from anything typed.
        assertEquals("+39", PrefUtils.getString(main, "User_info_sos_prefix1", ""));
        // Unpaid: a second contact can't be added.
        assertFalse(main.findViewById(R.id.iv_addContact).isEnabled());

        ListView list = main.findViewById(R.id.lv_contact);
        // The row is made by calling the adapter's getView, so the click reaches the listener the
        // adapter sets on each row without needing the list's own child views.
        list.getAdapter().getView(0, null, list).findViewById(R.id.iv_editContact).performClick();
        AppRun.until(() -> main.findViewById(R.id.bt_button) != null);
        // The edit form opens filled with the saved contact.
        assertEquals("Marco", ((TextView) main.findViewById(R.id.et_name)).getText().toString());
        type(main, R.id.et_phoneNumber, "3339998888");
        main.findViewById(R.id.bt_button).performClick();
        AppRun.until(() -> main.getString(R.string.guardian_sos_edit_success).equals(toast()));
        // The preference is updated after the toast, so it is polled separately.
        AppRun.until(() -> "3339998888".equals(PrefUtils.getString(main, "User_info_sos_number1", "")));

        ListView edited = main.findViewById(R.id.lv_contact);
        edited.getAdapter().getView(0, null, edited).findViewById(R.id.iv_deleteContact).performClick();
        // Delete asks for confirmation; pressing the positive button goes ahead.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppRun.until(() -> main.getString(R.string.guardian_sos_delete).equals(toast()));
        AppRun.until(() -> ((ListView) main.findViewById(R.id.lv_contact)).getCount() == 0);
        // Deleting the only contact clears its preference and lifts the one-contact limit again.
        assertEquals("", PrefUtils.getString(main, "User_info_sos_number1", ""));
        assertTrue(main.findViewById(R.id.iv_addContact).isEnabled());

        // Two contacts saved elsewhere (e.g. while paid): the unpaid user's second row is locked, its name greyed.
        String userId = PrefUtils.getString(main, "User_Info_UserId", "");
        // Posts two contacts straight to the server, going round the UI limit of one contact for
        // unpaid users.
        for (String name : new String[] {"Ada", "Lea"}) {
            MeasureRun.post("addSosContact.do", "userID=" + userId + "&sosUserName=" + name
                    + "&prefix=%2B39&sosPhoneNumber=3330000000&country=Italy");
        }
        // Opening the page again reloads the list from the server.
        main.findViewById(R.id.layout_leftmenu_guardian).performClick();
        AppRun.until(() -> ((ListView) main.findViewById(R.id.lv_contact)).getCount() == 2);
        ListView locked = main.findViewById(R.id.lv_contact);
        // Position 1 is the second contact; its row is locked, with a plain ColorDrawable
        // background, and its name is still shown.
        View row = locked.getAdapter().getView(1, null, locked).findViewById(R.id.ll_item_sos_vip);
        assertTrue(row.getBackground() instanceof ColorDrawable);
        assertEquals("Lea", ((TextView) row.findViewById(R.id.tv_name)).getText().toString());
    }

    @Test
    public void aContactWithNeitherNumberNorEmailOrANumberWithoutCountryIsRefused() {
        MainActivity main = mainScreen();
        main.findViewById(R.id.layout_leftmenu_guardian).performClick();
        AppRun.until(() -> main.findViewById(R.id.iv_addContact) != null);
        main.findViewById(R.id.iv_addContact).performClick();
        AppRun.until(() -> main.findViewById(R.id.bt_button) != null);
        type(main, R.id.et_name, "Marco");
        main.findViewById(R.id.bt_button).performClick();
        // Asserted with no polling, so the check refuses the contact and shows its toast within
        // the click.
        assertEquals(main.getString(R.string.sos_must_phone_or_email), toast());
        type(main, R.id.et_phoneNumber, "3331112222");
        main.findViewById(R.id.bt_button).performClick();
        // A number with the country spinner left untouched fails the country check.
        assertEquals(main.getString(R.string.sos_wrong_country), toast());
        AppRun.until(() -> true);
        assertTrue(main.findViewById(R.id.bt_button) != null);
        // Even after queued work has run, the form is still open and nothing was saved.
        assertEquals("", PrefUtils.getString(main, "User_info_sos_number1", ""));
    }
}
