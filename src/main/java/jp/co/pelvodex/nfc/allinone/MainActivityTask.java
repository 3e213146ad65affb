/*
 * Runnable that refreshes the nfcReader shared statically by MainActivity.
 */
package jp.co.pelvodex.nfc.allinone;

class MainActivityTask implements Runnable {

    final MainActivity activity;

    MainActivityTask(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {

        MainActivity.nfcReader.refresh();

    }

}
