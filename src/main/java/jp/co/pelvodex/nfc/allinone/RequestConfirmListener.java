/*
 * On a dialog confirm, asks the stored menu listener's licenseActivity to show the square dialog.
 * It passes that listener's orderType and orderLabel, and it ignores the button index.
 */
package jp.co.pelvodex.nfc.allinone;

import android.content.DialogInterface;

class RequestConfirmListener implements DialogInterface.OnClickListener {
    final PremiumMenuListener request;

    RequestConfirmListener(PremiumMenuListener paramClickedRequest) {
        this.request = paramClickedRequest;
    }

    @Override
    public void onClick(DialogInterface paramDialogInterface, int paramInt) {
        PremiumMenuListener localClickedRequest = this.request;
        localClickedRequest.licenseActivity.showSquareDialog(this.request.orderType, this.request.orderLabel);
    }
}
