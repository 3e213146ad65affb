/*
 * After normalizeShop3Name runs, the field's text is replaced by shopData.shop3, so the field
 * shows the stored value rather than what was typed.
 */
package jp.co.pelvodex.nfc.allinone;

import android.view.View;
import android.widget.EditText;

/**
 * ポイント申請画面の店舗名のフォーカスリスナークラス
 * <p>
 * 店舗名テキストエリアからフォーカスを外したとき正規化処理を行う。
 *
 */
class ShopName3FocusListener implements View.OnFocusChangeListener{
	final SalesSendActivity activity;
	final EditText text;
	/**
	 * フォーカスリスナークラスコンストラクタ
	 * @param activity ポイント申請画面のアクティビティインスタンス
	 * @param text 店舗名のテキストエリア
	 */
	ShopName3FocusListener(SalesSendActivity activity, EditText text){
		this.activity = activity;
		this.text = text;
	}
	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		if (!hasFocus){
			activity.normalizeShop3Name();
			// Gaining focus changes nothing; only the focus-loss path writes the field.
			text.setText(SalesSendActivity.shopData.shop3);
		}
	}
}
