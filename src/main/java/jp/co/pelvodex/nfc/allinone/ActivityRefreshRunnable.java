/*
 * Wraps a call to the shared MainActivity.nfcReader.applyLog() so that it can be run as a
 * Runnable.
 */
package jp.co.pelvodex.nfc.allinone;

class ActivityRefreshRunnable implements Runnable {
	final MainActivity activity;

	ActivityRefreshRunnable(MainActivity activity_) {
		activity = activity_;
	}

	@Override
	public void run() {
		MainActivity.nfcReader.applyLog();
	}
}
