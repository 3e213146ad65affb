/*
 * Runnable that, when run, re-enables the send button on the activity held by a StationPostTask
 * and shows a long toast with the send_msg0030 message.
 */
package jp.co.pelvodex.nfc.allinone;

import android.widget.Button;
import android.widget.Toast;

class ExceptionRunnable implements Runnable {

	final StationPostTask owner;

	ExceptionRunnable(StationPostTask s){
		owner = s;
	}

	@Override
	public void run() {
		((Button)owner.activity.findViewById(R.id.buttonSend)).setEnabled(true);
		Toast.makeText(owner.activity, owner.activity.getString(R.string.send_msg0030), Toast.LENGTH_LONG).show();
	}

}
