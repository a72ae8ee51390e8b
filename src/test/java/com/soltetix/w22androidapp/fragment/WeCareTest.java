/*
 * Robolectric tests that drive the main screen's we-care pages against a replacement server,
 * seeded per test with people, follow links, readings and paid flags. Each test registers fresh
 * people and signs this phone in as one of them through stored preferences. It then waits for the
 * VIP check to finish before opening the we-care entry and acting on views, dialogs and popups.
 * The helpers turn adapters, list rows and expandable children into plain lists of shown text.
 * Assertions poll with waitFor because server replies arrive asynchronously.
 */
package com.soltetix.w22androidapp.fragment;

import static com.soltetix.w22androidapp.fragment.ReportScreen.click;
import static com.soltetix.w22androidapp.fragment.ReportScreen.text;
import static com.soltetix.w22androidapp.fragment.ReportScreen.toastText;
import static com.soltetix.w22androidapp.fragment.ReportScreen.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.braveto.helo.GlobalData;
import com.soltetix.stubs.server.ServerReplacement;
import com.soltetix.w22androidapp.R;
import com.soltetix.w22androidapp.activity.MainActivity;
import com.soltetix.w22androidapp.net.HttpUrlRequest;
import com.soltetix.w22androidapp.utils.PrefUtils;
import com.soltetix.w22androidapp.view.RefreshListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/** We-care (J40-J44, J64): the left menu's we-care entry on the main screen, between registered users. */
@RunWith(RobolectricTestRunner.class)
public class WeCareTest {

    /**
     * The application context, used both for the preference store the activity reads at startup
     * and for shadow lookups of the latest popup window.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void server() {
        // Runs before every test, so each test starts with the replacement server up before any
        // activity is built.
        ServerReplacement.start();
        // No wristband here (an earlier test in this JVM may have left one connected).
        GlobalData.status_Connected = GlobalData.status_Connecting = GlobalData.status_Scanning = false;
    }

    /** A person registered on another phone under an e-mail of their own; their UserIDHelo. */
    private static String person(String name) {
        // Passes an empty phone prefix and number, so the person can be found only by e-mail. The
        // returned helo id is what id() maps to the main user id.
        return ServerReplacement.registeredUser(mail(name), "", "", name);
    }

    private static String mail(String name) {
        // The random suffix keeps each call's address distinct, so people registered by earlier
        // tests in the same server do not collide with new ones.
        return name.toLowerCase() + "." + Math.abs(UUID.randomUUID().hashCode()) + "@mail.example";
    }

    private static String id(String helo) {
        // Tests use this whenever the server or preferences need the main user id rather than the
        // helo id.
        return ServerReplacement.mainUserId(helo);
    }

    /** This phone signed in as the person, on the main screen (which asks for the VIP flag). */
    private MainActivity signIn(String helo) throws Exception {
        // Only the built activity is returned; dialogsOutliveARotation needs the controller itself
        // so it can recreate the activity.
        return signedIn(helo).get();
    }

    private ActivityController<MainActivity> signedIn(String helo) throws Exception {
        // The preferences must be written before the activity is built, because setup() runs its
        // creation and the activity reads who is signed in from them.
        PrefUtils.setString(app, "User_Info_UserId", id(helo));
        PrefUtils.setString(app, "User_Info_UserId_Helo", helo);
        // -1 works as a marker for a VIP flag not yet known. The wait below ends only once the
        // screen's VIP request has stored another value, so later steps never race that reply.
        PrefUtils.setInt(app, "VIP_HELO_WORLD_ACCOUNT", -1);
        ActivityController<MainActivity> a = Robolectric.buildActivity(MainActivity.class).setup();
        assertTrue(waitFor(() -> PrefUtils.getInt(app, "VIP_HELO_WORLD_ACCOUNT", -1) != -1));
        return a;
    }

    /** The left menu's we-care entry, its following list shown. */
    private static MainActivity weCare(MainActivity a, String... following) throws Exception {
        // Called again on an open screen, this reloads the lists; tests use that to pick up server
        // changes made after the first opening.
        click(a, R.id.layout_leftmenu_wecare);
        // With no names given, List.of() is empty, so this waits until the following list is
        // absent or has no rows with a name view.
        assertTrue(waitFor(() -> names(a, R.id.lv_wecare_following, R.id.tv_wecare_following_frends_name)
                .equals(List.of(following))));
        return a;
    }

