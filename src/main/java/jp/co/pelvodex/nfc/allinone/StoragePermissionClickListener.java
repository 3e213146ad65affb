/*
 * Asks the system for permission to write to external storage when its dialog button is pressed.
 */
package jp.co.pelvodex.nfc.allinone;

import android.content.DialogInterface;

class StoragePermissionClickListener implements DialogInterface.OnClickListener {
    final AppHelper owner;

    StoragePermissionClickListener(AppHelper helper) {
        this.owner = helper;
    }

    /**
     * The result goes to the onRequestPermissionsResult method of AppHelper.activity with request
     * code 1234; Activity.requestPermissions is available from API 23.
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        // OSの確認ダイアログを表示する。
        AppHelper.activity.requestPermissions(new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1234);
    }
}
