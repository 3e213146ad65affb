/*
 * Job spinner of the questionnaire: a selection copies its text into job and marks the answer
 * unset while position 0 is chosen.
 */
package jp.co.pelvodex.nfc.allinone;

import android.view.View;
import android.widget.AdapterView;
import android.widget.Spinner;

class EnqueteJobListener implements AdapterView.OnItemSelectedListener {

    final QuestionnaireActivity activity;

    EnqueteJobListener(QuestionnaireActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view,
                               int position, long id) {
        Spinner spinner = (Spinner) parent;
        String item = (String) spinner.getSelectedItem();
        activity.job = item;
        // The flag is set before updateSendButton is called, so the button is recomputed from the
        // new state.
        activity.answers.jobUnset = position == 0;
        activity.updateSendButton();
    }

    @Override
    public void onNothingSelected(AdapterView<?> arg0) {
    }
}
