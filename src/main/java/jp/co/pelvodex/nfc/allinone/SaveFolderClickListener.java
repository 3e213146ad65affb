package jp.co.pelvodex.nfc.allinone;

import android.content.DialogInterface;
import android.widget.EditText;

/** The save dialog's folder button: the folder pick, keeping the name typed so far. */
class SaveFolderClickListener implements DialogInterface.OnClickListener {
    final AppHelper owner;
    final EditText name;

    SaveFolderClickListener(AppHelper owner, EditText name) {
        this.owner = owner;
        this.name = name;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        owner.pickSaveFolder(name.getText().toString());
    }
}
