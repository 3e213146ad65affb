/*
 * Robolectric tests that build MainActivity with no agreements stored and step through its
 * start-up dialogs in order: EulaDialog, then EulaDialog2, then the notice held in
 * EulaHelper.eulaDialog, then TutorialActivity. Each dialog sits in a static field, which reset()
 * nulls before every test so one test's dialog is not seen by the next. agree() scrolls the
 * dialog's ScrollToBottomView to the end when its content overflows, then presses the positive
 * button. Each step checks the agreement id stored under its key before the next dialog is
 * expected. Other tests vary screen size and font scale, and cover Back, Disagree, and outdated or
 * boolean-typed stored agreements.
 */
package jp.co.pelvodex.nfc.allinone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** The start-up chain: disclaimer, licence agreement, USB-reader notice, tutorial. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartupChainTest {

    @Before
    public void reset() {
        // These fields are static, so without clearing them an assertNull or assertNotNull would
        // see a dialog left by an earlier test or walk.
        EulaDialog.dialog = null;
        EulaDialog2.dialog = null;
        EulaHelper.eulaDialog = null;
        MainActivity.dumpOnly = false;
    }

    private static void idle() {
        // Runs the tasks queued on the main looper, so work a click posted, such as showing the
        // next dialog, is done before the next check.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Agrees to one dialog of the chain as a user does: reads a text longer than the view to its
     * end, then presses Agree, which must be on.
     */
    private static void agree(AlertDialog d) {
        assertTrue(d.isShowing());
        ScrollToBottomView sv = findScroll(d);
        // Scrolls only when the content is taller than the view; where the text fits, Agree must
        // already be on, which the next assertion checks.
        if (sv.getChildAt(0).getHeight() > sv.getHeight()) {
            sv.scrollTo(0, sv.getChildAt(0).getHeight());
        }
        assertTrue("Agree can be pressed", d.getButton(AlertDialog.BUTTON_POSITIVE).isEnabled());
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Lets the click's posted work run, so the next dialog or started activity is in place
        // when the caller checks for it.
        idle();
    }

    @Test
    public void firstStartWalksDisclaimerAgreementNoticeThenTutorialAndALaterStartShowsNothing() {
        walkToTutorial();
        // Calls the @Before method again, and ShadowDialog.reset clears Robolectric's dialog
        // records, so a second start is judged on its own while the agreements stored by the walk
        // stay.
        reset();
        ShadowDialog.reset();
        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertNull(EulaDialog.dialog);
        assertNull(EulaDialog2.dialog);
        assertNull(EulaHelper.eulaDialog);
        Intent next = shadowOf(again).getNextStartedActivity();
        // A later start may start another activity or none at all, but never the tutorial.
        assertTrue(next == null || !TutorialActivity.class.getName().equals(next.getComponent().getClassName()));
        assertFalse(again.isFinishing());
    }

    /** The notices' texts fit these screens unscrolled; Agree must still come on. */
    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void theChainCanBeAgreedOnA360x640Screen() {
        walkToTutorial();
    }

    @Test
    @Config(qualifiers = "w411dp-h891dp-xxhdpi")
    public void theChainCanBeAgreedOnA411x891Screen() {
        walkToTutorial();
    }

    private static void walkToTutorial() {
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        assertNotNull("disclaimer shown", EulaDialog.dialog);
        assertNull(EulaDialog2.dialog);
        agree(EulaDialog.dialog);
        // Agreeing stores the current id under the disclaimer key, and only after that is the
        // second dialog expected.
        assertEquals(SettingsTest.str(R.string.oshirase09_id), SettingsTest.prefs().getString(SettingsTest.str(R.string.oshirase09_agreed_key), ""));

        assertNotNull("agreement after the disclaimer", EulaDialog2.dialog);
        assertNull(EulaHelper.eulaDialog);
        agree(EulaDialog2.dialog);
        assertEquals(SettingsTest.str(R.string.eula_is_agreed_id), SettingsTest.prefs().getString(SettingsTest.str(R.string.eula_is_agreed_key), ""));

        assertNotNull("notice after the agreement", EulaHelper.eulaDialog);
        // Nothing has been started while the notice is up; the tutorial waits until the notice is
        // agreed to.
        assertNull(shadowOf(a).getNextStartedActivity());
        AlertDialog notice = EulaHelper.eulaDialog;
        agree(notice);
        assertEquals(SettingsTest.str(R.string.oshirase10_id), SettingsTest.prefs().getString(SettingsTest.str(R.string.oshirase10_agreed_key), ""));
        // A phone without NFC is told so first; its OK goes on to the tutorial.
        AlertDialog noNfc = ShadowAlertDialog.getLatestAlertDialog();
        // If the latest AlertDialog is still the notice itself, no NFC dialog came and this step
        // is skipped.
        if (noNfc != notice && noNfc.isShowing()) {
            noNfc.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            idle();
        }

        Intent tutorial = shadowOf(a).getNextStartedActivity();
        assertEquals(TutorialActivity.class.getName(), tutorial.getComponent().getClassName());
        TutorialActivity t = Robolectric.buildActivity(TutorialActivity.class, tutorial).setup().get();
        // The fab finishes the tutorial and stores the tutorial id, the last of the four
        // agreements.
        t.findViewById(R.id.fab).performClick();
        assertTrue(t.isFinishing());
        assertEquals(SettingsTest.str(R.string.tutorial_id), SettingsTest.prefs().getString(SettingsTest.str(R.string.tutorial_agreed_key), ""));
    }

    @Test
    @Config(fontScale = 3.0f)
    public void agreeStaysDisabledUntilTheTextIsReadToTheEnd() {
        // Large type: the text no longer fits, so only scrolling to its end enables Agree.
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        AlertDialog d = EulaDialog.dialog;
        ScrollToBottomView sv = findScroll(d);
        assertFalse(d.getButton(AlertDialog.BUTTON_POSITIVE).isEnabled());
        // Scrolling half way does not turn Agree on; only reaching the full content height does.
        sv.scrollTo(0, sv.getChildAt(0).getHeight() / 2);
        assertFalse(d.getButton(AlertDialog.BUTTON_POSITIVE).isEnabled());
        sv.scrollTo(0, sv.getChildAt(0).getHeight());
        assertTrue(d.getButton(AlertDialog.BUTTON_POSITIVE).isEnabled());
        // The activity keeps running while the dialog waits to be read.
        assertFalse(a.isFinishing());
    }

    private static ScrollToBottomView findScroll(AlertDialog d) {
        // Descends through first children from the dialog's custom view until it reaches the
        // ScrollToBottomView; this relies on the scroll view lying along that chain of first
        // children.
        View v = d.findViewById(android.R.id.custom);
        while (!(v instanceof ScrollToBottomView)) {
            v = ((android.view.ViewGroup) v).getChildAt(0);
        }
        return (ScrollToBottomView) v;
    }

    @Test
    public void disagreeOrBackEndTheAppWithoutAnAgreementStored() {
        // Disclaimer: Disagree finishes and clears the agreement; Back is swallowed (the dialog stays).
        SettingsTest.prefs().edit().putString(SettingsTest.str(R.string.oshirase09_agreed_key), "oshirase09_old").commit();
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        AlertDialog d = EulaDialog.dialog;
        // A stored id that differs from oshirase09_id counts as not agreed, so the disclaimer is
        // shown again.
        assertNotNull("an old agreement id asks again", d);
        // Back on the disclaimer is consumed: the dialog stays and the activity keeps running.
        d.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        idle();
        assertTrue(d.isShowing());
        assertFalse(a.isFinishing());
        d.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertTrue(a.isFinishing());
        // The "x" fallback shows that the key now holds an empty string, not that it was removed.
        assertEquals("", SettingsTest.prefs().getString(SettingsTest.str(R.string.oshirase09_agreed_key), "x"));
        assertNull(EulaDialog2.dialog);

        // Agreement: Disagree finishes and stores "", Back finishes too.
        SettingsTest.prefs().edit().putString(SettingsTest.str(R.string.oshirase09_agreed_key), SettingsTest.str(R.string.oshirase09_id)).commit();
        reset();
        MainActivity b = Robolectric.buildActivity(MainActivity.class).setup().get();
        // With the disclaimer already agreed, setup goes straight to EulaDialog2.
        assertNull(EulaDialog.dialog);
        EulaDialog2.dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertTrue(b.isFinishing());
        assertEquals("", SettingsTest.prefs().getString(SettingsTest.str(R.string.eula_is_agreed_key), "x"));
        assertNull(EulaHelper.eulaDialog);

        reset();
        MainActivity c = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Back on EulaDialog2 finishes the activity, unlike Back on the disclaimer.
        EulaDialog2.dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        idle();
        assertTrue(c.isFinishing());
        assertNull(EulaHelper.eulaDialog);
    }

    @Test
    public void anOutdatedAgreementIsShownWithTheUpdateNoticeAndABooleanOneIsDropped() {
        SettingsTest.prefs().edit().putString(SettingsTest.str(R.string.oshirase09_agreed_key), SettingsTest.str(R.string.oshirase09_id))
                .putString(SettingsTest.str(R.string.eula_is_agreed_key), "eula_19990101").commit();
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        // A second EulaDialog2 is built only to call its checks; the text checked below comes from
        // the dialog MainActivity showed.
        EulaDialog2 e = new EulaDialog2(a);
        assertTrue(e.isAgreementOutdated(a, SettingsTest.str(R.string.eula_is_agreed_id)));
        // The text is the first child of the scroll view's first child; for an outdated agreement
        // it begins with the update note.
        CharSequence text = ((android.widget.TextView) ((android.view.ViewGroup) findScroll(EulaDialog2.dialog)
                .getChildAt(0)).getChildAt(0)).getText();
        assertTrue(text.toString().startsWith(SettingsTest.str(R.string.eula_update1)));

        // A first-time user is not "outdated"; a value once stored as boolean reads as not agreed.
        SettingsTest.prefs().edit().putBoolean(SettingsTest.str(R.string.eula_is_agreed_key), true).commit();
        // isAgreed returns false for a boolean value and removes the key, as the next line checks;
        // with the key gone the user counts as first-time, so not outdated.
        assertFalse(e.isAgreed(a, SettingsTest.str(R.string.eula_is_agreed_id)));
        assertFalse(SettingsTest.prefs().contains(SettingsTest.str(R.string.eula_is_agreed_key)));
        assertFalse(e.isAgreementOutdated(a, SettingsTest.str(R.string.eula_is_agreed_id)));
    }

}
