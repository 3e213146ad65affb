/*
 * Area spinner of the questionnaire: a selection stores its text in area, sets areaUnset only for
 * position 0, then asks the activity to update the send button.
 */
package jp.co.pelvodex.nfc.allinone;

import android.view.View;
import android.widget.AdapterView;
import android.widget.Spinner;

class EnqueteSpinnerListener implements AdapterView.OnItemSelectedListener {
	final QuestionnaireActivity activity;

	EnqueteSpinnerListener(QuestionnaireActivity activity_) {
		activity = activity_;
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		Spinner spinner = (Spinner)parent;
		activity.area = (String)spinner.getSelectedItem();
		activity.answers.areaUnset = (position == 0);
		activity.updateSendButton();
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}
}
