/*
 * Shows the send_msg0021 toast on the StationPostTask's activity; unlike SendFailureRunnable, it
 * leaves the send button as it is.
 */
package jp.co.pelvodex.nfc.allinone;

import android.widget.Toast;

/// 送信結果を表示する
class SendSuccessRunnable implements Runnable {

    /// 親
    final StationPostTask owner;

    //------------------------------------------------------------------------------------------
    /// コンストラクタ
    //------------------------------------------------------------------------------------------
    SendSuccessRunnable(StationPostTask v) {
        owner = v;
    }

    /// 実体
    @Override
    public void run() {
        // Toast.makeText needs a thread with a Looper, normally the UI thread.
        Toast.makeText(
                owner.activity,
                owner.activity.getString(R.string.send_msg0021),
                Toast.LENGTH_LONG).show();
    }

}
