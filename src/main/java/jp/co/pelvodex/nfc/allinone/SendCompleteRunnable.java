/*
 * Re-enables the send button on the activity held by the given BusGateTask and shows a long toast
 * with the completion message; because it touches views, it has to run on the UI thread.
 */
package jp.co.pelvodex.nfc.allinone;

import android.widget.Button;
import android.widget.Toast;

/**
 * 送信ボタンを再度有効にしてメッセージを表示
 */
/*package*/ class SendCompleteRunnable implements Runnable
{
    /**
     * コンストラクタ
     * @param inst インスタンス
     */
    /*package*/ SendCompleteRunnable(BusGateTask inst)
    {
        this.activity = inst;
    }

    /** 実行 */
    @Override
    public void run()
    {
        ((Button)activity.activity.findViewById(R.id.buttonSend)).setEnabled(true);
        Toast.makeText(activity.activity, activity.activity.getString(R.string.send_msg0030), Toast.LENGTH_LONG).show();
    }
    final BusGateTask activity;
}
