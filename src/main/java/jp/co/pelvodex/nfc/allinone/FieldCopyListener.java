package jp.co.pelvodex.nfc.allinone;

import android.content.DialogInterface;
import android.widget.EditText;

/**
 * OK of the helper's input dialog: the typed text goes back into the form field.
 */
class FieldCopyListener implements DialogInterface.OnClickListener {
    final EditText input;
    final EditText field;

    FieldCopyListener(EditText input, EditText field) {
        this.input = input;
        this.field = field;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        field.setText(input.getText());
    }
}
