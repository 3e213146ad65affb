/*
 * Checks that switches on each settings screen change what MainActivity does on the next card or
 * the next start. screen() follows the user's path: the main menu's setting item starts
 * SettingActivity, and a row there starts the chosen screen. Both screens are built from the
 * intents their callers started. click() flips a switch and idles so the change is stored before
 * the next hold. Most tests hold transit.txt, change a setting, hold it again and compare the
 * tabs, rows, tones, vibration, stored history or dialogs. NetFixture's server receives the
 * inquiry form's request.
 */
package jp.co.pelvodex.nfc.allinone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.nfc.NfcAdapter;
import android.os.Looper;
import android.os.Vibrator;
import android.view.MenuItem;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNfcAdapter;
import org.robolectric.shadows.ShadowToneGenerator;

import java.util.Map;

import jp.co.pelvodex.nfc.allinone.standin.ShadowFrameworkIsoDep;
import jp.co.pelvodex.nfc.allinone.standin.ShadowFrameworkTagTechnology;

/** Each settings screen: a switch turned on there changes what the app does. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowFrameworkTagTechnology.class, ShadowFrameworkIsoDep.class})
public class SettingEffectsTest {
    // The rule runs a local server; the last test waits on it for the form's post.
    @Rule
    public final NetFixture net = new NetFixture();

    private MainActivity main;

    @Before
    public void start() {
        // agreeAll runs before every test, so each one starts from the same agreement state.
        SettingsTest.agreeAll();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Opens a settings screen as a user does: the menu's Settings, then its row. */
    private <T extends Activity> T screen(int row, Class<T> type) {
        // Older started intents are cleared, so the next one read is the one this menu choice
        // starts.
        shadowOf(main).clearNextStartedActivities();
        main.onOptionsItemSelected(new RoboMenuItem(R.id.action_setting));
        // Robolectric does not launch activities from started intents on its own, so each screen
        // is built from the intent its caller started.
        SettingActivity s = Robolectric.buildActivity(SettingActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        s.findViewById(row).performClick();
        return Robolectric.buildActivity(type, shadowOf(s).getNextStartedActivity()).setup().get();
    }

    private static void click(Activity screen, int switchId) {
        screen.findViewById(switchId).performClick();
        // Idling lets work the switch posted run before the next reading.
        idle();
    }

    /** The texts of the history page's rows. */
    private String historyRows() {
        HistoryFragment2 h = CardPagesTest.page(main, CardData.TabType.TAB_HISTORY, HistoryFragment2.class);
        ListView list = (ListView) h.getView().findViewById(R.id.listView);
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Each row is a map; joining its values gives the row's text whatever keys the page
            // uses.
            sb.append(((Map<?, ?>) list.getAdapter().getItem(i)).values()).append('\n');
        }
        return sb.toString();
    }

    /** The station details of the first history row (long press, first station). */
    private String stationDetails() {
        HistoryFragment2 h = CardPagesTest.page(main, CardData.TabType.TAB_HISTORY, HistoryFragment2.class);
        ListView list = (ListView) h.getView().findViewById(R.id.listView);
        RoboMenu items = HistoryFixtures.longPress(h, list, 0);
        MenuItem first = items.getItem(0);
        // The fragment gets an item with the first entry's id, as a tap on that entry would.
        h.onContextItemSelected(new RoboMenuItem(first.getItemId()));
        return StationShopTest.dialogText(ShadowAlertDialog.getLatestAlertDialog());
    }

    private static boolean dialogSays(String text) {
        for (android.app.Dialog d : ShadowDialog.getShownDialogs()) {
            // Only AlertDialogs still showing count, so a notice dismissed earlier does not match.
            if (d instanceof AlertDialog && d.isShowing() && StationShopTest.dialogText((AlertDialog) d).contains(text)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void cardInfoFirstPutsTheCardPageBeforeTheHistory() throws Exception {
        main = HistoryFixtures.startMain();
        ReadCardTest.hold(main, "transit.txt");
        assertEquals(CardData.TabType.TAB_HISTORY, MainActivity.tabItems.get(0).tab);
        // The switch applies to the next reading, so the card is held again before the tab order
        // is checked.
        click(screen(R.id.text_setting_display1, SettingDisplay1Activity.class), R.id.switch_setting_top_cardinfo);
        ReadCardTest.hold(main, "transit.txt");
        assertEquals(CardData.TabType.TAB_INFO, MainActivity.tabItems.get(0).tab);
    }

    @Test
    public void hiddenStationNumbersLeaveTheHistoryRows() throws Exception {
        main = HistoryFixtures.startMain();
        ReadCardTest.hold(main, "transit.txt");
        // By default the history rows carry station numbers in the form checked here.
        assertTrue(historyRows(), historyRows().contains("(SP0"));
        SettingDisplay2Activity d = screen(R.id.text_setting_display2, SettingDisplay2Activity.class);
        d.findViewById(R.id.image_setting_ekinum).performClick();
        // The first item of the station-number choice hides the numbers on the next reading.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        ReadCardTest.hold(main, "transit.txt");
        assertFalse(historyRows(), historyRows().contains("(SP0"));
    }

    @Test
    public void readingFeedbackAndStoringAgainFollowTheOtherSettings() throws Exception {
        main = HistoryFixtures.startMain();
        ShadowToneGenerator.reset();
        Vibrator vib = (Vibrator) main.getSystemService(Context.VIBRATOR_SERVICE);
        ReadCardTest.hold(main, "transit.txt");
        // The card's IDm in hex is the key its stored history lists are kept under.
        String sig = HistoryFixtures.db(main).toHex(MainActivity.settings.idm);
        assertEquals("a beep when the card is touched", 1, ShadowToneGenerator.getPlayedTones().size());
        assertFalse(shadowOf(vib).isVibrating());
        // The same card unchanged is not stored twice.
        Thread.sleep(1100);
        ReadCardTest.hold(main, "transit.txt");
        // Holding the same unchanged card again still leaves a single stored history list.
        assertEquals(1, HistoryFixtures.count(HistoryFixtures.db(main).getHistoryList(sig)));

        SettingOtherActivity o = screen(R.id.text_setting_other, SettingOtherActivity.class);
        // Each click toggles a switch: the touch beep goes off, while vibration after reading and
        // storing an already stored reading go on.
        click(o, R.id.switch_setting_buzzer_touch);
        click(o, R.id.switch_setting_vib_after_read);
        click(o, R.id.switch_setting_save_already);
        ShadowToneGenerator.reset();
        Thread.sleep(1100);
        ReadCardTest.hold(main, "transit.txt");
        assertTrue(ShadowToneGenerator.getPlayedTones().isEmpty());
        assertTrue(shadowOf(vib).isVibrating());
        // With save_already on, the unchanged reading is stored a second time.
        assertEquals(2, HistoryFixtures.count(HistoryFixtures.db(main).getHistoryList(sig)));
    }

    @Test
    public void stationCodesRedisplayAndStartOnTouchFollowTheOtherSettings() throws Exception {
        main = HistoryFixtures.startMain();
        ReadCardTest.hold(main, "transit.txt");
        // Station IDs are hidden in the details dialog by default.
        assertFalse(stationDetails().contains("ID:"));
        Intent touch = new Intent(NfcAdapter.ACTION_TECH_DISCOVERED).setPackage(main.getPackageName());
        // By default exactly one activity of the app answers the touch intent.
        assertEquals(1, main.getPackageManager().queryIntentActivities(touch, 0).size());
        HistoryFixtures.grantLicence(AppHelper.TrainType.LIMITED_EXPRESS);
        SettingOtherActivity o = screen(R.id.text_setting_other, SettingOtherActivity.class);
        click(o, R.id.switch_setting_stationid_disp);
        // Turning start-on-touch off removes the app from the touch intent's matches, as the query
        // below shows.
        click(o, R.id.switch_setting_start_on_touch);
        // redisplay_on_start makes the next start show the stored reading without a card.
        click(o, R.id.switch_setting_redisplay_on_start);
        click(o, R.id.switch_setting_save_already);
        assertTrue(stationDetails().contains("ID:"));
        assertTrue("touching a card no longer starts the app",
                main.getPackageManager().queryIntentActivities(touch, 0).isEmpty());

        // Started again, the app shows the stored reading without a card.
        main = HistoryFixtures.startMain();
        idle();
        assertTrue(CardData.cards[MainActivity.cardReader.index].loaded);
        assertTrue(MainActivity.tabItems.size() > 1);

        // Clearing the last card there: the next start shows none.
        o = screen(R.id.text_setting_other, SettingOtherActivity.class);
        // The clear button is enabled while a reading is kept for redisplay.
        assertTrue(o.findViewById(R.id.button_clear_redisplay_on_start).isEnabled());
        o.findViewById(R.id.button_clear_redisplay_on_start).performClick();
        main = HistoryFixtures.startMain();
        idle();
        assertFalse(CardData.cards[MainActivity.cardReader.index].loaded);
    }

    @Test
    public void paidStopSettingsHideTheNfcOffNoticeAndTheAppNameOfReports() throws Exception {
        // Marks the device as having NFC hardware that is switched off, so startMain shows the
        // NFC-off notice.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
        ShadowNfcAdapter.setNfcHardwareExists(true);
        shadowOf(NfcAdapter.getDefaultAdapter(RuntimeEnvironment.getApplication())).setEnabled(false);
        main = HistoryFixtures.startMain();
        String off = main.getString(R.string.info_not_nfc6);
        assertTrue(dialogSays(off));
        HistoryFixtures.grantLicence(AppHelper.TrainType.LIMITED_EXPRESS);
        SettingStopActivity s = screen(R.id.text_setting_stop, SettingStopActivity.class);
        click(s, R.id.switch_setting_nonfc_msg);
        click(s, R.id.switch_setting_noappname);
        // Drops the dialogs shown so far, so dialogSays sees only those of the new start.
        ShadowDialog.reset();
        main = HistoryFixtures.startMain();
        assertFalse(dialogSays(off));

        // The inquiry form's software field no longer starts with the app's name.
        main.onOptionsItemSelected(new RoboMenuItem(MainActivity.MENU_IDS[4]));
        ToiawaseSendActivity form = Robolectric.buildActivity(ToiawaseSendActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        ((Spinner) form.findViewById(R.id.spinnerQuestionType)).setSelection(5);
        idle();
        ((EditText) form.findViewById(R.id.editToiawaseName)).setText("Yamada");
        ((EditText) form.findViewById(R.id.editToiawaseMailaddr)).setText("yamada@example.jp");
        ((EditText) form.findViewById(R.id.editToiawaseMsg)).setText("Hello");
        ((Button) form.findViewById(R.id.buttonSend)).performClick();
        // Waits up to 10000 ms for one request to /cgi/station.cgi and takes its fields.
        Map<String, String> r = net.server.await("/cgi/station.cgi", 1, 10000).get(0);
        // With noappname on, the soft field no longer starts with app_name.
        assertFalse(r.get("soft"), r.get("soft").startsWith(form.getString(R.string.app_name)));
        // waitUntil polls until the form finishes after its send.
        assertTrue(NetFixture.waitUntil(form::isFinishing));
    }
}
