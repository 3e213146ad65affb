/*
 * Runnable that, when run, calls refresh on the static reader MainActivity.nfcReader.
 */
package jp.co.pelvodex.nfc.allinone;

class MainActivityUpdateTask implements Runnable {
    final MainActivity activity;

    MainActivityUpdateTask(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        MainActivity.nfcReader.refresh();
    }
}
