/*
 * Hobby spinner of the questionnaire: the selected text goes into hobby, hobbyUnset follows
 * whether the first item was picked, and updateSendButton runs after every pick.
 */
package jp.co.pelvodex.nfc.allinone;

import android.view.View;
import android.widget.AdapterView;
import android.widget.Spinner;

/*
	Spinner（\u30B9\u30D4\u30CA\u30FC\u3001\u30B3\u30F3\u30DC\u30DC\u30C3\u30AF\u30B9\uFF09
	の選択項目選択毎のアクションリスナー
*/
class EnqueteSpinnerSelectionListener implements AdapterView.OnItemSelectedListener
{
	final QuestionnaireActivity questionnaireActivity;

	EnqueteSpinnerSelectionListener(QuestionnaireActivity questionnaireActivity)
	{
		this.questionnaireActivity = questionnaireActivity;
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
	{
		Spinner spinner = (Spinner) parent;
		// Stored for every position, position 0 included, so the placeholder text reaches hobby;
		// only hobbyUnset tells the two apart.
		questionnaireActivity.hobby = (String) spinner.getSelectedItem();

		// 初期値が選択された場合は未入力扱い
		if (position == 0) {
			questionnaireActivity.answers.hobbyUnset = true;
		} else {
			questionnaireActivity.answers.hobbyUnset = false;
		}
		questionnaireActivity.updateSendButton();
	}


	@Override
	public void onNothingSelected(AdapterView<?> parent)
	{
		// 何も選択されなかった場合は何もしない
	}

}
