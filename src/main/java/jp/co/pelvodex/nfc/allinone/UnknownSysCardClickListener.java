/*
 * Opens an alert on AppHelper's static activity with an OK button. The title is built by the
 * owner's createTitleView from one unknown-system-card string, and the message is another.
 */
package jp.co.pelvodex.nfc.allinone;

import android.app.AlertDialog;
import android.view.View;

class UnknownSysCardClickListener implements View.OnClickListener {
final AppHelper owner;

UnknownSysCardClickListener(AppHelper owner) {
this.owner = owner;
}

public void onClick(View view) {
	AlertDialog.Builder builder = new android.app.AlertDialog.Builder(AppHelper.activity);
	builder.setCustomTitle(owner.createTitleView(AppHelper.activity, AppHelper.activity.getString(R.string.info_unknown_sys_card1)));
	builder.setMessage(AppHelper.activity.getString(R.string.info_unknown_sys_card2));
	builder.setPositiveButton("OK", null);
	builder.show();
}
}
