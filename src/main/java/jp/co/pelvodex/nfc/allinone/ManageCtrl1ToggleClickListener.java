/*
 * Toggles a collapsible section: each click flips the button label between the plus and minus
 * strings and shows or hides the layout to match.
 */
package jp.co.pelvodex.nfc.allinone;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

class ManageCtrl1ToggleClickListener implements View.OnClickListener {

	final SalesSendActivity activity;
	final Button button;
	final LinearLayout layout;

	ManageCtrl1ToggleClickListener(SalesSendActivity activity, Button button, LinearLayout layout) {
		this.activity = activity;
		this.button = button;
		this.layout = layout;
	}

	@Override
	public void onClick(View v) {
		// The label itself holds the state; any label other than the plus string is treated as
		// expanded, so the first click collapses the layout.
		if (button.getText().equals(activity.getString(R.string.text_plus))) {
			button.setText(activity.getString(R.string.text_minus));
			layout.setVisibility(View.VISIBLE);
		} else {
			button.setText(activity.getString(R.string.text_plus));
			// GONE rather than INVISIBLE, so the collapsed layout takes no space.
			layout.setVisibility(View.GONE);
		}
	}
}
