/*
 * Shows the premium_pre_msg_701 toast for a long duration through the static AuthTask.activity.
 */
package jp.co.pelvodex.nfc.allinone;

import android.widget.Toast;

/**
 * 有料版に関するメッセージの Toast を表示する実行内容
 */
class PremiumToastRunnable implements Runnable {
    final AuthTask owner;

    PremiumToastRunnable(AuthTask owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        Toast.makeText(AuthTask.activity, AuthTask.activity.getString(R.string.premium_pre_msg_701), Toast.LENGTH_LONG).show();
    }
}
