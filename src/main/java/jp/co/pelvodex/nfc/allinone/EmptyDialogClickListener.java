/*
 * A dialog click listener that ignores every click; the stored activity is not read here.
 */
package jp.co.pelvodex.nfc.allinone;

import android.content.DialogInterface;

class EmptyDialogClickListener implements DialogInterface.OnClickListener {
    final MainActivity activity;

    EmptyDialogClickListener(MainActivity activity) {
        this.activity = activity;
    }

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// 何もしない
	}
}
