package jp.co.pelvodex.nfc.allinone;

import android.content.DialogInterface;

// ライセンスダイアログのイベントリスナ
class LicenseDialogClickListener2 implements DialogInterface.OnClickListener {

    final PremiumMenuListener owner;

    LicenseDialogClickListener2(PremiumMenuListener owner) {
        this.owner = owner;
    }

    /**
     * The pressed button id is ignored. The license is set from the owner's order type and option
     * as they stand at tap time.
     */
    @Override
    public void onClick(DialogInterface dialog, int id) {

        // Preferenceにライセンス情報をセットする処理
        owner.licenseActivity.setLicensePreferencesBySettle(owner.orderType,
                owner.option);
    }

}
