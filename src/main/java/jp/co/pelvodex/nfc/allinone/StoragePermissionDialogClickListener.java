/*
 * Handles any button of the dump-saving permission dialog by requesting external-storage write
 * access through MainActivity.instance with request code 1111, which that activity's permission
 * result callback receives.
 */
package jp.co.pelvodex.nfc.allinone;

import android.Manifest;
import android.content.DialogInterface;

// ダンプ保存時パーミッションダイアログのクリックリスナー
class StoragePermissionDialogClickListener implements DialogInterface.OnClickListener {
    final NfcDumpActivity activity;

    // コンストラクタ
    StoragePermissionDialogClickListener(NfcDumpActivity activity) {
        super();

        // 親Activityを設定
        this.activity = activity;
    }

    // ボタンを選択したときの処理
    @Override
    public void onClick(DialogInterface dialog, int which) {
        // パーミッション許可ダイアログを表示
        MainActivity.instance.requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1111);
    }

}
