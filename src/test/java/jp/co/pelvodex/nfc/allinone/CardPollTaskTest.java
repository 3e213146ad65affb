/*
 * Tests of what CardPollTask does after a reading: whether the card is marked saved, and whether
 * an input prompt is shown for a group card. finish() follows MainActivity's own path: it fills
 * the shared static logBuffer, applies it to the current card slot, may override the issuer, then
 * runs the task and idles the main looper. The licence level granted through HistoryFixtures
 * decides the group-card path. The prompt counts as shown when any dialog that is still showing
 * holds an EditText.
 */
package jp.co.pelvodex.nfc.allinone;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** After a reading: the balance is stored only when complete and not a reconnect; group reads need EXPRESS_TRAIN. */
@RunWith(RobolectricTestRunner.class)
public class CardPollTaskTest {
    MainActivity activity;

    @Before
    public void start() {
        activity = HistoryFixtures.startMain();
    }

    /** Puts a reading into the current slot as MainActivity does, then runs the task after it. */
    CardData.Card finish(String log, CardData.CardIssuer issuer, boolean reconnect) {
        // The same idm is used on every call, so repeated finishes within one test describe one
        // card.
        MainActivity.settings.idm = new byte[] {1, 0x2E, 0x51, 0, (byte) 0xAB, (byte) 0xCD, (byte) 0xEF, 1};
        // The buffer is static and shared, so it is emptied before the new log is added.
        MainActivity.logBuffer.setLength(0);
        MainActivity.logBuffer.append(log);
        MainActivity.nfcReader.applyLog();
        CardData.Card card = CardData.cards[MainActivity.cardReader.index];
        if (issuer != null) {
            // Set after applyLog, so it replaces the parsed issuer before the task reads it.
            card.details.header.issuer = issuer;
        }
        // The second argument is the reconnect flag under test. run() is called directly on the
        // test thread, and the idle then runs what the task posted.
        new CardPollTask(new ScanFinishTask(activity, reconnect, false)).run();
        shadowOf(Looper.getMainLooper()).idle();
        return card;
    }

    static boolean pinPromptShown() {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            // ShadowDialog keeps dismissed dialogs in its list, so isShowing filters them out.
            if (d.isShowing() && hasEditText(d.getWindow().getDecorView())) {
                return true;
            }
        }
        return false;
    }

    private static boolean hasEditText(View v) {
        if (v instanceof EditText) {
            return true;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                if (hasEditText(((ViewGroup) v).getChildAt(i))) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    public void balanceIsStoredOnlyForAFirstCompleteReading() throws Exception {
        String log = CardDataReadLogTest.logOf("transit.txt");
        // A reconnect reading is not stored; the same log read fresh is.
        assertFalse(finish(log, null, true).saved);
        assertTrue(finish(log, null, false).saved);
    }

    @Test
    public void groupCardIsNotStoredAndNotFetchedWithoutExpressLevel() throws Exception {
        String lite = CardDataReadLogTest.logOf("felica-lite.txt");
        CardData.Card card = finish(lite, CardData.CardIssuer.COGCA, false);
        assertFalse(card.saved);
        // No express level means neither storing nor the prompt for fetching.
        assertFalse(pinPromptShown());
        // The local plan is not enough either.
        HistoryFixtures.grantLicence(AppHelper.TrainType.LOCAL_TRAIN);
        assertFalse(finish(lite, CardData.CardIssuer.HINATAS, false).saved);
        assertFalse(pinPromptShown());
    }

    @Test
    public void groupCardIsFetchedWithExpressLevelAndStoredOnceItsWebPartIsIn() throws Exception {
        HistoryFixtures.grantLicence(AppHelper.TrainType.EXPRESS_TRAIN);
        String lite = CardDataReadLogTest.logOf("felica-lite.txt");
        CardData.Card card = finish(lite, CardData.CardIssuer.COGCA, false);
        assertTrue(pinPromptShown());
        assertFalse(card.saved);
        // The web result came in (code 0 first): stored, not fetched again.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            d.dismiss();
        }
        // Appending a system section with a TOTAL line makes the web part present. With it the
        // card is saved and no prompt comes back.
        card = finish(lite + ">>>System:CoGCa\n# TOTAL=1,500\n", null, false);
        assertTrue(card.saved);
        assertFalse(pinPromptShown());
    }
}
