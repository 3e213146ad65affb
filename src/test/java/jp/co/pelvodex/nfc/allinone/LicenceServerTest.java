/*
 * Drives the licence screens through their real UI and then checks what AppHelper grants. Each
 * test builds the main screen with NetFixture.main() and opens a form, mostly through pick, which
 * goes from the main menu to the licence screen's popup. It presses send, takes the request the
 * local server recorded with net.server.await, and checks its fields. Replies arrive on the main
 * looper, so NetFixture.waitUntil idles it until the form finishes or shows its toast.
 */
package jp.co.pelvodex.nfc.allinone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Binder;
import android.os.Looper;
import android.widget.Button;
import android.widget.EditText;
import android.widget.PopupMenu;
import android.widget.Spinner;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import app.service.remote.aidl.binder.RemoteServiceStub;

/** Licence jobs against the licence servers (always refusing) and the billing stand-in (unpaid). */
@RunWith(RobolectricTestRunner.class)
public class LicenceServerTest {
    /**
     * Before each test the rule starts the report server on a free port, routes connections
     * through its proxy selector and trusts its certificate; afterwards it stops the server and
     * restores the saved proxy selector and SSL socket factory.
     */
    @Rule
    public final NetFixture net = new NetFixture();

    @Before
    public void noLicence() {
        // commit() rather than apply(), so the cleared licence keys are gone before the test reads
        // them.
        SettingsTest.prefs().edit().clear().commit();
        // This static outlives a single test; null means no billing binding, which the first step
        // of storePurchaseIsLockedWithoutBillingAndUnpaidWithIt relies on.
        MainActivity.adHelper2 = null;
    }

    static void idle() {
        // Robolectric's main looper does not run posted work by itself; this runs everything
        // queued so far.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** From the main screen's menu: the licence screen, a tap on the limited express plan, then item of its menu. */
    static LicenseViewActivity pick(int item) {
        // Precondition: NetFixture.main() has run, since it sets this static; otherwise the next
        // call fails with a NullPointerException.
        MainActivity main = MainActivity.instance;
        assertTrue(main.onOptionsItemSelected(new RoboMenuItem(R.id.action_license)));
        Intent started = shadowOf(main).getNextStartedActivityForResult().intent;
        // Drained so that a later getNextStartedActivity on the main screen does not return it.
        shadowOf(main).getNextStartedActivity();                      // the same start, listed twice
        // Built from the recorded intent, so the licence screen gets the extras the app passed.
        LicenseViewActivity lv = Robolectric.buildActivity(LicenseViewActivity.class, started).setup().get();
        assertTrue(lv.findViewById(R.id.license5Text).performClick());
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        // The listener is called directly with the item of the given id; in these tests 23 opens
        // the login form, 30 the questionnaire, 21 the store purchase, 22 card payment and 12
        // cancelling.
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(item));
        // Lets dialogs and activity starts posted by the item's handler happen before the caller
        // checks for them.
        idle();
        return lv;
    }

    @Test
    public void loginIsRefusedByTheAuthServerAndEvenAStoredPassIsDropped() throws Exception {
        NetFixture.main();
        int now = (int) (System.currentTimeMillis() / 1000L);
        // a pass the test itself writes, as an earlier login would have stored it
        SettingsTest.prefs().edit().putInt("licence_LIMITED_EXPRESS_pass_start", now - 86400)
                .putInt("licence_LIMITED_EXPRESS_pass_end", now + 86400).commit();
        // The pass runs from a day before now to a day after, so it counts before the login.
        assertTrue(MainActivity.nfcReader.isPremium());

        LicenseViewActivity lv = pick(23);
        Intent login = shadowOf(lv).getNextStartedActivity();
        assertEquals(PremiumAuthActivity.class.getName(), login.getComponent().getClassName());
        PremiumAuthActivity form = Robolectric.buildActivity(PremiumAuthActivity.class, login).setup().get();
        ((EditText) form.findViewById(R.id.editAuthMail)).setText("user@example.jp");
        ((EditText) form.findViewById(R.id.editAuthOrderNo)).setText("A-100");
        ((EditText) form.findViewById(R.id.editAuthPassword)).setText("secret");
        Button send = form.findViewById(R.id.buttonSend);
        send.performClick();
        // The button is disabled right after the click, while the request is on its way.
        assertFalse(send.isEnabled());

        // Waits for one request to the auth script, with 10000 as the wait limit, and takes the
        // fields of the first.
        Map<String, String> r = net.server.await("/cgi/auth.cgi", 1, 10000).get(0);
        assertEquals("user@example.jp", r.get("mailaddr"));
        assertEquals("A-100", r.get("ordernumber"));
        assertEquals("5", r.get("ordertype"));
        assertEquals("secret", r.get("password"));
        // waitUntil idles the looper and sleeps 25 ms, up to 400 times, so it gives up after
        // roughly 10 seconds.
        assertTrue(NetFixture.waitUntil(form::isFinishing));
        assertTrue(NetFixture.waitUntil(() -> form.getString(R.string.premium_pre_msg_701).equals(ShadowToast.getTextOfLatestToast())));
        AppHelper h = MainActivity.nfcReader;
        // The refusal drops the stored pass as well, although its start and end still straddle
        // now.
        assertFalse(h.hasLicense(AppHelper.TrainType.LIMITED_EXPRESS));
        assertFalse(h.isPremium());
        assertEquals("", h.getPassword("5"));
    }

