/*
 * Runnable whose run() applies the log by calling applyLog() on the static MainActivity.nfcReader.
 */
package jp.co.pelvodex.nfc.allinone;

/**
 * ログ反映処理を実行する
 */
class MainActivityRunnable2 implements Runnable {
    final MainActivity mainActivity;

    MainActivityRunnable2(MainActivity navigationBarActivity) {
		mainActivity = navigationBarActivity;
	}

    @Override
    public void run() {
        MainActivity.nfcReader.applyLog();
    }
}
