/*
 * Runnable whose run calls runTask on the nfcReader that MainActivity holds statically.
 */
package jp.co.pelvodex.nfc.allinone;

class MainActivityTaskRunner implements Runnable {

    final MainActivity activity;

    MainActivityTaskRunner(MainActivity activity) { this.activity = activity; }

    @Override
    public void run() { MainActivity.nfcReader.runTask(); }
}
