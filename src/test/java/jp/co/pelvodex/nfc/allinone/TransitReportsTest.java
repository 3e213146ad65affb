/*
 * Runs report flows end to end. Each test holds a recorded card, opens a page, long-presses a row
 * and picks a menu item by id. It then steps through the select and send activities and checks the
 * form that the send posts to the NetFixture server. Sales reports (items 10 and 11) are gated
 * behind both a licence and the agreement given through agreeToSalesFromTheNotice. After each
 * spinner change or tap the main looper is idled, so that listeners and started activities run
 * before the next assertion.
 */
package jp.co.pelvodex.nfc.allinone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import jp.co.pelvodex.nfc.allinone.standin.ShadowFrameworkIsoDep;
import jp.co.pelvodex.nfc.allinone.standin.ShadowFrameworkTagTechnology;

/** Reports reached from a card held to the phone: the entry record, a bus trip (busgate.cgi), a payment (sales.cgi). */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowFrameworkTagTechnology.class, ShadowFrameworkIsoDep.class})
public class TransitReportsTest {
    // Provides net.server. await(path, count, timeout) waits for posted forms and returns them as
    // maps of field names to values.
    @Rule
    public final NetFixture net = new NetFixture();

    /** The shop of the sample WAON card's payment terminal (assets waon.db1..3). */
    static final String SHOP = "\u30b5\u30f3\u30d7\u30eb\u30b9\u30fc\u30d1\u30fc";

    /** The shop of transit-gates.txt's purchase terminal (assets cyberne_sales.db1..7). */
    static final String STALL = "\u30b5\u30f3\u30d7\u30eb\u58f2\u5e97";

    MainActivity main;

    @Before
    public void start() {
        // Each test starts from a fresh main activity. The purchase test starts a second one after
        // granting the licence.
        main = HistoryFixtures.startMain();
    }

