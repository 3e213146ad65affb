/*
 * A dialog listener that opens a chooser for sending mail to the address typed in the stored
 * EditText, with the app name as the subject and a body made of the app name, the google_url
 * string and the package_name string.
 */
package jp.co.pelvodex.nfc.allinone;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;

class MailComposeListener implements DialogInterface.OnClickListener {
    final MainActivity activity;
    final EditText text;

    MailComposeListener(MainActivity activity, EditText text) {
        this.activity = activity;
        this.text = text;
    }

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// メールアプリを起動
		Intent mailIntent = new Intent();
		// メーラーを起動するインテントを作成
		mailIntent.setAction(Intent.ACTION_SENDTO);
		mailIntent.setType("text/plain");
		// The address is read at click time, so edits made while the dialog was open are included;
		// an empty field gives a bare mailto: with no recipient.
		mailIntent.setData(Uri.parse("mailto:" + this.text.getText().toString()));
		mailIntent.putExtra(Intent.EXTRA_SUBJECT, this.activity.getString(R.string.app_name));
		mailIntent.putExtra(Intent.EXTRA_TEXT, this.activity.getString(R.string.app_name) + "\n"
				+ this.activity.getString(R.string.google_url) + this.activity.getString(R.string.package_name) + "\n");
		this.activity.startActivity(Intent.createChooser(mailIntent, null));
	}
}
