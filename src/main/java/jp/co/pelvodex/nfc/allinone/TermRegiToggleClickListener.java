/*
 * Forwards each click to SalesSendActivity.toggleTermRegiFields, which decides what to show or
 * hide; the clicked view is unused.
 */
package jp.co.pelvodex.nfc.allinone;

import android.view.View;

class TermRegiToggleClickListener implements View.OnClickListener {
    final SalesSendActivity activity;

    TermRegiToggleClickListener(SalesSendActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.toggleTermRegiFields();
    }
}
