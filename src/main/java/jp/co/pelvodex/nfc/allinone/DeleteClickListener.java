/*
 * Exports an mbox to the path captured at construction, through the owning listener's owner and
 * activity, whichever button was pressed.
 */
package jp.co.pelvodex.nfc.allinone;

import android.content.DialogInterface;

class DeleteClickListener implements DialogInterface.OnClickListener {
final FileNameConfirmListener owner;
final String path;

DeleteClickListener(FileNameConfirmListener owner, String path) {
this.owner = owner;
this.path = path;
}

@Override
public void onClick(DialogInterface dialog, int which) {
	owner.owner.exportMbox(owner.activity, path);
}
}
