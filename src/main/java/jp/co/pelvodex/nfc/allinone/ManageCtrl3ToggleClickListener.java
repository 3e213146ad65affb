/*
 * Toggles one layout between shown and gone each time the button is clicked, and keeps no flag of
 * its own.
 */
package jp.co.pelvodex.nfc.allinone;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

class ManageCtrl3ToggleClickListener implements View.OnClickListener {
    final SalesSendActivity activity;
    final Button button;
    final LinearLayout layout;

    ManageCtrl3ToggleClickListener(SalesSendActivity activity, Button button, LinearLayout layout) {
        this.activity = activity;
        this.button = button;
        this.layout = layout;
    }

    @Override
    public void onClick(View v) {
        // The button label holds the state. Plus means collapsed, so the layout is shown and the
        // label becomes minus. Any other label collapses it, and GONE also frees its space.
        if (button.getText().equals(activity.getString(R.string.text_plus))) {
            button.setText(activity.getString(R.string.text_minus));
            layout.setVisibility(View.VISIBLE);
        } else {
            button.setText(activity.getString(R.string.text_plus));
            layout.setVisibility(View.GONE);
        }
    }
}
