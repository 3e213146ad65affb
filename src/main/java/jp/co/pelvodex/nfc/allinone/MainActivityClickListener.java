/*
 * Dialog button handler that, whichever button is pressed, asks the activity to show its tutorial
 * if needed.
 */
package jp.co.pelvodex.nfc.allinone;

import android.content.DialogInterface;

class MainActivityClickListener implements DialogInterface.OnClickListener {
    final MainActivity activity;

    MainActivityClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int i) {
        this.activity.showTutorialIfNeeded();
    }
}
