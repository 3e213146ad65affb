/*
 * First step of a two-level picker. The tapped position selects a group of names from the owner's
 * helper, and those names are shown in a second dialog whose choice is handled by
 * ShopTypeDialogClickListener. The dialog is built on the static SalesSendActivity activity and
 * helper.
 */
package jp.co.pelvodex.nfc.allinone;

import android.app.AlertDialog;
import android.content.DialogInterface;

// 連結店舗を入力するダイアログのクリックリスナー
class SalesSendDialogClickListener implements DialogInterface.OnClickListener {
    final ShopNameSelectListener owner;

    // コンストラクタ
    SalesSendDialogClickListener(ShopNameSelectListener owner) {
        super();

        this.owner = owner;
    }

    // 項目を選択したときの処理
    @Override
    public void onClick(DialogInterface dialog, int which) {
        final String[] items;

        // 選択位置に応じた項目一覧を取得
        items = owner.helper.getNamesByTone(which);
        // When the position has no names, no second dialog is shown.
        if (items == null) {
            return;
        }

        // ダイアログを生成
        AlertDialog.Builder inputDialogBuilder = new AlertDialog.Builder(SalesSendActivity.activity);

        // ダイアログのタイトル
        inputDialogBuilder.setCustomTitle(SalesSendActivity.helper.createTitleView(SalesSendActivity.activity, owner.activity.getString(R.string.send_msg0625)));

        // ダイアログの項目
        inputDialogBuilder.setItems(items, new ShopTypeDialogClickListener(this, items));

        // キャンセルボタン定義
        inputDialogBuilder.setNegativeButton(owner.activity.getString(R.string.text_cancel), null);

        // ダイアログを表示
        inputDialogBuilder.show();
    }
}
