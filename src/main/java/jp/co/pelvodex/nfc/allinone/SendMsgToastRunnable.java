package jp.co.pelvodex.nfc.allinone;

import android.widget.Toast;

// メッセージトースト表示Runnable
class SendMsgToastRunnable implements Runnable {
    /**
     * The toast uses the static FormSubmitTask.activity, not this field. Run it on a Looper thread.
     */
    final FormSubmitTask activity;

    // コンストラクタ
    SendMsgToastRunnable(FormSubmitTask activity) {
        super();

        // 親Activityを設定
        this.activity = activity;
    }


    // スレッド実処理
    @Override
    public void run() {
        // トースト表示
        Toast.makeText(FormSubmitTask.activity, FormSubmitTask.activity.getString(R.string.send_msg0030), Toast.LENGTH_LONG).show();
    }
}
