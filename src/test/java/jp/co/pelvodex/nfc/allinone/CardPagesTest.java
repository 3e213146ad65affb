/*
 * Robolectric tests that load a recorded transit-card reading into MainActivity and check what
 * each tab page then shows. Each test starts a fresh main activity and feeds a log through
 * nfcReader.openEntry. It then selects a tab with page() and either reads adapter rows as maps
 * through row() or searches the view tree for text with showsText(). The main looper is idled
 * after loading and after each tab selection, so queued UI work finishes before the assertions.
 * The licence and the settings' idm are static state set before the reading is shown, so the order
 * of steps inside a test matters.
 */
package jp.co.pelvodex.nfc.allinone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

/** The pages of a read transit card: history rows, charge rows, card information, the tab snackbars. */
@RunWith(RobolectricTestRunner.class)
public class CardPagesTest {
    MainActivity activity;

    @Before
    public void start() {
        activity = HistoryFixtures.startMain();
    }

    /** Shows the transit card's reading as the app shows a stored one. */
    void showTransitCard() throws Exception {
        // Loads the transit.txt log as a stored entry. The idle that follows runs whatever the
        // load queued on the main looper before any page is inspected.
        MainActivity.nfcReader.openEntry(CardDataReadLogTest.logOf("transit.txt"), null, "1");
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Selects the tab of a page and returns the page's fragment. */
    static <T extends Fragment> T page(MainActivity activity, CardData.TabType tab, Class<T> type) {
        // Selects every tab whose entry matches, idling after each select so the fragment can be
        // created. It then returns the first fragment of the wanted class that has a view, which
        // skips instances whose view is not created, and throws AssertionError when none
        // qualifies.
        for (int i = 0; i < MainActivity.tabItems.size(); i++) {
            if (MainActivity.tabItems.get(i).tab == tab) {
                activity.tabLayout.getTabAt(i).select();
                shadowOf(Looper.getMainLooper()).idle();
            }
        }
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f) && f.getView() != null) {
                return type.cast(f);
            }
        }
        throw new AssertionError("no page " + tab);
    }

    static String row(ListView list, int position, String key) {
        // Adapter items are maps from column keys such as num, price and station to display
        // values. String.valueOf turns a missing key into the text "null" instead of throwing, so
        // a wrong key fails the contains checks rather than the lookup.
        Object v = ((Map<?, ?>) list.getAdapter().getItem(position)).get(key);
        return String.valueOf(v);
    }

    static boolean showsText(View v, String text) {
        // Depth-first search that returns true as soon as any TextView in the subtree contains the
        // text as a substring; other leaf views are passed over.
        if (v instanceof TextView && ((TextView) v).getText().toString().contains(text)) {
            return true;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                if (showsText(((ViewGroup) v).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    public void historyPageShowsDatedRowsWithFaresAndBalances() throws Exception {
        showTransitCard();
        HistoryFragment2 history = page(activity, CardData.TabType.TAB_HISTORY, HistoryFragment2.class);
        ListView list = (ListView) history.getView().findViewById(R.id.listView);
        // The reading holds 20 history records, the same count the info page prints with its count
        // unit.
        assertEquals(20, MainActivity.cardReader.cards[MainActivity.cardReader.index].info.recordCount);
        assertTrue(row(list, 0, "num").contains("2024/04/10"));
        assertTrue(row(list, 0, "balance").contains("5,870"));
        assertTrue(row(list, 0, "price").contains("200"));
        // Each station names its operator once.
        String station = row(list, 0, "station");
        assertTrue(station, station.contains("サンプル鉄道"));
        assertFalse(station, station.contains("サンプル鉄道サンプル鉄道"));
        assertTrue(row(list, 2, "num").contains("2024/04/09"));
        assertTrue(row(list, 2, "price").contains("2,000"));
    }

    @Test
    public void chargePageHidesLaterRowsWithoutLicenceAndTellsSo() throws Exception {
        showTransitCard();
        ChargeHistoryFragment charges = page(activity, CardData.TabType.TAB_CHARGE, ChargeHistoryFragment.class);
        ListView list = (ListView) charges.getView().findViewById(R.id.chargelistView);
        // Without a licence the charge list still has three rows, but only the first carries its
        // date, amount and station.
        assertEquals(3, list.getAdapter().getCount());
        assertTrue(row(list, 0, "num").contains("2024/04/09"));
        assertTrue(row(list, 0, "price").contains("2,000"));
        assertTrue(row(list, 0, "station").contains("サンプル駅A"));
        // The second row shows the marker character, written as a surrogate pair, in place of its
        // amount.
        assertTrue(row(list, 1, "price").contains("\uD83D\uDCB0"));
        assertFalse(row(list, 1, "price").contains("2,000"));
        // Selecting the page again: the snackbar about the hidden rows.
        page(activity, CardData.TabType.TAB_INFO, CardInfoFragment.class);
        page(activity, CardData.TabType.TAB_CHARGE, ChargeHistoryFragment.class);
        assertTrue(showsText(activity.getWindow().getDecorView(), activity.getString(R.string.text_nopremium_katsuyo)));
    }

    @Test
    public void chargePageShowsEveryRowWithLicence() throws Exception {
        // Granted before the reading is shown, so the charge page is built with the licence
        // already in effect.
        HistoryFixtures.grantLicence(AppHelper.TrainType.LOCAL_TRAIN);
        showTransitCard();
        ChargeHistoryFragment charges = page(activity, CardData.TabType.TAB_CHARGE, ChargeHistoryFragment.class);
        ListView list = (ListView) charges.getView().findViewById(R.id.chargelistView);
        // With the licence the third row, hidden in the test above, carries its own date and
        // amount.
        assertTrue(row(list, 2, "num").contains("2024/04/02"));
        assertTrue(row(list, 2, "price").contains("2,000"));
        page(activity, CardData.TabType.TAB_INFO, CardInfoFragment.class);
        page(activity, CardData.TabType.TAB_CHARGE, ChargeHistoryFragment.class);
        // The same leave-and-return now brings no hidden-rows snackbar.
        assertFalse(showsText(activity.getWindow().getDecorView(), activity.getString(R.string.text_nopremium_katsuyo)));
    }

    @Test
    public void infoPageShowsTheCardsNameIdmAndCounts() throws Exception {
        // Set before the reading. The info page prints these eight bytes as the 16 upper-case hex
        // digits checked below: 01, 2E, 50, 00, 12, 34, 56, 78 become 012E500012345678.
        MainActivity.settings.idm = new byte[] {1, 0x2E, 0x50, 0, 0x12, 0x34, 0x56, 0x78};
        showTransitCard();
        CardInfoFragment info = page(activity, CardData.TabType.TAB_INFO, CardInfoFragment.class);
        View v = info.getView();
        assertNotNull(v);
        assertTrue(((TextView) v.findViewById(R.id.textCardName)).getText().toString()
                .contains(activity.getString(R.string.card_kotsukei)));
        assertTrue(((TextView) v.findViewById(R.id.textCardinfo)).getText().toString().contains("012E500012345678"));
        String spec = ((TextView) v.findViewById(R.id.textCardspec)).getText().toString();
        // The spec text holds the record count followed by a space and the count unit, and also
        // the yen currency string.
        assertTrue(spec, spec.contains("20 " + activity.getString(R.string.text_ken)));
        assertTrue(spec, spec.contains(activity.getString(R.string.currency_jpy)));
    }
}
