/*
 * Runnable that starts the dispatcher's intent from its activity for a result, with request code
 * 1.
 */
package jp.co.pelvodex.nfc.allinone;

class StartActivityRunnable implements Runnable {
    final IntentDispatcher holder;

    StartActivityRunnable(IntentDispatcher holder) {
        this.holder = holder;
    }

    @Override
    public void run() {
        IntentDispatcher holder = this.holder;
        holder.activity.startActivityForResult(holder.intent, 1);
    }
}
