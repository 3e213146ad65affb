package jp.co.pelvodex.nfc.allinone;

import android.app.Activity;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;

class MainDrawerToggle extends ActionBarDrawerToggle {
	final MainActivity activity;

	MainDrawerToggle(MainActivity activity, Activity activity2, DrawerLayout drawer, int ai, int ai2) {
		super(activity2, drawer, ai, ai2);
		this.activity = activity;
	}

	@Override
	public void onDrawerStateChanged(int newState) {
		// When newState is 2 (settling), the menu is refreshed and the options menu rebuilt.
		if (newState == 2) {
			activity.refreshMenu();
			activity.invalidateOptionsMenu();
		}
	}

}
