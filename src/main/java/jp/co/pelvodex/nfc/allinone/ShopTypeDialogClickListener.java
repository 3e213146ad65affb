/*
 * Fills the four text inputs of the original ShopNameSelectListener (reached through owner.owner)
 * from the first shop entry the helper finds for the chosen name. It then preselects a button in
 * the manage-shop-type radio group according to the static shop data.
 */
package jp.co.pelvodex.nfc.allinone;

import android.content.DialogInterface;
import android.widget.RadioGroup;

import java.util.ArrayList;

// 連結店舗種別を選択するダイアログのクリックリスナー
class ShopTypeDialogClickListener implements DialogInterface.OnClickListener {
    final SalesSendDialogClickListener owner;
    final String[] items;

    // コンストラクタ
    ShopTypeDialogClickListener(SalesSendDialogClickListener owner, String[] items) {
        super();

        this.owner = owner;
        this.items = items;
    }

    // 項目を選択したときの処理
    @Override
    public void onClick(DialogInterface dialog, int position) {
        // 選択された種別に応じた店名情報を取得
        ArrayList<CardData.SalesShopEntry> infoList = owner.owner.helper.searchShops(items[position]);
        // Only the first entry is used. A null or empty result leaves the inputs unchanged, but
        // the radio step below still runs.
        if (infoList != null && infoList.size() > 0) {
            CardData.SalesShopEntry info = infoList.get(0);
            if (info != null) {
                owner.owner.firstInput.setText(info.name1);
                owner.owner.secondInput.setText(info.name2);
                owner.owner.thirdInput.setText(info.name3);
                owner.owner.fourthInput.setText(info.address);
            }
        }

        // 連結取引種別を選択状態にする
        RadioGroup group;
        // The radio choice depends on SalesSendActivity.shopData.shop1, not on the tapped item.
        // The second case also requires usingCard to differ from a fixed card name, and when
        // nothing matches, the group keeps its current selection.
        if (SalesSendActivity.shopData.shop1.equals("イオン銀行")) {
            group = (RadioGroup) owner.owner.activity.findViewById(R.id.radiogroupManageShopType);
            group.check(R.id.radiogroupManageShopType_aeonbank);

        } else if (SalesSendActivity.shopData.shop1.equals("セブン銀行") && (!SalesSendActivity.usingCard.equals("WAON"))) {
            group = (RadioGroup) owner.owner.activity.findViewById(R.id.radiogroupManageShopType);
            group.check(R.id.radiogroupManageShopType_sevenbank);

        } else if (SalesSendActivity.shopData.shop1.equals("自動販売機")) {
            group = (RadioGroup) owner.owner.activity.findViewById(R.id.radiogroupManageShopType);
            group.check(R.id.radiogroupManageShopType_vending_machine);

        }
    }
}
