package jp.co.pelvodex.nfc.allinone;

import android.widget.Toast;

class ToastRunnable3 implements Runnable {
    final SendTask activity;

    ToastRunnable3(SendTask activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // Uses the static SendTask.mainActivity, not the held field. Toast needs a Looper thread,
        // so run this on the UI thread.
        Toast.makeText(SendTask.mainActivity, SendTask.mainActivity.getString(R.string.send_msg0030), Toast.LENGTH_LONG).show();
    }
}
