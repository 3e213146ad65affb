package jp.co.pelvodex.nfc.allinone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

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

    /** Holds a card image and returns the stop text of the history page's first row. */
    String heldStop(String image, CardData.CardType kind) throws Exception {
        CardData.Card card = ReadCardTest.hold(activity, image);
        assertEquals(kind, card.details.header.type);
        HistoryFragment2 history = CardPagesTest.page(activity, CardData.TabType.TAB_HISTORY, HistoryFragment2.class);
        ListView list = (ListView) history.getView().findViewById(R.id.listView);
        assertTrue(CardPagesTest.row(list, 0, "num").contains("2024/05/20"));
        return CardPagesTest.row(list, 0, "station");
    }

    /** The vehicle text of the gate page's first row. */
    String gateRow() {
        GateBusOwner gates = CardPagesTest.page(activity, CardData.TabType.TAB_GATE, GateBusOwner.class);
        return CardPagesTest.row((ListView) gates.getView().findViewById(R.id.gatelistView), 0, "gatename");
    }

    @Test
    public void himawariBusCardNamesItsStopAndVehicle() throws Exception {
        String stop = heldStop("himawari.txt", CardData.CardType.HIMAWARI_BUSCARD);
        assertTrue(stop, stop.contains("サンプルひまわり停留所"));
        assertTrue(stop, stop.contains("サンプルひまわりバス"));
        assertTrue(gateRow().contains("サンプル 200 か 1-23"));
    }

    @Test
    public void natchNamesItsAlightingStopAndTheOperatorWhereTheRideBegan() throws Exception {
        String stop = heldStop("natch.txt", CardData.CardType.NATCH);
        assertTrue(stop, stop.contains("サンプルなっち停留所"));
        assertTrue(gateRow().contains("サンプル 200 な 45-00"));
        // A boarding stop is the operator's own (BusSearchHelper.filterStops).
        HistoryFragment2 history = CardPagesTest.page(activity, CardData.TabType.TAB_HISTORY, HistoryFragment2.class);
        String boarded = CardPagesTest.row((ListView) history.getView().findViewById(R.id.listView), 1, "station");
        assertTrue(boarded, boarded.contains(activity.getString(R.string.epriz_nankaibus)));
    }

    @Test
    public void nicePassNamesItsStopVehicleAndGate() throws Exception {
        String stop = heldStop("nicepass.txt", CardData.CardType.NICEPASS);
        assertTrue(stop, stop.contains("サンプルナイスパス停留所"));
        assertTrue(gateRow().contains("サンプル 200 ぱ 67-00"));
        EnterHistoryFragment enter = CardPagesTest.page(activity, CardData.TabType.TAB_ENTER, EnterHistoryFragment.class);
        String gate = CardPagesTest.row((ListView) enter.getView().findViewById(R.id.enterlistView), 0, "stationname");
        assertTrue(gate, gate.contains("サンプルバスターミナル"));
    }

    @Test
    public void icaNamesItsStopByOperatorStopAndPole() throws Exception {
        String stop = heldStop("ica.txt", CardData.CardType.ICA);
        assertTrue(stop, stop.contains("サンプルアイカ停留所"));
        assertTrue(stop, stop.contains("サンプルアイカバス"));
    }

    @Test
    public void rapicaNamesItsStopAndTheVehicleOfItsOperatorsCode() throws Exception {
        String stop = heldStop("rapica.txt", CardData.CardType.RAPICA);
        assertTrue(stop, stop.contains("サンプルラピカ停留所"));
        // Operator 1 is cyberne operator 9007 (RapicaDbHelper.lineCodeFor).
        assertTrue(gateRow().contains("サンプル 200 ら 89-00"));
    }
}
