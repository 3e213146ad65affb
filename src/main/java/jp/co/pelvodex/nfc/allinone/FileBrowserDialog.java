/*
 * Shows a directory's filtered entries as a list dialog and descends into folders until a file is
 * chosen and handed to the registered listener. browse keeps entries and currentDir, which onClick
 * uses to map the tapped row back to a File. Below the external storage root, a "../" row shifts
 * every index by one. The select-button flag must be set before browse, because it is read while
 * the dialog is built.
 */
package jp.co.pelvodex.nfc.allinone;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Environment;

import java.io.File;

public final class FileBrowserDialog implements DialogInterface.OnClickListener {
private Activity activity = null;
FileSelectionListener listener = null;
boolean showSelectButton = false;
String currentDir;
private File entries[];
private String title;

public FileBrowserDialog(Activity activity) {
	this.activity = activity;
}

public void browse(String baseDir, String title) {
	currentDir = baseDir;
	this.title = title;

	String rootDir = Environment.getExternalStorageDirectory().getPath();
	// This is an exact string comparison with the storage path, so any other spelling of the same
	// path counts as not at root and gets a "../" row.
	boolean atRoot = currentDir.equals(rootDir);

	try {
		FileBrowserFilter filter = new FileBrowserFilter(this);
		entries = (new File(baseDir)).listFiles(filter);

		// listFiles returns null when the path is not a readable directory, and the listener then
		// gets null and no dialog is shown.
		if (entries == null) {
			if (listener != null) {
				listener.onFileSelected(null);
			}
		} else {
			String fileList[] = new String[entries.length + (atRoot ? 0 : 1)];

			int index = 0;
			if (!atRoot) {
				fileList[index++] = "../";
			}

			for (File file: entries) {
				String fileName = file.getName();
				if (file.isDirectory()) {
					fileName += "/";
				}

				fileList[index++] = fileName;
			}

		    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
			builder.setCustomTitle(MainActivity.nfcReader.createTitleView(activity, title + "\n" + currentDir));
		    builder.setItems(fileList, this);

			if (showSelectButton) {
				builder.setPositiveButton(activity.getString(R.string.text_ok), new FileChooseClickListener(this));
			}
		    builder.setNegativeButton(activity.getString(R.string.text_cancel), null);
		    builder.show();
		}
	} catch (Exception ex) {
	}
}

public void setOnFileSelectedListener(FileSelectionListener listener) {
	this.listener = listener;
}

public void setShowSelectButton(boolean show) {
	showSelectButton = show;
}

public void onClick(DialogInterface dialog, int whichButton) {
	String rootDir = Environment.getExternalStorageDirectory().getPath();
	boolean atRoot = currentDir.equals(rootDir);

	if (entries == null || listener == null) {
		return;
	}

	File selectedFile = null;
	// Below root, row 0 is "../" and entry i sits at row i+1, so tapping row 3 picks entries[2].
	if (!atRoot && whichButton == 0) {
		File curDir = new File(currentDir);
		selectedFile = curDir.getParentFile();
	} else {
		if (!atRoot) {
			selectedFile = entries[whichButton - 1];
		} else {
			selectedFile = entries[whichButton];
		}
	}

	// Directories, including the parent, are browsed again in a new dialog, and only plain files
	// reach the listener.
	if (selectedFile.isDirectory()) {
		browse(selectedFile.getAbsolutePath(), title);
	} else {
		listener.onFileSelected(selectedFile);
	}
}

public interface FileSelectionListener {
	void onFileSelected(File file);
}
}
