/*
 * Checks that regional bus cards, and bus rides on a transit card, get stop names from their
 * issuer's loader. The first test rewrites one card image for each issuer code and holds each
 * variant in turn to the same activity. For each variant it checks the kind against
 * CardData.AREA_BUS_KINDS and the first history row's station. The second test feeds short read
 * logs straight to CardDataReadLogTest.read, with no card touch. The third reads a transit image
 * with rides of two bus operators. History rows are read through CardPagesTest.row from
 * HistoryFragment2's list.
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

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;

import jp.co.pelvodex.nfc.allinone.standin.CardImage;
import jp.co.pelvodex.nfc.allinone.standin.CardStandIn;
import jp.co.pelvodex.nfc.allinone.standin.ShadowFrameworkIsoDep;
import jp.co.pelvodex.nfc.allinone.standin.ShadowFrameworkTagTechnology;

/** Regional bus cards and the Kansai buses of transit cards: rides named by their issuer's stop loader. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowFrameworkTagTechnology.class, ShadowFrameworkIsoDep.class})
public class RegionalBusCardTest {
    MainActivity activity;

    @Before
    public void start() {
        activity = HistoryFixtures.startMain();
    }

    /** The history page's list after holding a card. */
    ListView history() {
        // The page is looked up again on each call, so every hold is checked against the fragment
        // the activity shows at that moment.
        HistoryFragment2 page = CardPagesTest.page(activity, CardData.TabType.TAB_HISTORY, HistoryFragment2.class);
        return (ListView) page.getView().findViewById(R.id.listView);
    }

    @Test
    public void everyRegionalIssuerNamesItsStopsThroughItsLoader() throws Exception {
        String image = new String(Files.readAllBytes(Paths.get("src/test/resources/cards/regional-bus.txt")),
                StandardCharsets.UTF_8);
        // issuer code, line class of the ride, the stop name its loader gives
        Object[][] kinds = {
                {1, 0, "北見サンプル停留所"}, {2, 0, "奈良サンプル停留所"}, {3, 0, "神戸サンプル停留所"},
                {4, 0, "旭川サンプル停留所"}, {5, 7, "道北バス"}, {6, 0, "嵐山サンプル停留所"},
                {7, 0, "彦根サンプル停留所"}, {8, 0, "宮崎サンプル停留所"}, {9, 0, "岡山サンプル電停"},
                {10, 0, "倉敷サンプル停留所"}, {11, 0, "みどり口サンプル駅"}, {12, 0, "岩瀬サンプル駅"},
                {13, 1, "富山サンプル停留所"}, {14, 1, "長崎サンプル停留所"}, {15, 0, "河口湖サンプル停留所"},
                {16, 1, "熊本サンプル停留所"}};
        for (Object[] k : kinds) {
            int issuer = (Integer) k[0];
            // Two edits make each variant. The block line starting with issuer code 02 gets this
            // issuer's code, and the ride's 05 0D 00 01 gets the line class. For example, issuer
            // 13 with class 1 gives a line starting 0D 00 00 00 and 05 0D 01 01. Both replacements
            // change every occurrence, so each pattern must appear in the image only where it is
            // meant.
            String card = image.replace("\n    02 00 00 00", String.format("\n    %02X 00 00 00", issuer))
                    .replace("05 0D 00 01", String.format("05 0D %02X 01", (Integer) k[1]));
            ReadCardTest.hold(activity, new CardStandIn(CardImage.parse(card)).tag());
            CardData.Card c = CardData.cards[MainActivity.cardReader.index];
            // The kind is AREA_BUS_KINDS at issuer - 1, so issuer 1 is index 0, and the table's
            // order must follow the issuer codes.
            assertEquals(CardData.AREA_BUS_KINDS[issuer - 1], c.details.header.type);
            String station = CardPagesTest.row(history(), 0, "station");
            assertTrue(issuer + ": " + station, station.contains((String) k[2]));
        }
        // After the loop the last variant, issuer 16, fills the current slot. Its balance and the
        // 220 price come unchanged from the image, since the edits touch only the issuer and line
        // class.
        assertEquals(5650, CardData.cards[MainActivity.cardReader.index].header.balance.primary);
        assertTrue(CardPagesTest.row(history(), 0, "price").contains("220"));
        // A ride's report names the card by its kind.
        assertEquals("CI-CA", StationReportTest.formFor("regional-bus.txt", 1, 0).getIntent().getStringExtra("cardname"));
    }

    @Test
    public void unknownStopsKeepTheirCodesAndUnknownIssuersAreNoRegionalCard() {
        // %02X fills the first byte of the 008B block with the issuer code; code 2 reads as CICA.
        String log = ">>>System:8FC1\n# IDM=012E50001234567A\n>>>Service:008B\n# BLOCK=%02X000000000000000000001216000000\n"
                + ">>>Service:090F\n# BLOCK=050D0000308B00090000121600007500\n";
        CardData.Card c = CardDataReadLogTest.read(String.format(log, 2));
        assertEquals(CardData.CardType.CICA, c.details.header.type);
        CardData.BusStop stop = c.records.get(0).records.items.get(0);
        // A stop its loader lacks leaves shop1 null and keeps the codes in line, here 0-0009.
        assertNull(stop.shop1);
        assertEquals("0-0009", stop.line);
        // An issuer one past the table's end yields no regional kind and no records, so codes
        // outside 1 to the table's length are not used as an index.
        c = CardDataReadLogTest.read(String.format(log, CardData.AREA_BUS_KINDS.length + 1));
        assertTrue(c.records.isEmpty());
        assertFalse(Arrays.asList(CardData.AREA_BUS_KINDS).contains(c.details.header.type));
    }

    @Test
    public void hankyuAndHanshinBusRidesOfATransitCardNameTheirStops() throws Exception {
        ReadCardTest.hold(activity, "transit-kansai-bus.txt");
        ListView list = history();
        // The ride's own operator's stop, then the other operator's stop of the same code.
        String hankyu = CardPagesTest.row(list, 0, "station");
        assertTrue(hankyu, hankyu.contains("梅田サンプル停留所") && hankyu.contains("阪神バス"));
        String hanshin = CardPagesTest.row(list, 1, "station");
        assertTrue(hanshin, hanshin.contains("尼崎サンプル停留所") && hanshin.contains("阪急バス"));
    }
}
