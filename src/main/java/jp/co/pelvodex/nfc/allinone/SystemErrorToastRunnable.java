/*
 * Shows a long toast with the system-error message on MainActivity.instance; Toast needs a looper
 * thread.
 */
package jp.co.pelvodex.nfc.allinone;

import android.widget.Toast;

class SystemErrorToastRunnable implements Runnable {

	final MainActivity activity;
	
	SystemErrorToastRunnable(MainActivity activity_) {
		activity = activity_;
	}
	
	public void run() {

		Toast.makeText(MainActivity.instance, activity.getString(R.string.msg_systemerror),
				Toast.LENGTH_LONG).show();
	}
}
