/*
 * Runs with a SalesPostTask and uses its activity to find buttonSend and show send_msg0030.
 * Because it touches views, it must run on the UI thread.
 */
package jp.co.pelvodex.nfc.allinone;

import android.widget.Button;
import android.widget.Toast;

class SendEnableRunnable3 implements Runnable {

	final SalesPostTask task;

	SendEnableRunnable3(SalesPostTask sendTask) {
		this.task = sendTask;
	}

	@Override
	public void run() {
		// Re-enables sending and shows a long toast.
		final Button buttonSend = (Button)task.activity.findViewById(R.id.buttonSend);
		buttonSend.setEnabled(true);
		Toast.makeText(task.activity, task.activity.getString(R.string.send_msg0030), Toast.LENGTH_LONG).show();
	}
}
