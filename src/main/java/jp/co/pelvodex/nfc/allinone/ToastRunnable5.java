/*
 * Runnable that shows the send_msg0021 string as a long toast (duration 1) on the owning task's
 * activity.
 */
package jp.co.pelvodex.nfc.allinone;

import android.widget.Toast;

class ToastRunnable5 implements Runnable {
    final BusGateTask owner;

    ToastRunnable5(BusGateTask owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        Toast.makeText(this.owner.activity, owner.activity.getString(R.string.send_msg0021), 1).show();
    }
}
