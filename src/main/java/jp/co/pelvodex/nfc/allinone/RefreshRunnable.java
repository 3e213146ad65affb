/*
 * Runnable that calls refresh on the static MainActivity.nfcReader each time it runs, on whatever
 * thread runs it.
 */
package jp.co.pelvodex.nfc.allinone;

class RefreshRunnable implements Runnable {
    final MainActivity activity;

    RefreshRunnable(MainActivity mainActivity) {
        activity = mainActivity;
    }

    @Override
    public void run() {
        MainActivity.nfcReader.refresh();
    }
}
