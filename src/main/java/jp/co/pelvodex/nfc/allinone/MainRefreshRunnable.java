/*
 * When run, refreshes the history display through the static MainActivity.nfcReader; the stored
 * activity is not consulted.
 */
package jp.co.pelvodex.nfc.allinone;

/**
 * 履歴表示を更新するRunnableクラス
 *
 */
class MainRefreshRunnable implements Runnable{
	final MainActivity activity;
	MainRefreshRunnable(MainActivity activity){
		this.activity = activity;
	}
	@Override
	public void run() {
		MainActivity.nfcReader.refreshHistory();
	}
}
