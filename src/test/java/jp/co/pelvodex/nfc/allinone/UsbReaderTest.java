package jp.co.pelvodex.nfc.allinone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbManager;
import android.os.Looper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;

import java.io.File;

import jp.co.pelvodex.nfc.allinone.standin.AcsStandIn;
import jp.co.pelvodex.nfc.allinone.standin.CardImage;
import jp.co.pelvodex.nfc.allinone.standin.PasoriStandIn;
import jp.co.pelvodex.nfc.allinone.standin.ShadowPasoriUsbManager;

/** A card read through a USB PaSoRi reader: attach, polling, reading, the tabs. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowPasoriUsbManager.class)
public class UsbReaderTest {
    MainActivity activity;
    PasoriStandIn reader;

    @After
    public void stopPolling() throws InterruptedException {
        // Null when no PaSoRi reader was set up, as in the ACS test.
        if (MainActivity.pasoriReader != null) {
            MainActivity.pasoriReader.stopPolling();
        }
        // A cancelled polling thread ends after its poll; until then it can still set the card type
        // that all readers share, and the next test's reader would see no new card.
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread instanceof PasoriReader.PollingThread) {
                // Waits at most 3 seconds per thread; a thread still running after that is left
                // running.
                thread.join(3000);
            }
        }
    }

    /** Plugs a reader with the card in its field into a started MainActivity and waits for the reading. */
    CardData.Card readThrough(int model) throws Exception {
        return readThrough(model, true);
    }

    CardData.Card readThrough(int model, boolean usePasori) throws Exception {
        // These static fields are reset so that the attached flag and reader type checked later
        // come only from this test's attach broadcast.
        MainActivity.usbReaderAttached = false;
        MainActivity.currentReader = new MainActivity.ReaderSource(0, MainActivity.ReaderType.INTERNAL, null);
        // Written before startMain; it decides whether the attach is accepted, which the check of
        // usbReaderAttached below confirms.
        SettingsTest.prefs().edit().putBoolean("setting_usb_use_pasori", usePasori).commit();
        activity = HistoryFixtures.startMain();
        reader = new PasoriStandIn(model, CardImage.load(new File("src/test/resources/cards/transit.txt")));
        UsbManager usb = (UsbManager) activity.getSystemService(Context.USB_SERVICE);
        shadowOf(usb).addOrUpdateUsbDevice(reader.getDevice(), true);
        activity.sendBroadcast(new Intent(UsbManager.ACTION_USB_DEVICE_ATTACHED));
        // Runs the broadcast receiver and whatever it posts to the main thread.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(usePasori, MainActivity.usbReaderAttached);
        // At most 200 rounds of 25 ms, about 5 seconds; each round idles the looper so work posted
        // from the polling thread can run. With usePasori false the loop is skipped.
        for (int i = 0; usePasori && i < 200 && !(CardData.cards[MainActivity.cardReader.index].loaded && !MainActivity.busy2); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        ReadCardTest.awaitReading();
        return CardData.cards[MainActivity.cardReader.index];
    }

    @Test
    public void transitCardOnRcS956IsReadAndShown() throws Exception {
        CardData.Card card = readThrough(PasoriStandIn.RCS956);
        assertEquals(MainActivity.ReaderType.PASORI_S956, MainActivity.currentReader.type);
        assertTrue(card.loaded);
        // The balance and IDm come from the card image in transit.txt.
        assertEquals(5870, card.header.balance.primary);
        assertEquals("012E500012345678", card.idm);
        assertTrue(activity.tabLayout.getTabCount() >= 2);
        assertTrue(card.saved);
    }

    @Test
    public void transitCardOnPort100IsReadAndShown() throws Exception {
        CardData.Card card = readThrough(PasoriStandIn.PORT100);
        assertEquals(MainActivity.ReaderType.PASORI_PORT100, MainActivity.currentReader.type);
        assertTrue(card.loaded);
        assertEquals(5870, card.header.balance.primary);
        assertEquals(20, card.records.size());
    }

    @Test
    public void cardIsReadOnceWhileInTheFieldAndTheNextCardIsReadToo() throws Exception {
        readThrough(PasoriStandIn.PORT100);
        // Clearing loaded while the same card stays in the field checks that polling does not read
        // it a second time.
        CardData.cards[MainActivity.cardReader.index].loaded = false;
        Thread.sleep(1200);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(CardData.cards[MainActivity.cardReader.index].loaded);
        // With the card off for 1200 ms the poller sees an empty field, so putting the card back
        // must start a new reading.
        reader.setCard(null);
        Thread.sleep(1200);
        reader.setCard(CardImage.load(new File("src/test/resources/cards/transit.txt")));
        for (int i = 0; i < 200 && !CardData.cards[MainActivity.cardReader.index].loaded; i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        ReadCardTest.awaitReading();
        assertTrue(CardData.cards[MainActivity.cardReader.index].loaded);
    }

    @Test
    public void readerIsIgnoredWhenTheSettingTurnsPasoriOff() throws Exception {
        CardData.Card card = readThrough(PasoriStandIn.RCS956, false);
        // The wait and idle give any late work a chance to run before checking that the reader
        // stayed INTERNAL and nothing was read.
        Thread.sleep(700);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(MainActivity.ReaderType.INTERNAL, MainActivity.currentReader.type);
        assertFalse(card.loaded);
    }

    @Test
    public void cardOnAnAcsReaderIsReadOnceTheSettingIsOnAndDetachClosesTheReader() throws Exception {
        MainActivity.currentReader = new MainActivity.ReaderSource(0, MainActivity.ReaderType.INTERNAL, null);
        activity = HistoryFixtures.startMain();
        // Opens the settings screen and then its "other" page, clicks the ACS switch, and hands
        // RESULT_OK back to MainActivity as if the settings screen had finished.
        assertTrue(activity.onOptionsItemSelected(new RoboMenuItem(R.id.action_setting)));
        Intent toSettings = shadowOf(activity).getNextStartedActivity();
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class, toSettings).setup().get();
        settings.findViewById(R.id.text_setting_other).performClick();
        SettingOtherActivity other = Robolectric.buildActivity(SettingOtherActivity.class,
                shadowOf(settings).getNextStartedActivity()).setup().get();
        other.findViewById(R.id.switch_setting_usb_use_acsreader).performClick();
        shadowOf(activity).receiveResult(toSettings, Activity.RESULT_OK, null);

        // It starts with no card, so the later setCard runs the slot observer that Reader.open
        // installed, and the card-present change reaches the app's listener.
        AcsStandIn acs = new AcsStandIn(null);
        UsbManager usb = (UsbManager) activity.getSystemService(Context.USB_SERVICE);
        shadowOf(usb).addOrUpdateUsbDevice(acs.getDevice(), true);
        activity.sendBroadcast(new Intent(UsbManager.ACTION_USB_DEVICE_ATTACHED));
        shadowOf(Looper.getMainLooper()).idle();
        acs.setCard(CardImage.load(new File("src/test/resources/cards/transit.txt")));
        shadowOf(Looper.getMainLooper()).idle();
        ReadCardTest.awaitReading();
        CardData.Card card = CardData.cards[MainActivity.cardReader.index];
        assertEquals(MainActivity.ReaderType.ACS, MainActivity.currentReader.type);
        assertEquals(5870, card.header.balance.primary);
        assertEquals(20, card.records.size());
        assertTrue(activity.tabLayout.getTabCount() >= 2);

        // Removing the device and broadcasting the detach must close the ACS reader.
        shadowOf(usb).removeUsbDevice(acs.getDevice());
        activity.sendBroadcast(new Intent(UsbManager.ACTION_USB_DEVICE_DETACHED));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(activity.acsReader.isOpened());
    }
}
