package jp.co.pelvodex.nfc.allinone;

import android.content.DialogInterface;

/**
 * ポイント申請画面の選択ダイアログのクリックリスナークラス
 * <p>
 * クリック時に選択した文字列をカーソル位置に挿入する
 *
 */
class ChoiceInsertListener2 implements DialogInterface.OnClickListener{
	final ShopName1RomanClickListener owner;
	final String[] choices;
	/**
	 * 選択ダイアログのリスナークラスコンストラクタ
	 * @param owner 親のオブジェクト
	 * @param choices 選択肢
	 */
	ChoiceInsertListener2(ShopName1RomanClickListener owner,String[] choices){
		this.owner = owner;
		this.choices = choices;
	}
	@Override
	public void onClick(DialogInterface dialog, int which) {
		// 選択した内容を格納し、カーソル位置のテキストを置き換える
		int	start = owner.editText.getSelectionStart();
		int	end = owner.editText.getSelectionEnd();
		// shop1r gets every choice appended across clicks and is not reset here.
		SalesSendActivity.shopData.shop1r = SalesSendActivity.shopData.shop1r + choices[which];
		// With no selection, start equals end, so the choice is inserted at the cursor; otherwise
		// it replaces the selected text.
		owner.editText.getText().replace(start, end, choices[which]);
	}
}
