/*
 * Runnable that shows the long copied-to-clipboard toast. run uses the static
 * MainActivity.instance as its context, so it must be posted to a Looper thread such as the UI
 * thread.
 */
package jp.co.pelvodex.nfc.allinone;

import android.widget.Toast;

// クリップボードにコピー時のトースト表示Runnable
class CopyClipToastRunnable implements Runnable {
    final MainActivity activity;

    // コンストラクタ
    CopyClipToastRunnable(MainActivity activity) {
        super();

        // 親Activityを設定
        this.activity = activity;
    }

    // スレッド実処理
    @Override
    public void run() {
        // トースト表示
        Toast.makeText(MainActivity.instance, R.string.msg_copy_clip, Toast.LENGTH_LONG).show();
    }
}
