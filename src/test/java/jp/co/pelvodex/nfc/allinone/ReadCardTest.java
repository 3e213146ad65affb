package jp.co.pelvodex.nfc.allinone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;

import jp.co.pelvodex.nfc.allinone.standin.CardStandIn;
import jp.co.pelvodex.nfc.allinone.standin.ShadowFrameworkIsoDep;
import jp.co.pelvodex.nfc.allinone.standin.ShadowFrameworkTagTechnology;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowFrameworkTagTechnology.class, ShadowFrameworkIsoDep.class})
public class ReadCardTest {
    /** Runs the main looper until the reading thread has handed its result back. */
    static void awaitReading() throws InterruptedException {
        for (int i = 0; i < 200 && (MainActivity.busy2 || MainActivity.progressDialog != null); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void transitCardHeldToThePhoneShowsItsTabsAndIsStored() throws Exception {
        MainActivity.dumpOnly = false;
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        Tag tag = CardStandIn.tagFrom(new File("src/test/resources/cards/transit.txt"));
        a.onNewIntent(new Intent(NfcAdapter.ACTION_TECH_DISCOVERED).putExtra(NfcAdapter.EXTRA_TAG, tag));
        awaitReading();
        CardData.Card card = CardData.cards[MainActivity.cardReader.index];
        assertTrue(card.loaded);
        assertEquals(5870, card.header.balance.primary);
        assertEquals(CardData.TabType.TAB_INFO, MainActivity.tabItems.get(0).tab);
        assertTrue(a.tabLayout.getTabCount() >= 2);
        assertTrue(card.saved);
    }
}
