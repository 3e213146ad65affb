/*
 * Calls the owner's owner to show the export dialog for the same activity and directory, whichever
 * button was pressed.
 */
package jp.co.pelvodex.nfc.allinone;

import android.content.DialogInterface;

class ConfirmClickListener2 implements DialogInterface.OnClickListener {
final FileNameConfirmListener owner;

ConfirmClickListener2(FileNameConfirmListener owner) {
this.owner = owner;
}

@Override
public void onClick(DialogInterface dialog, int which) {
	owner.owner.showExportDialog(owner.activity, owner.dir);
}
}
