package jp.co.pelvodex.nfc.allinone;

import android.widget.Toast;

// メッセージトースト表示Runnable
class SendMsgToastRunnable implements Runnable {
    /**
     * The toast uses the static AppActivity.activity, not this field. Run it on a Looper thread.
     */
    final AppActivity activity;

    // コンストラクタ
    SendMsgToastRunnable(AppActivity activity) {
        super();

        // 親Activityを設定
        this.activity = activity;
    }


    // スレッド実処理
    @Override
    public void run() {
        // トースト表示
        Toast.makeText(AppActivity.activity, AppActivity.activity.getString(R.string.send_msg0030), Toast.LENGTH_LONG).show();
    }
}
