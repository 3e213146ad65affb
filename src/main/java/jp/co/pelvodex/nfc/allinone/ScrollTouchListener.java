package jp.co.pelvodex.nfc.allinone;

import android.view.MotionEvent;
import android.view.View;

/**
 * Touch listener of the list in ManacaInfoFragment and UserDataFragment. It does not consume the touch, so the list scrolls and
 * clicks as usual (as RyokinListFragment's list does).
 */
class ScrollTouchListener implements View.OnTouchListener {
    final android.support.v4.app.Fragment owner;

    ScrollTouchListener(android.support.v4.app.Fragment owner) {
        this.owner = owner;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        return false;
    }
}
