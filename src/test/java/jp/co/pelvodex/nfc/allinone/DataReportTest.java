/*
 * Tests of the report forms that post to station.cgi through the local server owned by the
 * NetFixture rule. Each test reaches a form the way a user does: the gate list long-press and two
 * selection screens, the dump screen's menu, or the main menu's inquiry item. It fills the form,
 * checks when Send becomes enabled, taps Send, and reads the posted fields as a map from
 * net.server.await. The last test instead routes every request to a local socket that answers 500,
 * to check that the form stays open with Send usable again.
 */
package jp.co.pelvodex.nfc.allinone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import jp.co.pelvodex.nfc.allinone.standin.ShadowFrameworkIsoDep;
import jp.co.pelvodex.nfc.allinone.standin.ShadowFrameworkTagTechnology;

/**
 * Reports to station.cgi (StationPostTask2): train gate, reserved seat, card dump, inquiry. The seat
 * form is opened by its intent: no card read here holds a reserved seat yet.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowFrameworkTagTechnology.class, ShadowFrameworkIsoDep.class})
public class DataReportTest {
    // Path every test waits on for exactly one posted request.
    private static final String PATH = "/cgi/station.cgi";

    @Rule
    public final NetFixture net = new NetFixture();

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The train gate record of transit-gates.txt (its second gate row): its report form, reached by long-press. */
    static GateSendActivity gateForm() throws Exception {
        HistoryFixtures.grantLicence(AppHelper.TrainType.LOCAL_TRAIN);
        MainActivity main = HistoryFixtures.startMain();
        ReadCardTest.hold(main, "transit-gates.txt");
        GateBusOwner page = CardPagesTest.page(main, CardData.TabType.TAB_GATE, GateBusOwner.class);
        ListView list = page.getView().findViewById(R.id.gatelistView);
        // Long-presses list row 1, the second gate row, and picks the context item with id 104.
        // The next started activity must then be GateSelectActivity.
        HistoryFixtures.pick(page, HistoryFixtures.longPress(page, list, 1), 104);
        GateSelectActivity select = HistoryFixtures.next(main, GateSelectActivity.class);
        // Tapping the first entry of the selection list starts the send form, which is returned.
        TransitReportsTest.tap(select.findViewById(R.id.listSelectView), 0);
        return HistoryFixtures.next(select, GateSendActivity.class);
    }

    @Test
    public void gateReportCarriesTheStationItsGateFromTheDatabaseAndTheCardData() throws Exception {
        GateSendActivity form = gateForm();
        CheckBox in1 = form.findViewById(R.id.chkboxIn);
        CheckBox out1 = form.findViewById(R.id.chkboxOut);
        in1.performClick();
        form.findViewById(R.id.chkboxOut).performClick();
        assertTrue(out1.isChecked());
        assertFalse("entry only and exit only exclude each other", in1.isChecked());
        form.findViewById(R.id.chkboxKani).performClick();
        assertFalse("a simple gate has no staffed booth", ((CheckBox) form.findViewById(R.id.chkboxMan)).isEnabled());
        ((EditText) form.findViewById(R.id.editStationName)).setText("サンプル駅A駅");
        Button send = form.findViewById(R.id.buttonSend);
        // Send disables itself right after the click, while the post is still in flight.
        send.performClick();
        assertFalse(send.isEnabled());

        // date, id, ent and datas come from the card's gate record, and name is the text typed
        // above. miss, rcomp and gate carry names the app supplies, with gate also marked by the
        // simple-gate and exit-only boxes ticked above.
        Map<String, String> r = net.server.await(PATH, 1, 10000).get(0);
        assertTrue(r.get("soft").endsWith(" / " + form.getString(R.string.card_kotsukei)));
        assertEquals("20240412", r.get("date"));
        assertEquals("0101", r.get("id"));
        assertEquals("0003", r.get("ent"));
        assertEquals("サンプル駅A", r.get("miss"));
        assertEquals("サンプル駅A駅", r.get("name"));
        assertEquals("サンプル鉄道", r.get("rcomp"));
        assertEquals("サンプル北口 (?/2) [簡易] [出専]", r.get("gate"));
        assertEquals("A00001010003308C0815000000000000", r.get("datas"));
        // waitUntil is used because the post completes asynchronously. Success finishes the form
        // and shows send_msg0021 as a toast.
        assertTrue(NetFixture.waitUntil(form::isFinishing));
        assertTrue(NetFixture.waitUntil(() -> form.getString(R.string.send_msg0021).equals(ShadowToast.getTextOfLatestToast())));
    }

    @Test
    public void dumpReportNeedsACardNameAndSendsTheDump() throws Exception {
        // The dump of the next card comes from DumpModeTest's flow, and the dump screen's send
        // item starts the form from it.
        Intent in = new DumpModeTest().dumpOfNextCard();
        NfcDumpActivity dump = Robolectric.buildActivity(NfcDumpActivity.class, in).setup().get();
        assertTrue(dump.onOptionsItemSelected(new RoboMenuItem(R.id.action_dump_senddata)));
        NfcDumpSendActivity form = Robolectric.buildActivity(NfcDumpSendActivity.class,
                shadowOf(dump).getNextStartedActivity()).setup().get();
        EditText name = form.findViewById(R.id.editCardName);
        Button send = form.findViewById(R.id.buttonSend);
        // Send is enabled only by a card name that is not all blanks, so three spaces keep it
        // disabled.
        assertFalse("no card name yet", send.isEnabled());
        name.setText("   ");
        assertFalse("blanks are no card name", send.isEnabled());
        name.setText("Suica 2015");
        assertTrue(send.isEnabled());
        send.performClick();

        Map<String, String> r = net.server.await(PATH, 1, 10000).get(0);
        assertTrue(r.get("soft").endsWith(" / " + form.getString(R.string.title_dumptool)));
        // The card name travels in bikou, compared after trimming, and datas carries the raw dump
        // including its block lines.
        assertEquals("Suica 2015", r.get("bikou").trim());
        assertTrue(r.get("datas").contains("# BLOCK=53414D504C4520504F494E5400000000"));
        assertTrue(NetFixture.waitUntil(form::isFinishing));
    }

    @Test
    public void inquiryNeedsATopicAndAMessageAndSendsTheAnswers() throws Exception {
        MainActivity main = NetFixture.main();
        // Menu entry 4 of MainActivity.MENU_IDS opens the inquiry form.
        main.onOptionsItemSelected(new RoboMenuItem(MainActivity.MENU_IDS[4]));
        ToiawaseSendActivity form = Robolectric.buildActivity(ToiawaseSendActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        idle();
        Spinner topic = form.findViewById(R.id.spinnerQuestionType);
        Button send = form.findViewById(R.id.buttonSend);
        // Index 5 counts as a chosen topic; index 0, selected below, counts as none and disables
        // Send even with a message present.
        topic.setSelection(5);
        idle();
        assertFalse("no message yet", send.isEnabled());
        ((EditText) form.findViewById(R.id.editToiawaseName)).setText("山田");
        ((EditText) form.findViewById(R.id.editToiawaseMailaddr)).setText("yamada@example.jp");
        EditText msg = form.findViewById(R.id.editToiawaseMsg);
        msg.setText("画面が消えます");
        assertTrue(send.isEnabled());
        topic.setSelection(0);
        idle();
        assertFalse("no topic chosen", send.isEnabled());
        topic.setSelection(5);
        idle();
        // With the topic back on 5 and the message set again, Send is enabled once more.
        msg.setText("画面が消えます");
        assertTrue(send.isEnabled());
        send.performClick();

        Map<String, String> r = net.server.await(PATH, 1, 10000).get(0);
        // The inquiry reuses station.cgi's field names: the sender's name goes in rcomp and the
        // address in line. bikou joins the answers one per line as (0) and the topic text, empty
        // (1) to (3), then the message.
        assertEquals("山田", r.get("rcomp"));
        assertEquals("yamada@example.jp", r.get("line"));
        String other = form.getResources().getStringArray(R.array.toiawase_type)[5];
        assertEquals("(0)" + other + "\n(1)\n(2)\n(3)\n画面が消えます", r.get("bikou"));
        // date is the app's current date as nfcReader.getDate(false) gives it, and soft starts
        // with the app name and a space.
        assertEquals(Integer.toString(MainActivity.nfcReader.getDate(false)), r.get("date"));
        assertTrue(r.get("soft").startsWith(form.getString(R.string.app_name) + " "));
        assertTrue(NetFixture.waitUntil(form::isFinishing));
    }

    @Test
    public void serverErrorLeavesTheFormOpenWithSendOnAgain() throws Exception {
        // a server that answers every request with 500
        final ServerSocket failing = new ServerSocket(0, 5, java.net.InetAddress.getByName("127.0.0.1"));
        // Serves one connection: it reads up to 8192 bytes of the request without parsing them,
        // answers 500 with an empty body, and closes. As a daemon thread it cannot keep the JVM
        // alive if accept never returns.
        Thread t = new Thread(() -> {
            try (Socket s = failing.accept()) {
                InputStream in = s.getInputStream();
                byte[] buf = new byte[8192];
                in.read(buf);
                OutputStream out = s.getOutputStream();
                out.write("HTTP/1.1 500 Internal Server Error\r\nContent-Length: 0\r\nConnection: close\r\n\r\n"
                        .getBytes(StandardCharsets.US_ASCII));
                out.flush();
            } catch (java.io.IOException e) {
                // test ends
            }
        });
        t.setDaemon(true);
        t.start();
        // Every request goes through this socket as an HTTP proxy. https is turned off so the
        // request reaches it as a plain HTTP request.
        net.routeAllTo(new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", failing.getLocalPort())));
        NetFixture.useHttps(false);
        GateSendActivity form = gateForm();
        Button send = form.findViewById(R.id.buttonSend);
        send.performClick();
        try {
            // A server error shows send_msg0030, enables Send again and leaves the form open.
            assertTrue(NetFixture.waitUntil(() -> form.getString(R.string.send_msg0030).equals(ShadowToast.getTextOfLatestToast())));
            assertTrue(send.isEnabled());
            assertFalse(form.isFinishing());
        } finally {
            // Closing the socket makes a pending accept throw, which the serving thread catches
            // and ends on.
            failing.close();
        }
    }
}
