/*
 * Tests of the about screen, the tutorial and trial-mode walk-throughs, and NoticeManager's rules
 * for showing the notice. Each test starts from SettingsTest.startAgreed and keeps the main screen
 * it returns as the context for the agreement checks. Stored agreements and the notice counter are
 * read back through SettingsTest.prefs, with keys and values taken from resources through
 * SettingsTest.str.
 */
package jp.co.pelvodex.nfc.allinone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** About, the tutorial and trial-mode walk-throughs, and the notices' show rules. */
@RunWith(RobolectricTestRunner.class)
public class InformationTest {
    /**
     * Passed to isAgreed, saveAgreement and NoticeManager as the context whose preferences are
     * read and written.
     */
    private MainActivity main;

    @Before
    public void start() {
        main = SettingsTest.startAgreed();
    }

    @Test
    public void aboutShowsTheBundledDatabaseVersionsAndOpensTheHistoryAndFaqPages() {
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        // 201903011 is shown as year.month.day.revision.
        String versions = ((TextView) about.findViewById(R.id.textAbout2b)).getText().toString()
                + ((TextView) about.findViewById(R.id.textAbout2c)).getText().toString();
        assertTrue(versions, versions.contains("2019.03.01.1"));
        // This rules out cutting the nine digits into the wrong groups, which would put the dot
        // after five digits.
        assertFalse(versions, versions.contains("20190.30"));

        // Each button fires an ACTION_VIEW intent for a URL resource, and the next started
        // activity is inspected instead of being launched.
        about.findViewById(R.id.button1).performClick();
        Intent history = shadowOf(about).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, history.getAction());
        assertEquals(Uri.parse(SettingsTest.str(R.string.url_history)), history.getData());
        about.findViewById(R.id.button2).performClick();
        assertEquals(Uri.parse(SettingsTest.str(R.string.url_faq)), shadowOf(about).getNextStartedActivity().getData());
    }

    @Test
    public void tutorialPagesEndInACloseButtonThatStoresTheAgreement() {
        // The stored agreement is removed so that isAgreed starts out false whatever startAgreed
        // left behind.
        SettingsTest.prefs().edit().remove(SettingsTest.str(R.string.tutorial_agreed_key)).commit();
        assertFalse(new TutorialActivity().isAgreed(main));
        TutorialActivity t = Robolectric.buildActivity(TutorialActivity.class).setup().get();
        TabLayout tabs = (TabLayout) t.findViewById(R.id.tutorial_tabs);
        assertEquals(27, tabs.getTabCount());
        assertEquals(SettingsTest.str(R.string.tutorial_01_title), tabs.getTabAt(0).getText().toString());
        assertEquals(27, t.pager.getAdapter().getCount());
        View fab = t.findViewById(R.id.fab);
        // The close button stays hidden up to tab 6 and shows once tab 7 is selected.
        assertEquals(View.INVISIBLE, fab.getVisibility());
        tabs.getTabAt(6).select();
        assertEquals(View.INVISIBLE, fab.getVisibility());
        tabs.getTabAt(7).select();
        // Idling the looper delivers the pager's page change before the current item and the
        // button are checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(7, t.pager.getCurrentItem());
        assertEquals(View.VISIBLE, fab.getVisibility());
        fab.performClick();
        assertTrue(t.isFinishing());
        // A bare TutorialActivity is enough here, because isAgreed reads the stored agreement
        // through the context passed in.
        assertTrue(new TutorialActivity().isAgreed(main));
        // A recreated tutorial does not double its pages.
        TutorialActivity again = Robolectric.buildActivity(TutorialActivity.class).setup().get();
        assertEquals(27, again.pager.getAdapter().getCount());
    }

    @Test
    public void trialModeWalkThroughStoresItsAgreementOnClose() {
        TrialmodeActivity t = Robolectric.buildActivity(TrialmodeActivity.class).setup().get();
        assertFalse(t.isAgreed(main));
        TabLayout tabs = (TabLayout) t.findViewById(R.id.trialmode_tabs);
        assertEquals(7, tabs.getTabCount());
        assertEquals(7, t.pager.getAdapter().getCount());
        t.findViewById(R.id.fab).performClick();
        assertTrue(t.isFinishing());
        // The agreement is stored as the trialmode_id string under trialmode_agreed_key.
        assertEquals(SettingsTest.str(R.string.trialmode_id),
                SettingsTest.prefs().getString(SettingsTest.str(R.string.trialmode_agreed_key), ""));
        assertTrue(t.isAgreed(main));
    }

    @Test
    public void noticeShowsOnItsFirstThreeChancesThenOnlyWhileItsIdIsStored() {
        NoticeManager n = new NoticeManager(main);
        // The first three calls return true and raise oshirase02_appearance_counter, while the
        // fourth returns false with the counter held at 3.
        assertTrue(n.shouldShowNotice());
        assertTrue(n.shouldShowNotice());
        assertTrue(n.shouldShowNotice());
        assertFalse(n.shouldShowNotice());
        assertEquals(3, SettingsTest.prefs().getInt(SettingsTest.str(R.string.oshirase02_appearance_counter), 0));
        // Storing oshirase02_id makes the notice show again past the counter, and storing an empty
        // id hides it once more.
        n.saveAgreement(main, SettingsTest.str(R.string.oshirase02_id));
        assertTrue(n.shouldShowNotice());
        n.saveAgreement(main, "");
        assertFalse(n.shouldShowNotice());
        // showNotice still returns true while shouldShowNotice is false.
        assertTrue(n.showNotice());
    }
}
