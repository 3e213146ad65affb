/*
 * Runnable that asks MainActivity's shared static reader to refresh its view.
 */
package jp.co.pelvodex.nfc.allinone;

class MainRefreshTask implements Runnable {
    final MainActivity activity;

    MainRefreshTask(MainActivity activity) {
        this.activity = activity;
    }

    public void run() {
        MainActivity.nfcReader.refreshView();
    }
}
