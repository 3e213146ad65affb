/*
 * Posted to the UI thread when a survey send ends neither accepted nor rejected. It re-enables the
 * send button, restores full opacity and shows the send_msg0030 toast.
 */
package jp.co.pelvodex.nfc.allinone;

import android.widget.Button;
import android.widget.Toast;

class SendEnableRunnable implements Runnable {
    final EnqueteSendTask task;

    SendEnableRunnable(EnqueteSendTask task) {
        this.task = task;
    }
    @Override
    public void run() {
        // Reads the static activity field, so it acts on the activity of whichever task was
        // constructed most recently.
        Button button = (Button) EnqueteSendTask.activity.findViewById(R.id.buttonSend);
        button.setEnabled(true);
        button.setAlpha(1.0f);
        Toast.makeText(
                EnqueteSendTask.activity,
                EnqueteSendTask.activity.getString(R.string.send_msg0030),
                Toast.LENGTH_LONG).show();

    }

}
