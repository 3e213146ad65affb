package jp.co.pelvodex.nfc.allinone;

import android.view.MotionEvent;
import android.view.View;

/**
 * Touch listener of the list in CardInfoFragment. It does not consume the touch, so the list scrolls and
 * clicks as usual (as RyokinListFragment's list does).
 */
class CardScrollTouchListener implements View.OnTouchListener {
    final CardInfoFragment owner;

    CardScrollTouchListener(CardInfoFragment owner) {
        this.owner = owner;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        return false;
    }
}
