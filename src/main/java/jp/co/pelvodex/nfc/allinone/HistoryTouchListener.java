package jp.co.pelvodex.nfc.allinone;

import android.view.MotionEvent;
import android.view.View;

/**
 * Touch listener of the list in CommuterFragment and HistoryFragment2. It does not consume the touch, so the list scrolls and
 * clicks as usual (as RyokinListFragment's list does).
 */
class HistoryTouchListener implements View.OnTouchListener {
    final android.support.v4.app.Fragment owner;

    HistoryTouchListener(android.support.v4.app.Fragment owner) {
        this.owner = owner;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        return false;
    }
}
