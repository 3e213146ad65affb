package jp.co.pelvodex.nfc.allinone;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import jp.co.pelvodex.nfc.allinone.standin.ShadowFrameworkIsoDep;
import jp.co.pelvodex.nfc.allinone.standin.ShadowFrameworkTagTechnology;

/** A transit ride whose exit station lies in the area the matching-station database names. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowFrameworkTagTechnology.class, ShadowFrameworkIsoDep.class})
public class TransitTransferTest {
    @Test
    public void rideToATransferStationNamesItInItsOwnArea() throws Exception {
        MainActivity activity = HistoryFixtures.startMain();
        ReadCardTest.hold(activity, "transit-transfer.txt");
        HistoryFragment2 history = CardPagesTest.page(activity, CardData.TabType.TAB_HISTORY, HistoryFragment2.class);
        ListView list = (ListView) history.getView().findViewById(R.id.listView);
        String station = CardPagesTest.row(list, 0, "station");
        // The row text is also the assertion message, so a failing run shows what the row actually
        // displayed.
        assertTrue(station, station.contains("サンプル駅A"));
        assertTrue(station, station.contains("サンプル駅C"));
        // 02-01 of the record's own area is another station.
        assertFalse(station, station.contains("サンプル駅D"));
    }
}
