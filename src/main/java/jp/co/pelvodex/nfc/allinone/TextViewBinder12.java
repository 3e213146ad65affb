/*
 * Binds adapter data to a row view by setting any CharSequence, String included, as the text of
 * the view, which is cast to TextView. It always returns true, so SimpleAdapter never does its own
 * binding.
 */
package jp.co.pelvodex.nfc.allinone;

import android.view.View;
import android.widget.SimpleAdapter;
import android.widget.TextView;

/**
 * テキストのデータバインド。
 *
 */
class TextViewBinder12 implements SimpleAdapter.ViewBinder {

	/** おもて画面のフラグメント */
	final RyokinListFragment mainFragment;

	/**
	 * コンストラクタ。
	 * @param mainFragment	フラグメント
	 */
	TextViewBinder12(final RyokinListFragment mainFragment) {
		this.mainFragment = mainFragment;
	}

	@Override
	public boolean setViewValue(final View v, final Object data, final String str) {
		final TextView text = (TextView)v;
		CharSequence cSequence = null;
		if(data instanceof CharSequence) {
			cSequence = (CharSequence)data;
		} else if(data instanceof String) {
			cSequence = (String)data;
		} else {
			// For other data types the view is left unchanged, so it keeps whatever text it
			// already had.
			return true;
		}
		text.setText(cSequence);
		return true;
	}
}