    /** The names a list's rows show. */
    private static List<String> names(Activity a, int list, int name) {
        return names((ListView) a.findViewById(list), name);
    }

    private static List<String> names(ListView lv, int name) {
        List<String> out = new ArrayList<>();
        // A missing list or a list without an adapter yields an empty result instead of failing,
        // which lets callers poll before the page exists.
        ListAdapter ad = lv == null ? null : lv.getAdapter();
        for (int i = 0; ad != null && i < ad.getCount(); i++) {
            // Each row is built fresh with no view to reuse, so the text reflects the adapter's
            // current data and not what is on screen. Rows without the name view are skipped.
            TextView t = ad.getView(i, null, lv).findViewById(name);
            if (t != null) {
                out.add(t.getText().toString());
            }
        }
        return out;
    }

    private static void tapRow(Activity a, int list, int position) {
        ListView lv = a.findViewById(list);
        // The freshly built row stands in for the clicked view, and the position doubles as the
        // item id. Idling the main looper then runs whatever the click posted, such as opening the
        // friend page.
        lv.performItemClick(lv.getAdapter().getView(position, null, lv), position, position);
        ShadowLooper.idleMainLooper();
    }

    /**
     * J40, J64: whom I follow (each with the time of their newest reading) and who follows me; a non-VIP sees
     * the upgrade overlay, which opens the store.
     */
    @Test
    public void listsFollowingAndFollowers() throws Exception {
        // Ann follows Bea and Dan with status "1", and Cid follows Ann with status "0". Only Bea
        // gets readings.
        String ann = person("Ann");
        String bea = person("Bea");
        ServerReplacement.addFollowing(id(ann), id(bea), "1");
        ServerReplacement.addFollowing(id(ann), id(person("Dan")), "1");
        ServerReplacement.addReading(id(bea), "Heart Rate", "72", "2026-03-11 08:00:00");
        ServerReplacement.addReading(id(bea), "Heart Rate", "70", "2026-03-10 09:00:00");
        ServerReplacement.addFollowing(id(person("Cid")), id(ann), "0");
        MainActivity a = weCare(signIn(ann), "Bea", "Dan");
        // Bea never saved a gender: the grey man icon, not the layout's placeholder.
        ListView following = a.findViewById(R.id.lv_wecare_following);
        // The row is built from the adapter, not taken from the screen, so its image is the one
        // the adapter set for a person with no gender.
        ImageView gender = following.getAdapter().getView(0, null, following)
                .findViewById(R.id.iv_wecare_following_gender);
        assertEquals(R.drawable.wecare_men_hui, shadowOf(gender.getDrawable()).getCreatedFromResId());
        String last = a.getString(R.string.last_update);
        // Bea's row shows the newer of her two readings, not the one added last. Dan has no
        // reading, so his row shows only the prefix.
        assertEquals(List.of(last + "2026-03-11 08:00:00", last), lastUpdates(a));
        ServerReplacement.addReading(id(bea), "Steps", "120", "2026-03-12 07:30:00");
        weCare(a, "Bea", "Dan");
        // A reading of a different type that is newer still replaces the shown time once the list
        // is reloaded, so the row tracks the latest reading of any type.
        assertTrue(waitFor(() -> lastUpdates(a).equals(List.of(last + "2026-03-12 07:30:00", last))));
        // Ann is not paid in this test, so the add button stays disabled.
        assertFalse(a.findViewById(R.id.iv_wecare_add).isEnabled());

        click(a, R.id.tv_wecare_upgrade);
        // The upgrade overlay starts a view intent for the server's store page instead of opening
        // a screen inside the app.
        Intent store = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("https://app-server.example/store", store.getDataString());

        click(a, R.id.rb_wecare_follower);
        assertTrue(waitFor(() -> names(a, R.id.lv_wecare_follower, R.id.tv_wecare_follower_frends_name)
                .equals(List.of("Cid"))));
        // On the follower tab the upgrade overlay is not shown even for a non-VIP.
        assertFalse(a.findViewById(R.id.tv_wecare_upgrade).isShown());
    }

