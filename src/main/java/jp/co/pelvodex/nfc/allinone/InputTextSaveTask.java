/*
 * Copies the holder's text field into the first input-text slot of the current card's info, then
 * has nfcReader refresh the view so the new text shows.
 */
package jp.co.pelvodex.nfc.allinone;

import android.text.SpannableStringBuilder;

class InputTextSaveTask implements Runnable {
    final WaitingClickListener holder;

    InputTextSaveTask(WaitingClickListener holder) {
        this.holder = holder;
    }

    @Override
    public void run() {
        SpannableStringBuilder spannable = (SpannableStringBuilder) holder.inputText.getText();

        CardData.cards[MainActivity.cardReader.index].info.inputTexts[0] = spannable.toString();

        MainActivity.nfcReader.refreshView();
    }
}
