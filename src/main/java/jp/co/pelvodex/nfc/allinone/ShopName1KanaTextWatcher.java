/*
 * Checks the first shop name's reading on every edit. The trimmed text is stored in
 * shopData.shop1k, and an error label is shown while the text holds characters outside the allowed
 * set.
 */
package jp.co.pelvodex.nfc.allinone;

import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

class ShopName1KanaTextWatcher implements TextWatcher {
    final SalesSendActivity activity;

    final EditText editText;

    ShopName1KanaTextWatcher(SalesSendActivity activity, EditText editText) {
        this.activity = activity;
        this.editText = editText;
    }

    @Override
    public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
    }

    @Override
    public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
    }

    @Override
    public void afterTextChanged(Editable arg0) {
        SpannableStringBuilder spannable = (SpannableStringBuilder) editText.getText();
        // The text is trimmed before storing, so leading or trailing spaces never reach shop1k or
        // the check.
        SalesSendActivity.shopData.shop1k = spannable.toString().trim();

        final TextView tv = (TextView) activity.findViewById(R.id.textShopName1furiganaErr);

        // The allowed characters are hiragana (U+3040–U+309F), the katakana middle dot and
        // long-vowel mark, whitespace, #, ( and ). For example, さくら hides the label, while サクラ or
        // ABC shows it. A value that activity.isEmpty reports empty hides it.
        if (!activity.isEmpty(SalesSendActivity.shopData.shop1k) &&
                !(SalesSendActivity.shopData.shop1k.matches("^[\\u3040-\\u309F\\u30FB-\\u30FC\\s#\\(\\)]+$"))) {
            tv.setVisibility(View.VISIBLE);
        } else {
            tv.setVisibility(View.GONE);
        }
    }
}
