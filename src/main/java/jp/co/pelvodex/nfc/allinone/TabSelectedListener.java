package jp.co.pelvodex.nfc.allinone;

import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;

class TabSelectedListener extends TabLayout.ViewPagerOnTabSelectedListener {
final TrialmodeActivity activity;
final FloatingActionButton button;

TabSelectedListener(TrialmodeActivity activity, ViewPager pager, FloatingActionButton button) {
	super(pager);
	this.activity=activity;
	this.button=button;
}

@Override
public void onTabReselected(TabLayout.Tab tab) {
}

@Override
public void onTabUnselected(TabLayout.Tab tab) {
}

/**
 * The button is shown once the tab's position is 6 or more and is never hidden here. The pager
 * then moves to the item at that position.
 */
@Override
public void onTabSelected(TabLayout.Tab tab) {
	if (tab.getPosition()>=6){
		button.setVisibility(View.VISIBLE);
	}
	activity.pager.setCurrentItem(tab.getPosition());
}
}
