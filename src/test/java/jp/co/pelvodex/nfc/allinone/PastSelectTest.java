/*
 * Tests the stored-cards screen and its readings dialog against the history database. Most tests
 * read the sample card through ReadCardTest.hold, add an older reading of the same card with
 * HistoryFixtures.store, then open PastSelectActivity. Tapping the card opens a dialog whose view
 * lists its readings, and tapping a reading opens that reading's own item dialog. On the card
 * dialog, the positive button renames the card and the neutral button deletes it.
 */
package jp.co.pelvodex.nfc.allinone;

import static jp.co.pelvodex.nfc.allinone.HistoryFixtures.db;
import static jp.co.pelvodex.nfc.allinone.HistoryFixtures.latestDialog;
import static jp.co.pelvodex.nfc.allinone.HistoryFixtures.press;
import static jp.co.pelvodex.nfc.allinone.HistoryFixtures.tapRow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.TimeZone;

import jp.co.pelvodex.nfc.allinone.standin.ShadowFrameworkIsoDep;
import jp.co.pelvodex.nfc.allinone.standin.ShadowFrameworkTagTechnology;

/** Stored cards and readings: PastSelectActivity, PastHistoryDialog and their actions. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowFrameworkTagTechnology.class, ShadowFrameworkIsoDep.class})
public class PastSelectTest {
    private static final String IDM = "012E500012345678";
    // Stored as yyyyMMddHHmmss in Japan time: 12:00 there is 03:00 UTC, which
    // aReadingsJapanTimeIsShownInTheDevicesZone expects.
    private static final String OLDER = "20200101120000";

    private static ListView cardList(PastSelectActivity ps) {
        return (ListView) ps.findViewById(R.id.listSelectView);
    }

    /** Reads the sample card, adds an older reading of it, and opens the stored cards' screen. */
    private static PastSelectActivity readAndOpenList(MainActivity a) throws Exception {
        ReadCardTest.hold(a, "transit.txt");
        // Same IDM as the card just read, so both readings fall under one card row.
        HistoryFixtures.store(db(a), OLDER, IDM, "", "old balance", "old log");
        return Robolectric.buildActivity(PastSelectActivity.class).setup().get();
    }

    /** Taps the card and returns the list of its readings in the dialog that opens. */
    private static AlertDialog openCard(PastSelectActivity ps) {
        tapRow(cardList(ps), 0);
        return latestDialog();
    }

    private static ListView readingsOf(AlertDialog d) {
        // The readings dialog uses a ListView as its custom view.
        return (ListView) shadowOf(d).getView();
    }

    @Test
    public void theLastReadCardIsListedWithItsMarkerAndItsReadings() throws Exception {
        MainActivity a = HistoryFixtures.startMain();
        PastSelectActivity ps = readAndOpenList(a);
        ListView cards = cardList(ps);
        // Two readings of one card still make a single card row.
        assertEquals(1, cards.getAdapter().getCount());
        String row = CardPagesTest.row(cards, 0, "msg");
        // The row begins with the last-read marker and the card's name, which is its IDM until
        // renamed, and ends with the IDM.
        assertTrue(row, row.startsWith("\uD83D\uDCE4" + IDM));
        assertTrue(row, row.endsWith(IDM));

        ListView readings = readingsOf(openCard(ps));
        assertEquals(2, readings.getAdapter().getCount());
        // Newest first: row 0 is the reading just made and row 1 the older stored one; 5870 is the
        // sample card's balance.
        assertTrue(CardPagesTest.row(readings, 0, "date").startsWith("\uD83D\uDCE4"));   // the reading just made
        assertTrue(CardPagesTest.row(readings, 0, "msg").contains("5870"));
        assertFalse(CardPagesTest.row(readings, 1, "date").startsWith("\uD83D\uDCE4"));
        assertEquals("old balance", CardPagesTest.row(readings, 1, "msg"));
    }

    @Test
    public void aReadingsJapanTimeIsShownInTheDevicesZone() throws Exception {
        TimeZone zone = TimeZone.getDefault();
        // UTC becomes the device zone; the finally block restores the old zone so later tests keep
        // theirs.
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        try {
            ListView readings = readingsOf(openCard(readAndOpenList(HistoryFixtures.startMain())));
            assertTrue(CardPagesTest.row(readings, 1, "date").startsWith("2020/01/01"));
            assertEquals("03:00:00", CardPagesTest.row(readings, 1, "time").trim());
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void openingAStoredReadingShowsTheCardAgainAndClosesTheList() throws Exception {
        ReadCardTest.hold(HistoryFixtures.startMain(), "transit.txt");
        // Clearing the log buffer and the loaded flag, then starting the main screen again, means
        // the card shown next can only come from the stored reading.
        MainActivity.logBuffer.setLength(0);
        CardData.cards[MainActivity.cardReader.index].loaded = false;
        MainActivity a = HistoryFixtures.startMain();         // the app started again, no card held
        PastSelectActivity ps = Robolectric.buildActivity(PastSelectActivity.class).setup().get();

        tapRow(readingsOf(openCard(ps)), 0);
        shadowOf(latestDialog()).clickOnItem(0);             // "show again"
        CardData.Card card = CardData.cards[MainActivity.cardReader.index];
        assertTrue(card.loaded);
        assertEquals(5870, card.header.balance.primary);
        assertEquals(View.VISIBLE, a.viewPager.getVisibility());
        assertTrue(ps.isFinishing());
    }

    @Test
    public void deletingAReadingKeepsTheCardAndDeletingTheCardEmptiesTheList() throws Exception {
        MainActivity a = HistoryFixtures.startMain();
        PastSelectActivity ps = readAndOpenList(a);
        // Row 1 is the older reading; its item 1 deletes it after the confirmation.
        tapRow(readingsOf(openCard(ps)), 1);
        shadowOf(latestDialog()).clickOnItem(1);             // "delete"
        press(latestDialog(), AlertDialog.BUTTON_POSITIVE);  // confirm
        assertEquals(1, db(a).getHistoryList(IDM).size());
        // The reading left is the last one read; column 0 of a history row holds its card info.
        assertEquals(MainActivity.lastCardInfo, db(a).getHistoryList(IDM).get(0)[0]);
        assertEquals(1, cardList(ps).getAdapter().getCount());

        press(openCard(ps), AlertDialog.BUTTON_NEUTRAL);     // "delete card"
        press(latestDialog(), AlertDialog.BUTTON_POSITIVE);
        // With nothing stored, both lookups return null rather than an empty list.
        assertNull(db(a).getHistoryList(IDM));
        assertNull(db(a).getCardList());
        assertEquals(0, cardList(ps).getAdapter().getCount());
    }

    @Test
    public void renamingACardShowsTheNewNameInTheList() throws Exception {
        MainActivity a = HistoryFixtures.startMain();
        PastSelectActivity ps = readAndOpenList(a);
        press(openCard(ps), AlertDialog.BUTTON_POSITIVE);    // "name"
        AlertDialog edit = latestDialog();
        EditText field = (EditText) shadowOf(edit).getView();
        // The name field starts out holding the IDM; column 4 of the card row holds the name.
        assertEquals(IDM, field.getText().toString());
        field.setText("Commute");
        press(edit, AlertDialog.BUTTON_POSITIVE);
        assertEquals("Commute", db(a).getCardList().get(0)[4]);
        assertTrue(CardPagesTest.row(cardList(ps), 0, "msg").startsWith("\uD83D\uDCE4Commute"));
    }
}
