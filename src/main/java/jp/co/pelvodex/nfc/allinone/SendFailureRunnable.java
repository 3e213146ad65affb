/*
 * Re-enables the send button on the StationPostTask's activity and shows the send_msg0030 toast,
 * so the user can send again. run touches a view and a toast, so it must run on the UI thread, and
 * that activity's layout must contain buttonSend or setEnabled is called on null.
 */
package jp.co.pelvodex.nfc.allinone;

import android.widget.Button;
import android.widget.Toast;

/// 送信結果を表示する
class SendFailureRunnable implements Runnable {

    /// 親
    final StationPostTask owner;

    //------------------------------------------------------------------------------------------
    /// コンストラクタ
    //------------------------------------------------------------------------------------------
    SendFailureRunnable(StationPostTask v) {
        owner = v;
    }

    /// 実体
    @Override
    public void run() {
        // 送信ボタンを有効に戻す
        ((Button)owner.activity.findViewById(R.id.buttonSend)).setEnabled(true);

        // 送信結果
        Toast.makeText(
                owner.activity,
                owner.activity.getString(R.string.send_msg0030),
                Toast.LENGTH_LONG).show();
    }

}
