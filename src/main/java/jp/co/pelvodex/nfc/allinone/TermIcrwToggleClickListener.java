/*
 * Forwards each click on the attached view to SalesSendActivity.toggleTermIcrwFields, which
 * decides what to show or hide; the clicked view is unused.
 */
package jp.co.pelvodex.nfc.allinone;

import android.view.View;

class TermIcrwToggleClickListener implements View.OnClickListener {
    final SalesSendActivity activity;

    TermIcrwToggleClickListener(SalesSendActivity paramSalesSendActivity) {
        this.activity = paramSalesSendActivity;
    }

    @Override
    public void onClick(View paramView) {
        this.activity.toggleTermIcrwFields();
    }
}
