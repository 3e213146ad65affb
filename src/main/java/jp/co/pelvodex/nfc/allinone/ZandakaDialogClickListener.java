/*
 * Dialog handler that sets the balance start date of the fragment's card and marks the balance tab
 * for update. Item 0 stores "0" and item 1 stores a fixed date string; other items change nothing.
 * refreshAll runs after any item, but nothing happens when the fragment is detached.
 */
package jp.co.pelvodex.nfc.allinone;

import android.content.DialogInterface;

class ZandakaDialogClickListener implements DialogInterface.OnClickListener {

final CardInfoFragment fragment;

ZandakaDialogClickListener(CardInfoFragment fragment) {

    this.fragment = fragment;
}

// ダイアログの項目がタップされた時の処理
@Override
public void onClick(DialogInterface dialog, int which) {

    MainActivity activity =
            (MainActivity)fragment.getActivity();
    if(activity == null) return;

    // 選択に応じて基準日を設定し、残高タブを更新対象にする
    switch(which) {
        case 0:
            CardData.cards[fragment.cardData.index].info.startDate = "0";
            CardData.cards[fragment.cardData.index].info.updatedTabs.add(CardData.TabType.TAB_ZANDAKA);
            break;
        case 1:
            CardData.cards[fragment.cardData.index].
                    info.startDate = "20171001";
            CardData.cards[fragment.cardData.index].info.updatedTabs.add(CardData.TabType.TAB_ZANDAKA);
            break;
        default:
            break;
    }
    activity.refreshAll();
}

}
