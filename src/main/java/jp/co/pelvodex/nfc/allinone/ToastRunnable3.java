package jp.co.pelvodex.nfc.allinone;

import android.widget.Toast;

class ToastRunnable3 implements Runnable {
    final SalesPostTask activity;

    ToastRunnable3(SalesPostTask activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // Toast needs a Looper thread, so run this on the UI thread.
        Toast.makeText(activity.activity, activity.activity.getString(R.string.send_msg0030), Toast.LENGTH_LONG).show();
    }
}
