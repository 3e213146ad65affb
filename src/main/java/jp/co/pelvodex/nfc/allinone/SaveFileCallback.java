/*
 * File-browser callback that writes the held bytes to the chosen file through
 * AppHelper.saveToFile2; a null selection writes nothing.
 */
package jp.co.pelvodex.nfc.allinone;

import java.io.File;

class SaveFileCallback implements FileBrowserDialog.FileSelectionListener {

    final AppHelper owner;
    final byte[] data;

    SaveFileCallback(AppHelper owner, byte[] data) {
        this.owner = owner;
        this.data = data;
    }

    @Override
    public void onFileSelected(File file) {
        if (file != null) {
            owner.saveToFile2(file, data);
        }
    }
}
