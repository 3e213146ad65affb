package jp.co.pelvodex.nfc.allinone;

import android.content.DialogInterface;

// ライセンスダイアログのイベントリスナ
class LicenseDialogClickListener2 implements DialogInterface.OnClickListener {

    final PremiumMenuListener owner;

    LicenseDialogClickListener2(PremiumMenuListener owner) {
        this.owner = owner;
    }

    /**
     * The pressed button id is ignored. Confirming starts the store purchase for the owner's
     * order type and product; a licence only comes from the purchase result.
     */
    @Override
    public void onClick(DialogInterface dialog, int id) {

        owner.licenseActivity.startPurchase(owner.orderType, owner.orderLabel);
    }

}
