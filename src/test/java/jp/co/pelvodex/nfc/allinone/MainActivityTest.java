/*
 * Checks that the main screen sets its statics (instance, handler) and builds a toolbar, tabs and
 * a pager with an adapter. It also checks that the ad banner fits its area, opens its link, and is
 * empty once a licence is granted.
 */
package jp.co.pelvodex.nfc.allinone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.widget.TextView;

import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Test
    public void startShowsToolbarTabsAndPager() {
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Other tests reach the screen through this static, so it must be the activity just built.
        assertSame(a, MainActivity.instance);
        assertNotNull(MainActivity.handler);
        assertNotNull((Toolbar) a.findViewById(R.id.mainToolbar));
        assertNotNull((TabLayout) a.findViewById(R.id.mainTabs));
        ViewPager pager = (ViewPager) a.findViewById(R.id.mainPager);
        assertSame(pager, a.viewPager);
        assertNotNull(pager.getAdapter());
    }

    @Test
    public void bannerShowsAnAdThatOpensItsPageAndIsHiddenForPaidUsers() {
        MainActivity a = SettingsTest.startAgreed();
        TextView banner = (TextView) a.findViewById(R.id.textADS);
        assertTrue(banner.getText().length() > 0);
        for (ImageSpan ad : ((Spanned) banner.getText()).getSpans(0, banner.getText().length(), ImageSpan.class)) {
            // Every image in the banner must be no wider than the ad area.
            assertTrue(ad.getDrawable().getBounds().width() <= MainActivity.adHelper.adWidth);    // fits the ad area
        }
        banner.performClick();
        Intent opened = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        // A click opens the current ad's URL with ACTION_VIEW.
        assertEquals(MainActivity.adHelper.getCurrentUrl(), opened.getDataString());

        HistoryFixtures.grantLicence(AppHelper.TrainType.LIMITED_EXPRESS);
        // A fresh screen is started after the grant, and its banner text must be empty.
        MainActivity paid = SettingsTest.startAgreed();
        assertEquals(0, ((TextView) paid.findViewById(R.id.textADS)).getText().length());
    }
}
