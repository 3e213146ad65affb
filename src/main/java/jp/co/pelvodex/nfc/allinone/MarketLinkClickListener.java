/*
 * Opens the market details page for the package name held in a string resource, starting it
 * through AppHelper's static activity. If no handler exists or the start fails, the exception is
 * only printed.
 */
package jp.co.pelvodex.nfc.allinone;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

class MarketLinkClickListener implements DialogInterface.OnClickListener {
final AppHelper owner;
final Activity activity;

MarketLinkClickListener(AppHelper owner, Activity activity) {
this.owner = owner;
this.activity = activity;
}

@Override
public void onClick(DialogInterface dialog, int which) {
	Intent intent = new Intent(Intent.ACTION_VIEW,
			Uri.parse("market://details?id=" + activity.getString(R.string.mappkg_name)));

	try {
		AppHelper.activity.startActivity(intent);
	} catch (Exception ex) {
		ex.printStackTrace();
	}
}
}
