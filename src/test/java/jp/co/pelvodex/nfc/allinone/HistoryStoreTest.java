/*
 * Tests that each card reading is stored in CardHistory and that the per-card and card-count
 * limits drop the oldest data. Each test starts from HistoryFixtures.startMain, which resets the
 * MainActivity statics, and then opens a CardHistory with the reader's history key. It then either
 * reads a card image through ReadCardTest.hold or writes rows directly with store, which takes a
 * chosen 14-digit id. Card rows are checked at [1] for the signature and [4] for the name, and
 * reading rows at [0] for the id, [2] for the subject and [3] for the body. The limits come from
 * MainActivity.nfcReader, which follows the licence prefs written by grantLicence.
 */
package jp.co.pelvodex.nfc.allinone;

import static jp.co.pelvodex.nfc.allinone.HistoryFixtures.count;
import static jp.co.pelvodex.nfc.allinone.HistoryFixtures.db;
import static jp.co.pelvodex.nfc.allinone.HistoryFixtures.store;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;

import jp.co.pelvodex.nfc.allinone.standin.ShadowFrameworkIsoDep;
import jp.co.pelvodex.nfc.allinone.standin.ShadowFrameworkTagTechnology;

/** Store each reading: saveBalanceRecord -> CardHistory.registerCard -> saveMessage and its limits. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowFrameworkTagTechnology.class, ShadowFrameworkIsoDep.class})
public class HistoryStoreTest {
    // The IDm expected of the transit.txt card image; the last test also uses it as a plain
    // signature.
    private static final String IDM = "012E500012345678";

    @Test
    public void aReadingIsStoredUnderTheCardsIdm() throws Exception {
        MainActivity a = HistoryFixtures.startMain();
        // The shadowed tag technologies listed in @Config let the card image be read by the
        // activity.
        ReadCardTest.hold(a, "transit.txt");
        CardHistory h = db(a);
        ArrayList<String[]> cards = h.getCardList();
        assertEquals(1, count(cards));
        assertEquals(IDM, cards.get(0)[1]);
        assertEquals(IDM, cards.get(0)[4]);                       // a new card is named by its IDm
        // The card row's own id at [0] is what the activity remembers as the card in view.
        assertEquals(cards.get(0)[0], MainActivity.historyCardName);
        ArrayList<String[]> readings = h.getHistoryList(IDM);
        assertEquals(1, count(readings));
        assertEquals(MainActivity.lastCardInfo, readings.get(0)[0]);
        // A stored reading's id is fourteen digits, the same shape as the ids store is given, such
        // as 20240101000021.
        assertTrue(readings.get(0)[0].matches("\\d{14}"));
        assertTrue(readings.get(0)[2].contains("5870"));          // subject: the balance line
        assertEquals(MainActivity.logBuffer.toString(), readings.get(0)[3]);
    }

    @Test
    public void withoutLicenceTenReadingsPerCardAndThreeCardsAreKept() {
        MainActivity a = HistoryFixtures.startMain();
        CardHistory h = db(a);
        // i runs from 10 to 21, giving twelve increasing ids from 20240101000010 to
        // 20240101000021. With the limit of ten, the ids ending 10 and 11 are dropped.
        for (int i = 10; i < 22; i++) {
            store(h, "202401010000" + i, "AAAA", "", "m" + i, "d" + i);
        }
        ArrayList<String[]> readings = h.getHistoryList("AAAA");
        assertEquals(10, readings.size());
        assertEquals("20240101000021", readings.get(0)[0]);     // newest first, the two oldest gone
        assertEquals("20240101000012", readings.get(9)[0]);

        // Three more signatures make four cards against a limit of three, so AAAA, the one stored
        // least recently, is removed. The rest come back newest first: DDDD, CCCC, BBBB.
        store(h, "20240102000000", "BBBB", "", "m", "d");
        store(h, "20240103000000", "CCCC", "", "m", "d");
        store(h, "20240104000000", "DDDD", "", "m", "d");
        ArrayList<String[]> cards = h.getCardList();
        assertEquals(3, cards.size());
        assertEquals("DDDD", cards.get(0)[1]);
        assertEquals("BBBB", cards.get(2)[1]);
        assertNull(h.getHistoryList("AAAA"));                   // the oldest card goes with its readings
    }

    @Test
    public void aPaidLevelRaisesTheLimitsAndALapseCutsBackToThreeCards() {
        MainActivity a = HistoryFixtures.startMain();
        // The licence expiry is set a day ahead, and the reader then reports room for 10 cards and
        // 30 readings per card.
        HistoryFixtures.grantLicence(AppHelper.TrainType.LOCAL_TRAIN);
        assertEquals(10, MainActivity.nfcReader.getMaxCardCount());
        assertEquals(30, MainActivity.nfcReader.getMaxHistoryCount());
        CardHistory h = db(a);
        // The ids 20240101000000 to 20240106000000 go to C0 to C5, so six cards fit under the paid
        // limit of ten.
        for (int i = 0; i < 6; i++) {
            store(h, "2024010" + (i + 1) + "000000", "C" + i, "", "m", "d");
        }
        assertEquals(6, h.getCardList().size());

        // Once the licence is gone, the next store prunes straight down to three cards: NEW, C5,
        // C4. C0 to C3 go with their readings.
        HistoryFixtures.revokeLicence(AppHelper.TrainType.LOCAL_TRAIN);
        store(h, "20240201000000", "NEW", "", "m", "d");         // four cards beyond the free limit
        ArrayList<String[]> cards = h.getCardList();
        assertEquals(3, cards.size());
        assertEquals("NEW", cards.get(0)[1]);
        assertEquals("C4", cards.get(2)[1]);
        assertNull(h.getHistoryList("C0"));
    }

    @Test
    public void anotherReadingOfAKnownCardKeepsItsNameAndAddsARow() {
        MainActivity a = HistoryFixtures.startMain();
        CardHistory h = db(a);
        store(h, "20240101000000", "AAAA", "", "m1", "d1");
        String cardId = h.getCardId("AAAA");
        PastSelectActivity.currentActivity = org.robolectric.Robolectric.buildActivity(PastSelectActivity.class).setup().get();
        h.updateCardName(cardId, "Commute");
        // The name "Other" passed here is not applied, because the stored name of a known
        // signature is kept.
        store(h, "20240102000000", "AAAA", "Other", "m2", "d2");
        ArrayList<String[]> cards = h.getCardList();
        assertEquals(1, cards.size());
        assertEquals("Commute", cards.get(0)[4]);
        assertEquals(2, h.getHistoryList("AAAA").size());
    }

    @Test
    public void aCardReadAgainOutlastsCardsReadBeforeIt() {
        MainActivity a = HistoryFixtures.startMain();
        CardHistory h = db(a);
        store(h, "20240101000000", IDM, "", "m1", "d1");
        store(h, "20240102000000", "BBBB", "", "m", "d");
        store(h, "20240103000000", "CCCC", "", "m", "d");
        // Reading IDM again moves it ahead of BBBB and CCCC. When DDDD makes a fourth card, BBBB
        // is the one dropped, which leaves DDDD, IDM, CCCC.
        store(h, "20240104000000", IDM, "", "m2", "d2");
        store(h, "20240105000000", "DDDD", "", "m", "d");     // one card beyond the free limit
        ArrayList<String[]> cards = h.getCardList();
        assertEquals(3, cards.size());
        assertEquals(IDM, cards.get(1)[1]);
        assertEquals(2, h.getHistoryList(IDM).size());
        assertNull(h.getHistoryList("BBBB"));
    }
}
