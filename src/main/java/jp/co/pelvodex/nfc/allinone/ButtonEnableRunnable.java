/*
 * Run through AuthTask's handler after a failed or unrecognized authentication reply: it
 * re-enables the send button on AuthTask.activity and shows a long error toast.
 */
package jp.co.pelvodex.nfc.allinone;

import android.widget.Button;
import android.widget.Toast;

class ButtonEnableRunnable implements Runnable {

    final AuthTask form;

    ButtonEnableRunnable(AuthTask form) {

        this.form = form;
    }

    @Override
    public void run() {
        Button button = (Button) AuthTask.activity.findViewById(R.id.buttonSend);
        button.setEnabled(true);
        Toast.makeText(AuthTask.activity, AuthTask.activity.getString(R.string.send_msg0030), Toast.LENGTH_LONG).show();
    }
}
