package jp.co.pelvodex.nfc.allinone;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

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
        assertSame(a, MainActivity.instance);
        assertNotNull(MainActivity.handler);
        assertNotNull((Toolbar) a.findViewById(R.id.mainToolbar));
        assertNotNull((TabLayout) a.findViewById(R.id.mainTabs));
        ViewPager pager = (ViewPager) a.findViewById(R.id.mainPager);
        assertSame(pager, a.viewPager);
        assertNotNull(pager.getAdapter());
    }
}
