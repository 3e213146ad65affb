/*
 * Runs CardData.readLog on reading logs made from card images in src/test/resources/cards,
 * sometimes with text appended or cut out, and checks the decoded slot. logOf drives
 * MainActivity.FelicaReader against a CardImage, so each log is the reader's own output. read
 * feeds the log to the static MainActivity.cardReader and returns the slot at its index. start
 * must run first, because it launches MainActivity through HistoryFixtures and takes the
 * cardReader that read and data use. Slots persist between reads; the issuer-pick test relies on
 * that, and clearSlots undoes it.
 */
package jp.co.pelvodex.nfc.allinone;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;


import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;

import jp.co.pelvodex.nfc.allinone.standin.CardImage;

/** CardData.readLog: the transit decoding, the web parts, unknown systems, and tabsOf. */
@RunWith(RobolectricTestRunner.class)
public class CardDataReadLogTest {
    MainActivity activity;
    /**
     * This is the same object as MainActivity.cardReader; it is kept for tabsOf, hasValidData and
     * index.
     */
    CardData data;

    /** The reading log of a card image, as the app's own FeliCa reader writes it. */
    static String logOf(String image) throws IOException {
        final CardImage card = CardImage.load(new File("src/test/resources/cards/" + image));
        // The image answers each command frame the reader sends, so the log holds whatever the
        // reader asks for under default Settings.
        return MainActivity.FelicaReader.read(new MainActivity.FelicaReader.Transceiver() {
            @Override
            public byte[] transceive(byte[] frame) {
                return card.felica(frame);
            }
        }, new MainActivity.Settings());
    }

    static void clearSlots() {
        // Putting a new Card in every slot drops state that a later read of the same card would
        // otherwise keep, such as a user's issuer pick.
        for (int i = 0; i < CardData.cards.length; i++) {
            CardData.cards[i] = new CardData.Card();
        }
    }

    @Before
    public void start() {
        activity = HistoryFixtures.startMain();
        data = MainActivity.cardReader;
    }

    /** Reads a log into the current slot, as the app does after a reading, and returns the slot. */
    static CardData.Card read(String log) {
        MainActivity.cardReader.readLog(log);
        // The slot is looked up after readLog, at whatever index readLog leaves.
        return CardData.cards[MainActivity.cardReader.index];
    }

    @Test
    public void transitCardGivesBalanceFaresFromBalanceDifferencesAndCharges() throws Exception {
        CardData.Card c = read(logOf("transit.txt"));
        assertEquals(CardData.CardType.SUICA, c.details.header.type);
        assertEquals(5870, c.header.balance.primary);
        assertEquals(20, c.records.size());
        CardData.BlockRequest newest = c.records.get(0);
        assertEquals(20240410, newest.date);
        assertEquals(5870, newest.balance);
        // A fare is the balance difference to the next older record, so a fare of 200 here means
        // that older record held 5870 + 200 = 6070.
        assertEquals(200, newest.fare);
        assertEquals(170, c.records.get(1).fare);
        CardData.BlockRequest charge = c.records.get(2);
        assertEquals(CardData.ActionKind.CHARGE_NRM, charge.nameMode);
        assertEquals(2000, charge.charge);
        // A charge raises the balance, so its difference is negative: the 2000 charged shows as a
        // fare of -2000.
        assertEquals(-2000, charge.fare);
        // The oldest record has nothing older to take a fare from.
        assertFalse(c.records.get(19).pointFlag);
        // Three charges of 2000 each are collected, newest first.
        assertEquals(3, c.chargeHistory.length);
        int[] dates = new int[3];
        for (int i = 0; i < 3; i++) {
            dates[i] = c.chargeHistory[i].date;
            assertEquals(2000, c.chargeHistory[i].amount);
        }
        assertArrayEquals(new int[] {20240409, 20240406, 20240402}, dates);
        assertArrayEquals(new int[] {0x0003, 0xFE00}, c.details.codes);
        assertTrue(c.header.kind);
    }

    @Test
    public void transitBalanceFallsBackToTheNewestRecordWithoutAttributeBlock() throws Exception {
        String log = logOf("transit.txt");
        int from = log.indexOf(">>>Service:008B");
        // Cutting the log from the 008B service marker up to the 090F marker removes the attribute
        // block. The balance must then come from the newest record, which held 5870 in the first
        // test.
        int to = log.indexOf(">>>Service:090F");
        CardData.Card c = read(log.substring(0, from) + log.substring(to));
        assertEquals(5870, c.header.balance.primary);
    }

    @Test
    public void packedDatesAndTheirInvalidForms() {
        // The expected values fit a 16-bit date made of 7 bits of years after 2000, 4 bits of
        // month and 5 bits of day: 0x308A splits into 24, 4 and 10. An all-zero date, or an
        // out-of-range month or day, gives 0.
        assertEquals(20240410, CardData.packedDate((byte) 0x30, (byte) 0x8A));
        assertEquals(0, CardData.packedDate((byte) 0, (byte) 0));
        assertEquals(0, CardData.packedDate((byte) 0x31, (byte) 0xA1)); // month 13
        assertEquals(0, CardData.packedDate((byte) 0x30, (byte) 0x80)); // day 0
    }

