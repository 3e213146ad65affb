/*
 * Opens the web page whose address is stored in the url_ads_pasori string resource when the dialog
 * button it is set on is pressed, using the activity held by the given EulaHelper.
 */
package jp.co.pelvodex.nfc.allinone;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

class AdsUrlClickListener implements DialogInterface.OnClickListener {
    final EulaHelper owner;

    AdsUrlClickListener(EulaHelper activity) {
        this.owner = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        Uri uri = Uri.parse(owner.activity.getString(R.string.url_ads_pasori));
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        owner.activity.startActivity(intent);
    }
}
