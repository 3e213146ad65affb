/*
 * Runnable that refreshes the static MainActivity.nfcReader each time it runs.
 */
package jp.co.pelvodex.nfc.allinone;

class MainResumeRunnable implements Runnable {
	final MainActivity activity;

	MainResumeRunnable(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		MainActivity.nfcReader.refresh();
	}
}
