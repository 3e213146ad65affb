/*
 * Runnable that calls startReading(false, false) on the captured MainActivity, so a reading
 * restart can be posted for later execution.
 */
package jp.co.pelvodex.nfc.allinone;

class MainRefreshTask2 implements Runnable {
    final MainActivity activity;

    MainRefreshTask2(MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    @Override // java.lang.Runnable
    public void run() {
        this.activity.startReading(false, false);
    }
}
