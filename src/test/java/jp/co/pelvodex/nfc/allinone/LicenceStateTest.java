/*
 * Checks AppHelper's licence rules by writing its preference keys directly and reading the answers
 * from MainActivity.nfcReader. The keys are licence_<level>_sub_expire for subscriptions,
 * licence_<level>_pass_start and _pass_end for passes, plus licence_free_start and licence_coins;
 * times are epoch seconds. Answers change as soon as the preferences change, with no restart, so
 * each test edits and asserts in turn.
 */
package jp.co.pelvodex.nfc.allinone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import jp.co.pelvodex.nfc.allinone.AppHelper.TrainType;

/** AppHelper's licence rules: nothing by default, paid states written by the test only, expiry. */
@RunWith(RobolectricTestRunner.class)
public class LicenceStateTest {
    AppHelper h;
    SharedPreferences prefs;
    int now;

    @Before
    public void start() {
        // Preferences are cleared before the main screen is built, so it starts with no licence; h
        // is the helper that screen creates.
        prefs = SettingsTest.prefs();
        prefs.edit().clear().commit();
        NetFixture.main();
        h = MainActivity.nfcReader;
        now = (int) (System.currentTimeMillis() / 1000L);
    }

    @Test
    public void nothingIsGrantedByDefault() {
        for (TrainType t : new TrainType[] {TrainType.LOCAL_TRAIN, TrainType.EXPRESS_TRAIN, TrainType.LIMITED_EXPRESS}) {
            assertFalse(t.name(), h.hasLicense(t));
            assertFalse(t.name(), h.isEnabled(t));
            assertEquals(-1, h.findLicense(t));
        }
        assertFalse(h.isPremium());
        assertFalse(h.isFreePeriod());
        // Unpaid defaults: no free-period expiry, the free offer still open, coin status 1 (no
        // coin), 3 cards and 10 readings.
        assertEquals(0, h.getFreeExpireTime(false));
        assertTrue(h.isFreeMenuAvailable());
        assertEquals(1, h.getCoinStatus());
        assertEquals(3, h.getMaxCardCount());
        assertEquals(10, h.getMaxHistoryCount());
    }

    @Test
    public void aSubscriptionOpensItsOwnLevelAndBelowUntilItExpires() {
        // An hour ahead, so the subscription is live.
        prefs.edit().putInt("licence_EXPRESS_TRAIN_sub_expire", now + 3600).commit();
        assertTrue(h.hasLicense(TrainType.EXPRESS_TRAIN));
        assertTrue(h.isEnabled(TrainType.EXPRESS_TRAIN));
        // Levels are ordered local, express, limited express; a licence enables its own level and
        // the ones below it.
        assertTrue(h.isEnabled(TrainType.LOCAL_TRAIN));
        assertFalse(h.isEnabled(TrainType.LIMITED_EXPRESS));
        assertTrue(h.isPremium());
        assertFalse(h.isFreeMenuAvailable());

        // One second in the past already counts as expired.
        prefs.edit().putInt("licence_EXPRESS_TRAIN_sub_expire", now - 1).commit();
        assertFalse(h.hasLicense(TrainType.EXPRESS_TRAIN));
        assertFalse(h.isEnabled(TrainType.LOCAL_TRAIN));
        assertFalse(h.isPremium());
    }

    @Test
    public void aSupporterPassCountsOnlyBetweenItsStartAndEnd() {
        // The pass starts an hour from now, so it does not count yet.
        prefs.edit().putInt("licence_LOCAL_TRAIN_pass_start", now + 3600)
                .putInt("licence_LOCAL_TRAIN_pass_end", now + 7200).commit();
        assertFalse("not started", h.hasLicense(TrainType.LOCAL_TRAIN));
        prefs.edit().putInt("licence_LOCAL_TRAIN_pass_start", now - 3600).commit();
        assertTrue(h.hasLicense(TrainType.LOCAL_TRAIN));
        assertTrue(h.isEnabled(TrainType.LOCAL_TRAIN));
        assertFalse(h.isEnabled(TrainType.EXPRESS_TRAIN));
        prefs.edit().putInt("licence_LOCAL_TRAIN_pass_end", now - 1).commit();
        assertFalse("ended", h.hasLicense(TrainType.LOCAL_TRAIN));
        // findLicense gives the record's index, 0 here, even when the licence no longer counts; -1
        // would mean no record.
        assertEquals(0, h.findLicense(TrainType.LOCAL_TRAIN));   // the record stays
    }

    @Test
    public void theAuthServersWordOnlyCountsForAValidPeriodAndItsRefusalEndsThePass() {
        // A start equal to the end is an empty period and is ignored, as is order type 9; type 3
        // with a real period then grants EXPRESS_TRAIN.
        h.saveAuthResult(3, "a@b.jp", "A-1", now, now);           // empty period
        h.saveAuthResult(9, "a@b.jp", "A-1", now - 10, now + 10); // no such plan
        assertFalse(h.isPremium());
        h.saveAuthResult(3, "a@b.jp", "A-1", now - 10, now + 3600);
        assertTrue(h.hasLicense(TrainType.EXPRESS_TRAIN));
        h.invalidateAuth(3);
        assertFalse(h.hasLicense(TrainType.EXPRESS_TRAIN));
    }

    @Test
    public void freeDaysNeedTheHashOfThisSendsSaltAndLastThirtyDays() {
        int today = h.getDate(false);
        // A hash built from the right date and salt is still refused while no salt was set with
        // setSalt.
        h.saveActivation(today, AppHelper.activationHash(42L, today));   // no salt was sent
        assertFalse(h.isFreePeriod());
        h.setSalt(42L);
        h.saveActivation(today, "0".repeat(64));                         // wrong hash
        assertFalse(h.isFreePeriod());
        h.setSalt(42L);
        h.saveActivation(today, AppHelper.activationHash(42L, today));
        assertTrue(h.isFreePeriod());
        assertTrue(h.isEnabled(TrainType.LIMITED_EXPRESS));
        // The free period lasts 30 days, so its end lies more than 28 days after now.
        assertTrue(h.getFreeExpireTime(true) > now + 28 * 86400);
        h.saveActivation(today, AppHelper.activationHash(42L, today));   // a salt is used once
        long day = h.getToday();
        // getToday counts days: starting 29 days back, today is the 30th day and still free;
        // starting 30 days back, the period has ended.
        prefs.edit().putInt("licence_free_start", (int) day - 29).commit();
        assertTrue("last day", h.isFreePeriod());
        prefs.edit().putInt("licence_free_start", (int) day - 30).commit();
        assertFalse("over", h.isFreePeriod());
        assertFalse(h.isPremium());
        assertFalse("offered once", h.isFreeMenuAvailable());
    }

    @Test
    public void aCoinOpensThePremiumLevelForOneReadingOnly() {
        // Status 0 means a coin is waiting to be spent.
        prefs.edit().putInt("licence_coins", 1).commit();   // a coin the test gives
        assertEquals(0, h.getCoinStatus());
        // reset spends the coin: the count drops to 0 and the status becomes 2 until a reading is
        // applied.
        h.reset();
        assertEquals(0, h.getCoinCount());
        assertEquals("spent, waiting for the reading", 2, h.getCoinStatus());
        assertFalse(h.isPremium());
        // applyLog marks the reading, and only then does the spent coin give premium.
        h.applyLog(null);
        assertTrue(h.isPremium());
        h.reset();                                          // no coin left: nothing spent
        h.applyLog(null);
        assertFalse(h.isPremium());
        assertEquals(1, h.getCoinStatus());
    }
}
