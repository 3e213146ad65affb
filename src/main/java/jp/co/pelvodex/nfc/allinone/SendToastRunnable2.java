/*
 * Shows the send_msg0030 toast for a long duration through the static AuthTask.activity.
 */
package jp.co.pelvodex.nfc.allinone;

import android.widget.Toast;

class SendToastRunnable2 implements Runnable {
    final AuthTask owner;

    SendToastRunnable2(AuthTask owner) {
        this.owner = owner;
    }

    @Override
    public void run() {

        // 送信トーストを表示。
        Toast.makeText(AuthTask.activity, AuthTask.activity.getString(R.string.send_msg0030), Toast.LENGTH_LONG).show();
    }
}
