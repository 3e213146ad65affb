/*
 * Passes a chosen file or directory, together with the activity, to CardHistory's export dialog,
 * and ignores the null sent when a listing fails.
 */
package jp.co.pelvodex.nfc.allinone;

import android.app.Activity;

import java.io.File;

class FileSelectionHandler implements FileBrowserDialog.FileSelectionListener {
final CardHistory handler;
final Activity activity;

FileSelectionHandler(CardHistory handler, Activity activity) {
this.handler = handler;
this.activity = activity;
}

@Override
public void onFileSelected(File file) {
	if (file == null) {
		return;
	}

	handler.showExportDialog(activity, file);
}
}
