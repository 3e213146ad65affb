/*
 * Shows or hides one LinearLayout section on each click. The toggle button's label is the only
 * record of state: text_plus means collapsed and text_minus means expanded. The activity is used
 * only to resolve these two strings.
 */
package jp.co.pelvodex.nfc.allinone;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

class ManageCtrl2ToggleClickListener implements View.OnClickListener {

    ManageCtrl2ToggleClickListener(SalesSendActivity activity, Button toggleButton, LinearLayout layout) {
        this.activity = activity;
        this.toggleButton = toggleButton;
        this.layout = layout;
    }

    @Override
    public void onClick(View view) {
        // ボタン制御
        if (this.toggleButton.getText().equals(this.activity.getString(R.string.text_plus))) {
            // With a plus label, the section is expanded: the label turns to minus and the layout
            // is made visible.
            this.toggleButton.setText(this.activity.getString(R.string.text_minus));
            this.layout.setVisibility(View.VISIBLE);
        } else {
            // Any label other than text_plus collapses the section. GONE frees its layout space,
            // and resetting the label to plus makes the next click expand it again.
            this.toggleButton.setText(this.activity.getString(R.string.text_plus));
            this.layout.setVisibility(View.GONE);
        }
    }

    /**
     * The layout and label are read only from these fields, which are set once in the constructor.
     */
    final SalesSendActivity activity;
    final Button toggleButton;

    final LinearLayout layout;
};
