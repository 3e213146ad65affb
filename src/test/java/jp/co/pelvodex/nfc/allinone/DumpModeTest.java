/*
 * Tests of dump mode. dumpOfNextCard turns dump mode on from MainActivity's menu, holds a card,
 * and picks the NfcDumpActivity intent out of the started activities; the other tests build that
 * activity from the intent. The extras idm and dumpdata carry the card's raw dump, and the regular
 * card slot is left unloaded. Copy and save in the dump screen's menu depend on the licence, so
 * the menu is built again after a licence is granted and its items are checked anew.
 */
package jp.co.pelvodex.nfc.allinone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.MenuItem;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;

import jp.co.pelvodex.nfc.allinone.standin.ShadowFrameworkIsoDep;
import jp.co.pelvodex.nfc.allinone.standin.ShadowFrameworkTagTechnology;

/** Dump mode: menu, the next card, NfcDumpActivity with the raw dump; copy/save gated by the licence. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowFrameworkTagTechnology.class, ShadowFrameworkIsoDep.class})
public class DumpModeTest {
    /** Dump mode from the menu, then a card: the dump screen's intent. */
    Intent dumpOfNextCard() throws Exception {
        MainActivity a = HistoryFixtures.startMain();
        // Earlier started activities are cleared, so the search below sees only what this card
        // started.
        shadowOf(a).clearNextStartedActivities();
        a.onOptionsItemSelected(new RoboMenuItem(R.id.action_dump));
        ReadCardTest.hold(a, "felica-lite.txt");
        Intent started = shadowOf(a).getNextStartedActivity();
        // Skips other started activities until the dump screen's intent, and returns null if none
        // was started.
        while (started != null && !NfcDumpActivity.class.getName().equals(started.getComponent().getClassName())) {
            started = shadowOf(a).getNextStartedActivity();
        }
        return started;
    }

    RoboMenu dumpMenu(NfcDumpActivity d) {
        RoboMenu menu = new RoboMenu(d);
        d.onCreateOptionsMenu(menu);
        return menu;
    }

    @Test
    public void nextCardIsShownRawWithItsIdmAndNotLoaded() throws Exception {
        Intent started = dumpOfNextCard();
        // The idm extra is the card's eight bytes as 16 hex digits.
        assertEquals("012E5100ABCDEF01", started.getStringExtra("idm"));
        String dump = started.getStringExtra("dumpdata");
        assertTrue(dump.contains(">>>System:88B4"));
        assertTrue(dump.contains("# BLOCK=53414D504C4520504F494E5400000000"));
        // After the dump, dumpOnly is not left set and the current card slot is not marked loaded.
        assertFalse(MainActivity.dumpOnly);
        assertFalse(CardData.cards[MainActivity.cardReader.index].loaded);
        NfcDumpActivity d = Robolectric.buildActivity(NfcDumpActivity.class, started).setup().get();
        // The dump screen shows the dumpdata text unchanged.
        assertEquals(dump, ((TextView) d.findViewById(R.id.textDump)).getText().toString());
    }

    @Test
    public void copyAndSaveNeedALicence() throws Exception {
        Intent started = dumpOfNextCard();
        NfcDumpActivity d = Robolectric.buildActivity(NfcDumpActivity.class, started).setup().get();
        RoboMenu menu = dumpMenu(d);
        MenuItem copy = menu.findItem(R.id.action_dump_cripboard);
        // Without a licence copy is disabled and its title ends with the marker character; save is
        // disabled too.
        assertFalse(copy.isEnabled());
        assertTrue(copy.getTitle().toString().endsWith("\uD83D\uDCB0"));
        assertFalse(menu.findItem(R.id.action_dump_save).isEnabled());

        HistoryFixtures.grantLicence(AppHelper.TrainType.LOCAL_TRAIN);
        // The menu is built again after the grant, and both items are then enabled.
        menu = dumpMenu(d);
        copy = menu.findItem(R.id.action_dump_cripboard);
        assertTrue(copy.isEnabled());
        assertTrue(menu.findItem(R.id.action_dump_save).isEnabled());
        d.onOptionsItemSelected(copy);
        ClipboardManager clip = (ClipboardManager) d.getSystemService(Context.CLIPBOARD_SERVICE);
        // Copying puts the whole dump text in the clip's first item, under the label checked here.
        assertEquals("FeliCa", clip.getPrimaryClip().getDescription().getLabel().toString());
        assertEquals(started.getStringExtra("dumpdata"), clip.getPrimaryClip().getItemAt(0).getText().toString());
    }
}
