/*
 * Hides the soft keyboard when a view loses focus, taking the input method service from the static
 * AppHelper.activity; gaining focus does nothing.
 */
package jp.co.pelvodex.nfc.allinone;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

class KeyboardHideFocusListener implements View.OnFocusChangeListener {
    final AppHelper activity;

    KeyboardHideFocusListener(AppHelper activity) {
        this.activity = activity;
    }

    @Override
    public void onFocusChange(View view, boolean focus) {
        if (!focus) {
            InputMethodManager imm = (InputMethodManager) AppHelper.activity.getSystemService(
                    Context.INPUT_METHOD_SERVICE);
            // HIDE_NOT_ALWAYS leaves the keyboard up if the user opened it explicitly.
            imm.hideSoftInputFromWindow(view.getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }
}