    @Test
    public void cogcaWebPartGivesBalancesHistoryAndExcludesTheGroupRead() throws Exception {
        // The appended web part gives BALANCE an amount, an expiry and a shop, and TOTAL a sum.
        // Each HISTORY line has tab-separated date, time, kind, shop, an empty field and the
        // amount.
        String log = logOf("felica-lite.txt")
                + ">>>System:CoGCa\n>>>INFO,1\n# BALANCE=1,200円\t2025/03/31\tShop A\n# TOTAL=1,500円\n"
                + ">>>HISTORY,1\n# HISTORY=2024/04/10\t12:34\tPAY.SALES\tShop A\t\t300\n"
                + "# HISTORY=2024/04/09\t09:05\tCHARGE.SALES\tShop B\t\t1000\n";
        CardData.Card c = read(log);
        assertEquals(CardData.CardIssuer.COGCA, c.details.header.issuer);
        assertEquals(activity.getString(R.string.card_cogca), c.details.header.name);
        // The primary balance is the TOTAL of 1,500, not the 1,200 on the BALANCE line. That line
        // becomes the second history entry, with its expiry as its time.
        assertEquals(1500, c.header.balance.primary);
        assertEquals(CardData.TicketType.TOTAL, c.historyData.entries.get(0).type);
        assertEquals(1200, c.historyData.entries.get(1).balance);
        assertEquals(20250331, c.historyData.entries.get(1).time);
        assertEquals(2, c.records.size());
        assertEquals(300, c.records.get(0).fare);
        // Times become seconds of the day: 12:34 is 12*3600 + 34*60 = 45240.
        assertEquals(12 * 3600 + 34 * 60, c.records.get(0).records.time);
        assertEquals(CardData.ActionKind.CHARGE_SALES, c.records.get(1).nameMode);
        assertEquals(1000, c.records.get(1).charge);
        // A code of 0, which the activity excludes, comes ahead of the card's own system code.
        assertEquals(0, c.details.codes[0]);
        assertTrue(activity.isExcludedCode(c.details.codes[0]));
        assertEquals(0x88B4, c.details.codes[1]);
        assertTrue(data.tabsOf(data.index).contains(CardData.TabType.TAB_ZANDAKA));
    }

    @Test
    public void usersIssuerPickIsKeptForTheSameCardOnly() throws Exception {
        String lite = logOf("felica-lite.txt");
        CardData.Card c = read(lite);
        assertEquals(CardData.CardType.FELICA_LITE, c.details.header.type);
        assertEquals(CardData.CardIssuer.UNKNOWN, c.details.header.issuer);
        c.userSelected = true;
        c.details.header.issuer = CardData.CardIssuer.HINATAS;
        c.details.header.name = "picked";
        // litta's web result completes the same card: the pick stays.
        c = read(lite + ">>>System:litta\n# TOTAL=2,000\n");
        assertEquals(CardData.CardIssuer.HINATAS, c.details.header.issuer);
        assertEquals("picked", c.details.header.name);
        assertEquals(2000, c.header.balance.primary);
        // Another card: asked again.
        c = read(lite.replace("012E5100ABCDEF01", "016E7ABE2C45A082"));
        // Only the IDm in the log differs, yet the pick is gone, so a kept pick is tied to the
        // IDm.
        assertEquals(CardData.CardIssuer.UNKNOWN, c.details.header.issuer);
    }

    @Test
    public void unknownSystemIsLoadedWithItsIdmOnly() {
        // A system the reader does not decode still loads the slot and its IDm. The card then
        // counts as having no valid data and gets only the info and ads tabs.
        CardData.Card c = read(">>>System:8008\n# IDM=0123456789ABCDEF\n>>>Service:000B\n# BLOCK="
                + "00000000000000000000000000000000\n");
        assertTrue(c.loaded);
        assertEquals("0123456789ABCDEF", c.idm);
        assertEquals(CardData.CardType.UNKNOWN, c.details.header.type);
        assertFalse(data.hasValidData);
        assertEquals(Arrays.asList(CardData.TabType.TAB_INFO, CardData.TabType.TAB_ADS), data.tabsOf(data.index));
    }

    @Test
    public void tabsFollowTheDataAndTheLicence() throws Exception {
        // No tabs exist before any card is read.
        assertTrue(data.tabsOf(data.index).isEmpty());
        read(logOf("transit.txt"));
        // The card information follows the card's pages unless setting_top_cardinfo is on.
        assertEquals(Arrays.asList(CardData.TabType.TAB_HISTORY, CardData.TabType.TAB_CHARGE,
                CardData.TabType.TAB_INFO, CardData.TabType.TAB_ADS), data.tabsOf(data.index));
        // A LOCAL_TRAIN licence removes the ads tab.
        HistoryFixtures.grantLicence(AppHelper.TrainType.LOCAL_TRAIN);
        assertFalse(data.tabsOf(data.index).contains(CardData.TabType.TAB_ADS));
    }
}
