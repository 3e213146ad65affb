/*
 * Drives MainActivity through card touches under Robolectric, with framework IsoDep and
 * tag-technology shadows that answer from card images in src/test/resources/cards. Each hold
 * delivers an ACTION_TECH_DISCOVERED intent to onNewIntent. awaitReading then pumps the main
 * looper until MainActivity.busy2 and progressDialog are cleared. The stored slot is read back
 * from CardData.cards at cardReader.index. The tests rely on static state of MainActivity
 * (dumpOnly, tabItems, logBuffer, cardReader), so each one inspects that state right after its own
 * hold. Other test classes reuse the hold helpers.
 */
package jp.co.pelvodex.nfc.allinone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.os.Looper;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;

import jp.co.pelvodex.nfc.allinone.standin.CardImage;
import jp.co.pelvodex.nfc.allinone.standin.CardStandIn;
import jp.co.pelvodex.nfc.allinone.standin.ShadowFrameworkIsoDep;
import jp.co.pelvodex.nfc.allinone.standin.ShadowFrameworkTagTechnology;

/**
 * The two shadow classes stand in for the framework tag technologies, so tags built by CardStandIn
 * can answer the app's reading.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowFrameworkTagTechnology.class, ShadowFrameworkIsoDep.class})
public class ReadCardTest {
    /** Runs the main looper until the reading thread has handed its result back. */
    static void awaitReading() throws InterruptedException {
        // Polls at most 200 times, 25 ms apart, which is about 5 seconds in all. It stops early
        // once busy2 is false and progressDialog is null. Each idle lets results posted to the
        // main looper run. A reading still running after that does not fail here; the assertions
        // that follow do.
        for (int i = 0; i < 200 && (MainActivity.busy2 || MainActivity.progressDialog != null); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Runs tasks posted after the loop's last check, so callers see the finished state even
        // when the loop ended at once.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Holds a card to the phone, waits for its reading and returns the slot it went into. */
    static CardData.Card hold(MainActivity a, Tag tag) throws InterruptedException {
        // Delivers the touch the way the system does: an ACTION_TECH_DISCOVERED intent carrying
        // the tag in EXTRA_TAG.
        a.onNewIntent(new Intent(NfcAdapter.ACTION_TECH_DISCOVERED).putExtra(NfcAdapter.EXTRA_TAG, tag));
        awaitReading();
        // cardReader.index names the slot the reading was stored in, so reading it after
        // awaitReading gives the card just read.
        return CardData.cards[MainActivity.cardReader.index];
    }

    /** The same with a card image of src/test/resources/cards/. */
    static CardData.Card hold(MainActivity a, String image) throws Exception {
        // The path is relative to the working directory, so these tests expect to run from the
        // module root.
        return hold(a, CardStandIn.tagFrom(new File("src/test/resources/cards/" + image)));
    }

    /** The same with one text of the card image replaced: a variant of a sample card. */
    static CardData.Card hold(MainActivity a, String image, String from, String to) throws Exception {
        // The image is read as UTF-8, and String.replace changes every occurrence of from, not
        // just the first. A from that does not occur leaves the sample card unchanged.
        String text = new String(Files.readAllBytes(Paths.get("src/test/resources/cards/" + image)), StandardCharsets.UTF_8);
        return hold(a, new CardStandIn(CardImage.parse(text.replace(from, to))).tag());
    }

    @Test
    public void transitCardHeldToThePhoneShowsItsTabsAndIsStored() throws Exception {
        // dumpOnly is static and may be left set by another test. Clearing it before the activity
        // starts keeps the tabs and storing that this test checks.
        MainActivity.dumpOnly = false;
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        CardData.Card card = hold(a, "transit.txt");
        assertTrue(card.loaded);
        assertEquals(5870, card.header.balance.primary);
        // With default settings the history tab comes first; SettingEffectsTest shows a setting
        // moving the card page ahead of it.
        assertEquals(CardData.TabType.TAB_HISTORY, MainActivity.tabItems.get(0).tab);
        assertTrue(a.tabLayout.getTabCount() >= 2);
        assertTrue(card.saved);
    }

    @Test
    public void aCardTakenAwayBeforeTheScreenTurnsLeavesTheNextCardReadable() throws Exception {
        // The card held to the phone starts the app; it is taken away and the screen turns.
        CardStandIn card = new CardStandIn(CardImage.load(new File("src/test/resources/cards/transit.txt")));
        // The card arrives in the launch intent, so the reading starts from the activity's
        // creation rather than from onNewIntent.
        Intent touch = new Intent(NfcAdapter.ACTION_TECH_DISCOVERED).putExtra(NfcAdapter.EXTRA_TAG, card.tag());
        ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class, touch).setup();
        awaitReading();
        card.takeAway();
        screen.recreate();
        awaitReading();
        assertEquals(screen.get().getString(R.string.msg_systemerror), ShadowToast.getTextOfLatestToast());
        // A later card must still load, which shows the failed reading did not leave the reader
        // busy.
        assertTrue(hold(screen.get(), "university.txt").loaded);
    }

    @Test
    public void cardNamedFromTheMenuKeepsTheName() throws Exception {
        MainActivity a = HistoryFixtures.startMain();
        hold(a, "transit.txt");
        // onOptionsItemSelected returns true when it handles the item; the dialog it opens is then
        // the latest AlertDialog.
        assertTrue(a.onOptionsItemSelected(new RoboMenuItem(R.id.action_cardname)));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        EditText input = (EditText) shadowOf(dialog).getView();
        input.setText("My pass");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The name is saved after the short wait the dialog announces.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals("My pass", MainActivity.cardReader.cardName(MainActivity.cardReader.index));

        // Renaming it goes through the dialog's second form.
        assertTrue(a.onOptionsItemSelected(new RoboMenuItem(R.id.action_cardname)));
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        input = (EditText) shadowOf(dialog).getView();
        // When a name exists, the second form starts with it in the field.
        assertEquals("My pass", input.getText().toString());
        input.setText("Old pass");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals("Old pass", MainActivity.cardReader.cardName(MainActivity.cardReader.index));
    }

    @Test
    public void copyFromTheMenuPutsTheReadingOnTheClipboard() throws Exception {
        MainActivity a = HistoryFixtures.startMain();
        assertTrue(a.onOptionsItemSelected(new RoboMenuItem(R.id.action_copy)));   // no card read yet
        // Without a reading the copy shows the info_datanotfound2 dialog instead of filling the
        // clipboard.
        assertEquals(a.getString(R.string.info_datanotfound2), shadowOf(HistoryFixtures.latestDialog()).getMessage().toString());
        hold(a, "transit.txt");
        assertTrue(a.onOptionsItemSelected(new RoboMenuItem(R.id.action_copy)));
        shadowOf(Looper.getMainLooper()).idle();
        ClipboardManager clip = (ClipboardManager) a.getSystemService(Context.CLIPBOARD_SERVICE);
        // The clip is the whole logBuffer, the same text SaveReadingToFileTest expects in saved
        // files.
        assertEquals(MainActivity.logBuffer.toString(), clip.getPrimaryClip().getItemAt(0).getText().toString());
        assertTrue(MainActivity.logBuffer.toString().contains("# IDM=012E500012345678"));
        assertEquals(a.getString(R.string.msg_copy_clip), ShadowToast.getTextOfLatestToast());
    }
}
