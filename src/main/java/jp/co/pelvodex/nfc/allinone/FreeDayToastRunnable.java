/*
 * Shows a long toast with the free-day premium message through EnqueteSendTask's static activity,
 * and the stored owner is never read.
 */
package jp.co.pelvodex.nfc.allinone;

import android.widget.Toast;

class FreeDayToastRunnable implements Runnable {
final EnqueteSendTask owner;

FreeDayToastRunnable(EnqueteSendTask owner) {
this.owner = owner;
}

@Override
public void run() {
	Toast.makeText(EnqueteSendTask.activity, EnqueteSendTask.activity.getString(R.string.msg_premium_freeday11), Toast.LENGTH_LONG).show();
}
}
