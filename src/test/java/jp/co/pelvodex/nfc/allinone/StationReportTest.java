/*
 * End-to-end Robolectric tests of the station-name report for a card held from a sample image.
 * formFor walks from the history list to HistorySendActivity, and fill sets the company and
 * vehicle type. Send then posts to station2.cgi on the local server kept by the NetFixture rule.
 * The assertions read the posted fields, the scheme of the last connection opened, the form's
 * finish and the toasts. Other tests cover the rules that turn Send on and off, and a server that
 * cannot be reached.
 */
package jp.co.pelvodex.nfc.allinone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ServerSocket;
import java.util.List;
import java.util.Map;

import jp.co.pelvodex.nfc.allinone.standin.ShadowFrameworkIsoDep;
import jp.co.pelvodex.nfc.allinone.standin.ShadowFrameworkTagTechnology;

/**
 * Station-name report of a card without a user name, reached as the user does: a history row's
 * long-press report item -> HistorySelectActivity -> HistorySendActivity -> StationPostTask -> station2.cgi.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowFrameworkTagTechnology.class, ShadowFrameworkIsoDep.class})
public class StationReportTest {
    @Rule
    public final NetFixture net = new NetFixture();

    /**
     * Holds transit.txt (its newest ride: Sample station B -> Sample station A), long-presses that
     * row, picks the report item, taps a row of the select list and returns the send form it starts.
     */
    static HistorySendActivity formFor(int row) throws Exception {
        // transit.txt's newest row gives a select list of two rows; the send tests use 0 as the
        // entry station and 1 as the exit station.
        return formFor("transit.txt", 2, row);
    }

    /** The same for a card image whose newest row's select list has the given number of rows. */
    static HistorySendActivity formFor(String card, int count, int row) throws Exception {
        MainActivity main = HistoryFixtures.startMain();
        ReadCardTest.hold(main, card);
        HistoryFragment2 history = CardPagesTest.page(main, CardData.TabType.TAB_HISTORY, HistoryFragment2.class);
        ListView list = history.getView().findViewById(R.id.listView);
        // Item 10 of the row's long-press menu is the report item that starts
        // HistorySelectActivity.
        HistoryFixtures.pick(history, HistoryFixtures.longPress(history, list, 0), 10);
        HistorySelectActivity select = HistoryFixtures.next(main, HistorySelectActivity.class);
        ListView rows = select.findViewById(R.id.listSelectView);
        // Fails early if the card image's newest row yields a different number of stations to
        // choose from.
        assertEquals(count, rows.getAdapter().getCount());
        TransitReportsTest.tap(rows, row);
        return HistoryFixtures.next(select, HistorySendActivity.class);
    }

    static void fill(HistorySendActivity form, String company, int vehicle) {
        ((EditText) form.findViewById(R.id.editRosenEnterprise1)).setText(company);
        ((Spinner) form.findViewById(R.id.spinnerVehicleType)).setSelection(vehicle);
        // Runs the listeners queued by the text and spinner changes, which decide whether Send is
        // on, before the caller checks the button.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void entryStationReportOfAnUnnamedCardReachesTheServer() throws Exception {
        HistorySendActivity form = formFor(0);
        // Vehicle position 1 is posted as "T"; in the exit test position 2 is posted as "S".
        fill(form, "東急電鉄", 1);
        ((EditText) form.findViewById(R.id.editStationFromNameRoma)).setText("Ｓａｍｐｌｅ Ｂ");
        Button send = form.findViewById(R.id.buttonSend);
        assertTrue(send.isEnabled());
        send.performClick();

        // Waits up to 10 s for posts to this path, and exactly one arrives.
        List<Map<String, String>> got = net.server.await("/cgi/station2.cgi", 1, 10000);
        assertEquals(1, got.size());
        Map<String, String> r = got.get(0);
        String card = form.getString(R.string.card_kotsukei);
        assertEquals(card, r.get("cardname"));
        assertTrue(r.get("appver").endsWith(" / " + card));
        assertEquals(form.getString(R.string.text_op_in), r.get("iodir"));
        // Apart from rcomp, vehicle and fname1r, which were entered on the form, these fields come
        // from the held card and its station lookup.
        assertEquals("20240410", r.get("date"));
        assertEquals("東急電鉄", r.get("rcomp"));
        assertEquals("T", r.get("vehicle"));
        assertEquals("0102", r.get("_id10"));
        assertEquals("0001", r.get("entid10"));
        assertEquals("サンプル駅B", r.get("fname1"));
        assertEquals("サンプルエキビー", r.get("fname1k"));
        assertEquals("Sample B", r.get("fname1r"));        // full-width romaji sent as NFKC
        assertEquals("35.020000,135.020000", r.get("coord1"));
        assertEquals("090F:0000 16 01 00 02 30 8A 01 02 01 01 EE 16 00 00 74 00", r.get("datas"));
        // The last connection used https, which is what is in force when the test does not turn it
        // off.
        assertEquals("https", net.opened.get(net.opened.size() - 1).getScheme());

        // The post runs off the main thread, so the finish and the success toast are polled for
        // rather than checked at once.
        assertTrue(NetFixture.waitUntil(form::isFinishing));
        assertTrue(NetFixture.waitUntil(() -> form.getString(R.string.send_msg0021).equals(ShadowToast.getTextOfLatestToast())));
    }

    @Test
    public void exitRowSendsToStationKeysAndPlainHttpWhenHttpsIsOff() throws Exception {
        // With https off, the same post goes out over plain http, as the scheme check below shows.
        NetFixture.useHttps(false);
        HistorySendActivity form = formFor(1);
        fill(form, "JR東日本", 2);
        ((EditText) form.findViewById(R.id.editStationToName)).setText("新宿駅");
        form.findViewById(R.id.buttonSend).performClick();

        Map<String, String> r = net.server.await("/cgi/station2.cgi", 1, 10000).get(0);
        assertEquals(form.getString(R.string.text_op_out), r.get("iodir"));
        assertEquals("0101", r.get("_id20"));
        assertEquals("新宿駅", r.get("tname1"));
        // An exit row fills the to-station keys (_id20, tname1) and leaves the from-station name
        // fname1 empty.
        assertEquals("", r.get("fname1"));
        assertEquals("S", r.get("vehicle"));
        assertEquals("http", net.opened.get(net.opened.size() - 1).getScheme());
        assertTrue(NetFixture.waitUntil(form::isFinishing));
    }

    @Test
    public void sendButtonNeedsACompanyAndAVehicleTypeAndGoesOffWhileSending() throws Exception {
        HistorySendActivity form = formFor(0);
        Button send = form.findViewById(R.id.buttonSend);
        // Send stays off until a company is entered and a vehicle type other than position 0 is
        // chosen.
        assertFalse("no vehicle type chosen", send.isEnabled());
        fill(form, "東急電鉄", 1);
        assertTrue(send.isEnabled());
        fill(form, "", 1);
        assertFalse("company cleared", send.isEnabled());
        fill(form, "東急電鉄", 0);
        assertFalse("vehicle type back to unknown", send.isEnabled());
        fill(form, "東急電鉄", 3);
        assertTrue(send.isEnabled());
        send.performClick();
        // The button goes off on the click itself, before the server has answered.
        assertFalse("a second tap must not post twice", send.isEnabled());
        net.server.await("/cgi/station2.cgi", 1, 10000);
        assertTrue(NetFixture.waitUntil(form::isFinishing));
    }

    @Test
    public void unreachableServerReenablesSendAndSaysSendingFailed() throws Exception {
        ServerSocket dead = new ServerSocket(0);
        int port = dead.getLocalPort();
        // Binding port 0 takes a free port, and closing it leaves a port where nothing listens.
        dead.close();
        // Every connection goes through this dead proxy, so the post cannot connect.
        net.routeAllTo(new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", port)));
        HistorySendActivity form = formFor(0);
        fill(form, "東急電鉄", 1);
        Button send = form.findViewById(R.id.buttonSend);
        send.performClick();
        // On failure Send comes back on, the failure toast is shown, the form stays open and the
        // server receives nothing.
        assertTrue(NetFixture.waitUntil(send::isEnabled));
        assertEquals(form.getString(R.string.send_msg0030), ShadowToast.getTextOfLatestToast());
        assertFalse(form.isFinishing());
        assertTrue(net.server.received("/cgi/station2.cgi").isEmpty());
    }
}
