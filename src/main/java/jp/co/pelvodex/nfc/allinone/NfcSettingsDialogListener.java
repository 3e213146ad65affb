/*
 * On any dialog button, opens the system NFC settings screen, then shows a long toast made from
 * two string resources.
 */
package jp.co.pelvodex.nfc.allinone;

import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;
import android.text.Html;
import android.widget.Toast;

/**
 * NFC設定ダイアログのクリックリスナークラス
 * <p>
 * 選択時、NFC設定画面へ遷移する
 *
 */
class NfcSettingsDialogListener implements DialogInterface.OnClickListener{
	final MainActivity activity;
	/**
	 * クリックリスナークラスコンストラクタ
	 * @param activity メインアクティビティインスタンス
	 */
	NfcSettingsDialogListener(MainActivity activity){
		this.activity=activity;
	}
	@Override
	public void onClick(DialogInterface dialog, int which) {
		Intent intent = new Intent();
		intent.setAction(Settings.ACTION_NFC_SETTINGS);
		activity.startActivity(intent);
		// The br tag becomes a line break because the message is passed through Html.fromHtml.
		String nfcMsg = activity.getString(R.string.info_not_nfc5)+"<br>"+activity.getString(R.string.info_not_nfc6);
		// The toast takes the static MainActivity.instance as its context, not the stored
		// activity.
		Toast.makeText(MainActivity.instance,Html.fromHtml(nfcMsg),Toast.LENGTH_LONG).show();
	}
}
