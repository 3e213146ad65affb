/*
 * Runnable that calls refresh on the nfcReader held statically by MainActivity.
 */
package jp.co.pelvodex.nfc.allinone;

class RefreshMainTask implements Runnable {
    final MainActivity activity;

    RefreshMainTask(MainActivity owner) {
        this.activity = owner;
    }
    
    @Override
    public void run() {
        MainActivity.nfcReader.refresh();
    }
}
