/*
 * Dialog button listener that hides the soft keyboard for the edit text, shows a waiting toast,
 * and posts UpdateTextRunnable two seconds later.
 */
package jp.co.pelvodex.nfc.allinone;

import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

class WaitDialogClickListener implements DialogInterface.OnClickListener {
    final AppHelper helper;
    final EditText editView;

    WaitDialogClickListener(AppHelper helper, EditText editText) {
        this.helper = helper;
        this.editView = editText;
    }

    public void onClick(DialogInterface dialog, int which) {
        ((InputMethodManager) AppHelper.activity.getSystemService("input_method")).hideSoftInputFromWindow(this.editView.getWindowToken(), 2);
        Toast.makeText(AppHelper.activity, AppHelper.activity.getString(R.string.text_waiting), 0).show();
        // A Handler on the main looper runs UpdateTextRunnable on the UI thread, 2000 ms after the
        // click.
        new Handler(Looper.getMainLooper()).postDelayed(new UpdateTextRunnable(this), 2000);
    }
}
