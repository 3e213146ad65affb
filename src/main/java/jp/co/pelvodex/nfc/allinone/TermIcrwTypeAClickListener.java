/*
 * Opens a selection dialog of eight fixed reader devices, each given as a name, maker, model and
 * drawable icon, under a title from a string resource. The user's choice goes to
 * TerminalSelectListener, which receives this listener rather than the activity.
 */
package jp.co.pelvodex.nfc.allinone;

import android.view.View;

/// ターミナルを選ぶ
class TermIcrwTypeAClickListener implements View.OnClickListener {

    /// 親
    final SalesSendActivity activity;

    //------------------------------------------------------------------------------------------
    /// コンストラクタ
    //------------------------------------------------------------------------------------------
    TermIcrwTypeAClickListener(SalesSendActivity actv) {
        activity = actv;
    }

    /// 実体
    @Override
    public void onClick(View v) {
        // データを用意する
        ItemDialogHelper.DialogItem[] items = new ItemDialogHelper.DialogItem[] {

            // 商品(名称, メーカー, 型式, アイコン)
            new ItemDialogHelper.DialogItem("JMMS(JAMA MULTI MONEY SERVICE)", "SANDEN", "CRW-MJA(第2世代)", R.drawable.icrw_crw_mja2),
            new ItemDialogHelper.DialogItem("JMMS(JAMA MULTI MONEY SERVICE)", "SANDEN", "CRW-MJA(第1世代)", R.drawable.icrw_crw_mja1),
            new ItemDialogHelper.DialogItem("イオンリテール", "Billing System", "UNO PLUS (SATURN UNO8700 PLUS)", R.drawable.saturn_uno8700_plus),
            new ItemDialogHelper.DialogItem("JR東日本メカトロニクス㈱、㈱日本コンラックス", "JREM", "VT-20", R.drawable.now_printing),

            new ItemDialogHelper.DialogItem("JR東日本メカトロニクス㈱、㈱日本コンラックス", "JREM", "VT-10", R.drawable.icrw_jrem_vt10),
            new ItemDialogHelper.DialogItem("JR東日本メカトロニクス㈱、㈱日本コンラックス", "JREM", "SX-20", R.drawable.icrw_jrem_sx20),
            new ItemDialogHelper.DialogItem("JR東日本メカトロニクス㈱、㈱日本コンラックス", "JREM", "SX-10", R.drawable.now_printing),

            new ItemDialogHelper.DialogItem("コカ・コーラ自販機", "Panasonic", "JT-R381", R.drawable.icrw_jt_r381),
        };

        // ダイアログを表示する
        ItemDialogHelper dialogHelper = new ItemDialogHelper(SalesSendActivity.activity);
        // The dialog helper is built on the static SalesSendActivity.activity rather than the
        // activity field, so that static must be set before a click; the title string is still
        // read from the field.
        dialogHelper.showItemDialog(activity.getString(R.string.send_msg0822), items, new TerminalSelectListener(this));
    }

}
