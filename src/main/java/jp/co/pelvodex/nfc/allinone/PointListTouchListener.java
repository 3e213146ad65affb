package jp.co.pelvodex.nfc.allinone;

import android.view.MotionEvent;
import android.view.View;

/**
 * Touch listener of the list in PointFragment. It does not consume the touch, so the list scrolls and
 * clicks as usual (as RyokinListFragment's list does).
 */
class PointListTouchListener implements View.OnTouchListener {
    final PointFragment owner;

    PointListTouchListener(PointFragment owner) {
        this.owner = owner;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        return false;
    }
}
