/*
 * Tests fetching gift-card and CoGCa balance and history from issuer sites served by the
 * NetFixture rule. start clears logBuffer and the loaded flag of the current card slot. After
 * that, cardShown turns true only once a fetch in the same test has loaded the card, and
 * NetFixture.waitUntil waits for that or for the error toast. Each test checks the log lines
 * written (>>>System, # TOTAL, # HISTORY), the pin-error toast text, and what the fake server
 * received.
 */
package jp.co.pelvodex.nfc.allinone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.ViewGroup;
import android.widget.EditText;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Balance and history from the card issuers' sites: CardBalanceTask (gift card), CogcaHistoryTask. */
@RunWith(RobolectricTestRunner.class)
public class IssuerSiteTest {
    /**
     * The rule also records the URIs the app opened (net.opened) and the requests its server got
     * (net.server).
     */
    @Rule
    public final NetFixture net = new NetFixture();

    static MainActivity start() {
        MainActivity main = NetFixture.main();
        MainActivity.logBuffer.setLength(0);
        // Clearing the flag stops a card loaded by an earlier step from satisfying cardShown.
        CardData.cards[MainActivity.cardReader.index].loaded = false;
        return main;
    }

    static boolean cardShown() {
        return CardData.cards[MainActivity.cardReader.index].loaded;
    }

    @Test
    public void giftCardNumberAndPinTypedInTheDialogBringBalanceAndHistory() throws Exception {
        start();
        // The dialog's first field takes the card number and its second the PIN, and the positive
        // button sends the query.
        MainActivity.nfcReader.showHinatasInfo();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ViewGroup fields = (ViewGroup) shadowOf(dialog).getView();
        ((EditText) fields.getChildAt(0)).setText("6012345678901234");
        ((EditText) fields.getChildAt(1)).setText("1234");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        assertTrue(NetFixture.waitUntil(IssuerSiteTest::cardShown));
        String log = MainActivity.logBuffer.toString();
        assertTrue(log, log.contains(">>>System:litta\n"));
        // The fake site's data gives a total of 2800, with tab-separated history rows that start
        // with date and time and then the kind.
        assertTrue(log, log.contains("# TOTAL=2800"));
        assertTrue(log, log.contains("# HISTORY=20240602\t1840\tPAY.SALES\t"));
        assertTrue(log, log.contains("\t\t1200\n"));
        assertTrue(log, log.contains("# HISTORY=20240520\t1005\tCHARGE.SALES\t"));
        // The charge on 20240520 at 1005 is logged twice, once as CHARGE.SALES and once as
        // GET.CHARGE.SALES.
        assertTrue(log, log.contains("# HISTORY=20240520\t1005\tGET.CHARGE.SALES\t"));
        // The history page's note counts the records the site gave.
        CardData.Card card = CardData.cards[MainActivity.cardReader.index];
        assertTrue(card.info.maxCount > 0);
        // maxCount, shown in the history page's note, equals the number of records loaded.
        assertEquals(card.records.size(), card.info.maxCount);
    }

    @Test
    public void giftCardWrongPinGivesThePinErrorAndNoCard() throws Exception {
        MainActivity main = start();
        // The boolean is true for the gift card and false for CoGCa in these tests, followed by
        // the card number and the PIN.
        MainActivity.nfcReader.queryPointCard("litta_number", true, "6012345678901234", "9999");
        // The gift-card error puts text_kakunin_code between the two error parts, while the CoGCa
        // error uses text_pin.
        String error = main.getString(R.string.text_pin_error1) + main.getString(R.string.text_kakunin_code)
                + main.getString(R.string.text_pin_error2);
        assertTrue(NetFixture.waitUntil(() -> error.equals(ShadowToast.getTextOfLatestToast())));
        assertFalse(cardShown());
        // A rejected PIN leaves no System header in the log.
        assertFalse(MainActivity.logBuffer.toString().contains(">>>System:litta"));
    }

    @Test
    public void cogcaGoodPinBringsStoresTotalAndHistory() throws Exception {
        MainActivity main = start();
        MainActivity.nfcReader.queryPointCard("cogca_number", false, "1100223344556677", "4321");
        assertTrue(NetFixture.waitUntil(IssuerSiteTest::cardShown));
        String log = MainActivity.logBuffer.toString();
        assertTrue(log, log.contains(">>>System:CoGCa"));
        assertTrue(log, log.contains("# TOTAL="));
        assertTrue(log, log.contains(">>>HISTORY,1"));
        assertTrue(log, log.contains("PAY.SALES"));
        assertTrue(log, log.contains("CHARGE.SALES"));
        // The last URI opened in the CoGCa exchange uses https.
        assertEquals("https", net.opened.get(net.opened.size() - 1).getScheme());
        // The typed PIN reaches /app/history_result as the pin_code field.
        assertEquals("4321", net.server.received("/app/history_result").get(0).get("pin_code"));
        // The store of a payment is named from the original e-money shop database; an unknown one keeps the site's name.
        HistoryFragment2 page = CardPagesTest.page(main, CardData.TabType.TAB_HISTORY, HistoryFragment2.class);
        android.widget.ListView list = page.getView().findViewById(R.id.listView);
        assertTrue(CardPagesTest.row(list, 0, "station").contains("\u307f\u3069\u308a\u30b9\u30fc\u30d1\u30fc\uff08\u30b5\u30f3\u30d7\u30eb\uff09"));
        assertTrue(CardPagesTest.row(list, 3, "station").contains("\u5317\u753a\u5e97"));
    }

    @Test
    public void cogcaWrongPinGivesThePinError() throws Exception {
        MainActivity main = start();
        MainActivity.nfcReader.queryPointCard("cogca_number", false, "1100223344556677", "0000");
        String error = main.getString(R.string.text_pin_error1) + main.getString(R.string.text_pin)
                + main.getString(R.string.text_pin_error2);
        assertTrue(NetFixture.waitUntil(() -> error.equals(ShadowToast.getTextOfLatestToast())));
        assertFalse(cardShown());
    }
}
