package jp.co.pelvodex.nfc.allinone;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

class MarketOpenListener implements DialogInterface.OnClickListener {
    final AppHelper.RateDialogs parent;

    MarketOpenListener(AppHelper.RateDialogs parent) {
        this.parent = parent;
    }
    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Opens the store listing for the package named by the mappkg_name string, using the
        // market: scheme.
        Intent intent = new Intent(
                "android.intent.action.VIEW", Uri.parse(
                        "market://details?id=" + AppHelper.activity.getString(R.string.mappkg_name)
                        )
            );
        // If no installed app handles market: URIs, startActivity throws
        // ActivityNotFoundException. It is caught here, so the click then does nothing visible.
        try {
            AppHelper.activity.startActivity(intent);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

}
