package jp.co.pelvodex.nfc.allinone;

import android.widget.Toast;

// Premium版メッセージトースト表示Runnable
class PremiumPreMsgToastRunnable implements Runnable {
    /**
     * The toast uses the static FormSubmitTask.activity, not this field. Run it on a Looper thread
     * such as the UI thread.
     */
    final FormSubmitTask activity;

    // コンストラクタ
    PremiumPreMsgToastRunnable(FormSubmitTask activity) {
        super();

        // 親Activityを設定
        this.activity = activity;
    }

    // スレッド実処理
    @Override
    public void run() {
        // トースト表示
        Toast.makeText(FormSubmitTask.activity, FormSubmitTask.activity.getString(R.string.premium_pre_msg_310), Toast.LENGTH_LONG).show();
    }
}
