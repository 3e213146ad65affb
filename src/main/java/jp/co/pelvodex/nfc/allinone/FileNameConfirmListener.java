/*
 * Handles the confirm button of a file-name dialog. It joins the chosen directory and the typed
 * name into a path and passes it to the owner's exportMbox. When the path already exists it shows
 * a yes/no prompt instead, handing the path to DeleteClickListener for yes and this listener to
 * ConfirmClickListener2 for no.
 */
package jp.co.pelvodex.nfc.allinone;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;

import java.io.File;

class FileNameConfirmListener implements DialogInterface.OnClickListener {
    final CardHistory owner;
    final File dir;
    final EditText nameField;
    final Activity activity;

    FileNameConfirmListener(CardHistory owner, File dir, EditText nameField, Activity activity) {
        this.owner = owner;
        this.dir = dir;
        this.nameField = nameField;
        this.activity = activity;
    }
    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The name is used exactly as typed; an empty name yields the directory path plus "/",
        // which exists whenever the directory does, and so brings up the prompt.
        String file = this.dir.getPath() + "/" + this.nameField.getText();
        File f = new File(file);
        if (f.exists()) {
            new AlertDialog.Builder(this.activity)
                    .setCustomTitle(
                            CardHistory.history.createTitleView(
                                    this.activity,
                                    CardHistory.activity.getString(R.string.text_file_duplication1)
                                    )
                            )
                    .setMessage(file + "\n" + CardHistory.activity.getString(R.string.text_file_duplication2))
                    .setPositiveButton(R.string.text_yes, new DeleteClickListener(this, file))
                    .setNegativeButton(R.string.text_no, new ConfirmClickListener2(this))
                    .show();
            // No export happens from this click; what follows depends on the prompt's listeners.
            return;
        }
        this.owner.exportMbox(this.activity, file);
    }

}
