/*
 * Runs one ad countdown tick on the handler's thread by taking 500 from the shared static
 * AdsController.currentDuration.
 */
package jp.co.pelvodex.nfc.allinone;

/**
 * 広告表示用カウントダウンRunnableクラス
 * <p>広告表示用カウントダウンを実際に行い、0以下になったら広告を置き換える。
 * 置き換えるとき、{@link AdsController#nextAd()}メソッドで次回候補の広告データを指定し、
 * 続いて{@link AdsController#showAd()}メソッドを呼び出して広告の中身を表示する。
 *
 */
class CountdownRunnable implements Runnable{
	final PostCountdownTask task;
	/**
	 * コンストラクタ
	 * @param task 呼び出し元のTimerTaskオブジェクト
	 */
	CountdownRunnable(PostCountdownTask task){
		this.task = task;
	}
	@Override
	public void run() {
		// No tick is counted while there is no ad view.
		if (task.owner.adView == null)
			return;    // null ならカウントしない
		AdsController.currentDuration -= 500;
		// Example: with 1200 left, ticks leave 700, 200, then -300, and only that last tick
		// advances, shows and redraws the next ad.
		if (AdsController.currentDuration <= 0) {
			// 広告差し替え処理
			task.owner.nextAd();
			task.owner.showAd();    // 差し替え
			task.owner.adView.invalidate();
			task.owner.adLayout.invalidate();
		}
	}
}