    /** J41: find a person by phone (an unknown e-mail gets the code's message) and ask to follow them. */
    @Test
    public void findsPersonAndAsksToFollow() throws Exception {
        // The remainder's absolute value is below 99999999, so the number lies between 400000000
        // and 499999998 and always has nine digits. For example, a remainder of -1234 gives
        // 400001234.
        String number = String.valueOf(400000000 + Math.abs(UUID.randomUUID().hashCode() % 99999999));
        // Registered by phone only, with an empty e-mail, so the e-mail search that follows cannot
        // match this person.
        ServerReplacement.registeredUser("", "61", number, "Bea");
        MainActivity a = weCare(signIn(person("Ann")));
        // The button is enabled only after the screen has finished its own checks, so the test
        // waits before clicking it.
        assertTrue(waitFor(() -> a.findViewById(R.id.iv_wecare_add).isEnabled()));
        click(a, R.id.iv_wecare_add);
        click(a, R.id.rb_wecare_chooseemail);
        find(a, mail("nobody"));
        // An unknown e-mail ends in the not-found toast, and no add row is shown.
        assertTrue(waitFor(() -> a.getString(R.string.notfounduser).equals(toastText())));

        click(a, R.id.rb_wecare_choosephone);
        click(a, R.id.et_wecare_adduserfragment_choosecountry);
        ListView countries = shadowOf(app).getLatestPopupWindow().getContentView()
                .findViewById(R.id.popwindow_listview);
        // No view is passed because the popup's handler only uses the position. Idling the looper
        // lets the chosen country's prefix reach the field before it is read.
        countries.performItemClick(null, 2, 2); // Australia;0061
        ShadowLooper.idleMainLooper();
        assertEquals("+61", text(a, R.id.et_wecare_adduserfragment_prefix));
        ((EditText) a.findViewById(R.id.et_wecare_adduserfragment_searchfrendsbyphone)).setText(number);
        click(a, R.id.tv_wecare_adduserfragment_findfrends);
        assertTrue(waitFor(() -> "Bea".equals(text(a, R.id.tv_wecare_addfrends_name))));
        click(a, R.id.iv_wecare_adduser);
        // Asking to follow first shows the wait toast; the followed list then shows Bea once the
        // server records the request.
        assertTrue(waitFor(() -> a.getString(R.string.wait).equals(toastText())));
        assertTrue(waitFor(() -> names(a, R.id.lv_wecare_following, R.id.tv_wecare_following_frends_name)
                .equals(List.of("Bea"))));
    }

    /** Asking again to follow someone already followed gets the code's own message, and nothing changes. */
    @Test
    public void askingTwiceIsRefused() throws Exception {
        String beaMail = mail("Bea");
        String ann = person("Ann");
        // A follow link to Bea already exists before sign-in, so the list opens with Bea in it.
        ServerReplacement.addFollowing(id(ann), id(ServerReplacement.registeredUser(beaMail, "", "", "Bea")), "0");
        // Marked paid so the add button becomes enabled for this person.
        ServerReplacement.setPaid(ann, true);
        MainActivity a = weCare(signIn(ann), "Bea");
        assertTrue(waitFor(() -> a.findViewById(R.id.iv_wecare_add).isEnabled()));
        click(a, R.id.iv_wecare_add);
        click(a, R.id.rb_wecare_chooseemail);
        find(a, beaMail);
        assertTrue(waitFor(() -> "Bea".equals(text(a, R.id.tv_wecare_addfrends_name))));
        click(a, R.id.iv_wecare_adduser);
        // The second request is refused with the code's own message and not with the wait toast
        // seen in findsPersonAndAsksToFollow.
        assertTrue(waitFor(() -> a.getString(R.string.wecare_error_two).equals(toastText())));
    }

    /**
     * Enters the address in the e-mail field and starts the search; callers choose the e-mail tab
     * first.
     */
    private static void find(Activity a, String email) {
        ((EditText) a.findViewById(R.id.et_wecare_adduserfragment_searchfrendsbyemail)).setText(email);
        click(a, R.id.tv_wecare_adduserfragment_findfrends);
    }

