/*
 * Validates the destination-station address when its field loses focus, showing the error text
 * only for a non-blank address the helper rejects and hiding it otherwise.
 */
package jp.co.pelvodex.nfc.allinone;

import android.view.View;
import android.widget.TextView;

class StationAddressFocusListener implements View.OnFocusChangeListener {
    final HistorySendActivity activity;

    StationAddressFocusListener(HistorySendActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        if (!hasFocus) {
            TextView tvStationToAddrErr = (TextView) activity.findViewById(R.id.textStationToAddrErr);
            // The value checked comes from the static history object, not from the focused view.
            if (!activity.isBlank(HistorySendActivity.history.toStation.addr) && !HistorySendActivity.helper.isValidAddress(HistorySendActivity.history.toStation.addr)) {
                tvStationToAddrErr.setVisibility(View.VISIBLE);
            } else {
                tvStationToAddrErr.setVisibility(View.GONE);
            }
        }
    }
}
