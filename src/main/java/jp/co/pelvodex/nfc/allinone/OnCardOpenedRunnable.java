/*
 * Points the static current reader at the captured card index, then starts a read with both flags
 * false.
 */
package jp.co.pelvodex.nfc.allinone;

class OnCardOpenedRunnable implements Runnable {
final MainActivity activity;
final int index;

OnCardOpenedRunnable(MainActivity activity, int index) {
this.activity = activity;
this.index = index;
}

@Override
public void run() {
	MainActivity.currentReader.index = index;
	activity.startReading(false, false);
}
}
