/*
 * Runnable that, when run, calls refresh on the static MainActivity.nfcReader.
 */
package jp.co.pelvodex.nfc.allinone;

class MainStartupRunnable implements Runnable {
	final MainActivity activity;

	MainStartupRunnable(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		MainActivity.nfcReader.refresh();
	}
}
