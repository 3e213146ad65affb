/*
 * Runnable that shows the send_msg0030 string as a long toast through CogcaHistoryTask's static
 * mainActivity, so that field must be set before it runs.
 */
package jp.co.pelvodex.nfc.allinone;

import android.widget.Toast;

class ToastRunnable implements Runnable {

    final CogcaHistoryTask owner;

    ToastRunnable(CogcaHistoryTask task) {
        owner = task;
    }

    @Override
    public void run() {
        Toast.makeText(CogcaHistoryTask.mainActivity, CogcaHistoryTask.mainActivity.getString(R.string.send_msg0030), Toast.LENGTH_LONG).show();
    }
}