    /** J42: a request reaches the followed person's phone as a push; they choose what to share and accept. */
    @Test
    public void requestArrivesAsPushAndIsAccepted() throws Exception {
        String ann = person("Ann");
        String bea = person("Bea");
        // This phone is Bea's. The request below is sent with Bea's screen as context but carries
        // Ann's ids, so the server pushes it back to this same phone.
        MainActivity b = signIn(bea);
        // Ann's phone asks to follow Bea, as its add-user page does.
        HttpUrlRequest.getInstance().AddFrends(b, "Bea", id(bea), id(bea), "0", id(ann), "Ann",
                "friends/saveuserrequestinfo.action");
        // The dialog is known to be the request dialog only once it has an accept view; any other
        // dialog that appears first is ignored.
        assertTrue(waitFor(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.tv_accept) != null));
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(((TextView) d.findViewById(R.id.tv_add_user_name)).getText().toString().startsWith("Ann"));
        // Ticking heart rate before accepting decides what the follower row later says is shared.
        d.findViewById(R.id.cb_herat_rate).performClick();
        d.findViewById(R.id.tv_accept).performClick();

        weCare(b);
        click(b, R.id.rb_wecare_follower);
        assertTrue(waitFor(() -> names(b, R.id.lv_wecare_follower, R.id.tv_wecare_follower_frends_name)
                .equals(List.of("Ann"))));
        // The share line joins the sharing prefix, the heart-rate label and a full stop, so it
        // names only the one box ticked.
        assertEquals(b.getString(R.string.we_care_you_share) + b.getString(R.string.measurehr) + ".",
                names(b, R.id.lv_wecare_follower, R.id.tv_wecare_follower_share).get(0));

