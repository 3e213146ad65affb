/*
 * Runnable that shows the info_not_support_protect message as a long toast on the static
 * MainActivity.instance, not on the activity captured at construction.
 */
package jp.co.pelvodex.nfc.allinone;

import android.app.Activity;
import android.widget.Toast;

class NotSupportedToastTask implements Runnable {
    final MainActivity activity;

    NotSupportedToastTask(MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    @Override // java.lang.Runnable
    public void run() {
        Activity current = MainActivity.instance;
        Toast.makeText(current, current.getString(R.string.info_not_support_protect), 1).show();
    }
}
