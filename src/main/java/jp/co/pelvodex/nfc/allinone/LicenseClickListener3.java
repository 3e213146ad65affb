package jp.co.pelvodex.nfc.allinone;

import android.content.DialogInterface;
import android.content.Intent;
import android.widget.Toast;

class LicenseClickListener3 implements DialogInterface.OnClickListener {

	final MainActivity mainActivity;

	LicenseClickListener3(MainActivity main) {
		mainActivity = main;
	}

	@Override
	public void onClick(DialogInterface v, int which) {

		// ライセンス表示
    	Intent i = new Intent(MainActivity.instance, LicenseViewActivity.class);
    	mainActivity.startActivity(i);
    	Toast.makeText(MainActivity.instance, mainActivity.getString(R.string.premium_pre_msg_900), Toast.LENGTH_LONG).show();
	}
}
