package jp.co.pelvodex.nfc.allinone;

import java.io.File;
import java.io.FileFilter;

/**
 * Entries listed by FileBrowserDialog: every folder (so the user can walk down), and the files
 * that can be read. Hidden entries (a leading dot) are left out.
 */
class FileBrowserFilter implements FileFilter {
	final FileBrowserDialog dialog;

	FileBrowserFilter(FileBrowserDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public boolean accept(File file) {
		if (file.getName().startsWith(".")) {
			return false;
		}
		if (file.isDirectory()) {
			return true;
		}
		return file.isFile() && file.canRead();
	}
}
