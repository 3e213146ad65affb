/*
 * Runnable that, when run, posts a StartActivityRunnable wrapping itself, with its intent and
 * activity, to MainActivity's static handler.
 */
package jp.co.pelvodex.nfc.allinone;

import android.content.Intent;

class IntentDispatcher implements Runnable {
    final Intent intent;
    final MainActivity activity;

    IntentDispatcher(MainActivity owner, Intent intent) {
        this.activity = owner;
        this.intent = intent;
    }
    
    @Override
    public void run() {
        MainActivity.handler.post(new StartActivityRunnable(this));
    }
}
