/*
 * Runnable that refreshes the view through MainActivity's static reader, the same call
 * MainRefreshTask makes.
 */
package jp.co.pelvodex.nfc.allinone;

class MainReloadTask implements Runnable {
    final MainActivity activity;

    MainReloadTask(MainActivity activity) {
        this.activity = activity;
    }

    public void run() {
        MainActivity.nfcReader.refreshView();
    }
}
