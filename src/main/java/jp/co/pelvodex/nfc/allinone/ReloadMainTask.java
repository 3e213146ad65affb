/*
 * Runnable whose run calls refresh on MainActivity's static nfcReader, the same call
 * RefreshMainTask makes.
 */
package jp.co.pelvodex.nfc.allinone;

class ReloadMainTask implements Runnable {
    final MainActivity activity;
    
    ReloadMainTask(MainActivity owner) {
        this.activity = owner;
    }
    
    @Override
    public void run() {
        MainActivity.nfcReader.refresh();
    }
}
