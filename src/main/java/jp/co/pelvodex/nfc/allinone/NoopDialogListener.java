/*
 * Click handler whose onClick does nothing; the StationInfoDialog owner is stored but not read.
 */
package jp.co.pelvodex.nfc.allinone;

import android.content.DialogInterface;

/**
 * 何もしないダイアログクリックリスナークラス.
 *
 */
class NoopDialogListener implements DialogInterface.OnClickListener{
	final StationInfoDialog owner;
	/**
	 * リスナークラスのコンストラクタ
	 * @param owner 親のStationInfoDialogオブジェクト
	 */
	NoopDialogListener(StationInfoDialog owner){
		this.owner = owner;
	}
	@Override
	public void onClick(DialogInterface dialog, int which) {
		// 処理なし
	}
}
