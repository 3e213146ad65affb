package jp.co.pelvodex.nfc.allinone;

import android.view.View;

/**
 * Toggles the terminal registration section on every click.
 */
class ActionClickListener implements View.OnClickListener {
    final SalesSendActivity activity;

    ActionClickListener(SalesSendActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.toggleTermRegiSection();
    }
}
