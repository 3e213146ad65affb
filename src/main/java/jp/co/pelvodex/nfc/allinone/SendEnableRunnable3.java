package jp.co.pelvodex.nfc.allinone;

import android.widget.Button;
import android.widget.Toast;

class SendEnableRunnable3 implements Runnable {

	final SendTask task;

	SendEnableRunnable3(SendTask sendTask) {
		this.task = sendTask;
	}

	@Override
	public void run() {
		// Uses SendTask's static activity rather than the task field. It re-enables sending and
		// shows a long toast.
		final Button buttonSend = (Button)SendTask.activity.findViewById(R.id.buttonSend);
		buttonSend.setEnabled(true);
		Toast.makeText(SendTask.activity, SendTask.activity.getString(R.string.send_msg0030), Toast.LENGTH_LONG).show();
	}
}
