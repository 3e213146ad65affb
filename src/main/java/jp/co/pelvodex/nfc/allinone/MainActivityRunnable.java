/*
 * A Runnable that, when run, calls refresh on the static MainActivity.nfcReader.
 */
package jp.co.pelvodex.nfc.allinone;

class MainActivityRunnable implements Runnable {
	
	final MainActivity activity;
	
	MainActivityRunnable(MainActivity mainactivity)
	{
		activity = mainactivity;
	}

	@Override
	public void run()
	{
		MainActivity.nfcReader.refresh();
	}
}
