/*
 * On each edit of the input field, copies its whole text into the shared static station's name1
 * and asks the activity to refresh the station hint in resultView from name1 and name2; only
 * afterTextChanged acts.
 */
package jp.co.pelvodex.nfc.allinone;

import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.TextView;

class GateBusSearchWatcher implements TextWatcher
{
	final GateBusSendActivity activity;
	final EditText inputText;
	final TextView resultView;
	
	GateBusSearchWatcher(GateBusSendActivity activity, EditText inputText, TextView resultView)
	{
		this.activity = activity;
		this.inputText = inputText;
		this.resultView = resultView;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start,
			int count, int after)
	{
		
	}

	@Override
	public void onTextChanged(CharSequence s, int start,
			int before, int count)
	{
		
	}

	@Override
	public void afterTextChanged(Editable s)
	{
		// The cast requires the field's Editable to be a SpannableStringBuilder; any other
		// Editable type throws ClassCastException here.
		SpannableStringBuilder text = (SpannableStringBuilder)(inputText.getText());
		
		GateBusSendActivity.station.name1 = text.toString();
		activity.showStationHint(GateBusSendActivity.station.name1, 
				GateBusSendActivity.station.name2, this.resultView);
	}
}
