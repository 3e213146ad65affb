/*
 * Sets the shared static menu item's enabled state: off while MainActivity.busy2 is set, otherwise
 * following MainActivity.dumpEnabled.
 */
package jp.co.pelvodex.nfc.allinone;

import android.view.MenuItem;

class MenuEnableRunnable implements Runnable {
	final MainActivity activity;

	MenuEnableRunnable(MainActivity param) {
		activity = param;
	}

	@Override
	public void run() {
		if (MainActivity.busy2) {
			MainActivity.menuItem.setEnabled(false);
		} else {
			MainActivity.menuItem.setEnabled(MainActivity.dumpEnabled);
		}
	}
}
