/*
 * Handles the negative button of the notice dialog by saving the current oshirase05_id as the
 * agreed ID, the same record isAgreed compares against, so afterwards isAgreed returns true as
 * long as that ID stays the same.
 */
package jp.co.pelvodex.nfc.allinone;

import android.content.DialogInterface;

/// お知らせ後で
class NoticeLaterListener implements DialogInterface.OnClickListener {

    /// 親
    final NoticeManager2 owner;

    //------------------------------------------------------------------------------------------
    /// コンストラクタ
    /// @param    v   親
    //------------------------------------------------------------------------------------------
    NoticeLaterListener(NoticeManager2 v) {
        owner = v;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        owner.saveAgreement(owner.activity, owner.activity.getString(R.string.oshirase05_id));
    }

}
