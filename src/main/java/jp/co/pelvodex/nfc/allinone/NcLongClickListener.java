package jp.co.pelvodex.nfc.allinone;

import android.view.View;

class NcLongClickListener implements View.OnLongClickListener {
	final ManacaInfoFragment controller;

	NcLongClickListener(ManacaInfoFragment controller) {
		this.controller = controller;
	}

	@Override
	public boolean onLongClick(View view) {
		// Returning true consumes the long press, so no ordinary click follows it.
		controller.showRideMenu(0, view);
		return true;
	}
}
