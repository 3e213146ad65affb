/*
 * Dialog button handler that makes the owning CardHistory import entries from the file fixed at
 * construction, using the stored activity, whatever button index is tapped.
 */
package jp.co.pelvodex.nfc.allinone;

import android.app.Activity;
import android.content.DialogInterface;

import java.io.File;

class FileActionClickListener implements DialogInterface.OnClickListener {
    final CardHistory owner;
    final Activity activity;
    final File file;

    FileActionClickListener(CardHistory owner,Activity activity,File file) {
        this.owner = owner;
        this.activity = activity;
        this.file = file;
    }
    @Override
    public void onClick(DialogInterface dialog, int which) {
        owner.importEntries(activity, file);
    }
}
