/*
 * Re-enables the first send button on the owning task's activity and shows a message. Because it
 * touches views, it must run on the UI thread.
 */
package jp.co.pelvodex.nfc.allinone;

import android.widget.Button;
import android.widget.Toast;

class SendButtonEnabler2 implements Runnable {
    final SalesPostTask owner;

    SendButtonEnabler2(SalesPostTask owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        Button b = (Button)owner.activity.findViewById(R.id.buttonSend1);
        b.setEnabled(true);
        b.invalidate();
        Toast.makeText(owner.activity, owner.activity.getString(R.string.send_msg0030), Toast.LENGTH_LONG).show();
    }
}
