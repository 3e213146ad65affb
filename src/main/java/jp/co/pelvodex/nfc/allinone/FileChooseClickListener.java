/*
 * Handles the browser's select button by passing the directory currently shown to the browser's
 * listener, which must already be set.
 */
package jp.co.pelvodex.nfc.allinone;

import java.io.File;

class FileChooseClickListener implements android.content.DialogInterface.OnClickListener {
final FileBrowserDialog browser;

FileChooseClickListener(FileBrowserDialog browser) {
	this.browser = browser;
}

public void onClick(android.content.DialogInterface dialog, int whichButton) {
	File file = new File(browser.currentDir);

	browser.listener.onFileSelected(file);
}
}
