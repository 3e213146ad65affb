package jp.co.pelvodex.nfc.allinone;

import android.content.DialogInterface;

class InsertTextClickListener3 implements DialogInterface.OnClickListener {

    final AlphabetSelectListener owner;
    final String[] texts;

    InsertTextClickListener3(AlphabetSelectListener owner,String[] texts) {
        this.owner = owner;
        this.texts = texts;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The chosen text goes to two places: it is appended to shop1r and inserted at the cursor.
        SalesSendActivity.shopData.shop1r += texts[which];
        // With no selection, start equals end, so the text is inserted there. Otherwise it
        // replaces the selection.
        int start = owner.inputField.getSelectionStart();
        int end = owner.inputField.getSelectionEnd();
        owner.inputField.getText().replace(start, end, texts[which]);
    }
}
