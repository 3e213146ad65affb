/*
 * Shows the text_nurupo string as a long toast on MainActivity.instance, using the held activity
 * for the string lookup.
 */
package jp.co.pelvodex.nfc.allinone;

import android.widget.Toast;

class ShowNurupoToastRunnable implements Runnable { 
	final MainActivity activity;
	ShowNurupoToastRunnable(MainActivity p) {
		this.activity = p;
	}
	public void run() {
		Toast.makeText(MainActivity.instance, activity.getString(R.string.text_nurupo), Toast.LENGTH_LONG).show();
	}
}
