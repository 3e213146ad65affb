/*
 * Expands or collapses three layout rows together from one plus/minus button.
 */
package jp.co.pelvodex.nfc.allinone;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

class ShopName3ToggleClickListener implements View.OnClickListener {
    final SalesSendActivity activity;
    final Button toggleButton;
    final LinearLayout firstRow;
    final LinearLayout secondRow;
    final LinearLayout thirdRow;

    ShopName3ToggleClickListener(SalesSendActivity activity, Button toggleButton, LinearLayout firstRow, LinearLayout secondRow, LinearLayout thirdRow) {
        this.activity = activity;
        this.toggleButton = toggleButton;
        this.firstRow = firstRow;
        this.secondRow = secondRow;
        this.thirdRow = thirdRow;
    }

    @Override
    public void onClick(View view) {
        int visibility;
        // The button label is the only state. Plus means collapsed, so the rows are shown and the
        // label switches to minus; any other label collapses them.
        if (this.toggleButton.getText().equals(this.activity.getString(R.string.text_plus))) {
            this.toggleButton.setText(this.activity.getString(R.string.text_minus));
            visibility = View.VISIBLE;
        } else {
            this.toggleButton.setText(this.activity.getString(R.string.text_plus));
            visibility = View.GONE;
        }
        // A single visibility value is applied to all three rows, so each click leaves them in the
        // same state. GONE also removes their space from the layout.
        this.firstRow.setVisibility(visibility);
        this.secondRow.setVisibility(visibility);
        this.thirdRow.setVisibility(visibility);
    }
}
