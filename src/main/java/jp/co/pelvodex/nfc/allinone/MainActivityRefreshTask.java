/*
 * Runnable whose run only calls refresh on the static MainActivity.nfcReader.
 */
package jp.co.pelvodex.nfc.allinone;

class MainActivityRefreshTask implements Runnable{
    final MainActivity activity;

    // コンストラクタ
    MainActivityRefreshTask(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        MainActivity.nfcReader.refresh();
    }
}
