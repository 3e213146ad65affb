/*
 * Runnable that shows the main activity's tabs and then saves the balance record, in that order.
 */
package jp.co.pelvodex.nfc.allinone;

class DelayedMainUpdate implements Runnable {
    final MainActivity activity;

    DelayedMainUpdate(MainActivity owner) {
        this.activity = owner;
    }
    
    @Override
    public void run() {
        activity.showTabs(true);
        activity.saveBalanceRecord();
    }
}
