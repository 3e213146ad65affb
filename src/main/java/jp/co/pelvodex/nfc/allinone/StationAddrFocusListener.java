/*
 * When the address field loses focus, checks the static GateBusSendActivity.station.address and
 * shows the address error label only if it is non-empty and fails nfcReader.isValidAddress.
 */
package jp.co.pelvodex.nfc.allinone;

import android.view.View;
import android.widget.TextView;

/**
 * 送信画面のアドレス入力欄のフォーカスリスナークラス.
 * <p>フォーカスを外したときに入力内容を検査し、エラー表示を切り替える
 *
 */
class StationAddrFocusListener implements View.OnFocusChangeListener{
	final GateBusSendActivity activity;
	/**
	 * フォーカスリスナークラスのコンストラクタ
	 * @param activity 送信画面のアクティビティインスタンス
	 */
	StationAddrFocusListener(GateBusSendActivity activity){
		this.activity = activity;
	}
	@Override
	public void onFocusChange(View view, boolean hasFocus) {
		// Gaining focus changes nothing, so the label keeps its last state while the user types.
		if (!hasFocus){
			TextView err = (TextView) activity.findViewById(R.id.textStationAddrErr);
			if (activity.isNullOrEmpty(GateBusSendActivity.station.address) 
					|| MainActivity.nfcReader.isValidAddress(GateBusSendActivity.station.address))
				err.setVisibility(View.GONE);
			else
				err.setVisibility(View.VISIBLE);
		}
	}
}
