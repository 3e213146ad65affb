/*
 * Runs on the Timer's background thread and only posts a CountdownRunnable to the owner's handler,
 * so the countdown and ad swap happen on the handler's thread.
 */
package jp.co.pelvodex.nfc.allinone;

import java.util.TimerTask;

/**
 * 広告表示用カウントダウンTimerTaskクラス
 * <p>タイマから呼び出されたら親オブジェクトのHandlerにカウントダウン処理を投入する。
 *
 */
class PostCountdownTask extends TimerTask{
	final AdsController owner;
	/**
	 * 広告表示用カウントダウンタイマー用のTimerTaskクラスのコンストラクタ
	 * @param owner AdsControllerオブジェクト
	 */
	PostCountdownTask(AdsController owner){
		this.owner = owner;
	}
	@Override
	public void run() {
		// Handlerへ投入
		owner.handler.post(new CountdownRunnable(this));
	}
}
