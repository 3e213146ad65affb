/*
 * Runnable that, when run, calls refresh on the static reader MainActivity.nfcReader.
 */
package jp.co.pelvodex.nfc.allinone;

class MainActivityRefreshTask3 implements Runnable {
    final MainActivity activity;

    MainActivityRefreshTask3(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        MainActivity.nfcReader.refresh();
    }
}
