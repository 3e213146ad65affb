package jp.co.pelvodex.nfc.allinone;

import android.content.DialogInterface;
import android.widget.EditText;

/**
 * OK of the point-card dialog: runs the web query with the typed card number and PIN.
 */
class PointCardQueryListener implements DialogInterface.OnClickListener {
    final AppHelper owner;
    final String numberKey;
    final boolean giftSite;
    final EditText number;
    final EditText pin;

    PointCardQueryListener(AppHelper owner, String numberKey, boolean giftSite, EditText number, EditText pin) {
        this.owner = owner;
        this.numberKey = numberKey;
        this.giftSite = giftSite;
        this.number = number;
        this.pin = pin;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        String n = number.getText().toString().trim();
        String p = pin.getText().toString().trim();
        // Nothing is sent without both values.
        if (n.isEmpty() || p.isEmpty()) {
            return;
        }
        owner.queryPointCard(numberKey, giftSite, n, p);
    }
}
