/*
 * Shows the send_msg0021 string as a long toast, using the task's activity as context.
 */
package jp.co.pelvodex.nfc.allinone;

import android.widget.Toast;

class ToastRunnable4 implements Runnable{
	final SalesPostTask task;
	ToastRunnable4(SalesPostTask task){
		this.task=task;
	}
	@Override
	public void run(){
		Toast.makeText(task.activity, task.activity.getString(R.string.send_msg0021), Toast.LENGTH_LONG).show();
	}
}
