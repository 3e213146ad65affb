/*
 * Opens each main-menu item on a fresh main screen and checks that the expected activity starts
 * and can be built. For the one item with no screen, it checks that dumpOnly is set instead.
 */
package jp.co.pelvodex.nfc.allinone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.MenuItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class MainMenuTest {
    @Test
    public void everyMenuItemOpensItsScreen() {
        // Indexed alongside MainActivity.MENU_IDS, which needs at least as many entries; the null
        // slot marks the item that sets dumpOnly instead of starting a screen.
        Class<?>[] screens = {PastSelectActivity.class, SettingActivity.class, TutorialActivity.class,
                TrialmodeActivity.class, ToiawaseSendActivity.class, null, LicenseViewActivity.class,
                AboutActivity.class};
        for (int i = 0; i < screens.length; i++) {
            // A new main screen for each item, with its start list cleared, so each check sees
            // only its own start.
            MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
            shadowOf(a).clearNextStartedActivities();
            MenuItem item = new RoboMenuItem(MainActivity.MENU_IDS[i]);
            assertTrue(a.onOptionsItemSelected(item));
            if (screens[i] == null) {
                assertTrue(MainActivity.dumpOnly);
                continue;
            }
            Intent started = shadowOf(a).getNextStartedActivity();
            assertEquals(screens[i].getName(), started.getComponent().getClassName());
            @SuppressWarnings("unchecked")
            Activity screen = Robolectric.buildActivity((Class<? extends Activity>) screens[i], started).setup().get();
            // Runs work the new screen posted during setup, so failures there show up in this
            // test.
            shadowOf(Looper.getMainLooper()).idle();
            assertNotNull(screen.getWindow().getDecorView());
            System.out.println("opened " + screens[i].getSimpleName());
        }
    }
}
