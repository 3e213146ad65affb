/*
 * Receives the file picked in a file browser dialog and passes it with the stored activity to
 * CardHistory.importMbox. A null selection imports nothing.
 */
package jp.co.pelvodex.nfc.allinone;

import android.app.Activity;

import java.io.File;

class FileCallback implements FileBrowserDialog.FileSelectionListener {
    final CardHistory owner;
    final Activity activity;
    FileCallback(CardHistory owner,Activity activity) {
        this.owner = owner;
        this.activity = activity;
    }
    @Override
    public void onFileSelected(final File file) {
        if (file != null)
            owner.importMbox(activity, file);
    }
}
