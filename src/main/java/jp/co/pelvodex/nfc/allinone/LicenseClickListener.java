/*
 * Handles the OK button of the network import dialog by showing the premium_pre_msg_900 toast and
 * then opening LicenseViewActivity.
 */
package jp.co.pelvodex.nfc.allinone;

import android.content.DialogInterface;
import android.content.Intent;
import android.widget.Toast;

class LicenseClickListener implements DialogInterface.OnClickListener {
    final NetImportDialogRunnable owner;

    LicenseClickListener(NetImportDialogRunnable r) {
        this.owner = r;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The intent uses MainActivity.instance as its context, while owner.activity starts it.
        Intent intent = new Intent(MainActivity.instance, LicenseViewActivity.class);
        Toast.makeText(MainActivity.instance, owner.activity.getString(R.string.premium_pre_msg_900), Toast.LENGTH_LONG).show();
        owner.activity.startActivity(intent);
    }
}
