/*
 * When run, calls refresh on the static MainActivity.nfcReader, on whichever thread runs it.
 */
package jp.co.pelvodex.nfc.allinone;

class RefreshMainRunnable implements Runnable {
    final MainActivity activity;

    RefreshMainRunnable(MainActivity paramMainActivity) {
        this.activity = paramMainActivity;
    }

    @Override
    public void run() {
        MainActivity.nfcReader.refresh();
    }
}