        // Cid's request, refused: Cid's row is in the list but shows nothing.
        String cid = person("Cid");
        HttpUrlRequest.getInstance().AddFrends(b, "Bea", id(bea), id(bea), "0", id(cid), "Cid",
                "friends/saveuserrequestinfo.action");
        // Waits for a dialog other than the one just accepted, so the assertion cannot pass on the
        // old request.
        assertTrue(waitFor(() -> ShadowDialog.getLatestDialog() != d
                && ShadowDialog.getLatestDialog().findViewById(R.id.tv_refuse) != null));
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_refuse).performClick();
        weCare(b);
        click(b, R.id.rb_wecare_follower);
        ListView lv = b.findViewById(R.id.lv_wecare_follower);
        // After the refusal the adapter holds two followers, but only one should be visible.
        assertTrue(waitFor(() -> followers(b).size() == 2));
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            View row = lv.getAdapter().getView(i, null, lv);
            TextView name = row.findViewById(R.id.tv_wecare_follower_frends_name);
            // Each row is measured at a fixed 480-pixel width with free height. A row that
            // measures zero height counts as hidden, so the refused Cid row holds data yet is left
            // out of the shown list.
            row.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.UNSPECIFIED);
            if (name != null && row.getMeasuredHeight() > 0) {
                shown.add(name.getText().toString());
            }
        }
        assertEquals(List.of("Ann"), shown);
    }

    /** J42: a request's dialog and a follower's rename dialog outlive a turn of the phone. */
    @Test
    public void dialogsOutliveARotation() throws Exception {
        String ann = person("Ann");
        String bea = person("Bea");
        // Cid already follows Bea, so Cid comes first in the follower list and Ann, once accepted,
        // second.
        ServerReplacement.addFollowing(id(person("Cid")), id(bea), "1");
        ActivityController<MainActivity> phone = signedIn(bea);
        HttpUrlRequest.getInstance().AddFrends(phone.get(), "Bea", id(bea), id(bea), "0", id(ann), "Ann",
                "friends/saveuserrequestinfo.action");
        assertTrue(waitFor(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.tv_accept) != null));
        // The box is ticked before the rotation, and the later share text checks that this choice
        // survived it.
        ShadowDialog.getLatestDialog().findViewById(R.id.cb_herat_rate).performClick();
        // Recreating destroys and rebuilds the activity. The latest dialog afterwards must still
        // be the request dialog from Ann, now tied to the new activity.
        phone.recreate();
        Dialog request = ShadowDialog.getLatestDialog();
        assertTrue(((TextView) request.findViewById(R.id.tv_add_user_name)).getText().toString().startsWith("Ann"));
        request.findViewById(R.id.tv_accept).performClick();

        // phone.get() gives the recreated activity, not the one the test started with.
        MainActivity b = weCare(phone.get());
        click(b, R.id.rb_wecare_follower);
        assertTrue(waitFor(() -> followers(b).equals(List.of("Cid", "Ann"))));
        assertEquals(b.getString(R.string.we_care_you_share) + b.getString(R.string.measurehr) + ".",
                names(b, R.id.lv_wecare_follower, R.id.tv_wecare_follower_share).get(1));
        ListView lv = b.findViewById(R.id.lv_wecare_follower);
        // A long press on a follower's name opens the rename dialog. The rotation right after
        // checks that this dialog also survives recreation.
        lv.getAdapter().getView(0, null, lv).findViewById(R.id.tv_wecare_follower_frends_name).performLongClick();
        ShadowLooper.idleMainLooper();
        phone.recreate();
        Dialog rename = ShadowDialog.getLatestDialog();
        ((EditText) rename.findViewById(R.id.modifi_remark)).setText("Cy");
        rename.findViewById(R.id.tv_yes_modefy).performClick();
        // The rename applies to Cid, the first row, and leaves Ann's row and the order unchanged.
        assertTrue(waitFor(() -> followers(phone.get()).equals(List.of("Cy", "Ann"))));
    }

    /**
     * J43: a VIP opens a followed friend's page and sees the readings the friend shares; the switcher
     * (which lists only accepted friends, so Pat's pending request is left out) turns to Cid's page;
     * a rename acts on the friend whose page is shown.
     */
    @Test
    public void friendPageShowsReadings() throws Exception {
        String ann = person("Ann");
        String bea = person("Bea");
        String cid = person("Cid");
        ServerReplacement.addFollowing(id(ann), id(bea), "1");
        // Pat's link has status "0", so Pat is listed but, per the test's comment, left out of the
        // switcher.
        ServerReplacement.addFollowing(id(ann), id(person("Pat")), "0");
        ServerReplacement.addFollowing(id(ann), id(cid), "1");
        // Bea's reading uses a date and time joined by T, so the page must read that form as well
        // as the spaced one used for Cid.
        ServerReplacement.addReading(id(bea), "Heart Rate", "72", "2026-03-11T08:00:00"); // the date-T-time form
        ServerReplacement.addReading(id(cid), "Heart Rate", "64", "2026-03-12 10:00:00");
        ServerReplacement.setPaid(ann, true);
        MainActivity a = weCare(signIn(ann), "Bea", "Pat", "Cid");
        // The list scrolled to its end asks for more.
        ((RefreshListView.OnRefreshListener) ReflectionHelpers.getField(a.findViewById(R.id.lv_wecare_following),
                "mListener")).onLoadMore();
        ShadowLooper.idleMainLooper();
        tapRow(a, R.id.lv_wecare_following, 0);
        assertEquals("Bea", text(a, R.id.wecare_main_up2_name));
        assertTrue(text(a, R.id.tv_wecare_center_text), text(a, R.id.tv_wecare_center_text).contains("Bea"));
        // The reading shows as the value followed by the heart-rate unit string.
        assertTrue(waitFor(() -> readings(a).contains("72" + a.getString(R.string.main_show_hrBmp))));
        // Opening and closing the switcher keeps Bea's page: a rename renames Bea.
        switcher(a);
        // Dismissing the popup without choosing anything must keep Bea's page, which the rename to
        // Bee then confirms.
        shadowOf(app).getLatestPopupWindow().dismiss();
        click(a, R.id.iv_edit_name);
        ((EditText) a.findViewById(R.id.wecare_main_up2_et)).setText("Bee");
        click(a, R.id.iv_done_name);
        // J43: a finger's tap on the title opens the friend switcher.
        ListView switcher = switcher(a);
        // Pat is not in the switcher, so position 1 is Cid even though Cid is third in the
        // following list.
        switcher.performItemClick(null, 1, 1);
        ShadowLooper.idleMainLooper();
        assertEquals("Cid", text(a, R.id.wecare_main_up2_name));
        assertEquals(a.getString(R.string.last_update) + "2026-03-12 10:00:00",
                text(a, R.id.wecare_main_up2_last_update));
        assertTrue(waitFor(() -> readings(a).contains("64" + a.getString(R.string.main_show_hrBmp))));

        // Renaming now renames Cid, in the switcher and on the server.
        click(a, R.id.iv_edit_name);
        ((EditText) a.findViewById(R.id.wecare_main_up2_et)).setText("Cy");
        click(a, R.id.iv_done_name);
        assertTrue(text(a, R.id.tv_wecare_center_text), text(a, R.id.tv_wecare_center_text).contains("Cy"));
        switcher = switcher(a);
        // The switcher lists the renamed friends in following order, then one more entry for the
        // user's own timeline.
        assertEquals(List.of("Bee", "Cy", a.getString(R.string.we_care_detail_my_timeline)),
                names(switcher, R.id.lv_item_name_tv));
        // Both renames also reached the server: reloading the following list shows the new names,
        // with Pat unchanged between them.
        weCare(a, "Bee", "Pat", "Cy");
    }

    /** Taps the friend page's title with a finger; the friend switcher it opens. */
    private ListView switcher(MainActivity a) {
        // The tap goes through the decor view and not performClick, so the title is reached
        // through real touch dispatch, as a finger would reach it.
        View title = a.findViewById(R.id.tv_wecare_center_text);
        int[] at = new int[2];
        // The tap point is the title's centre in window coordinates. For example, a title at (100,
        // 40) with width 200 and height 60 is touched at (200, 70).
        title.getLocationInWindow(at);
        // Down then up at the same point, both at time 0, forms a tap with no movement between the
        // two events.
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            a.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(0, 0, action,
                    at[0] + title.getWidth() / 2f, at[1] + title.getHeight() / 2f, 0));
        }
        ShadowLooper.idleMainLooper();
        // Fails at once if the tap did not open a popup, so callers always get the switcher's
        // list.
        assertTrue(shadowOf(app).getLatestPopupWindow() != null && shadowOf(app).getLatestPopupWindow().isShowing());
        return shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.popwindow_listview);
    }

    /** J43's limit: a non-VIP may open only the first friend who accepted; the others stay dimmed. */
    @Test
    public void nonVipOpensOnlyOneFriend() throws Exception {
        String ann = person("Ann");
        String bea = person("Bea");
        ServerReplacement.addFollowing(id(ann), id(bea), "1");
        ServerReplacement.addFollowing(id(ann), id(person("Cid")), "1");
        // The time has no seconds and a one-digit hour, so Bea's reading cannot be read as a time.
        ServerReplacement.addReading(id(bea), "Heart Rate", "70", "2026-03-11 8:00"); // a time too short to read
        MainActivity a = weCare(signIn(ann), "Bea", "Cid");
        // Without a paid flag the upgrade overlay stays visible.
        assertEquals(View.VISIBLE, a.findViewById(R.id.tv_wecare_upgrade).getVisibility());
        tapRow(a, R.id.lv_wecare_following, 1);
        // Cid accepted second, so for a non-VIP tapping Cid's row opens no friend page and the
        // name view is never added.
        assertTrue(a.findViewById(R.id.wecare_main_up2_name) == null);
        tapRow(a, R.id.lv_wecare_following, 0);
        assertEquals("Bea", text(a, R.id.wecare_main_up2_name));
        // The condition is never true, so this call only waits before checking; its result is
        // ignored.
        waitFor(() -> false, 500); // Bea's reply is read as malformed
        // The malformed reply leaves the first day with no readings, but Bea's page is still
        // shown.
        assertTrue(readings(a).isEmpty());
    }

    /** J44: rename a followed friend on their page, then stop following them. */
    @Test
    public void renamesAndRemovesFriend() throws Exception {
        String ann = person("Ann");
        ServerReplacement.addFollowing(id(ann), id(person("Bea")), "1");
        MainActivity a = weCare(signIn(ann), "Bea");
        tapRow(a, R.id.lv_wecare_following, 0);
        click(a, R.id.iv_edit_name);
        ((EditText) a.findViewById(R.id.wecare_main_up2_et)).setText("Bee");
        click(a, R.id.iv_done_name);
        // Reopening the list confirms that the rename reached the server and is not only a change
        // on the page.
        weCare(a, "Bee");

        tapRow(a, R.id.lv_wecare_following, 0);
        // On the friend page, this view's click opens the confirm dialog for stopping the follow.
        click(a, R.id.iv_battery_wecare);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(waitFor(() -> a.getString(R.string.we_care_new_delete_content_tips1).equals(toastText())));
        // After removal both the list row and the friend page are gone.
        assertTrue(waitFor(() -> names(a, R.id.lv_wecare_following, R.id.tv_wecare_following_frends_name).isEmpty()
                && a.findViewById(R.id.wecare_main_up2_name) == null));
    }

    /** J44 from the other side: rename a follower in the follower list, then remove them. */
    @Test
    public void renamesAndRemovesFollower() throws Exception {
        String ann = person("Ann");
        // Bea follows Ann, so Ann sees Bea only on the follower tab.
        ServerReplacement.addFollowing(id(person("Bea")), id(ann), "1");
        MainActivity a = weCare(signIn(ann));
        click(a, R.id.rb_wecare_follower);
        assertTrue(waitFor(() -> followers(a).equals(List.of("Bea"))));
        ListView lv = a.findViewById(R.id.lv_wecare_follower);
        lv.getAdapter().getView(0, null, lv).findViewById(R.id.tv_wecare_follower_frends_name).performLongClick();
        ShadowLooper.idleMainLooper();
        Dialog d = ShadowDialog.getLatestDialog();
        ((EditText) d.findViewById(R.id.modifi_remark)).setText("Bee");
        d.findViewById(R.id.tv_yes_modefy).performClick();
        // Reopening the entry and tab reloads the followers from the server, so the new name is
        // checked there and not only in the dialog.
        weCare(a);
        click(a, R.id.rb_wecare_follower);
        assertTrue(waitFor(() -> followers(a).equals(List.of("Bee"))));

        // lv still refers to the follower list found before the reloads, and the delete view here
        // sits on a freshly built row for position 0.
        lv.getAdapter().getView(0, null, lv).findViewById(R.id.iv_wecare_follower_delete).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        weCare(a);
        click(a, R.id.rb_wecare_follower);
        // The adapter check keeps the poll from passing while the list is still being reset and
        // has no adapter yet.
        assertTrue(waitFor(() -> lv.getAdapter() != null && followers(a).isEmpty()));
    }

    /**
     * Last-update texts in following-list order, such as the prefix plus a time, or the prefix
     * alone for someone with no reading.
     */
    private static List<String> lastUpdates(Activity a) {
        return names(a, R.id.lv_wecare_following, R.id.tv_wecare_following_lastupdate);
    }

    private static List<String> followers(Activity a) {
        return names(a, R.id.lv_wecare_follower, R.id.tv_wecare_follower_frends_name);
    }

    /** The texts of the friend page's first day of readings. */
    private static List<String> readings(Activity a) {
        List<String> out = new ArrayList<>();
        android.widget.ExpandableListView tree = a.findViewById(R.id.iphone_tree_view1);
        android.widget.ExpandableListAdapter ad = tree.getExpandableListAdapter();
        // Only group 0, the first day, is read. A missing adapter or no groups gives an empty
        // list.
        for (int i = 0; ad != null && ad.getGroupCount() > 0 && i < ad.getChildrenCount(0); i++) {
            // Each child row is built fresh and flattened into its texts, so a value and its unit
            // label appear as separate entries.
            View row = ad.getChildView(0, i, false, null, tree);
            collect(row, out);
        }
        return out;
    }

    private static void collect(View v, List<String> out) {
        // Depth-first and parent before children, so texts come out in layout order. A ViewGroup
        // that is itself a TextView subclass adds its own text first.
        if (v instanceof TextView) {
            out.add(((TextView) v).getText().toString());
        }
        for (int i = 0; v instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) v).getChildCount(); i++) {
            collect(((android.view.ViewGroup) v).getChildAt(i), out);
        }
    }
}
