/*
 * Shows the send_msg0030 string as a long toast, with the static CogcaHistoryTask.mainActivity as
 * context.
 */
package jp.co.pelvodex.nfc.allinone;

import android.widget.Toast;

class SendToastRunnable implements Runnable { 
	
	final CogcaHistoryTask activity;
	SendToastRunnable(CogcaHistoryTask pActivity) {
		this.activity = pActivity;
	}
	public void run() {
		Toast.makeText(CogcaHistoryTask.mainActivity, CogcaHistoryTask.mainActivity.getString(R.string.send_msg0030), Toast.LENGTH_LONG).show();
	}
}
