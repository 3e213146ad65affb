/*
 * When run, asks the static MainActivity.nfcReader to refresh each app's history display; the
 * stored activity is not read here.
 */
package jp.co.pelvodex.nfc.allinone;

/**
 * 履歴表示を更新するRunnableクラス
 *
 */
class MainRefreshTaskRunnable implements Runnable{
	final MainActivity activity;
	MainRefreshTaskRunnable(MainActivity activity){
		this.activity = activity;
	}
	@Override
	public void run() {
		// 各アプリの履歴表示
		MainActivity.nfcReader.refreshHistory();
	}
}
