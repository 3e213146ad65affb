/*
 * Copies an EditText's text into the activity's form.mailAddr after each edit and enables a button
 * only while PremiumApplActivity.isMailValid returns true. Only afterTextChanged does any work. It
 * stores the cleaned text first and then asks the activity to validate.
 */
package jp.co.pelvodex.nfc.allinone;

import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.widget.Button;
import android.widget.EditText;

class ShopNameWatcher implements TextWatcher {
    final PremiumApplActivity activity;
    final EditText textField;
    final Button button;

    ShopNameWatcher(PremiumApplActivity activity, EditText textField, Button button) {
        this.activity = activity;
        this.textField = textField;
        this.button = button;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // The cast requires the field's Editable to be a SpannableStringBuilder.
        SpannableStringBuilder editText = (SpannableStringBuilder) textField.getText();
        String inputText = editText.toString();
        // Newlines are removed before trimming, so a pasted multi-line address is stored as a single
        // line.
        activity.form.mailAddr = inputText.replace("\n", "").trim();
        button.setEnabled(activity.isMailValid());
    }
}
