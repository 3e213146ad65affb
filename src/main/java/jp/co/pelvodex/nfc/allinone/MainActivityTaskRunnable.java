/*
 * Calls MainActivity.nfcReader.applyLog() on whichever thread or handler runs this Runnable.
 */
package jp.co.pelvodex.nfc.allinone;

class MainActivityTaskRunnable implements Runnable {

	final MainActivity activity;

	MainActivityTaskRunnable( MainActivity activity_ ){
		activity = activity_;
	}
	
	@Override
	public void run() {
		MainActivity.nfcReader.applyLog();
	}

}
