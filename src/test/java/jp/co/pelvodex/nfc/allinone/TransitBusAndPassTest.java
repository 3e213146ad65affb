/*
 * Covers the transit card paths in two ways. Some tests hold the recorded log transit-bus-pass.txt
 * to the phone and read the History and Commuter pages. Others feed logs built by the log helper
 * through CardDataReadLogTest.read and inspect the CardData records directly. Robolectric shadows
 * for the tag technology and IsoDep classes are installed so that holding a card works under the
 * test runner. The checks cover bus stops named from the bus-stop database or kept as codes,
 * commuter pass stops in route order, and passes rejected so that no Commuter tab appears.
 */
package jp.co.pelvodex.nfc.allinone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import jp.co.pelvodex.nfc.allinone.standin.ShadowFrameworkIsoDep;
import jp.co.pelvodex.nfc.allinone.standin.ShadowFrameworkTagTechnology;

/** Transit cards: bus stops of the history named from the bus-stop database, the commuter pass. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowFrameworkTagTechnology.class, ShadowFrameworkIsoDep.class})
public class TransitBusAndPassTest {
    MainActivity activity;

    @Before
    public void start() {
        // Starts the main activity that ReadCardTest.hold and CardPagesTest.page work on.
        activity = HistoryFixtures.startMain();
    }

    /** A reading log of system 0003 with the given services: "code", then its blocks. */
    static String log(String... lines) {
        // Every log begins with the system 0003 header and the same IDM line.
        StringBuilder sb = new StringBuilder(">>>System:0003\n# IDM=012E500012345679\n");
        for (String l : lines) {
            // A four-character argument is taken as a service code and anything else as block data
            // with its spaces removed. For example, "090F" becomes ">>>Service:090F", and "0000
            // 3081 ..." becomes "# BLOCK=00003081...". A block must therefore never be four
            // characters long.
            sb.append(l.length() == 4 ? ">>>Service:" + l : "# BLOCK=" + l.replace(" ", "")).append('\n');
        }
        return sb.toString();
    }

    @Test
    public void busRideHeldToThePhoneShowsItsStopOnTheHistoryPage() throws Exception {
        ReadCardTest.hold(activity, "transit-bus-pass.txt");
        HistoryFragment2 history = CardPagesTest.page(activity, CardData.TabType.TAB_HISTORY, HistoryFragment2.class);
        ListView list = (ListView) history.getView().findViewById(R.id.listView);
        // Row 0 is the bus ride. Its date, its stop and operator names, and its fare of 220 come
        // from the recorded card and the bus-stop database.
        assertTrue(CardPagesTest.row(list, 0, "num").contains("2024/04/11"));
        String station = CardPagesTest.row(list, 0, "station");
        assertTrue(station, station.contains("サンプル停留所"));
        assertTrue(station, station.contains("サンプルバス"));
        assertTrue(CardPagesTest.row(list, 0, "price").contains("220"));
    }

    @Test
    public void commuterPassHeldToThePhoneIsShownOnTheCommuterPage() throws Exception {
        ReadCardTest.hold(activity, "transit-bus-pass.txt");
        CommuterFragment commuter = CardPagesTest.page(activity, CardData.TabType.TAB_COMMUTER, CommuterFragment.class);
        ListView list = (ListView) commuter.getView().findViewById(R.id.listView);
        // The card holds exactly one pass, which gives one row with its start date.
        assertEquals(1, list.getAdapter().getCount());
        assertTrue(CardPagesTest.row(list, 0, "num").contains("2024/04/01"));
        // Its route and the last day it is valid.
        String route = CardPagesTest.row(list, 0, "station");
        // The route joins the from and to stations with an arrow and carries the pass's last valid
        // day.
        assertTrue(route, route.contains("サンプル駅A \u2192 サンプル駅B"));
        assertTrue(route, route.contains("2024/09/30"));
    }

    @Test
    public void busStopsTheDatabaseDoesNotKnowKeepTheirOperatorAndCodes() {
        CardData.Card c = CardDataReadLogTest.read(log("090F",
                "050D0000308B0E2000021216000075 00",   // known operator, unknown stop
                "050F0000308B0E2100011216000074 00",   // unknown operator (process 0F, IruCa buses)
                "160100023081010101021216000073 00"));
        // A bus record keeps its stop in records.items, while the train record below keeps its
        // station in boarding.items.
        CardData.BusStop stop = c.records.get(0).records.items.get(0);
        assertEquals(CardData.TransportType.BUS, c.records.get(0).transport);
        // An unknown stop leaves shop1 null but keeps the operator name. line joins the two codes
        // from the block, 0E20 and 0002.
        assertNull(stop.shop1);
        assertEquals("サンプルバス", stop.rcomp1);
        assertEquals("0E20-0002", stop.line);
        stop = c.records.get(1).records.items.get(0);
        assertEquals(CardData.TransportType.BUS, c.records.get(1).transport);
        assertNull(stop.shop1);
        // With the operator unknown as well, rcomp1 is "" and the codes 0E21-0001 remain.
        assertEquals("", stop.rcomp1);
        assertEquals("0E21-0001", stop.line);
        // A train record still names its stations.
        assertEquals("サンプル駅A", c.records.get(2).boarding.items.get(0).shop1);
    }

    @Test
    public void passHasItsViasInRouteOrder() {
        CardData.Card c = CardDataReadLogTest.read(log(
                "184B", "0000 3081 313E 0101 0102 0199 0000 0000"));
        // One block of service 184B gives one pass. Its start and end dates are stored as yyyymmdd
        // integers.
        assertEquals(1, c.commuterPass.records.size());
        CardData.HistoryRecord pass = c.commuterPass.records.get(0);
        assertEquals(20240401, pass.startDate);
        assertEquals(20240930, pass.endDate);
        // The stops are the from station, one via and the to station, in route order.
        assertEquals(3, pass.stops.size());
        assertEquals(CardData.StopRole.FROM, pass.stops.get(0).role);
        assertEquals(CardData.StopRole.VIA, pass.stops.get(1).role);
        assertEquals(CardData.StopRole.TO, pass.stops.get(2).role);
        // An unknown via station keeps its code.
        assertNull(pass.stops.get(1).stations.get(0).namePart1);
        // The unknown via shows its code as lineName, "0-0199", taken from the block's 0199.
        assertEquals("0-0199", pass.stops.get(1).stations.get(0).lineName);
        // A valid pass adds the Commuter tab to the tabs of the current card.
        assertTrue(MainActivity.cardReader.tabsOf(MainActivity.cardReader.index).contains(CardData.TabType.TAB_COMMUTER));
    }

    @Test
    public void blankOrInvalidPassesGiveNoCommuterPage() {
        String[] blocks = {
                "0000 0000 0000 0000 0000 0000 0000 0000",   // blank
                "0000 313E 3081 0101 0102 0000 0000 0000",   // ends before it starts
                "0000 3081 0000 0101 0102 0000 0000 0000",   // no end date
                "0000 3081 313E 0101 0000 0000 0000 0000"};  // no to-station
        // Each block is read on its own, so one failure cannot hide another.
        for (String b : blocks) {
            CardData.Card c = CardDataReadLogTest.read(log("184B", b));
            // The rejected pass leaves no record and no Commuter tab.
            assertTrue(b, c.commuterPass.records.isEmpty());
            assertFalse(b, MainActivity.cardReader.tabsOf(MainActivity.cardReader.index).contains(CardData.TabType.TAB_COMMUTER));
        }
    }
}
