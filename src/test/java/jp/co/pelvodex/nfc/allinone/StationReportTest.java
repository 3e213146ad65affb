package jp.co.pelvodex.nfc.allinone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ServerSocket;
import java.util.List;
import java.util.Map;

/** Station-name report: HistorySelectActivity -> HistorySendActivity -> StationPostTask -> station2.cgi. */
@RunWith(RobolectricTestRunner.class)
public class StationReportTest {
    @Rule
    public final NetFixture net = new NetFixture();

    /** The extras HistoryFragment2 gives the select screen for a journey Shibuya -> Shinjuku. */
    static Intent journey() {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), HistorySelectActivity.class);
        i.putExtra("date", "20240601");
        i.putExtra("cardname", "PASMO");
        i.putExtra("cardsuica", "");
        i.putExtra("in_sta_ent1", "0001");
        i.putExtra("in_sta_id10", "1234");
        i.putExtra("in_sta_time", "08:15");
        i.putExtra("in_sta_name01", "渋谷");
        i.putExtra("in_sta_kana01", "しぶや");
        i.putExtra("in_sta_roma01", "Ｓｈｉｂｕｙａ");
        i.putExtra("in_sta_coord0", "35.658,139.701");
        i.putExtra("out_sta_time", "08:40");
        i.putExtra("out_sta_name01", "新宿");
        i.putExtra("datas", "raw line 1\n\n  raw line 2 ");
        return i;
    }

    /** Opens the select list, taps a row and returns the send form it starts. */
    static HistorySendActivity formFor(int row) {
        HistorySelectActivity select = Robolectric.buildActivity(HistorySelectActivity.class, journey()).setup().get();
        ListView list = select.findViewById(R.id.listSelectView);
        assertEquals(2, list.getAdapter().getCount());
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
        Intent started = shadowOf(select).getNextStartedActivity();
        assertEquals(HistorySendActivity.class.getName(), started.getComponent().getClassName());
        HistorySendActivity form = Robolectric.buildActivity(HistorySendActivity.class, started).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return form;
    }

    static void fill(HistorySendActivity form, String company, int vehicle) {
        ((EditText) form.findViewById(R.id.editRosenEnterprise1)).setText(company);
        ((Spinner) form.findViewById(R.id.spinnerVehicleType)).setSelection(vehicle);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void entryStationReportReachesTheServerWithTheFormsFields() throws Exception {
        NetFixture.main();
        HistorySendActivity form = formFor(0);
        fill(form, "東急電鉄", 1);
        Button send = form.findViewById(R.id.buttonSend);
        assertTrue(send.isEnabled());
        send.performClick();

        List<Map<String, String>> got = net.server.await("/cgi/station2.cgi", 1, 10000);
        assertEquals(1, got.size());
        Map<String, String> r = got.get(0);
        assertEquals("PASMO", r.get("cardname"));
        assertEquals(form.getString(R.string.text_op_in), r.get("iodir"));
        assertEquals("20240601", r.get("date"));
        assertEquals("東急電鉄", r.get("rcomp"));
        assertEquals("T", r.get("vehicle"));
        assertEquals("08:15", r.get("f_time"));
        assertEquals("1234", r.get("_id10"));
        assertEquals("0001", r.get("entid10"));
        assertEquals("渋谷", r.get("fname1"));
        assertEquals("しぶや", r.get("fname1k"));
        assertEquals("Shibuya", r.get("fname1r"));        // full-width romaji sent as NFKC
        assertEquals("35.658,139.701", r.get("coord1"));
        assertEquals("0", r.get("index1"));
        assertEquals("00000000", r.get("start1"));
        assertEquals("99999999", r.get("end1"));
        assertEquals("raw line 1\nraw line 2", r.get("datas")); // blank line dropped, lines trimmed
        assertTrue(r.get("appver").endsWith(" / PASMO"));
        assertEquals("https", net.opened.get(net.opened.size() - 1).getScheme());

        assertTrue(NetFixture.waitUntil(form::isFinishing));
        assertTrue(NetFixture.waitUntil(() -> form.getString(R.string.send_msg0021).equals(ShadowToast.getTextOfLatestToast())));
    }

    @Test
    public void exitRowSendsToStationKeysAndPlainHttpWhenHttpsIsOff() throws Exception {
        NetFixture.useHttps(false);
        NetFixture.main();
        HistorySendActivity form = formFor(1);
        fill(form, "JR東日本", 2);
        ((EditText) form.findViewById(R.id.editStationToName)).setText("新宿駅");
        form.findViewById(R.id.buttonSend).performClick();

        Map<String, String> r = net.server.await("/cgi/station2.cgi", 1, 10000).get(0);
        assertEquals(form.getString(R.string.text_op_out), r.get("iodir"));
        assertEquals("08:40", r.get("t_time"));
        assertEquals("新宿駅", r.get("tname1"));
        assertEquals("", r.get("fname1"));
        assertEquals("S", r.get("vehicle"));
        assertEquals("http", net.opened.get(net.opened.size() - 1).getScheme());
    }

    @Test
    public void sendButtonNeedsACompanyAndAVehicleTypeAndGoesOffWhileSending() throws Exception {
        NetFixture.main();
        HistorySendActivity form = formFor(0);
        Button send = form.findViewById(R.id.buttonSend);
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
        assertFalse("a second tap must not post twice", send.isEnabled());
        net.server.await("/cgi/station2.cgi", 1, 10000);
    }

    @Test
    public void unreachableServerReenablesSendAndSaysSendingFailed() throws Exception {
        ServerSocket dead = new ServerSocket(0);
        int port = dead.getLocalPort();
        dead.close();
        net.routeAllTo(new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", port)));
        NetFixture.main();
        HistorySendActivity form = formFor(0);
        fill(form, "東急電鉄", 1);
        Button send = form.findViewById(R.id.buttonSend);
        send.performClick();
        assertTrue(NetFixture.waitUntil(send::isEnabled));
        assertEquals(form.getString(R.string.send_msg0030), ShadowToast.getTextOfLatestToast());
        assertFalse(form.isFinishing());
        assertTrue(net.server.received("/cgi/station2.cgi").isEmpty());
    }
}
