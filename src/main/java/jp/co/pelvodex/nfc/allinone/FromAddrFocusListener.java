/*
 * Focus listener that acts only when a view loses focus. It shows the from-address error text if
 * the shared history's from-station address is non-blank and fails the helper's address check, and
 * hides it otherwise. It checks the static history object, not the text of the view that lost
 * focus.
 */
package jp.co.pelvodex.nfc.allinone;

import android.view.View;
import android.widget.TextView;

class FromAddrFocusListener implements View.OnFocusChangeListener {
	final HistorySendActivity owner;

	FromAddrFocusListener(HistorySendActivity _owner){
		owner = _owner;
	}
	public void onFocusChange(View v, boolean hasFocus) {
		// フォーカスが外れた
		if(!hasFocus){
			TextView tView = (TextView)owner.findViewById(R.id.textStationFromAddrErr);
			if( !owner.isBlank(HistorySendActivity.history.fromStation.addr) && !HistorySendActivity.helper.isValidAddress(HistorySendActivity.history.fromStation.addr)){
				// 文字入力があれば、エラーを表示する
				tView.setVisibility(View.VISIBLE);
			} else {
				// 文字入力が無ければ、エラー表示を消す
				tView.setVisibility(View.GONE);
			}
		}
	}

}
