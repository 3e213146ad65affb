package jp.co.pelvodex.nfc.allinone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

/** Bus stop/vehicle report (GateBusSendActivity -> busgate.cgi) and shop report (SalesSendActivity -> sales.cgi). */
@RunWith(RobolectricTestRunner.class)
public class BusAndShopReportTest {
    @Rule
    public final NetFixture net = new NetFixture();

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The extras GateBusSelectItemClickListener gives the bus form. */
    static Intent busTrip() {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), GateBusSendActivity.class);
        i.putExtra("cardname", "nimoca");
        i.putExtra("date", "20240601");
        i.putExtra("time", "09:12");
        i.putExtra("datastr", "bus raw");
        i.putExtra("sta_ent", "0101");
        i.putExtra("sta_id", "0042");
        i.putExtra("sta_iodir", "in");
        i.putExtra("sta_name1", "天神");
        i.putExtra("sta_enterprise1", "西鉄バス");
        i.putExtra("car_id", "77");
        i.putExtra("car_enterprise1", "西鉄");
        i.putExtra("car_vehicle", "B");
        i.putExtra("car_number", "1234");
        i.putExtra("car_model", "いすゞ,エルガ,LV290,ノンステップ,JBUS,2019");
        return i;
    }

    @Test
    public void busReportSendsStopAndVehicleAndNeedsBothOperatorsAndAType() throws Exception {
        NetFixture.main();
        GateBusSendActivity form = Robolectric.buildActivity(GateBusSendActivity.class, busTrip()).setup().get();
        idle();
        Button send = form.findViewById(R.id.buttonSend);
        EditText stopOperator = form.findViewById(R.id.editStationEnterprise1);
        EditText carOperator = form.findViewById(R.id.editBusCarEnterprise1);
        Spinner type = form.findViewById(R.id.spinnerVehicleType);
        assertTrue(send.isEnabled());
        stopOperator.setText("");
        assertFalse("stop operator empty", send.isEnabled());
        stopOperator.setText("西鉄バス");
        assertTrue(send.isEnabled());
        carOperator.setText("");
        assertFalse("vehicle operator empty", send.isEnabled());
        carOperator.setText("西鉄");
        type.setSelection(0);
        idle();
        assertFalse("vehicle type unknown", send.isEnabled());
        type.setSelection(6);   // "B", bus
        idle();
        assertTrue(send.isEnabled());
        assertEquals(View.VISIBLE, form.findViewById(R.id.layoutBusCarBody).getVisibility());
        send.performClick();

        Map<String, String> r = net.server.await("/cgi/busgate.cgi", 1, 10000).get(0);
        assertEquals("nimoca", r.get("cardname"));
        assertEquals("20240601", r.get("date"));
        assertEquals("09:12", r.get("time"));
        assertEquals("0042", r.get("sta_id"));
        assertEquals("天神", r.get("sta_name1"));
        assertEquals("西鉄バス", r.get("sta_enterprise1"));
        assertEquals("西鉄", r.get("car_enterprise1"));
        assertEquals("B", r.get("car_vehicle"));
        assertEquals("1234", r.get("car_number"));
        assertEquals("bus raw", r.get("datastr"));
        assertTrue(NetFixture.waitUntil(form::isFinishing));
    }

    /** The extras HistoryFragment2 gives the shop form for a payment (WAON directly, others through SalesSelectActivity). */
    static Intent payment(String card, String id) {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), SalesSendActivity.class);
        i.putExtra("date", "20240601");
        i.putExtra("time", "12:34");
        i.putExtra("price", "498");
        i.putExtra("cmd", "");
        i.putExtra("id", id);
        i.putExtra("usingcard", card);
        i.putExtra("cardname", card);
        i.putExtra("issuer", "イオン");
        i.putExtra("acquirer", "");
        i.putExtra("idx", "3");
        i.putExtra("readercode", "R1");
        i.putExtra("category", "P");
        i.putExtra("shop1", "");
        i.putExtra("sprwid1", "");
        // the caller puts every field of the record, empty when the card has none
        for (String k : new String[] {"shop1r", "shop1k", "shop2", "shop2r", "shop2k", "shop3", "shop3r",
                "shop4", "shop4r", "jihankibrand", "kanri_shop0", "kanri_shop1", "kanri_shop2", "kanri_shop3",
                "kanri_shop4", "term_flag", "machinenum", "term_maker", "term_model_name", "term_product_no",
                "term_extinfo", "term_softmaker", "term_softname", "icrw_maker", "icrw_model_name",
                "icrw_product_no", "icrw_extinfo", "icrw_softmaker", "icrw_softname", "sprwid2", "sprwid3",
                "address", "telephone", "coordinate"}) {
            i.putExtra(k, "");
        }
        return i;
    }

    @Test
    public void shopReportSendsThePaymentAndTheShopNameTyped() throws Exception {
        NetFixture.main();
        RuntimeEnvironment.getApplication().getSharedPreferences("SalesSend", 0).edit().clear().commit();
        SalesSendActivity form = Robolectric.buildActivity(SalesSendActivity.class, payment("Suica", "40502000123")).setup().get();
        idle();
        EditText shop = form.findViewById(R.id.editShopName1);
        Button send = form.findViewById(R.id.buttonSend1);
        shop.setText("タクシー");
        assertFalse("a taxi is no shop name", send.isEnabled());
        assertEquals(View.VISIBLE, form.findViewById(R.id.textShopName1Alart).getVisibility());
        shop.setText("セブンイレブン");
        assertEquals("セブン\u2010イレブン", shop.getText().toString());
        assertTrue(send.isEnabled());
        send.performClick();

        Map<String, String> r = net.server.await("/cgi/sales.cgi", 1, 10000).get(0);
        assertEquals("Suica", r.get("cardname"));
        assertEquals("イオン", r.get("issuer"));
        assertEquals("20240601", r.get("date"));
        assertEquals("12:34", r.get("time"));
        assertEquals("498", r.get("price"));
        assertEquals("40502000123", r.get("_id"));
        assertEquals("3", r.get("idx"));
        assertEquals("セブン\u2010イレブン", r.get("shop1"));
        assertTrue(r.get("appver").endsWith(" / Suica"));
        assertTrue(NetFixture.waitUntil(form::isFinishing));
        assertEquals(form.getString(R.string.send_msg0021), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void waonTerminalIdGuessesTheShopAndShortIdsGuessNothing() {
        NetFixture.main();
        String[][] cases = {{"40502000123", "マクドナルド"}, {"0200", ""}};
        for (String[] c : cases) {
            RuntimeEnvironment.getApplication().getSharedPreferences("SalesSend", 0).edit().clear().commit();
            SalesSendActivity form = Robolectric.buildActivity(SalesSendActivity.class, payment("WAON", c[0])).setup().get();
            assertEquals(c[0], c[1], ((EditText) form.findViewById(R.id.editShopName1)).getText().toString());
        }
    }

    @Test
    public void emptyShopReportFromTheMainMenuTakesThePositionOfTheDevice() throws Exception {
        MainActivity main = NetFixture.main();
        RuntimeEnvironment.getApplication().getSharedPreferences("SalesSend", 0).edit().clear().commit();
        assertTrue(main.onOptionsItemSelected(new RoboMenuItem(R.id.action_shop_report)));
        idle();
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(SalesSendActivity.class.getName(), started.getComponent().getClassName());
        SalesSendActivity form = Robolectric.buildActivity(SalesSendActivity.class, started).setup().get();
        idle();
        assertEquals("", ((EditText) form.findViewById(R.id.editShopName1)).getText().toString());

        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(35.6812);
        here.setLongitude(139.7671);
        here.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) form.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);
        form.findViewById(R.id.buttonShopPosition).performClick();
        EditText position = form.findViewById(R.id.editShopPosition);
        assertTrue(NetFixture.waitUntil(() -> position.getText().toString().equals("35.681200, 139.767100")));
        assertEquals(form.getString(R.string.send_msg0806), ShadowToast.getTextOfLatestToast());
    }
}
