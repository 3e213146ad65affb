/*
 * Snackbar action for the charge tab that opens an AgreementNotice dialog on MainActivity.instance
 * with arguments false and true.
 */
package jp.co.pelvodex.nfc.allinone;

import android.view.View;

class PremiumChargeClickListener implements View.OnClickListener {
    final MainTabListener tabListener;

    PremiumChargeClickListener(MainTabListener tabListener) {
        this.tabListener = tabListener;
    }

    public void onClick(View v) {
        new AgreementNotice(MainActivity.instance).showDialog(false, true);
    }
}
