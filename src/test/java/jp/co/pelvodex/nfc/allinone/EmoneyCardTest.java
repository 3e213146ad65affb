/*
 * Tests for e-money cards of the common area, in two layers. Whole readings are held through
 * ReadCardTest.hold and checked both in the card model and on the history and point pages. Unit
 * checks cover the record decoders edyRecord, nanacoRecord and waonRecord, each of which turns raw
 * record bytes into a BlockRequest with fare, charge, balance, date, time of day and sequence
 * number. In these checks a charge appears as a negative fare with the same positive charge. At
 * card level, records are kept newest first and records with an unreadable date are dropped.
 */
package jp.co.pelvodex.nfc.allinone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;

import jp.co.pelvodex.nfc.allinone.CardData.ActionKind;
import jp.co.pelvodex.nfc.allinone.CardData.BlockRequest;
import jp.co.pelvodex.nfc.allinone.CardData.TabType;
import jp.co.pelvodex.nfc.allinone.standin.ShadowFrameworkIsoDep;
import jp.co.pelvodex.nfc.allinone.standin.ShadowFrameworkTagTechnology;

/** E-money of the FeliCa common area (Edy, nanaco, WAON): read through the phone, and the decoding rules. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowFrameworkTagTechnology.class, ShadowFrameworkIsoDep.class})
public class EmoneyCardTest {
    MainActivity activity;

    @Before
    public void start() {
        activity = HistoryFixtures.startMain();
    }

    // Tab kinds MainActivity lists at the moment, in order, used to check which pages a card gets.
    static ArrayList<TabType> tabs() {
        ArrayList<TabType> list = new ArrayList<>();
        for (MainActivity.TabEntry e : MainActivity.tabItems) {
            list.add(e.tab);
        }
        return list;
    }

    /** Selects the tab of a page and returns the list of its fragment. */
    ListView pageList(TabType tab, Class<? extends Fragment> type, int listId) {
        return (ListView) CardPagesTest.page(activity, tab, type).getView().findViewById(listId);
    }

    static byte[] hex(String s) {
        // Spaces only group the fields for reading; hexBytes receives one continuous hex string.
        return CardData.hexBytes(s.replace(" ", ""));
    }

    @Test
    public void edyCardShowsBalanceHistoryAndCharges() throws Exception {
        CardData.Card c = ReadCardTest.hold(activity, "edy.txt");
        assertEquals(CardData.CardKind2.EDY, c.details.header.kind2);
        assertEquals(CardData.Currency.CURRENCY_JPY, c.details.header.currency);
        // balance.primary is the card's balance in yen, matching the newest record's balance.
        assertEquals(2345, c.header.balance.primary);
        assertEquals(6, c.records.size());
        BlockRequest newest = c.records.get(0);
        assertEquals(20240412, newest.date);
        // Time is seconds since midnight: 18*3600 + 30*60 + 5 = 66605.
        assertEquals(18 * 3600 + 30 * 60 + 5, newest.records.time);
        assertEquals(480, newest.fare);
        assertEquals(2345, newest.balance);
        assertEquals(3, c.chargeHistory.length); // two charges and the gift
        assertTrue(tabs().contains(TabType.TAB_CHARGE));
        ListView list = pageList(TabType.TAB_HISTORY, HistoryFragment2.class, R.id.listView);
        assertTrue(CardPagesTest.row(list, 0, "price").contains("480"));
        assertTrue(CardPagesTest.row(list, 0, "balance").contains("2,345"));
        // Row 2 of the history list is a charge, and its amount is shown with a plus sign.
        assertTrue(CardPagesTest.row(list, 2, "price").contains("+3,000"));
    }

    @Test
    public void nanacoCardShowsBalanceAndHistory() throws Exception {
        CardData.Card c = ReadCardTest.hold(activity, "nanaco.txt");
        assertEquals(CardData.CardKind2.NANACO, c.details.header.kind2);
        assertEquals(1234, c.header.balance.primary);
        assertEquals(5, c.records.size());
        assertEquals(398, c.records.get(0).fare);
        assertEquals(20240503, c.records.get(0).date);
        // The third record is a charge: nameMode CHARGE_SALES with a charge of 2000.
        assertEquals(ActionKind.CHARGE_SALES, c.records.get(2).nameMode);
        assertEquals(2000, c.records.get(2).charge);
        // This kind gets no point tab, unlike the card with points below.
        assertFalse(tabs().contains(TabType.TAB_POINT));
        ListView list = pageList(TabType.TAB_HISTORY, HistoryFragment2.class, R.id.listView);
        assertTrue(CardPagesTest.row(list, 1, "price").contains("368"));
        assertTrue(CardPagesTest.row(list, 1, "balance").contains("1,632"));
    }

    @Test
    public void waonCardShowsBalanceHistoryAndPoints() throws Exception {
        CardData.Card c = ReadCardTest.hold(activity, "waon.txt");
        assertEquals(CardData.CardKind2.WAON, c.details.header.kind2);
        assertEquals(2210, c.header.balance.primary);
        assertEquals(3, c.records.size());
        assertEquals(123, c.points.pointNow);
        // With points, the title shows the point count followed by a space and the point unit.
        assertEquals("123 " + activity.getString(R.string.text_pt), MainActivity.cardReader.getTitle());
        ListView points = pageList(TabType.TAB_POINT, PointFragment.class, R.id.pointlistView);
        assertTrue(CardPagesTest.row(points, 0, "station").contains("123"));
        ListView list = pageList(TabType.TAB_HISTORY, HistoryFragment2.class, R.id.listView);
        assertTrue(CardPagesTest.row(list, 1, "price").contains("1,790"));
        assertTrue(CardPagesTest.row(list, 1, "balance").contains("3,210"));
    }

    @Test
    public void theKindOrTheAmountFieldGivesTheSignOfChargeAndPayment() {
        // Edy and nanaco keep one amount without a sign: the kind byte tells a charge from a payment.
        BlockRequest pay = CardData.edyRecord(hex("20 000006 4549042D 000001E0 00000929"));
        assertEquals(480, pay.fare);
        assertEquals(0, pay.charge);
        // The same layout with another kind byte gives a charge: fare is negative and charge holds
        // the amount, 3000.
        BlockRequest charge = CardData.edyRecord(hex("02 000004 4546A8C0 00000BB8 00000BB8"));
        assertEquals(-3000, charge.fare);
        assertEquals(3000, charge.charge);
        // A further kind byte maps to CHARGE_POINT. With the kind byte changed to 7F, pointFlag
        // stays false.
        assertEquals(ActionKind.CHARGE_POINT, CardData.edyRecord(hex("04 000002 44F3517F 00000096 0000028A")).nameMode);
        assertFalse(CardData.edyRecord(hex("7F 000002 44F3517F 00000096 0000028A")).pointFlag);
        // nanacoRecord follows the same rule: the kind byte alone makes the fare negative for a
        // charge or positive for a payment.
        assertEquals(-2000, CardData.nanacoRecord(hex("6F 000007D0 000007D0 030A1500 000E 00")).fare);
        assertEquals(398, CardData.nanacoRecord(hex("47 0000018E 000004D2 030A3396 0010 00")).fare);
        // WAON keeps what was paid and what was charged apart: a payment with an automatic
        // charge costs the payment and charges the charge.
        byte[] b1 = hex("123456789ABC00000000000000002100");
        // Both waonRecord cases share the first block b1 and differ only in the second block.
        BlockRequest auto = CardData.waonRecord(b1, hex("049B0E428114407D002EE00000000000"));
        assertEquals(ActionKind.SALES_SALES_AUTO_CHARGE, auto.nameMode);
        assertEquals(4000, auto.fare);
        assertEquals(3000, auto.charge);
        // hex() drops the space inside this string. The charge case reports a negative fare, a
        // positive charge and a balance of 5000.
        BlockRequest waonCharge = CardData.waonRecord(b1, hex("0C9B05400271000000 4E200000000000"));
        assertEquals(-5000, waonCharge.fare);
        assertEquals(5000, waonCharge.charge);
        assertEquals(5000, waonCharge.balance);
    }

    @Test
    public void datesAndTimesOfEachPacking() {
        // Edy: days since 2000-01-01 and seconds of the day (a leap day, the last second).
        BlockRequest edy = CardData.edyRecord(hex("04 000002 44F3517F 00000096 0000028A"));
        assertEquals(20240229, edy.date);
        // 86399 is 24*3600 - 1, the last second of a day.
        assertEquals(86399, edy.records.time);
        // dateAfter2000 counts days from the start of 2000; 2000 has 366 days, so 366 lands on the
        // first day of the next year.
        assertEquals(20010101, CardData.dateAfter2000(366));
        // nanaco: 11/4/5/6/6 bits from 2000.
        BlockRequest nanaco = CardData.nanacoRecord(hex("83 000001F4 000001F4 02F9F5FB 000C 00"));
        assertEquals(20231231, nanaco.date);
        // Minute resolution only: 23*3600 + 59*60 = 86340, with no seconds field.
        assertEquals(23 * 3600 + 59 * 60, nanaco.records.time);
        assertEquals(12, nanaco.seqNo);
        // WAON: 5/4/5/5/6 bits from 2005, after the kind byte.
        BlockRequest waon = CardData.waonRecord(hex("123456789ABC00000000000000002000"),
                hex("049B099101914037F000000000000000"));
        assertEquals(20240602, waon.date);
        assertEquals(12 * 3600 + 34 * 60, waon.records.time);
        assertEquals(0x20, waon.seqNo);
    }

    @Test
    public void historyIsNewestFirstAndUnreadableDatesAreLeftOut() throws Exception {
        // The sample WAON card keeps its records out of time order.
        CardData.Card c = CardDataReadLogTest.read(CardDataReadLogTest.logOf("waon.txt"));
        // After reading, the records come out in the order 0x21, 0x20, 0x1F, newest first,
        // although the card stores them otherwise.
        assertEquals(0x21, c.records.get(0).seqNo);
        assertEquals(0x20, c.records.get(1).seqNo);
        assertEquals(0x1F, c.records.get(2).seqNo);
        // A nanaco record with month 0 would end the list (date 0): it is dropped instead.
        c = CardDataReadLogTest.read(CardDataReadLogTest.logOf("nanaco.txt").replace("030A1500000E00", "03001500000E00"));
        // Five records become four, and the records after the dropped one move up, so index 2 now
        // holds a different record.
        assertEquals(4, c.records.size());
        assertEquals(20240102, c.records.get(2).date);
    }
}
