package jp.co.pelvodex.nfc.allinone;

import android.text.SpannableStringBuilder;

/**
 * 入力テキストを保存して画面を更新するRunnableクラス
 *
 */
class UpdateTextRunnable implements Runnable{
	final WaitDialogClickListener owner;
	/**
	 * コンストラクタ
	 * @param owner 呼び出し元のWaitDialogClickListener
	 */
	UpdateTextRunnable(WaitDialogClickListener owner){
		this.owner = owner;
	}
	@Override
	public void run() {
		// Only inputTexts[0] of the current card, chosen by MainActivity.cardReader.index, is overwritten
		// before the view is refreshed.
		SpannableStringBuilder sp = (SpannableStringBuilder)owner.editView.getText();
		// 変更後のテキストを登録
		CardData.cards[MainActivity.cardReader.index].info.inputTexts[0] = sp.toString();
		MainActivity.nfcReader.refreshView();
	}
}
