package jp.co.pelvodex.nfc.allinone;

import android.view.MotionEvent;
import android.view.View;

/**
 * Touch listener of the list in GateBusOwner. It does not consume the touch, so the list scrolls and
 * clicks as usual (as RyokinListFragment's list does).
 */
class GateTouchListener implements View.OnTouchListener {
    final GateBusOwner owner;

    GateTouchListener(GateBusOwner owner) {
        this.owner = owner;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        return false;
    }
}