    static void tap(ListView list, int row) {
        // Builds the row's view from the adapter and clicks it. Idling the looper then lets the
        // click start the next activity before HistoryFixtures.next looks for it.
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * A payment row's long press, before the transit sales are agreed to: the sales-limit notice,
     * whose OK opens the display settings, where the switch and its agreement allow them.
     */
    static void agreeToSalesFromTheNotice(MainActivity main, HistoryFragment2 page, ListView list) {
        // Resetting the shadow makes getLatestAlertDialog return this press's notice, not a dialog
        // from an earlier step.
        ShadowAlertDialog.reset();
        // Before agreement, the long-press menu offers neither sales item 10 nor item 11.
        RoboMenu none = HistoryFixtures.longPress(page, list, 0);
        assertEquals(null, none.findItem(10));
        assertEquals(null, none.findItem(11));
        // The notice's OK opens SettingDisplay2Activity. There, turning the switch on shows
        // TrainCardSalesDialog, and its OK stores setting_traincard_sales as true.
        HistoryFixtures.press((android.app.AlertDialog) ShadowAlertDialog.getLatestAlertDialog(), android.app.AlertDialog.BUTTON_POSITIVE);
        SettingDisplay2Activity settings = HistoryFixtures.next(main, SettingDisplay2Activity.class);
        settings.findViewById(R.id.switch_setting_traincard_sales).performClick();
        HistoryFixtures.press(TrainCardSalesDialog.dialog, android.app.AlertDialog.BUTTON_POSITIVE);
        assertTrue(SettingsTest.prefs().getBoolean("setting_traincard_sales", false));
    }

    @Test
    public void entryRecordIsShownAndItsStationReported() throws Exception {
        ReadCardTest.hold(main, "transit-gates.txt");
        EnterHistoryFragment page = CardPagesTest.page(main, CardData.TabType.TAB_ENTER, EnterHistoryFragment.class);
        ListView list = page.getView().findViewById(R.id.enterlistView);
        assertTrue(CardPagesTest.row(list, 0, "stationname").contains("\u30b5\u30f3\u30d7\u30eb\u99c5B"));
        // Item 200 shows a dialog naming the station, and item 205 then opens EnterSelectActivity.
        RoboMenu menu = HistoryFixtures.longPress(page, list, 0);
        HistoryFixtures.pick(page, menu, 200);
        assertTrue(CardPagesTest.showsText(ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView(),
                "\u30b5\u30f3\u30d7\u30eb\u99c5B"));
        HistoryFixtures.pick(page, menu, 205);

        EnterSelectActivity select = HistoryFixtures.next(main, EnterSelectActivity.class);
        tap(select.findViewById(R.id.listSelectView), 0);
        HistorySendActivity form = HistoryFixtures.next(select, HistorySendActivity.class);
        ((Spinner) form.findViewById(R.id.spinnerVehicleType)).setSelection(1);
        // Idling lets the vehicle-type spinner's listener run before the send button is clicked.
        shadowOf(Looper.getMainLooper()).idle();
        form.findViewById(R.id.buttonSend).performClick();

        // Waits up to 10000 ms for one post to station2.cgi. The date is sent as yyyymmdd, and the
        // datas field starts with the raw record line.
        Map<String, String> r = net.server.await("/cgi/station2.cgi", 1, 10000).get(0);
        assertEquals(main.getString(R.string.card_kotsukei), r.get("cardname"));
        assertEquals(main.getString(R.string.text_op_in), r.get("iodir"));
        assertEquals("20240412", r.get("date"));
        assertEquals("07:50", r.get("f_time"));
        assertEquals("\u30b5\u30f3\u30d7\u30eb\u99c5B", r.get("fname1"));
        assertEquals("0102", r.get("_id10"));
        assertEquals("0001", r.get("entid10"));
        assertEquals("\u30b5\u30f3\u30d7\u30eb\u9244\u9053", r.get("rcomp"));
        assertTrue(r.get("datas"), r.get("datas").startsWith("A00001020001308C0750000000000000\n"));
        // A successful send finishes the form.
        assertTrue(NetFixture.waitUntil(form::isFinishing));
    }

    @Test
    public void busTripReportCarriesTheStopAndTheVehicle() throws Exception {
        ReadCardTest.hold(main, "transit-gates.txt");
        GateBusOwner page = CardPagesTest.page(main, CardData.TabType.TAB_GATE, GateBusOwner.class);
        ListView list = page.getView().findViewById(R.id.gatelistView);
        // Item 104 opens GateBusSelectActivity for the long-pressed gate row.
        HistoryFixtures.pick(page, HistoryFixtures.longPress(page, list, 0), 104);
        GateBusSelectActivity select = HistoryFixtures.next(main, GateBusSelectActivity.class);
        tap(select.findViewById(R.id.listSelectView), 0);
        GateBusSendActivity form = HistoryFixtures.next(select, GateBusSendActivity.class);
        // Sending needs the stop's and the vehicle's operators and a vehicle type.
        Button send = form.findViewById(R.id.buttonSend);
        EditText stopOperator = form.findViewById(R.id.editStationEnterprise1);
        EditText carOperator = form.findViewById(R.id.editBusCarEnterprise1);
        Spinner type = form.findViewById(R.id.spinnerVehicleType);
        // The form comes up filled in. Clearing either operator field, or choosing spinner
        // position 0, disables send, and restoring the value enables it again.
        assertTrue(send.isEnabled());
        String operator = stopOperator.getText().toString();
        stopOperator.setText("");
        assertFalse("stop operator empty", send.isEnabled());
        stopOperator.setText(operator);
        carOperator.setText("");
        assertFalse("vehicle operator empty", send.isEnabled());
        carOperator.setText(operator);
        // Remembers the bus position so the spinner can be set back to it.
        int bus = type.getSelectedItemPosition();
        type.setSelection(0);
        // Idling lets the selection listener run and update the button before isEnabled is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse("vehicle type unknown", send.isEnabled());
        type.setSelection(bus);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(send.isEnabled());
        assertEquals(View.VISIBLE, form.findViewById(R.id.layoutBusCarBody).getVisibility());
        send.performClick();

        Map<String, String> r = net.server.await("/cgi/busgate.cgi", 1, 10000).get(0);
        assertEquals("20240412", r.get("date"));
        assertEquals("18:40", r.get("time"));
        assertEquals("0E20", r.get("sta_ent"));
        assertEquals("0001", r.get("sta_id"));
        assertEquals("\u30b5\u30f3\u30d7\u30eb\u505c\u7559\u6240", r.get("sta_name1"));
        assertEquals("\u30b5\u30f3\u30d7\u30eb\u30d0\u30b9", r.get("sta_enterprise1"));
        // The vehicle, from the bus-number database of the operator.
        assertEquals("0123", r.get("car_id"));
        assertEquals("B", r.get("car_vehicle"));
        assertEquals("\u30b5\u30f3\u30d7\u30eb 200 \u3042 12-34", r.get("car_number"));
        assertEquals("\u30b5\u30f3\u30d7\u30eb\u30d0\u30b9", r.get("car_enterprise1"));
        assertEquals("108F:0000 A0 05 0E 20 00 01 30 8C 18 40 DC 00 00 7B 00 00", r.get("datastr"));
        assertTrue(NetFixture.waitUntil(form::isFinishing));
    }

    @Test
    public void purchaseIsLockedWithoutLicenceAndReportedThroughItsShopListWithOne() throws Exception {
        ReadCardTest.hold(main, "transit-gates.txt");
        CardPagesTest.page(main, CardData.TabType.TAB_HISTORY, HistoryFragment2.class);
        // Without a licence, the purchase row locks the history.
        assertTrue("the purchase row is locked", MainActivity.lockState.historyLocked);
        // After switching pages away and back, the history shows the sales notice for users
        // without the premium licence.
        CardPagesTest.page(main, CardData.TabType.TAB_INFO, CardInfoFragment.class);
        CardPagesTest.page(main, CardData.TabType.TAB_HISTORY, HistoryFragment2.class);
        assertTrue(CardPagesTest.showsText(main.getWindow().getDecorView(), main.getString(R.string.text_nopremium_sales)));

        // The licence is granted, then a new main activity is started and the card held again, so
        // the history is built with the licence in place.
        HistoryFixtures.grantLicence(AppHelper.TrainType.LOCAL_TRAIN);
        main = HistoryFixtures.startMain();
        ReadCardTest.hold(main, "transit-gates.txt");
        HistoryFragment2 page = CardPagesTest.page(main, CardData.TabType.TAB_HISTORY, HistoryFragment2.class);
        ListView list = page.getView().findViewById(R.id.listView);
        assertTrue(CardPagesTest.row(list, 0, "station").contains(STALL));
        agreeToSalesFromTheNotice(main, page, list);
        // Item 10 goes through SalesSelectActivity, while item 11 below opens SalesSendActivity
        // directly.
        HistoryFixtures.pick(page, HistoryFixtures.longPress(page, list, 0), 10);
        SalesSelectActivity select = HistoryFixtures.next(main, SalesSelectActivity.class);
        tap(select.findViewById(R.id.listSalesSelectView), 0);
        SalesSendActivity form = HistoryFixtures.next(select, SalesSendActivity.class);
        // The common layout does not tell the card's brand: the user picks it before sending.
        Button send = form.findViewById(R.id.buttonSend1);
        assertFalse("no card picked", send.isEnabled());
        ((Spinner) form.findViewById(R.id.spinnerCardType)).setSelection(2);
        // Position 2 of the card-type spinner is sent as "Suica". Until a type is picked, send
        // stays disabled.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(send.isEnabled());
        send.performClick();

        Map<String, String> r = net.server.await("/cgi/sales.cgi", 1, 10000).get(0);
        assertEquals(STALL, r.get("shop1"));
        assertEquals("C7", r.get("cmd"));
        assertEquals("0001", r.get("_id"));
        assertEquals("300", r.get("price"));
        assertEquals("Suica", r.get("cardname"));
        assertTrue(NetFixture.waitUntil(form::isFinishing));
    }

    @Test
    public void waonPaymentReportCarriesItsShop() throws Exception {
        // The licence is granted before this hold, so no restart is needed.
        HistoryFixtures.grantLicence(AppHelper.TrainType.LOCAL_TRAIN);
        ReadCardTest.hold(main, "waon.txt");
        HistoryFragment2 page = CardPagesTest.page(main, CardData.TabType.TAB_HISTORY, HistoryFragment2.class);
        ListView list = page.getView().findViewById(R.id.listView);
        assertTrue(CardPagesTest.row(list, 0, "station").contains(SHOP));
        agreeToSalesFromTheNotice(main, page, list);
        // The older payment, at the same terminal, offers its reports too.
        assertNotNull(HistoryFixtures.longPress(page, list, 1).findItem(10));
        // Item 11 opens the send form with the shop taken from the terminal's database.
        HistoryFixtures.pick(page, HistoryFixtures.longPress(page, list, 0), 11);
        SalesSendActivity form = HistoryFixtures.next(main, SalesSendActivity.class);
        EditText shop = form.findViewById(R.id.editShopName1);
        Button send = form.findViewById(R.id.buttonSend1);
        assertEquals(SHOP, shop.getText().toString());
        assertTrue(send.isEnabled());
        // A vending machine as the terminal kind: its notice's OK moves the names down one field.
        ((Spinner) form.findViewById(R.id.spinnerCategoryType)).setSelection(3);
        // OK on the vending-machine notice puts that kind's name in the first field. The original
        // shop moves down and is later sent as shop2.
        HistoryFixtures.press(HistoryFixtures.latestDialog(), android.app.AlertDialog.BUTTON_POSITIVE);
        assertEquals("自動販売機", shop.getText().toString());
        // A taxi name is refused: send is disabled and the alert text is shown. An empty name also
        // disables send.
        shop.setText("タクシー");
        assertFalse("a taxi is no shop name", send.isEnabled());
        assertEquals(View.VISIBLE, form.findViewById(R.id.textShopName1Alart).getVisibility());
        shop.setText("");
        assertFalse("an empty shop name", send.isEnabled());
        // The typed name is normalised as it is entered: its hyphen becomes U+2010, which is also
        // the value posted as shop1.
        shop.setText("セブンイレブン");
        assertEquals("セブン\u2010イレブン", shop.getText().toString());
        assertTrue(send.isEnabled());
        send.performClick();

        Map<String, String> r = net.server.await("/cgi/sales.cgi", 1, 10000).get(0);
        assertEquals("セブン\u2010イレブン", r.get("shop1"));
        assertEquals("WAON", r.get("cardname"));
        assertEquals("123456789ABC", r.get("_id"));
        assertEquals("20240603", r.get("date"));
        assertEquals("4000", r.get("price"));
        assertEquals("the bus item's industry code", "4311", r.get("category"));
        assertEquals("A", r.get("term_regi_flags"));
        assertEquals(SHOP, r.get("shop2"));
        assertTrue(NetFixture.waitUntil(form::isFinishing));
        // The form finishes and the send_msg0021 toast confirms the post.
        assertTrue(NetFixture.waitUntil(() -> form.getString(R.string.send_msg0021).equals(ShadowToast.getTextOfLatestToast())));
    }

    @Test
    public void aRegisterTypePickedAfterTypingSendsNoOldExtraInformation() throws Exception {
        HistoryFixtures.grantLicence(AppHelper.TrainType.LOCAL_TRAIN);
        ReadCardTest.hold(main, "waon.txt");
        HistoryFragment2 page = CardPagesTest.page(main, CardData.TabType.TAB_HISTORY, HistoryFragment2.class);
        ListView list = page.getView().findViewById(R.id.listView);
        agreeToSalesFromTheNotice(main, page, list);
        HistoryFixtures.pick(page, HistoryFixtures.longPress(page, list, 0), 11);
        SalesSendActivity form = HistoryFixtures.next(main, SalesSendActivity.class);
        ((EditText) form.findViewById(R.id.editShopName1)).setText("\u30ed\u30fc\u30bd\u30f3");
        // Opens the register options, where the next step types an extra note.
        form.findViewById(R.id.buttonTermRegiCaption).performClick();
        ((EditText) form.findViewById(R.id.editTermRegiYobi)).setText("old note");
        // Choosing type B after the note was typed clears it, so term_regi_extinfo is posted
        // empty.
        form.findViewById(R.id.buttonTermRegiTypeB).performClick();
        form.findViewById(R.id.buttonSend1).performClick();
        assertEquals("", net.server.await("/cgi/sales.cgi", 1, 10000).get(0).get("term_regi_extinfo"));
        assertTrue(NetFixture.waitUntil(() -> form.getString(R.string.send_msg0021).equals(ShadowToast.getTextOfLatestToast())));
    }
}
