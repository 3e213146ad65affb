/*
 * Inserts the chosen entry of a text list into the owner's input field and also appends it to the
 * static shopData.shop1r string.
 */
package jp.co.pelvodex.nfc.allinone;

import android.content.DialogInterface;

class InsertTextClickListener3 implements DialogInterface.OnClickListener {

    final ShopName2RomanClickListener owner;
    final String[] texts;

    InsertTextClickListener3(ShopName2RomanClickListener owner,String[] texts) {
        this.owner = owner;
        this.texts = texts;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        SalesSendActivity.shopData.shop1r += texts[which];
        // When no text is selected, start equals end and the text goes in at the cursor. When text
        // is selected, the chosen entry replaces it.
        int start = owner.inputText.getSelectionStart();
        int end = owner.inputText.getSelectionEnd();
        owner.inputText.getText().replace(start, end, texts[which]);
    }
}
