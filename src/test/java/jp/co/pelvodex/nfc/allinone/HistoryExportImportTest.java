/*
 * Tests of exporting every stored reading to one mbox-style file and importing it again from
 * PastSelectActivity's menu. Helpers drive the dialogs (folder browser, file-name prompt,
 * overwrite question, confirmation) through latestDialog and press on Robolectric's shared dialog
 * list. message() builds one mail entry whose From line, Return-Path, Message-Id, From and To
 * headers all carry the same id.signature address. Import compares these headers and refuses a
 * file where they disagree. Readings live in the app database reached through db(a), and files in
 * the allinone folder of external storage.
 */
package jp.co.pelvodex.nfc.allinone;

import static jp.co.pelvodex.nfc.allinone.HistoryFixtures.count;
import static jp.co.pelvodex.nfc.allinone.HistoryFixtures.db;
import static jp.co.pelvodex.nfc.allinone.HistoryFixtures.latestDialog;
import static jp.co.pelvodex.nfc.allinone.HistoryFixtures.press;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Environment;
import android.os.Looper;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;

import jp.co.pelvodex.nfc.allinone.standin.ShadowFrameworkIsoDep;
import jp.co.pelvodex.nfc.allinone.standin.ShadowFrameworkTagTechnology;

/** Export of all readings to an mbox file and import back, from the stored cards' menu. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowFrameworkTagTechnology.class, ShadowFrameworkIsoDep.class})
public class HistoryExportImportTest {
    // Signature of the card with two readings in the round-trip test; getHistoryList is queried
    // with it.
    private static final String IDM = "012E500012345678";

    private static File folder() {
        // Export and import both use this folder under external storage.
        return new File(Environment.getExternalStorageDirectory(), "allinone");
    }

    /** Menu "export", OK in the folder browser, OK on the default name. */
    private static File exportFromMenu(PastSelectActivity ps) {
        ps.onOptionsItemSelected(new RoboMenuItem(R.id.action_data_expor));
        press(latestDialog(), AlertDialog.BUTTON_POSITIVE);             // select this folder
        AlertDialog name = latestDialog();
        // The name prompt's view is an EditText, prefilled with carddata.dat.
        assertEquals("carddata.dat", ((EditText) shadowOf(name).getView()).getText().toString());
        press(name, AlertDialog.BUTTON_POSITIVE);
        return new File(folder(), "carddata.dat");
    }

    /** Menu "import", then a tap on the named file in the folder browser. */
    private static AlertDialog importFromMenu(PastSelectActivity ps, String fileName) {
        ps.onOptionsItemSelected(new RoboMenuItem(R.id.action_data_import));
        AlertDialog browser = latestDialog();
        CharSequence[] items = shadowOf(browser).getItems();
        // Finds the file by its listed name and taps it. Idling for two seconds lets the import
        // work posted to the main looper run, including posts delayed by up to that long.
        for (int i = 0; i < items.length; i++) {
            if (items[i].toString().equals(fileName)) {
                shadowOf(browser).clickOnItem(i);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
                return browser;
            }
        }
        throw new AssertionError(fileName + " not listed");
    }

    private static String message(String id, String sig, String from, String to) {
        // One address, id.sig@ followed by a fixed domain part, is reused in every header unless
        // from or to overrides it, so an unchanged entry has all its headers agreeing.
        String addr = id + "." + sig + "@=?UTF-8?B?VA==?=";
        return "From " + addr + " Mon Jan 01 00:00:00 2024\r\n"
                + "Return-Path: <" + addr + ">\r\n"
                + "Message-Id: <" + addr + ">\r\n"
                + "From: Name" + sig + " <" + (from == null ? addr : from) + ">\r\n"
                + "To: " + (to == null ? addr : to) + "\r\n"
                + "Subject: balance " + sig + "\r\n"
                + "\r\n"
                + "# BODY " + sig + "\n"
                + "\r\n";
    }

    private static File write(String name, String text) throws Exception {
        // mkdirs first, so the write works before any export has created the folder.
        folder().mkdirs();
        File f = new File(folder(), name);
        try (FileWriter w = new FileWriter(f)) {
            w.write(text);
        }
        return f;
    }

    @Test
    public void allReadingsExportedAndImportedBackAreTheSame() throws Exception {
        MainActivity a = HistoryFixtures.startMain();
        ReadCardTest.hold(a, "transit.txt");
        // Together with the held reading, this makes two readings for IDM. The next row adds a
        // second card, so the export covers more than one card and more than one reading.
        HistoryFixtures.store(db(a), "20200101120000", IDM, "", "Transit IC card 240 yen", "old log\n");
        HistoryFixtures.store(db(a), "20200202120000", "ABCDEF0123456789", "Second", "m2", "d2\n");
        // Granted before export and import, which otherwise ask for the permission, as the next
        // test shows.
        HistoryFixtures.grantStorage();
        PastSelectActivity ps = Robolectric.buildActivity(PastSelectActivity.class).setup().get();
        ArrayList<String[]> cardsBefore = db(a).getCardList();
        ArrayList<String[]> readingsBefore = db(a).getHistoryList(IDM);

        File exported = exportFromMenu(ps);
        assertTrue(exported.length() > 0);
        // Both cards are deleted so the import starts from an empty list; getCardList returns null
        // when there are none.
        db(a).deleteBySignature(IDM);
        db(a).deleteBySignature("ABCDEF0123456789");
        assertNull(db(a).getCardList());

        importFromMenu(ps, "carddata.dat");
        ArrayList<String[]> cards = db(a).getCardList();
        assertEquals(2, count(cards));
        for (int i = 0; i < 2; i++) {
            // Card rows must come back in the same order, with column 1 and the labelled columns
            // unchanged.
            assertEquals(cardsBefore.get(i)[1], cards.get(i)[1]);
            assertEquals(cardsBefore.get(i)[2], cards.get(i)[2]);            // type label
            assertEquals(cardsBefore.get(i)[4], cards.get(i)[4]);            // name
        }
        ArrayList<String[]> readings = db(a).getHistoryList(IDM);
        assertEquals(2, count(readings));
        for (int i = 0; i < 2; i++) {
            assertEquals(readingsBefore.get(i)[0], readings.get(i)[0]);
            assertEquals(readingsBefore.get(i)[2], readings.get(i)[2]);
            // Reading bodies are compared after trim, so only surrounding whitespace may differ.
            assertEquals(readingsBefore.get(i)[3].trim(), readings.get(i)[3].trim());
        }
        assertEquals(2, cardList(ps));                                     // the list was refreshed
    }

    private static int cardList(PastSelectActivity ps) {
        return ((android.widget.ListView) ps.findViewById(R.id.listSelectView)).getAdapter().getCount();
    }

    @Test
    public void withoutStoragePermissionExportAndImportAskForIt() {
        MainActivity a = HistoryFixtures.startMain();
        PastSelectActivity ps = Robolectric.buildActivity(PastSelectActivity.class).setup().get();
        for (int menu : new int[] {R.id.action_data_expor, R.id.action_data_import}) {
            ps.onOptionsItemSelected(new RoboMenuItem(menu));
            AlertDialog ask = latestDialog();
            // Each menu item first shows msg_filewrite2. OK then makes MainActivity, not
            // PastSelectActivity, request WRITE_EXTERNAL_STORAGE with the request code checked
            // here.
            assertEquals(a.getString(R.string.msg_filewrite2), shadowOf(ask).getMessage().toString());
            press(ask, AlertDialog.BUTTON_POSITIVE);
            assertEquals(1357, shadowOf(a).getLastRequestedPermission().requestCode);
            assertArrayEquals(new String[] {"android.permission.WRITE_EXTERNAL_STORAGE"},
                    shadowOf(a).getLastRequestedPermission().requestedPermissions);
        }
    }

    @Test
    public void exportingOverAnExistingFileAsksFirst() throws Exception {
        MainActivity a = HistoryFixtures.startMain();
        HistoryFixtures.store(db(a), "20200101120000", IDM, "", "m", "d\n");
        HistoryFixtures.grantStorage();
        PastSelectActivity ps = Robolectric.buildActivity(PastSelectActivity.class).setup().get();
        // An existing file with known content, to show it stays untouched until the overwrite is
        // confirmed.
        File old = write("carddata.dat", "old");

        exportFromMenu(ps);
        AlertDialog ask = latestDialog();
        // The question starts with the file's path and a newline, and nothing is written before an
        // answer.
        assertTrue(shadowOf(ask).getMessage().toString().startsWith(old.getPath() + "\n"));
        assertEquals("old", new String(Files.readAllBytes(old.toPath()), StandardCharsets.UTF_8));
        press(ask, AlertDialog.BUTTON_NEGATIVE);                         // no: the name is asked again
        AlertDialog name = latestDialog();
        assertEquals("carddata.dat", ((EditText) shadowOf(name).getView()).getText().toString());
        press(name, AlertDialog.BUTTON_POSITIVE);
        press(latestDialog(), AlertDialog.BUTTON_POSITIVE);              // yes: overwritten
        // The new content starts with the mbox From line of the stored reading: its timestamp, a
        // dot, IDM and @.
        assertTrue(new String(Files.readAllBytes(old.toPath()), StandardCharsets.UTF_8).startsWith("From 20200101120000." + IDM + "@"));
    }

    @Test
    public void aFileWhoseHeadersDoNotMatchItsMessageIdIsRefused() throws Exception {
        MainActivity a = HistoryFixtures.startMain();
        HistoryFixtures.grantStorage();
        PastSelectActivity ps = Robolectric.buildActivity(PastSelectActivity.class).setup().get();
        // The address message() puts in every header for this id and signature AAAA, used below to
        // cut single headers out.
        String good = "20240101000000.AAAA@=?UTF-8?B?VA==?=";
        // Five broken variants: a From header with another signature, a To header with another
        // signature, no Return-Path, a line before the mbox From line, and a Message-Id without a
        // dot.
        String[][] bad = {
                {"badfrom.dat", message("20240101000000", "AAAA", "20240101000000.BBBB@x", null)},
                {"badto.dat", message("20240101000000", "AAAA", null, "20240101000000.BBBB@x")},
                {"noreturn.dat", message("20240101000000", "AAAA", null, null).replace("Return-Path: <" + good + ">\r\n", "")},
                {"nofromline.dat", "Subject: x\r\n" + message("20240101000000", "AAAA", null, null)},
                {"noid.dat", message("20240101000000", "AAAA", null, null).replace("Message-Id: <" + good + ">", "Message-Id: <nodotsinthisidentifier>")},
        };
        for (String[] f : bad) {
            File file = write(f[0], f[1]);
            // The dialog list is reset so latestDialog finds this file's error and not the
            // previous one's.
            ShadowAlertDialog.reset();
            importFromMenu(ps, f[0]);
            AlertDialog error = latestDialog();
            String text = shadowOf(error).getMessage().toString();
            // The error starts with msg_file_import101 and names the file's path, and the database
            // stays empty after every refused file.
            assertTrue(f[0] + ": " + text, text.startsWith(a.getString(R.string.msg_file_import101)) && text.contains(file.getPath()));
            assertNull(f[0], db(a).getCardList());
        }
        // The unbroken entry imports one card whose name column is the From display name and whose
        // type column is T.
        write("good.dat", message("20240101000000", "AAAA", null, null));
        importFromMenu(ps, "good.dat");
        assertEquals(1, count(db(a).getCardList()));
        assertEquals("NameAAAA", db(a).getCardList().get(0)[4]);
        assertEquals("T", db(a).getCardList().get(0)[2]);
    }

    @Test
    public void moreCardsThanTheLimitAreImportedOnlyAfterConfirmingAndTheOldestAreDropped() throws Exception {
        MainActivity a = HistoryFixtures.startMain();
        HistoryFixtures.store(db(a), "20230101000000", "OLD0", "", "m", "d\n");
        HistoryFixtures.grantStorage();
        PastSelectActivity ps = Robolectric.buildActivity(PastSelectActivity.class).setup().get();
        // Four new cards plus the one stored card are more than the limit, so import asks for
        // confirmation first.
        write("four.dat", message("20240104000000", "DDDD", null, null) + message("20240103000000", "CCCC", null, null)
                + message("20240102000000", "BBBB", null, null) + message("20240101000000", "AAAA", null, null));
        importFromMenu(ps, "four.dat");
        AlertDialog confirm = latestDialog();
        assertTrue(shadowOf(confirm).getMessage().toString().startsWith(a.getString(R.string.msg_file_import201)));
        assertEquals(1, count(db(a).getCardList()));                    // nothing yet

        press(confirm, AlertDialog.BUTTON_POSITIVE);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        ArrayList<String[]> cards = db(a).getCardList();
        // After yes only three cards remain, DDDD first and BBBB last, and the older stored OLD0
        // is gone together with its readings.
        assertEquals(3, count(cards));
        assertEquals("DDDD", cards.get(0)[1]);
        assertEquals("BBBB", cards.get(2)[1]);
        assertNull(db(a).getHistoryList("OLD0"));

        write("known.dat", message("20240105000000", "DDDD", null, null));  // known cards do not count again
        AlertDialog browser = importFromMenu(ps, "known.dat");
        // The latest dialog is still the browser, so no confirmation was asked; DDDD now has two
        // readings.
        assertSame(browser, latestDialog());                             // no confirmation
        assertEquals(2, db(a).getHistoryList("DDDD").size());
    }
}
