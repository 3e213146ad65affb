/*
 * Handles a long press by asking ManacaInfoFragment to show its ride menu for kind 2 at the
 * pressed view. Returning true consumes the event.
 */
package jp.co.pelvodex.nfc.allinone;

import android.view.View;

class ThirdHistoryLongClickListener implements View.OnLongClickListener {
    final ManacaInfoFragment owner;

    ThirdHistoryLongClickListener(ManacaInfoFragment owner) {
        this.owner = owner;
    }

    @Override
    public boolean onLongClick(View v) {

        // 長押しされた場合、種別 2 でメニューを表示する。
        owner.showRideMenu(2, v);
        return true;
    }
}
