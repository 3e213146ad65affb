/*
 * Calls updateSprwidHint when the view loses focus, and shows textTermInfoSprwid1Err only when
 * that call returns false.
 */
package jp.co.pelvodex.nfc.allinone;

import android.view.View;
import android.widget.TextView;

class Sprwid1FocusListener implements View.OnFocusChangeListener {
	/** owner */
	final SalesSendActivity activity;
	
	/**
	 * コンストラクタ
	 * @param activity		親
	 */
	Sprwid1FocusListener(SalesSendActivity activity) {
		this.activity = activity;
	}
	
    /**
     * リスナ
     * @param view		オブジェクト
     * @param hasFocus		フォーカスの有無
     */
	@Override
	public void onFocusChange(View view, boolean hasFocus) {
		// updateSprwidHint runs only on focus loss, because the if guards the whole single
		// statement.
		if (hasFocus == false)
			((TextView) activity.findViewById(R.id.textTermInfoSprwid1Err)).setVisibility((activity.updateSprwidHint() == true) ? View.GONE : View.VISIBLE);
	}
}
