/*
 * Runnable whose run only calls refresh on the static MainActivity.nfcReader.
 */
package jp.co.pelvodex.nfc.allinone;

class MainActivityRefresher implements Runnable {
    MainActivityRefresher(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        MainActivity.nfcReader.refresh();
    }

    final MainActivity activity;
}
