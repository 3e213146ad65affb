package jp.co.pelvodex.nfc.allinone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import jp.co.pelvodex.nfc.allinone.standin.ShadowFrameworkIsoDep;
import jp.co.pelvodex.nfc.allinone.standin.ShadowFrameworkTagTechnology;

/**
 * Regional bus cards held to the phone: each kind's rides name their stop through its own loader
 * (history page) and their vehicle through its bus database (gate page).
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowFrameworkTagTechnology.class, ShadowFrameworkIsoDep.class})
public class RegionalBusCardKindsTest {
    MainActivity activity;

    @Before
    public void start() {
        activity = HistoryFixtures.startMain();
    }

    /** The text of a page's row. */
    String row(CardData.TabType tab, Class<? extends Fragment> page, int list, int position, String key) {
        return CardPagesTest.row((ListView) CardPagesTest.page(activity, tab, page).getView().findViewById(list), position, key);
    }

    /** Long-presses a page's first row and picks its stop's details: the dialog names the stop. */
    void detailsName(CardData.TabType tab, Class<? extends Fragment> type, int list, int item, String stop) {
        Fragment page = CardPagesTest.page(activity, tab, type);
        HistoryFixtures.pick(page, HistoryFixtures.longPress(page, (ListView) page.getView().findViewById(list), 0), item);
        assertTrue(CardPagesTest.showsText(HistoryFixtures.latestDialog().getWindow().getDecorView(), stop));
    }

    /**
     * Holds a card image; its kind is read, the history page's first row (2024-05-20) shows the
     * stop and the gate page's first row the vehicle (when given). Returns the stop text.
     */
    String held(String image, CardData.CardType kind, String stop, String vehicle) throws Exception {
        assertEquals(kind, ReadCardTest.hold(activity, image).details.header.type);
        assertTrue(row(CardData.TabType.TAB_HISTORY, HistoryFragment2.class, R.id.listView, 0, "num").contains("2024/05/20"));
        String text = row(CardData.TabType.TAB_HISTORY, HistoryFragment2.class, R.id.listView, 0, "station");
        assertTrue(text, text.contains(stop));
        if (vehicle != null) {
            assertTrue(row(CardData.TabType.TAB_GATE, GateBusOwner.class, R.id.gatelistView, 0, "gatename").contains(vehicle));
        }
        return text;
    }

    @Test
    public void himawariBusCardNamesItsStopAndVehicle() throws Exception {
        String stop = held("himawari.txt", CardData.CardType.HIMAWARI_BUSCARD, "サンプルひまわり停留所", "サンプル 200 か 1-23");
        assertTrue(stop, stop.contains("サンプルひまわりバス"));
    }

    @Test
    public void natchNamesItsAlightingStopAndTheOperatorWhereTheRideBegan() throws Exception {
        held("natch.txt", CardData.CardType.NATCH, "サンプルなっち停留所", "サンプル 200 な 45-00");
        // A boarding stop is the operator's own (BusSearchHelper.filterStops).
        String boarded = row(CardData.TabType.TAB_HISTORY, HistoryFragment2.class, R.id.listView, 1, "station");
        assertTrue(boarded, boarded.contains(activity.getString(R.string.epriz_nankaibus)));
    }

    @Test
    public void nicePassNamesItsStopVehicleAndGate() throws Exception {
        held("nicepass.txt", CardData.CardType.NICEPASS, "サンプルナイスパス停留所", "サンプル 200 ぱ 67-00");
        String gate = row(CardData.TabType.TAB_ENTER, EnterHistoryFragment.class, R.id.enterlistView, 0, "stationname");
        assertTrue(gate, gate.contains("サンプルバスターミナル"));
        detailsName(CardData.TabType.TAB_ENTER, EnterHistoryFragment.class, R.id.enterlistView, 200, "サンプルバスターミナル");
        // The ride's report form is NicePass's: no sub-names of the stop.
        HistorySendActivity form = StationReportTest.formFor("nicepass.txt", 1, 0);
        assertEquals(View.GONE, form.findViewById(R.id.layoutStationToSubNameJpn).getVisibility());
    }

    @Test
    public void aNicePassGateMissingFromTheGateDatabaseIsListedWithoutStationsToPick() throws Exception {
        ReadCardTest.hold(activity, "nicepass.txt", "08 30 00 05", "08 30 00 99");
        Fragment page = CardPagesTest.page(activity, CardData.TabType.TAB_ENTER, EnterHistoryFragment.class);
        ListView list = (ListView) page.getView().findViewById(R.id.enterlistView);
        assertEquals(activity.getString(R.string.text_noname), CardPagesTest.row(list, 0, "stationname"));
        assertEquals(0, HistoryFixtures.longPress(page, list, 0).size());
    }

    @Test
    public void icaNamesItsStopByOperatorStopAndNumber() throws Exception {
        String stop = held("ica.txt", CardData.CardType.ICA, "サンプルアイカ停留所", null);
        assertTrue(stop, stop.contains("サンプルアイカバス"));
        // Operator 2's ride is no transfer (the gate records' code 2).
        String price = row(CardData.TabType.TAB_GATE, GateBusOwner.class, R.id.gatelistView, 0, "price");
        assertFalse(price, price.contains(activity.getString(R.string.info_oknoriwari)));
    }

    @Test
    public void rapicaNamesItsStopAndTheVehicleOfItsOperatorsCode() throws Exception {
        // Operator 1 is cyberne operator 9007 (RapicaDbHelper.lineCodeFor).
        held("rapica.txt", CardData.CardType.RAPICA, "サンプルラピカ停留所", "サンプル 200 ら 89-00");
        // A charge on the bus names its stop on the charge page (RapicaDbHelper.searchRecords).
        String charged = row(CardData.TabType.TAB_CHARGE, ChargeHistoryFragment.class, R.id.chargelistView, 0, "station");
        assertTrue(charged, charged.contains("サンプルラピカ停留所"));
        detailsName(CardData.TabType.TAB_HISTORY, HistoryFragment2.class, R.id.listView, 2, "サンプルラピカ停留所");
    }

    @Test
    public void unknownStopsKeepTheirOperatorAndCodeAndOtherSystemsAreNoBusCards() {
        CardData.Card c = CardDataReadLogTest.read(">>>System:8E4B\n>>>Service:220F\n"
                + "# BLOCK=0030B408150000090000DC00F4060001\n");
        CardData.BusStop stop = c.records.get(0).records.items.get(0);
        assertNull(stop.shop1);
        assertEquals("サンプルひまわりバス", stop.rcomp1);
        assertEquals("0-000009", stop.line);
        // An ICa operator without that stop: its operator's row.
        c = CardDataReadLogTest.read(">>>System:80DE\n>>>Service:220F\n# BLOCK=0230B408150007010000C800B80B0001\n");
        assertEquals("サンプルアイカバス", c.records.get(0).records.items.get(0).rcomp1);
        assertEquals("2-000701", c.records.get(0).records.items.get(0).line);
        c = CardDataReadLogTest.read(">>>System:8E4C\n>>>Service:220F\n# BLOCK=0030B408150000010000DC00F4060001\n");
        assertEquals(CardData.CardType.UNKNOWN, c.details.header.type);
        assertTrue(c.records.isEmpty());
    }
}
