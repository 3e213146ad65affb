/*
 * Dialog button listener that hides the soft keyboard for the input field, shows a short waiting
 * toast on the static AppHelper.activity, and two seconds later runs an InputTextSaveTask wrapping
 * this listener.
 */
package jp.co.pelvodex.nfc.allinone;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

class WaitingClickListener implements DialogInterface.OnClickListener
{
	final AppHelper owner;
	final EditText inputText;
	
	WaitingClickListener(AppHelper owner, EditText inputText)
	{
		this.owner = owner;
		this.inputText = inputText;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int id) 
	{
		InputMethodManager imm = (InputMethodManager)AppHelper.activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(inputText.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		Toast.makeText(AppHelper.activity, AppHelper.activity.getString(R.string.text_waiting), Toast.LENGTH_SHORT).show();
		
		// The handler is bound to the main looper, so the save task runs on the main thread after
		// 2000 ms whatever thread calls onClick.
		new Handler(Looper.getMainLooper()).postDelayed(new InputTextSaveTask(this), 2000);        
	}
}
