/*
 * Starts a purchase through the licence activity of the given PremiumMenuListener, using its order
 * type and label; the clicked button index is ignored.
 */
package jp.co.pelvodex.nfc.allinone;

import android.content.DialogInterface;

class SquareConfirmListener implements DialogInterface.OnClickListener
{
    final PremiumMenuListener info;
    SquareConfirmListener(PremiumMenuListener menuId )
    {
        this.info = menuId;
    }

    @Override
    public void onClick ( DialogInterface dialog, int which )
    {
        info.licenseActivity.startPurchase ( info.orderType, info.orderLabel );
    }
}
