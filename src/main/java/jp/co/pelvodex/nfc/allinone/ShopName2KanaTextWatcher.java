/*
 * After each edit, stores the trimmed field text in the shared static
 * SalesSendActivity.shopData.shop2k. It then shows the textShopName2furiganaErr label only for
 * non-empty text that has a character outside hiragana, U+30FB to U+30FC, whitespace, '#', '(' or
 * ')'.
 */
package jp.co.pelvodex.nfc.allinone;

import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.TextView;

class ShopName2KanaTextWatcher implements TextWatcher {
    final SalesSendActivity activity;
    final EditText editText;

    ShopName2KanaTextWatcher(SalesSendActivity activity, EditText editText) {
        this.activity = activity;
        this.editText = editText;
    }

    @Override
    public void afterTextChanged(Editable editable) {
        // The cast throws ClassCastException if the field's Editable is not a
        // SpannableStringBuilder.
        SpannableStringBuilder text = (SpannableStringBuilder) this.editText.getText();
        // The trimmed value drives the label check that follows, where 8 and 0 are View.GONE and
        // View.VISIBLE. For example, "さくら (ほんてん)" hides the label, while "さくら2" shows it because
        // of the digit.
        SalesSendActivity.shopData.shop2k = text.toString().trim();
        ((TextView) this.activity.findViewById(R.id.textShopName2furiganaErr)).setVisibility((this.activity.isEmpty(SalesSendActivity.shopData.shop2k) || SalesSendActivity.shopData.shop2k.matches("^[\\u3040-\\u309F\\u30FB-\\u30FC\\s#\\(\\)]+$")) ? 8 : 0);
    }

    @Override
    public void beforeTextChanged(CharSequence cs, int start, int before, int count) {

    }

    @Override
    public void onTextChanged(CharSequence cs, int start, int before, int count) {

    }
}
