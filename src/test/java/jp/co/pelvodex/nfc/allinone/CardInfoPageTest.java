/*
 * Holds card images to MainActivity through ReadCardTest.hold and checks what CardInfoFragment
 * shows and asks. For FeliCa Lite images a list dialog asks for the issuer. Each test finds that
 * dialog with picker, clicks an item, then idles the main looper so the pick is applied and the
 * page rebuilt before the asserts run. The framework tag and IsoDep shadows let held tags reach
 * the reading code. ShadowDialog is reset before each test so only that test's dialogs are seen.
 */
package jp.co.pelvodex.nfc.allinone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import jp.co.pelvodex.nfc.allinone.standin.CardImage;
import jp.co.pelvodex.nfc.allinone.standin.CardStandIn;
import jp.co.pelvodex.nfc.allinone.standin.ShadowFrameworkIsoDep;
import jp.co.pelvodex.nfc.allinone.standin.ShadowFrameworkTagTechnology;

/** CardInfoFragment: the FeliCa Lite issuer picker and the NFC-A technology lines. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowFrameworkTagTechnology.class, ShadowFrameworkIsoDep.class})
public class CardInfoPageTest {
    MainActivity activity;

    @Before
    public void start() {
        activity = HistoryFixtures.startMain();
        // Clearing the dialogs recorded by earlier tests makes picker see only this test's
        // dialogs.
        ShadowDialog.reset();
    }

    /** The issuer picker, if it is showing. */
    static AlertDialog picker() {
        // Only a showing AlertDialog with a list counts; plain message alerts are passed over, and
        // null means no picker is up.
        for (android.app.Dialog d : ShadowDialog.getShownDialogs()) {
            if (d instanceof AlertDialog && d.isShowing() && ((AlertDialog) d).getListView() != null) {
                return (AlertDialog) d;
            }
        }
        return null;
    }

    String shown(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void feliCaLiteAsksItsIssuerAndShowsThePick() throws Exception {
        CardData.Card card = ReadCardTest.hold(activity, "felica-lite.txt");
        AlertDialog picker = picker();
        assertNotNull(picker);
        // The picker offers 11 issuers, and item 0 is COCACOLA_POINT.
        assertEquals(11, shadowOf(picker).getItems().length);
        shadowOf(picker).clickOnItem(0);
        // Idling lets the pick's handling and the page rebuild finish before the checks run.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(CardData.CardIssuer.COCACOLA_POINT, card.details.header.issuer);
        assertTrue(card.userSelected);
        String name = activity.getString(R.string.card_cocacola_point);
        assertTrue(shown(R.id.textCardName).contains(name));
        // The page built again after the pick shows the points and does not ask again.
        assertTrue(shown(R.id.textCardinfo).contains(activity.getString(R.string.info_point_now) + "1234"));
        assertNull(picker());
    }

    @Test
    public void cogcaPickFetchesTheWebHistoryOnlyWithExpressLevel() throws Exception {
        CardData.Card card = ReadCardTest.hold(activity, "felica-lite.txt");
        // Item 2 is COGCA. Without an EXPRESS_TRAIN licence the web history is not fetched, so the
        // currency stays INVALID and no PIN prompt appears.
        shadowOf(picker()).clickOnItem(2);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(CardData.CardIssuer.COGCA, card.details.header.issuer);
        assertEquals(CardData.Currency.INVALID, card.details.header.currency);
        assertTrue(!CardPollTaskTest.pinPromptShown());

        HistoryFixtures.grantLicence(AppHelper.TrainType.EXPRESS_TRAIN);
        CardDataReadLogTest.clearSlots(); // else the same card keeps its pick
        card = ReadCardTest.hold(activity, "felica-lite.txt");
        shadowOf(picker()).clickOnItem(2);
        shadowOf(Looper.getMainLooper()).idle();
        // With the licence, the same pick sets the yen currency and asks for the PIN.
        assertEquals(CardData.Currency.CURRENCY_JPY, card.details.header.currency);
        assertTrue(CardPollTaskTest.pinPromptShown());
    }

    @Test
    public void feliCaLiteWithoutDataIsNotAskedFor() throws Exception {
        // The image's only service block is all zero, so instead of the picker a no-valid-data
        // toast appears.
        CardImage blank = CardImage.parse("felica\nidm 01 2E 51 00 AB CD EF 09\npmm 00 F0 00 00 00 01 43 00\n"
                + "system 88B4\n  service 000B\n    00000000000000000000000000000000\n");
        ReadCardTest.hold(activity, new CardStandIn(blank).tag());
        assertEquals(activity.getString(R.string.info_novaliddata), ShadowToast.getTextOfLatestToast());
        assertNull(picker());
    }

    @Test
    public void nfcACardShowsItsTechnologyAndUid() throws Exception {
        // An NFC-A image with SAK 08 and a 4-byte UID. The page must name it NFC-A and MIFARE
        // Classic 1k, print the UID without spaces, and show the SAK as two hex digits.
        CardImage classic = CardImage.parse("nfca\nuid 04 A1 B2 C3\natqa 04 00\nsak 08\n"
                + "block 00: 04A1B2C3D40804006263646566676869\n");
        CardData.Card card = ReadCardTest.hold(activity, new CardStandIn(classic).tag());
        assertTrue(card.loaded);
        assertEquals("04A1B2C3", card.idm);
        String tech = shown(R.id.textCardType);
        assertTrue(tech, tech.contains(activity.getString(R.string.card_tech_nfc_a)));
        assertTrue(tech, tech.contains(activity.getString(R.string.card_tech_mifare_classic) + " 1k"));
        String info = shown(R.id.textCardinfo);
        assertTrue(info, info.contains("UID" + activity.getString(R.string.text_fullwidth_colon) + "04A1B2C3"));
        assertTrue(info, info.contains(activity.getString(R.string.text_sak) + activity.getString(R.string.text_fullwidth_colon) + "08"));
    }
}
