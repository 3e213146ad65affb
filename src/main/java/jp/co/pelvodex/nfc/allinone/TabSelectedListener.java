package jp.co.pelvodex.nfc.allinone;

import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;

class TabSelectedListener extends TabLayout.h {
final TrialmodeActivity activity;
final FloatingActionButton button;

TabSelectedListener(TrialmodeActivity activity, ViewPager pager, FloatingActionButton button) {
	super(pager);
	this.activity=activity;
	this.button=button;
}

@Override
public void a(TabLayout.e tab) {
}

@Override
public void b(TabLayout.e tab) {
}

/**
 * The button is shown once d() is 6 or more and is never hidden here. The pager then moves to the
 * item numbered by d().
 */
@Override
public void c(TabLayout.e tab) {
	if (tab.d()>=6){
		button.setVisibility(View.VISIBLE);
	}
	activity.pager.setCurrentItem(tab.d());
}
}
