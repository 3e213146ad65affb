/*
 * Dialog button handler that asks the system for external storage write permission through the
 * static CardHistory.activity. It uses request code 1357, which the permission result callback
 * receives.
 */
package jp.co.pelvodex.nfc.allinone;

import android.Manifest;
import android.content.DialogInterface;

class PermissionRequestClickListener implements DialogInterface.OnClickListener {

    final CardHistory host;

    PermissionRequestClickListener(CardHistory host) {
        this.host = host;
    }
    @Override
    public void onClick(DialogInterface dialog, int which) {
        CardHistory.activity.requestPermissions(new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE }, 1357);
    }
}
