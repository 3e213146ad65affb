/*
 * Handles the agree button of the notice dialog: it stores the current oshirase10_id as the agreed
 * id, so EulaHelper.isAgreed returns true afterwards, then lets the activity show its held-back
 * toasts.
 */
package jp.co.pelvodex.nfc.allinone;

import android.content.DialogInterface;

class EulaAgreeClickListener implements DialogInterface.OnClickListener {
    final EulaHelper dialogHelper;

    EulaAgreeClickListener(EulaHelper dialog) {
        dialogHelper = dialog;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {

        // 利用規約に同意ボタン押下時処理
        dialogHelper.saveAgreement(dialogHelper.activity, dialogHelper.activity.getString(R.string.oshirase10_id));

        // Runs only after the agreement has been saved.
        dialogHelper.activity.showPendingToasts();
    }
}
