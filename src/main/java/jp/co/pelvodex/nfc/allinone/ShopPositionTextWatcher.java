/*
 * Copies the shop coordinate field into the static shopData.coordinate on every edit, then
 * recomputes buttonFlags.disabledManualInput and asks the activity to refresh the send button.
 * Each call resets the flag to true and then clears it if the hint-clearing branch or
 * isValidLocation allows it. Both statics must be set before typing starts.
 */
package jp.co.pelvodex.nfc.allinone;

import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.widget.EditText;

class ShopPositionTextWatcher implements TextWatcher {
    final SalesSendActivity activity;
    final EditText editText;

    ShopPositionTextWatcher(SalesSendActivity salesSendActivity, EditText editText) {
        this.activity = salesSendActivity;
        this.editText = editText;
    }

    @Override // android.text.TextWatcher
    public void afterTextChanged(Editable editable) {
        // The cast requires the field's Editable to be a SpannableStringBuilder, and any other
        // Editable type throws ClassCastException.
        SpannableStringBuilder spannableStringBuilder = (SpannableStringBuilder) this.editText.getText();
        SalesSendActivity.shopData.coordinate = spannableStringBuilder.toString();
        CharSequence hint = this.editText.getHint();
        // The field starts as invalid. The first edit clears a non-empty hint and counts as valid;
        // later edits pass only if isValidLocation accepts the text.
        SalesSendActivity.buttonFlags.disabledManualInput = true;
        // Once the hint has been set to empty this branch is skipped, so later edits depend on
        // isValidLocation alone.
        if (hint != null && !hint.toString().isEmpty()) {
            this.editText.setHint("");
            SalesSendActivity.buttonFlags.disabledManualInput = false;
        }
        if (this.activity.isValidLocation(SalesSendActivity.shopData.coordinate)) {
            SalesSendActivity.buttonFlags.disabledManualInput = false;
        }
        // Runs after both checks, so the button sees the final flag for this edit.
        this.activity.updateSendButton();
    }

    @Override // android.text.TextWatcher
    public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
    }

    @Override // android.text.TextWatcher
    public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
    }
}
