/*
 * Shows a long toast on the static MainActivity instance, reading the info_unknown_zangaku_card
 * string through the stored activity.
 */
package jp.co.pelvodex.nfc.allinone;

import android.widget.Toast;

class UnknownCardToastRunnable2 implements Runnable {
final MainActivity activity;

UnknownCardToastRunnable2(MainActivity activity) {
this.activity = activity;
}

@Override
public void run() {
	Toast.makeText(MainActivity.instance, activity.getString(R.string.info_unknown_zangaku_card), Toast.LENGTH_LONG).show();
}
}
