/*
 * Closes the app from a dialog: Back or Search finishes the main activity, if one is set, and then
 * kills this process.
 */
package jp.co.pelvodex.nfc.allinone;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Process;
import android.view.KeyEvent;

class ExitKeyListener implements DialogInterface.OnKeyListener {

    /// 親アクティビティ
    final MainActivity activity;

    //------------------------------------------------------------------------------------------
    /// コンストラクタ
    //------------------------------------------------------------------------------------------
    ExitKeyListener(MainActivity actv) {
        activity = actv;
    }

    /// バックキー・検索キーでアプリを終了する
    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        // The key action isn't checked, so the first event of either key, normally the press,
        // triggers the exit.
        switch(keyCode) {
            case KeyEvent.KEYCODE_BACK:
            case KeyEvent.KEYCODE_SEARCH:
                /// 主画面を止める
                Activity main = MainActivity.instance;
                if (main != null) {
                    main.finish();
                }

                /// プロセスを強制終了する
                Process.killProcess(Process.myPid());
                return true;
        }
        // Any other key returns false so the dialog handles it as usual.
        return false;
    }

}
