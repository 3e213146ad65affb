/*
 * Runnable that calls reload on MainActivity's static reader when it runs.
 */
package jp.co.pelvodex.nfc.allinone;

class ReloadRunnable implements Runnable {

	final MainActivity owner;

	ReloadRunnable(MainActivity _owner){
		owner = _owner;
	}

	@Override
	public void run() {
		MainActivity.nfcReader.reload();
	}

}
