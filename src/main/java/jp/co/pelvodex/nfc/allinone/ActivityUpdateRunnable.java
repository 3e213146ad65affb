/*
 * Runnable that, each time it runs, calls update on the static reader held by MainActivity.
 */
package jp.co.pelvodex.nfc.allinone;

class ActivityUpdateRunnable implements Runnable {
    final MainActivity activity;

    ActivityUpdateRunnable(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        MainActivity.nfcReader.update();
    }
}
