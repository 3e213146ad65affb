/*
 * Hides the soft keyboard when a view loses focus.
 */
package jp.co.pelvodex.nfc.allinone;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * フォーカスを失ったときにキーボードを隠す処理
 *
 */
class HideKeyboardFocusListener implements View.OnFocusChangeListener{
	final AppHelper owner;
	/**
	 * フォーカスリスナークラスのコンストラクタ
	 * @param owner 親オブジェクト
	 */
	HideKeyboardFocusListener(AppHelper owner){
		this.owner=owner;
	}
	/**
	 * フォーカスを失ったらキーボードを隠す。
	 */
	@Override
	public void onFocusChange(View view, boolean hasFocus) {
		if (!hasFocus){
			// The service is looked up through the static AppHelper.activity, not the owner, so
			// that field must be set before any focus loss.
			InputMethodManager keyboard=(InputMethodManager) AppHelper.activity.getSystemService(Context.INPUT_METHOD_SERVICE); 
			// The view's own window token identifies which window's keyboard to hide.
			keyboard.hideSoftInputFromWindow(view.getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}
}
