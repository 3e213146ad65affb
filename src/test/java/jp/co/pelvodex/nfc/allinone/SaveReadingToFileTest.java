/*
 * Covers saving the current reading, the text of MainActivity.logBuffer, into files under the
 * allinone folder of external storage. A save starts from nfcReader.saveToSDCard or the menu's
 * save item, and both show a name dialog. The tests answer each AlertDialog in turn through
 * latestDialog and press, so the presses must follow the order in which the app shows its dialogs.
 * Storage permission is granted before any save that must write; without it the save asks for
 * permission instead. Some tests fill logBuffer directly rather than holding a card, since the
 * saved text is whatever logBuffer holds.
 */
package jp.co.pelvodex.nfc.allinone;

import static jp.co.pelvodex.nfc.allinone.HistoryFixtures.latestDialog;
import static jp.co.pelvodex.nfc.allinone.HistoryFixtures.press;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Environment;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

import jp.co.pelvodex.nfc.allinone.standin.ShadowFrameworkIsoDep;
import jp.co.pelvodex.nfc.allinone.standin.ShadowFrameworkTagTechnology;

/** Save the current reading to a file: AppHelper.saveToSDCard -> FileSaveClickListener -> saveToFile. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowFrameworkTagTechnology.class, ShadowFrameworkIsoDep.class})
public class SaveReadingToFileTest {
    private static File saved(String name) {
        // Saves land in this folder unless another folder is picked from the menu's save.
        return new File(new File(Environment.getExternalStorageDirectory(), "allinone"), name);
    }

    private static String text(File f) throws Exception {
        return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
    }

    /** The name dialog: its field gets the name, then OK. */
    private static void saveAs(String name) {
        // Answers only the latest dialog, so it must be the name dialog when this is called.
        AlertDialog d = latestDialog();
        ((EditText) shadowOf(d).getView()).setText(name);
        press(d, AlertDialog.BUTTON_POSITIVE);
    }

    @Test
    public void theShownReadingIsWrittenToTheNamedFile() throws Exception {
        MainActivity a = HistoryFixtures.startMain();
        ReadCardTest.hold(a, "transit.txt");
        // Granted just before the save; the hold itself needs no storage permission.
        HistoryFixtures.grantStorage();
        MainActivity.nfcReader.saveToSDCard("card.txt");
        AlertDialog d = latestDialog();
        // The name dialog's field starts with the name passed to saveToSDCard.
        assertEquals("card.txt", ((EditText) shadowOf(d).getView()).getText().toString());
        press(d, AlertDialog.BUTTON_POSITIVE);
        // The file holds exactly logBuffer's text, read back as UTF-8.
        assertEquals(MainActivity.logBuffer.toString(), text(saved("card.txt")));
        assertTrue(text(saved("card.txt")).contains("# IDM=012E500012345678"));
    }

    @Test
    public void withoutStoragePermissionTheSaveAsksForIt() {
        MainActivity a = HistoryFixtures.startMain();
        MainActivity.nfcReader.saveToSDCard("card.txt");
        AlertDialog ask = latestDialog();
        assertEquals(a.getString(R.string.msg_filewrite2), shadowOf(ask).getMessage().toString());
        press(ask, AlertDialog.BUTTON_POSITIVE);
        // Confirming the notice makes the activity ask the system for the permission; the request
        // code is the one the app passes.
        assertEquals(1234, shadowOf(a).getLastRequestedPermission().requestCode);
    }

    @Test
    public void anExistingFileIsOverwrittenOnlyAfterYesAndNoAsksTheNameAgain() throws Exception {
        HistoryFixtures.startMain();
        HistoryFixtures.grantStorage();
        // mkdirs on the parent of a dummy name creates the allinone folder, so the old file can be
        // written before any save.
        saved("x").getParentFile().mkdirs();
        Files.write(saved("card.txt").toPath(), "old".getBytes(StandardCharsets.UTF_8));
        // logBuffer is static, so it is reset to a known text that the saves below must write.
        MainActivity.logBuffer.setLength(0);
        MainActivity.logBuffer.append("new reading\n");

        MainActivity.nfcReader.saveToSDCard("card.txt");
        saveAs("card.txt");
        // Declining the overwrite keeps the old file and brings the name dialog back instead of
        // ending the save.
        press(latestDialog(), AlertDialog.BUTTON_NEGATIVE);          // no
        assertEquals("old", text(saved("card.txt")));
        saveAs("other.txt");                                          // the name is asked again
        assertEquals("new reading\n", text(saved("other.txt")));

        // The second round answers yes, so the same name is overwritten with the new reading.
        MainActivity.nfcReader.saveToSDCard("card.txt");
        saveAs("card.txt");
        press(latestDialog(), AlertDialog.BUTTON_POSITIVE);          // yes
        assertEquals("new reading\n", text(saved("card.txt")));
    }

    @Test
    public void aCancelledSaveDoesNotLeaveItsDataForTheNextReading() throws Exception {
        HistoryFixtures.startMain();
        HistoryFixtures.grantStorage();
        MainActivity.logBuffer.setLength(0);
        MainActivity.logBuffer.append("first reading\n");
        MainActivity.nfcReader.saveToSDCard("a.txt");
        // Cancelling at the name dialog must drop the text taken for that save; the next save has
        // to write the second reading.
        press(latestDialog(), AlertDialog.BUTTON_NEGATIVE);          // cancel

        MainActivity.logBuffer.setLength(0);
        MainActivity.logBuffer.append("second reading\n");
        MainActivity.nfcReader.saveToSDCard("b.txt");
        saveAs("b.txt");
        assertEquals("second reading\n", text(saved("b.txt")));
    }

    @Test
    public void aCancelledFolderPickLeavesNoDataForTheNextCard() throws Exception {
        MainActivity a = HistoryFixtures.startMain();
        HistoryFixtures.grantStorage();
        ReadCardTest.hold(a, "transit.txt");
        assertTrue(a.onOptionsItemSelected(new RoboMenuItem(R.id.action_save)));
        // The neutral button of the name dialog opens the folder pick; its negative button then
        // cancels the whole save.
        press(latestDialog(), AlertDialog.BUTTON_NEUTRAL);              // the folder pick
        press(latestDialog(), AlertDialog.BUTTON_NEGATIVE);             // cancel
        // The second card replaces logBuffer, so the file must carry this card's IDm line and not
        // the first card's.
        ReadCardTest.hold(a, "waon.txt");
        assertTrue(a.onOptionsItemSelected(new RoboMenuItem(R.id.action_save)));
        AlertDialog name = latestDialog();
        // The proposed file name depends on the card read, so it is taken from the field as shown.
        String file = ((EditText) shadowOf(name).getView()).getText().toString();
        press(name, AlertDialog.BUTTON_POSITIVE);
        assertTrue(text(saved(file)).contains("# IDM=012E5000ABCD0003"));
    }

    @Test
    public void theSaveFromTheMenuCanPickAnotherFolder() throws Exception {
        MainActivity a = HistoryFixtures.startMain();
        ReadCardTest.hold(a, "transit.txt");
        HistoryFixtures.grantStorage();
        File sub = saved("sub");
        sub.mkdirs();
        assertTrue(a.onOptionsItemSelected(new RoboMenuItem(R.id.action_save)));
        press(latestDialog(), AlertDialog.BUTTON_NEUTRAL);              // the folder pick
        AlertDialog folders = latestDialog();
        // The folder list shows subfolders with a trailing slash; the click picks the entry sub/.
        shadowOf(folders).clickOnItem(Arrays.asList(shadowOf(folders).getItems()).indexOf("sub/"));
        press(latestDialog(), AlertDialog.BUTTON_POSITIVE);             // this folder
        AlertDialog name = latestDialog();
        // The name dialog shows the picked folder's path as its message.
        assertEquals(sub.getPath(), shadowOf(name).getMessage().toString());
        // The proposed name is the card's IDm, as in the log's IDM line, followed by .txt.
        assertEquals("012E500012345678.txt", ((EditText) shadowOf(name).getView()).getText().toString());
        press(name, AlertDialog.BUTTON_POSITIVE);
        assertEquals(MainActivity.logBuffer.toString(), text(new File(sub, "012E500012345678.txt")));
    }
}
