/*
 * Shows a long toast with the send_msg0030 string through EnqueteSendTask's static activity, and
 * the stored owner is never read.
 */
package jp.co.pelvodex.nfc.allinone;

import android.widget.Toast;

class SendToastRunnable3 implements Runnable {
final EnqueteSendTask owner;

SendToastRunnable3(EnqueteSendTask owner) {
this.owner = owner;
}

@Override
public void run() {
    Toast.makeText(EnqueteSendTask.activity, EnqueteSendTask.activity.getString(R.string.send_msg0030), Toast.LENGTH_LONG).show();
}
}
