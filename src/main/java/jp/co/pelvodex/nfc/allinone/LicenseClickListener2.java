/*
 * Dialog button handler that opens LicenseViewActivity and shows a long toast with a message from
 * string resources. The intent and the toast use the static MainActivity.instance as context, but
 * the stored activity starts the intent.
 */
package jp.co.pelvodex.nfc.allinone;

import android.content.DialogInterface;
import android.content.Intent;
import android.widget.Toast;

class LicenseClickListener2 implements DialogInterface.OnClickListener {

    final MainActivity activity;

    LicenseClickListener2(MainActivity activity) {
        this.activity = activity;
    }
    @Override
    public void onClick(DialogInterface dialog, int which) {

		Intent intent = new Intent(MainActivity.instance, LicenseViewActivity.class);
        activity.startActivity(intent);
		Toast.makeText(MainActivity.instance,
				activity.getString(R.string.premium_pre_msg_900),
				Toast.LENGTH_LONG).show();
    }
}
