/*
 * Income spinner of the questionnaire: every pick stores its text in nensyu, sets nensyuUnset only
 * for the first item, then has the activity update its send button.
 */
package jp.co.pelvodex.nfc.allinone;

import android.view.View;
import android.widget.AdapterView;
import android.widget.Spinner;

class EnqueteNensyuListener implements AdapterView.OnItemSelectedListener {
	final QuestionnaireActivity owner;
	EnqueteNensyuListener(QuestionnaireActivity _owner){
		owner = _owner;
	}


	// 年収選択
	@SuppressWarnings("rawtypes")
	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id) {

		Spinner spinner = (Spinner) parent;
		owner.nensyu = (String) spinner.getSelectedItem();

		// Position 0 counts as no answer even though its text is still kept in nensyu.
		if(position == 0){
			owner.answers.nensyuUnset = true;
		} else {
			owner.answers.nensyuUnset = false;
		}

		owner.updateSendButton();

	}

	@Override
	public void onNothingSelected(AdapterView<?> arg0) {
		// 何もしない
	}
}
