/*
 * Opens QuestionnaireActivity when the dialog button it is set on is pressed.
 */
package jp.co.pelvodex.nfc.allinone;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;

class QuestionnaireClickListener implements DialogInterface.OnClickListener {
    final AppHelper owner;
    final Activity activity;

    QuestionnaireClickListener(AppHelper owner, Activity activity) {
        this.owner = owner;
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {

        // The intent is built from the activity given to the constructor, but it is started
        // through the static AppHelper.activity.
        Intent intent = new Intent(activity, QuestionnaireActivity.class);
        // QuestionnaireActivity を起動する。
        AppHelper.activity.startActivity(intent);
    }
}
