/*
 * Runnable whose every run calls update on the reader held statically in MainActivity.
 */
package jp.co.pelvodex.nfc.allinone;

class MainUpdateRunnable implements Runnable {
    final MainActivity activity;
    MainUpdateRunnable(MainActivity activity) {
        this.activity = activity;
    }
    @Override
    public void run() {
        MainActivity.nfcReader.update();
    }
}
