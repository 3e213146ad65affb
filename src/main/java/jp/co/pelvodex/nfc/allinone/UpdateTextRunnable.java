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
		// Only lines[0] of the current card, chosen by AppHelper.current.index, is overwritten
		// before the view is refreshed.
		SpannableStringBuilder sp = (SpannableStringBuilder)owner.input.getText();
		// 変更後のテキストを登録
		CardData.cards[AppHelper.current.index].detail.lines[0] = sp.toString();
		AppHelper.activity.refreshView();
	}
}
