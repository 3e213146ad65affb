/*
 * Spinner listener for the questionnaire's usewari answer: stores the chosen text, marks it unset
 * for position 0, then has the activity refresh its send button.
 */
package jp.co.pelvodex.nfc.allinone;

import android.view.View;
import android.widget.AdapterView;
import android.widget.Spinner;

class EnqueteUsewariListener implements AdapterView.OnItemSelectedListener {
    final QuestionnaireActivity activity;

    EnqueteUsewariListener(QuestionnaireActivity paramQuestionnaireActivity) {
        this.activity = paramQuestionnaireActivity;
    }

    @Override
    public void onItemSelected(AdapterView<?> paramAdapterView, View paramView, int paramInt, long paramLong) {
        Spinner localSpinner = (Spinner) paramAdapterView;
        this.activity.usewari = ((String) localSpinner.getSelectedItem());
        QuestionnaireActivity.AnswerState answerState = this.activity.answers;
        // Starts as answered; only paramInt 0, the first item, makes it unset, so picking item 2
        // gives false.
        boolean bool = false;
        if (paramInt == 0) {
            bool = true;
        }
        answerState.usewariUnset = bool;
        this.activity.updateSendButton();
    }

    @Override
    public void onNothingSelected(AdapterView<?> paramAdapterView) {
    }
}
