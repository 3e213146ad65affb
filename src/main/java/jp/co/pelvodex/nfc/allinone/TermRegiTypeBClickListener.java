/*
 * Opens both the register and reader sections, fills register and reader maker and model with
 * fixed values when the shop name contains either of two keywords, then blanks the product number,
 * Yobi, software maker and software name fields of both sections.
 */
package jp.co.pelvodex.nfc.allinone;

import android.view.View;
import android.widget.EditText;

class TermRegiTypeBClickListener implements View.OnClickListener {
    final SalesSendActivity activity;

    TermRegiTypeBClickListener(SalesSendActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // Both sections open before the check, so they appear even when no keyword matches.
        activity.showTermRegiFields();
        activity.showTermIcrwFields();
        // indexOf matches a keyword anywhere in shop1. A null shop1 throws here after the sections
        // are shown; otherwise the eight fields are blanked whether or not a keyword matched.
        if (SalesSendActivity.shopData.shop1.indexOf("\u30ed\u30fc\u30bd\u30f3") >= 0 || SalesSendActivity.shopData.shop1.indexOf("LAWSON") >= 0) {
            ((EditText)activity.findViewById(R.id.editTermRegiMaker)).setText("NEC");
            ((EditText)activity.findViewById(R.id.editTermRegiModelName)).setText("PWPX632W11S1");
            ((EditText)activity.findViewById(R.id.editTermIcrwMaker)).setText("Panasonic");
            ((EditText)activity.findViewById(R.id.editTermIcrwModelName)).setText("JT-R600CR");
        }
        ((EditText)activity.findViewById(R.id.editTermRegiProdNo)).setText("");
        ((EditText)activity.findViewById(R.id.editTermRegiYobi)).setText("");
        ((EditText)activity.findViewById(R.id.editTermRegiSoftMaker)).setText("");
        ((EditText)activity.findViewById(R.id.editTermRegiSoftName)).setText("");
        ((EditText)activity.findViewById(R.id.editTermIcrwProdNo)).setText("");
        ((EditText)activity.findViewById(R.id.editTermIcrwYobi)).setText("");
        ((EditText)activity.findViewById(R.id.editTermIcrwSoftMaker)).setText("");
        ((EditText)activity.findViewById(R.id.editTermIcrwSoftName)).setText("");
    }
}
