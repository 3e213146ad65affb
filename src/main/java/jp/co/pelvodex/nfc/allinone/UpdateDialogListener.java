/*
 * Dialog listener that, for any button, opens the store details page for the package named by
 * new_package_name. It then finishes MainActivity.instance if there is one and kills the process,
 * so the app exits after every press.
 */
package jp.co.pelvodex.nfc.allinone;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

class UpdateDialogListener implements DialogInterface.OnClickListener {

    final MainActivity activity;

    UpdateDialogListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {

        Intent intent = new Intent(
                "android.intent.action.VIEW",
                Uri.parse("market://details?id=" + activity.getString(R.string.new_package_name))
        );

        // If no app can handle the market link, the failure is printed and the exit still goes
        // ahead.
        try {
            MainActivity.instance.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }

        Activity activity = MainActivity.instance;
        if (activity != null) activity.finish();

        // アプリ終了
        android.os.Process.killProcess(android.os.Process.myPid());
    }
}
