/*
 * Dialog button handler. On any button, it shows the msg_premium_freeday20 toast and saves
 * nfcReader's date as "premium_freeday__skipdate" in the default preferences.
 */
package jp.co.pelvodex.nfc.allinone;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.Toast;

class PremiumFreeDay20Listener implements DialogInterface.OnClickListener {
	final AppHelper controller;

	PremiumFreeDay20Listener(AppHelper controller) {
		this.controller = controller;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// A duration of 1 equals Toast.LENGTH_LONG.
		Toast.makeText(AppHelper.activity, AppHelper.activity.getString(R.string.msg_premium_freeday20), 1).show();

		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(AppHelper.activity);
		int dt = MainActivity.nfcReader.getDate(false);
		// commit() writes synchronously before returning.
		pref.edit().putInt("premium_freeday__skipdate", dt).commit();
	}
}
