/*
 * Keeps the questionnaire's age answer in step with its spinner: each selection stores the shown
 * text in nenrei, flags item 0 as unanswered, then asks the activity to re-evaluate the send
 * button.
 */
package jp.co.pelvodex.nfc.allinone;

import android.view.View;
import android.widget.AdapterView;
import android.widget.Spinner;

/// アンケート年齢選択肢があるスピナ
class EnqueteChoiceListener implements AdapterView.OnItemSelectedListener {
    /// アクティビティ
    final QuestionnaireActivity activity;

    //------------------------------------------------------------------------------------------
    /// コンストラクタ
    /// @param    actv    アクティビティ
    //------------------------------------------------------------------------------------------
    EnqueteChoiceListener(QuestionnaireActivity actv) {
        activity = actv;
    }

    // item = AdapterView.SelectedItem, v = AdapterView.SelectedView, position = 0..n, id = position
    @Override
    public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
        // Casts to Spinner, so attaching this listener to another AdapterView would throw
        // ClassCastException.
        Spinner spinner = (Spinner)parent;
        // Item 0 is stored as well, so nenrei holds the placeholder text whenever nenreiUnset is
        // true.
        activity.nenrei = (String)spinner.getSelectedItem();

        // 先頭(未選択)が選ばれているか
        activity.answers.nenreiUnset = (position == 0);

        // 送信ボタンの有効／無効
        activity.updateSendButton();
    }

    // none
    @Override
    public void onNothingSelected(AdapterView<?> parent) {}

}
