/*
 * Runnable that shows the send_msg0030 string as a long toast, with the static
 * CardBalanceTask.mainActivity as context.
 */
package jp.co.pelvodex.nfc.allinone;

import android.widget.Toast;

class ToastRunnable2 implements Runnable {

    ToastRunnable2(CardBalanceTask owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        Toast
            .makeText(CardBalanceTask.mainActivity, CardBalanceTask.mainActivity.getString(R.string.send_msg0030), Toast.LENGTH_LONG)
            .show();
    }

    final CardBalanceTask owner;
}
