/*
 * Runnable that sets the main toolbar's title to the stored string, so the change can be posted to
 * the UI thread, where Android requires view updates.
 */
package jp.co.pelvodex.nfc.allinone;

import android.support.v7.widget.Toolbar;

class SetToolbarTitleTask implements Runnable {
    final MainActivity activity;
    final String title;

    SetToolbarTitleTask(MainActivity mainActivity, String str) {
        this.activity = mainActivity;
        this.title = str;
    }

    @Override // java.lang.Runnable
    public void run() {
        ((Toolbar) this.activity.findViewById(R.id.mainToolbar)).setTitle(this.title);
    }
}
