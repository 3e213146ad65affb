/*
 * Runnable that re-enables the send button in the owning task's activity, redraws it and shows a
 * long toast with the send_msg0030 message.
 */
package jp.co.pelvodex.nfc.allinone;

import android.widget.Button;
import android.widget.Toast;

class SendButtonEnabler implements Runnable {

    final SalesPostTask owner;

    SendButtonEnabler(SalesPostTask owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        Button sendButton = (Button) owner.activity.findViewById(R.id.buttonSend1);
        sendButton.setEnabled(true);
        sendButton.invalidate();
        Toast.makeText(owner.activity, owner.activity.getString(R.string.send_msg0030), Toast.LENGTH_LONG)
                .show();
    }
}
