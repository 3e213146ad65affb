package jp.co.pelvodex.nfc.allinone;

import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;

class TabPageSelectListener extends TabLayout.ViewPagerOnTabSelectedListener {

    final TutorialActivity activity;
    final FloatingActionButton fab;

    TabPageSelectListener(
            TutorialActivity activity,
            ViewPager mViewPager,
            FloatingActionButton fab) {
        super(mViewPager);
        this.activity = activity;
        this.fab = fab;
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {
    }

    @Override
    public void onTabReselected(TabLayout.Tab e) {}

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        // When the tab's position is 7 or more, the button is shown. Nothing here hides it again, so
        // it stays visible after moving back.
        if (tab.getPosition() >= 7) {
            fab.setVisibility(View.VISIBLE);
        }
        this.activity.pager.setCurrentItem(tab.getPosition());
    }
}
