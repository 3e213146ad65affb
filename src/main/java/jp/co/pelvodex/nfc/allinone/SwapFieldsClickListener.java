/*
 * On confirm, moves each of the four shop name levels down one place and shows the new values in
 * the linked views. It then sets level one to a fixed vending-machine label, checks the
 * vending-machine radio button and calls applyShopMaster.
 */
package jp.co.pelvodex.nfc.allinone;

import android.content.DialogInterface;

class SwapFieldsClickListener implements DialogInterface.OnClickListener {

    final CategoryTypeSelectedListener views;

    SwapFieldsClickListener(CategoryTypeSelectedListener views) {
        this.views = views;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The copy runs from level 4 upward, so each level is read before it is overwritten. The
        // reverse order would copy level 1 into every level.
        SalesSendActivity.shopData.shop4 = SalesSendActivity.shopData.shop3;
        SalesSendActivity.shopData.shop4r = SalesSendActivity.shopData.shop3r;
        views.nA.setText(SalesSendActivity.shopData.shop4);
        views.nB.setText(SalesSendActivity.shopData.shop4r);

        SalesSendActivity.shopData.shop3 = SalesSendActivity.shopData.shop2;
        SalesSendActivity.shopData.shop3r = SalesSendActivity.shopData.shop2r;
        views.nC.setText(SalesSendActivity.shopData.shop3);
        views.nD.setText(SalesSendActivity.shopData.shop3r);

        SalesSendActivity.shopData.shop2 = SalesSendActivity.shopData.shop1;
        SalesSendActivity.shopData.shop2r = SalesSendActivity.shopData.shop1r;
        // Only level 2 takes a k field. shop1r and shop1k keep their old values after the shift.
        SalesSendActivity.shopData.shop2k = SalesSendActivity.shopData.shop1k;
        views.nE.setText(SalesSendActivity.shopData.shop2);
        views.nF.setText(SalesSendActivity.shopData.shop2k);
        views.nG.setText(SalesSendActivity.shopData.shop2r);

        SalesSendActivity.shopData.shop1 = "自動販売機";
        views.nH.setText(SalesSendActivity.shopData.shop1);

        views.posGender.check(R.id.radiogroupManageShopType_vending_machine);
        // Called last, so it runs with the shifted shopData and the new radio choice in place.
        views.activity.applyShopMaster();
    }
}
