/*
 * A dialog button listener with an empty body, so pressing its button only dismisses the dialog.
 */
package jp.co.pelvodex.nfc.allinone;

import android.content.DialogInterface;

class NoOpClickListener2 implements DialogInterface.OnClickListener {
    final MainActivity activity;

    NoOpClickListener2(MainActivity activity) {
        this.activity = activity;
    }
    @Override
    public void onClick(DialogInterface dialog, int which) {
    }

}
