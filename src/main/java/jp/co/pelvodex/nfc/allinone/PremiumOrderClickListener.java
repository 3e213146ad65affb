/*
 * On a dialog tap, opens PremiumApplActivity prefilled with the mail address and order number that
 * the static licenseManager holds for orderType.
 */
package jp.co.pelvodex.nfc.allinone;

import android.content.DialogInterface;
import android.content.Intent;

/// タップされたら申込み画面を開く
class PremiumOrderClickListener implements DialogInterface.OnClickListener {

    /// 親アクティビティ
    final LicenseViewActivity activity;

    /// 種別
    final String orderType;

    //------------------------------------------------------------------------------------------
    /// コンストラクタ
    //------------------------------------------------------------------------------------------
    PremiumOrderClickListener(LicenseViewActivity actv, String type) {
        activity = actv;
        // orderType selects which order's data is sent and is also passed on as is.
        orderType = type;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // 次の画面へ渡すパラメータを設定する
        Intent intent = new Intent(LicenseViewActivity.mainActivity, PremiumApplActivity.class);
        // Both values are looked up at tap time, not when the listener was made; the intent's
        // context is the static LicenseViewActivity.mainActivity, while the start goes through the
        // stored activity.
        intent.putExtra("mailaddr",     LicenseViewActivity.licenseManager.getMailAddress(orderType));
        intent.putExtra("ordernumber",  LicenseViewActivity.licenseManager.getOrderNumber(orderType));
        intent.putExtra("ordertype",    orderType);
        intent.putExtra("orderlen",     "");
        intent.putExtra("memo",         "");

        // 申込み画面を表示する
        activity.startActivity(intent);
    }

}
