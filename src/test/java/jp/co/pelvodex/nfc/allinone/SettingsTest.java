/*
 * Robolectric tests that open the settings screens, tap their rows, and check what lands in the
 * default SharedPreferences. They also check how MainActivity.nfcReader then formats names, dates
 * and station numbers. Each test starts from startAgreed, which stores all four start-up
 * agreements before MainActivity is built, so no start-up dialog gets in the way. checkRows clears
 * the store before each row so that row's key is checked alone, and agreeAll puts the agreements
 * back after each clear. StartupChainTest and StationShopTest also call the static helpers prefs,
 * str and startAgreed.
 */
package jp.co.pelvodex.nfc.allinone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.Switch;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The settings screens write the default SharedPreferences that the rest of the app reads. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    private MainActivity main;

    @Before
    public void start() {
        // Each test gets a MainActivity already past its start-up chain, so the settings screens
        // opened below run on top of a started app.
        main = startAgreed();
    }

    /** Starts the main screen past the start-up dialogs: every agreement already given. */
    static MainActivity startAgreed() {
        // dumpOnly is static, so a value left behind by another test would otherwise carry into
        // this start.
        MainActivity.dumpOnly = false;
        // The agreements must be stored before setup; StartupChainTest shows that without them
        // MainActivity opens the disclaimer dialog first.
        agreeAll();
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    static SharedPreferences prefs() {
        // This is the same store the settings screens write and the app reads, so an assertion
        // sees exactly what a tap stored.
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    static String str(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    /**
     * Resolves a view id from its resource name at run time, so checkRows can build
     * switch_setting_X and text_setting_X ids from one key name; getIdentifier returns 0 when no
     * such id exists.
     */
    private static int id(String name) {
        return RuntimeEnvironment.getApplication().getResources()
                .getIdentifier(name, "id", RuntimeEnvironment.getApplication().getPackageName());
    }

    private static <T extends Activity> T open(Class<T> c) {
        // setup() takes the activity through create, start and resume to its first layout, so its
        // views can be found and clicked right away.
        return Robolectric.buildActivity(c).setup().get();
    }

    @Test
    public void romajiSwitchedOnInDisplaySettingsChangesHowNamesAreShown() {
        SettingActivity s = open(SettingActivity.class);
        // The tap only records the Intent; Robolectric does not start the next activity, so it is
        // built by hand from that Intent below.
        s.findViewById(R.id.text_setting_display2).performClick();
        Intent started = shadowOf(s).getNextStartedActivity();
        assertEquals(SettingDisplay2Activity.class.getName(), started.getComponent().getClassName());
        SettingDisplay2Activity d = Robolectric.buildActivity(SettingDisplay2Activity.class, started).setup().get();
        // While the switch is off, toEasyRomaji returns its input unchanged.
        assertEquals("T\u014dky\u014d", MainActivity.nfcReader.toEasyRomaji("T\u014dky\u014d"));
        // Tapping the label, not the switch itself, toggles the setting, and the reader uses the
        // new value at once without a restart.
        d.findViewById(R.id.text_setting_easy_to_read_romaji).performClick();
        assertTrue(prefs().getBoolean("setting_easy_to_read_romaji", false));
        assertEquals("Toukyou", MainActivity.nfcReader.toEasyRomaji("T\u014dky\u014d"));
    }

    /**
     * Each row shows its stored value (the default when none is stored) and a tap on its label
     * stores the opposite under its own key only.
     */
    private static void checkRows(Class<? extends Activity> screen, String[] names, boolean[] defaults) {
        // names and defaults are parallel arrays, and defaults[i] is the value row i shows when
        // nothing is stored.
        for (int i = 0; i < names.length; i++) {
            // commit() finishes the clear before the screen is opened; the clear also wipes the
            // agreements, which is why agreeAll follows.
            prefs().edit().clear().commit();
            agreeAll();
            Activity a = open(screen);
            Switch sw = (Switch) a.findViewById(id("switch_setting_" + names[i]));
            // For example, image_alt defaults to true, so with an empty store its switch shows
            // checked.
            assertEquals(names[i] + " default", defaults[i], sw.isChecked());
            a.findViewById(id("text_setting_" + names[i])).performClick();
            // Runs work the click posted to the main looper, so any handler it queued has stored
            // its value before the read.
            shadowOf(Looper.getMainLooper()).idle();
            // The fallback is defaults[i], so a row that stored nothing would read as its default
            // and fail; for example, image_alt must now read false.
            assertEquals(names[i], !defaults[i], prefs().getBoolean("setting_" + names[i], defaults[i]));
            // The store was just cleared, so any other setting_ key present means the tap wrote
            // more than its own key.
            for (int k = 0; k < names.length; k++) {
                if (k != i) {
                    assertFalse(names[i] + " left " + names[k] + " alone", prefs().contains("setting_" + names[k]));
                }
            }
            // Reopened, the screen shows what was stored.
            Activity b = open(screen);
            // A second instance reads the store afresh, which shows the switch state comes from
            // SharedPreferences and not from the first screen's views.
            assertEquals(names[i] + " reopened", !defaults[i],
                    ((Switch) b.findViewById(id("switch_setting_" + names[i]))).isChecked());
        }
    }

    /**
     * Stores each agreement key with its current id string; StartupChainTest shows that any other
     * stored id makes the matching dialog ask again.
     */
    static void agreeAll() {
        SharedPreferences.Editor e = prefs().edit();
        e.putString(str(R.string.oshirase09_agreed_key), str(R.string.oshirase09_id));
        e.putString(str(R.string.eula_is_agreed_key), str(R.string.eula_is_agreed_id));
        e.putString(str(R.string.oshirase10_agreed_key), str(R.string.oshirase10_id));
        e.putString(str(R.string.tutorial_agreed_key), str(R.string.tutorial_id));
        // commit() has the values in place before the next activity is built.
        e.commit();
    }

    @Test
    public void everySwitchRowShowsItsStoredValueAndStoresItsOwnKey() {
        // Each screen's key names with their defaults; for example, on SettingDisplay1Activity
        // image_alt and same_station start on and the other four start off.
        checkRows(SettingDisplay1Activity.class,
                new String[] {"design_1line", "top_cardinfo", "before_after", "use_seqno", "image_alt", "same_station"},
                new boolean[] {false, false, false, false, true, true});
        checkRows(SettingDisplay2Activity.class,
                new String[] {"use_subname", "use_supplename", "easy_to_read_romaji", "use_umeda", "use_yoshinoya",
                        "friday", "num_simple_gate"},
                new boolean[] {true, true, false, false, false, false, false});
        checkRows(SettingOtherActivity.class,
                new String[] {"vib_after_read", "buzzer_touch", "priority_extnfc", "save_already", "use_https",
                        "stationid_disp", "alwaysads_disp", "usb_use_pasori", "usb_use_acsreader", "start_on_touch"},
                new boolean[] {false, true, false, false, true, false, false, true, false, true});
        checkRows(SettingStopActivity.class,
                new String[] {"sales_dup", "station_dup", "estimation", "dup_card", "bus_tekitou", "date_leap",
                        "exic_desc", "nonfc_msg", "noappname"},
                new boolean[] {false, false, false, false, false, false, false, false, false});
    }

    @Test
    public void stopSettingsAreForPaidUsersOnly() {
        SettingActivity s = open(SettingActivity.class);
        TextView stop = (TextView) s.findViewById(R.id.text_setting_stop);
        // Unpaid, the row label ends with the premium marker, and a tap shows only the premium
        // toast and starts nothing.
        assertTrue(stop.getText().toString().endsWith("\uD83D\uDCB0"));
        stop.performClick();
        assertNull(shadowOf(s).getNextStartedActivity());
        assertEquals(str(R.string.info_premium_service), ShadowToast.getTextOfLatestToast());

        // The licence state outlives the screen, so a freshly built SettingActivity is opened to
        // read the paid state again.
        HistoryFixtures.grantLicence(AppHelper.TrainType.LIMITED_EXPRESS);
        SettingActivity paid = open(SettingActivity.class);
        TextView stop2 = (TextView) paid.findViewById(R.id.text_setting_stop);
        assertFalse(stop2.getText().toString().endsWith("\uD83D\uDCB0"));
        stop2.performClick();
        assertEquals(SettingStopActivity.class.getName(),
                shadowOf(paid).getNextStartedActivity().getComponent().getClassName());

        // Redisplay on start: greyed and forced off for unpaid users, open for paid ones.
        HistoryFixtures.revokeLicence(AppHelper.TrainType.LIMITED_EXPRESS);
        // Storing true first shows that for an unpaid user the screen overrides the stored value:
        // the switch is disabled and unchecked despite it.
        prefs().edit().putBoolean(str(R.string.redisplay_on_start_key), true).commit();
        SettingOtherActivity o = open(SettingOtherActivity.class);
        Switch sw = (Switch) o.findViewById(R.id.switch_setting_redisplay_on_start);
        assertFalse(sw.isEnabled());
        assertFalse(sw.isChecked());
        HistoryFixtures.grantLicence(AppHelper.TrainType.LIMITED_EXPRESS);
        SettingOtherActivity o2 = open(SettingOtherActivity.class);
        Switch sw2 = (Switch) o2.findViewById(R.id.switch_setting_redisplay_on_start);
        assertTrue(sw2.isEnabled());
        // Once paid, a tap on the label stores true under the same key.
        o2.findViewById(R.id.text_setting_redisplay_on_start).performClick();
        assertTrue(prefs().getBoolean(str(R.string.redisplay_on_start_key), false));
    }

    @Test
    public void pickersStoreTheChosenValueThatDatesStationNumbersAndShopSearchRead() {
        SettingDisplay2Activity d = open(SettingDisplay2Activity.class);
        // These are the defaults before any picker is used: a plain year/month/day date and the
        // station number in parentheses.
        assertEquals("2019/05/01", MainActivity.nfcReader.formatDate(2019, 5, 1));
        assertEquals("(A01)", MainActivity.nfcReader.formatEkinum("A01"));

        d.findViewById(R.id.text_setting_dispyear).performClick();
        AlertDialog years = ShadowAlertDialog.getLatestAlertDialog();
        // Picking item 2 stores its index as the string "2", after which formatDate turns
        // 2019-05-01 into the era form checked next.
        shadowOf(years).clickOnItem(2);
        assertEquals("2", prefs().getString("setting_year", ""));
        assertEquals("R1/05/01", MainActivity.nfcReader.formatDate(2019, 5, 1));
        // The row label ends with the chosen entry's text, read from the same array the dialog
        // lists.
        assertTrue(((TextView) d.findViewById(R.id.text_setting_dispyear)).getText().toString()
                .endsWith(RuntimeEnvironment.getApplication().getResources().getStringArray(R.array.entries_list_year)[2]));

        d.findViewById(R.id.image_setting_ekinum).performClick();
        // Picking item 0 stores "0", after which formatEkinum returns an empty string for any
        // number.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        assertEquals("0", prefs().getString("setting_ekinum", ""));
        assertEquals("", MainActivity.nfcReader.formatEkinum("A01"));

        // The distance picker stores the metres of the row, not the row number.
        d.findViewById(R.id.text_setting_distanceshop).performClick();
        AlertDialog dist = ShadowAlertDialog.getLatestAlertDialog();
        // With nothing stored, the distance dialog opens with row 2 checked; picking item 4 stores
        // "3000", a value and not the index.
        assertEquals(2, dist.getListView().getCheckedItemPosition());
        shadowOf(dist).clickOnItem(4);
        assertEquals("3000", prefs().getString("setting_distanceshop", ""));

        // A stored value the list does not know shows the first row.
        prefs().edit().putString("setting_distanceshop", "1234").putString("setting_year", "7").commit();
        SettingDisplay2Activity again = open(SettingDisplay2Activity.class);
        String[] distances = RuntimeEnvironment.getApplication().getResources().getStringArray(R.array.entries_distanceshop);
        // "1234" matches no entry of entries_distanceshop, so the label falls back to entry 0; the
        // unknown year "7" is stored too, but only the distance label is checked.
        assertTrue(((TextView) again.findViewById(R.id.text_setting_distanceshop)).getText().toString().endsWith(distances[0]));
    }

    @Test
    public void switchesWithAFollowUpDialogShowItOnlyOneWay() {
        SettingDisplay1Activity d = open(SettingDisplay1Activity.class);
        // Both resets clear Robolectric's record of shown dialogs, so the latest-dialog lookups
        // below see only what this tap opened.
        ShadowDialog.reset();
        ShadowAlertDialog.reset();
        d.findViewById(R.id.text_setting_same_station).performClick();
        // same_station defaults to true, so the first tap turns it off, and turning it off is the
        // only way that shows a dialog.
        assertFalse(prefs().getBoolean("setting_same_station", true));
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        ShadowDialog.reset();
        ShadowAlertDialog.reset();
        d.findViewById(R.id.text_setting_same_station).performClick();
        assertTrue(prefs().getBoolean("setting_same_station", false));
        // Turning it back on shows nothing, so the lookup after the reset is null.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        SettingDisplay2Activity d2 = open(SettingDisplay2Activity.class);
        ShadowDialog.reset();
        ShadowAlertDialog.reset();
        // traincard_sales works the reverse way: its dialog comes only when turning it on, and it
        // is looked up through ShadowDialog rather than ShadowAlertDialog.
        d2.findViewById(R.id.text_setting_traincard_sales).performClick();
        assertTrue(prefs().getBoolean("setting_traincard_sales", false));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.reset();
        ShadowAlertDialog.reset();
        d2.findViewById(R.id.text_setting_traincard_sales).performClick();
        assertFalse(prefs().getBoolean("setting_traincard_sales", true));
        assertNull(ShadowDialog.getLatestDialog());
    }
}
