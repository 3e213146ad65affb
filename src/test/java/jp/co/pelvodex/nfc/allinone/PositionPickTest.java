/*
 * Follows the empty shop report from the main menu to SalesSendActivity and checks how the
 * position button fills the position field. With no location known, the button opens a dialog for
 * typing the position. Once a device location is simulated, it fills the field from that location
 * and shows a toast.
 */
package jp.co.pelvodex.nfc.allinone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.widget.EditText;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The empty shop report of the main menu, its position picked from the device (ResultCallback). */
@RunWith(RobolectricTestRunner.class)
public class PositionPickTest {
    @Rule
    public final NetFixture net = new NetFixture();

    @Test
    public void emptyShopReportFromTheMainMenuTakesThePositionOfTheDevice() throws Exception {
        MainActivity main = NetFixture.main();
        // Cleared so no saved shop entry fills the form, which the empty-name check below relies
        // on.
        RuntimeEnvironment.getApplication().getSharedPreferences("SalesSend", 0).edit().clear().commit();
        assertTrue(main.onOptionsItemSelected(new RoboMenuItem(R.id.action_shop_report)));
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(SalesSendActivity.class.getName(), started.getComponent().getClassName());
        SalesSendActivity form = Robolectric.buildActivity(SalesSendActivity.class, started).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("", ((EditText) form.findViewById(R.id.editShopName1)).getText().toString());

        // No position known yet: the user types it.
        ShadowAlertDialog.reset();
        // No location has been simulated yet, so the button opens a dialog for typing; the
        // negative button closes it.
        form.findViewById(R.id.buttonShopPosition).performClick();
        AlertDialog typed = HistoryFixtures.latestDialog();
        assertTrue(typed != null && typed.isShowing());
        HistoryFixtures.press(typed, AlertDialog.BUTTON_NEGATIVE);

        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(35.6812);
        here.setLongitude(139.7671);
        here.setTime(System.currentTimeMillis());
        // Feeds the location to Robolectric's LocationManager shadow, where the form reads it.
        shadowOf((LocationManager) form.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);
        form.findViewById(R.id.buttonShopPosition).performClick();
        EditText position = form.findViewById(R.id.editShopPosition);
        // The field shows latitude and longitude with six decimals each, joined by a comma and a
        // space; the update arrives through the looper, so waitUntil is used.
        assertTrue(NetFixture.waitUntil(() -> position.getText().toString().equals("35.681200, 139.767100")));
        assertEquals(form.getString(R.string.send_msg0806), ShadowToast.getTextOfLatestToast());
    }
}
