package jp.co.pelvodex.nfc.allinone;

import android.view.View;

class SalesSendClickListener implements View.OnClickListener {
    final SalesSendActivity activity;

    SalesSendClickListener(SalesSendActivity paramSalesSendActivity) {
        this.activity = paramSalesSendActivity;
    }

    @Override
    public void onClick(View paramView) {
        // The click only toggles the section; nothing is sent here.
        this.activity.toggleTermIcrwSection();
    }
}
