/*
 * Opens the ride menu of kind 1 for a long-pressed view.
 */
package jp.co.pelvodex.nfc.allinone;

import android.view.View;

class SecondHistoryLongClickListener implements View.OnLongClickListener {
    final ManacaInfoFragment owner;

    SecondHistoryLongClickListener(ManacaInfoFragment owner) {
        this.owner = owner;
    }

    @Override
    public boolean onLongClick(View v) {

        // 長押しされた場合、種別 1 でメニューを表示する。
        owner.showRideMenu(1, v);
        // Returning true consumes the long press, so no normal click follows it.
        return true;
    }
}