    @Test
    public void questionnaireIsSentWithItsHashAndGivesNoFreeDays() throws Exception {
        NetFixture.main();
        LicenseViewActivity lv = pick(30);
        Intent survey = shadowOf(lv).getNextStartedActivity();
        assertEquals(QuestionnaireActivity.class.getName(), survey.getComponent().getClassName());
        QuestionnaireActivity form = Robolectric.buildActivity(QuestionnaireActivity.class, survey).setup().get();
        idle();
        Button send = form.findViewById(R.id.buttonSend);
        int[] questions = {R.id.spinnerEnqueteArea, R.id.spinnerEnqueteJob, R.id.spinnerEnqueteUsewari,
                R.id.spinnerEnqueteSeibetsu, R.id.spinnerEnqueteNenrei, R.id.spinnerEnqueteNensyu, R.id.spinnerEnqueteHobby};
        for (int q : questions) {
            // Each pass checks the button before adding one more answer, so it may only enable
            // once all seven are set; selection 1 moves each spinner off its starting position 0.
            assertFalse("a question is unanswered", send.isEnabled());
            ((Spinner) form.findViewById(q)).setSelection(1);
            idle();
        }
        assertTrue(send.isEnabled());
        send.performClick();

        Map<String, String> r = net.server.await("/cgi/enquete.cgi", 1, 10000).get(0);
        assertEquals("2", r.get("enquete_type"));
        // The hash must be exactly 128 lowercase hex digits.
        assertTrue(r.get("hash").matches("[0-9a-f]{128}"));
        for (String k : new String[] {"chiiki", "syokugyo", "usewari", "seibetsu", "nenrei", "nensyu", "hobby", "salt", "date"}) {
            assertTrue(k, r.containsKey(k));
        }
        assertTrue(NetFixture.waitUntil(form::isFinishing));
        assertTrue(NetFixture.waitUntil(() -> form.getString(R.string.msg_premium_freeday11).equals(ShadowToast.getTextOfLatestToast())));
        assertFalse(MainActivity.nfcReader.isFreePeriod());
        assertFalse(MainActivity.nfcReader.isPremium());
    }

    @Test
    public void premiumApplicationIsRefusedAndTheFormStaysForAnotherTry() throws Exception {
        NetFixture.main();
        // Built without the menu; the empty mail extra leaves send disabled until an address is
        // typed, and order type 3 is the express plan checked at the end.
        Intent in = new Intent(RuntimeEnvironment.getApplication(), PremiumApplActivity.class);
        in.putExtra("mailaddr", "");
        in.putExtra("ordertype", "3");
        in.putExtra("orderlen", "1");
        PremiumApplActivity form = Robolectric.buildActivity(PremiumApplActivity.class, in).setup().get();
        Button send = form.findViewById(R.id.buttonSend);
        assertFalse("no mail address", send.isEnabled());
        ((EditText) form.findViewById(R.id.editPreApplMail)).setText("user@example.jp");
        assertTrue(send.isEnabled());
        send.performClick();

        Map<String, String> r = net.server.await("/cgi/appl.cgi", 1, 10000).get(0);
        assertEquals("user@example.jp", r.get("mailaddr"));
        assertEquals("3", r.get("ordertype"));
        assertTrue(r.containsKey("kananame"));
        // After the refusal the button comes back and the form stays open for another try.
        assertTrue(NetFixture.waitUntil(send::isEnabled));
        assertFalse(form.isFinishing());
        assertFalse(MainActivity.nfcReader.hasLicense(AppHelper.TrainType.EXPRESS_TRAIN));
    }

    @Test
    public void storePurchaseIsLockedWithoutBillingAndUnpaidWithIt() throws Exception {
        NetFixture.main();
        MainActivity.adHelper2 = null;
        LicenseViewActivity lv = pick(21);
        assertNotNull("purchase-locked notice", ShadowAlertDialog.getLatestAlertDialog());
        assertNull(shadowOf(lv).getNextStartedActivity());

        ShadowAlertDialog.reset();
        // A binding over a bare Binder lets the purchase path run, yet it still starts nothing and
        // grants no licence.
        MainActivity.adHelper2 = RemoteServiceStub.asInterface(new Binder());
        lv = pick(21);
        assertNull("the unpaid store starts no purchase", shadowOf(lv).getNextStartedActivityForResult());
        AppHelper h = MainActivity.nfcReader;
        assertFalse(h.hasLicense(AppHelper.TrainType.LIMITED_EXPRESS));
        // -1 means no licence record at all, unlike the 0 that an ended record gives.
        assertEquals(-1, h.findLicense(AppHelper.TrainType.LIMITED_EXPRESS));
        assertFalse(h.isPremium());

        lv = pick(22);                                               // card payment: its notice, OK, the payment page
        HistoryFixtures.press(HistoryFixtures.latestDialog(), AlertDialog.BUTTON_POSITIVE);
        Intent page = shadowOf(lv).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
        assertTrue(page.getStringExtra("url"), page.getStringExtra("url").endsWith("ticket=5"));
        assertFalse(h.isPremium());

        lv = pick(12);                                               // cancel: no Play Store app here, nothing opens
        HistoryFixtures.press(HistoryFixtures.latestDialog(), AlertDialog.BUTTON_POSITIVE);
        assertNull(shadowOf(lv).getNextStartedActivity());
        // Clears the static so later tests do not inherit the binding.
        MainActivity.adHelper2 = null;
    }
}
