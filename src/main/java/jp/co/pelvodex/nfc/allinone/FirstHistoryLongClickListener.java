/*
 * A long press calls ManacaInfoFragment.showRideMenu with index 0 and the pressed view.
 */
package jp.co.pelvodex.nfc.allinone;

import android.view.View;

class FirstHistoryLongClickListener implements View.OnLongClickListener {
	final ManacaInfoFragment controller;

	FirstHistoryLongClickListener(ManacaInfoFragment controller) {
		this.controller = controller;
	}

	@Override
	public boolean onLongClick(View view) {
		controller.showRideMenu(0, view);
		// Returning true consumes the long press, so no click follows it.
		return true;
	}
}
