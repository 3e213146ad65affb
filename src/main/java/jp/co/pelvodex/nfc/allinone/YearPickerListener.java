/*
 * Handles a pick in the year dialog: stores the picked row index as a string in slot 1 of the
 * shared setting array, shows that row's label under the setting title, saves it as setting_year
 * and closes the dialog.
 */
package jp.co.pelvodex.nfc.allinone;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.text.Html;
import android.widget.TextView;

class YearPickerListener implements DialogInterface.OnClickListener {
    final SettingDisplay2Activity activity;

    final SharedPreferences preferences;

    YearPickerListener(SettingDisplay2Activity activity, SharedPreferences preferences) {
        this.activity = activity;
        this.preferences = preferences;
    }

    public void onClick(DialogInterface dialog, int which) {
        // The index is stored as text and parsed back below, so picking the third row stores "2"
        // and shows entries_list_year[2].
        SettingDisplay2Activity.mSettingValues[1] = Integer.toString(which);

        // タイトルのサブメッセージを更新
        String[] yearArray = activity.getResources().getStringArray(R.array.entries_list_year);
        int k = MainActivity.nfcReader.toInt(SettingDisplay2Activity.mSettingValues[1]);
        TextView tv = (TextView) activity.findViewById(R.id.text_setting_dispyear);
        CharSequence subtitle = Html.fromHtml("<b>" + activity.getString(R.string.setting_dispyear) + "</b><br>"
                + "<small>" + yearArray[k] + "</small>");
        tv.setText(subtitle);

        // コミット
        preferences.edit().putString("setting_year", SettingDisplay2Activity.mSettingValues[1]).commit();

        // ダイアログを消す
        if (dialog != null) {
            // An IllegalArgumentException from dismiss is ignored; the setting is saved before
            // this point.
            try {
                dialog.dismiss();
            } catch (IllegalArgumentException e) {
                // nop
            }
        }
    }
}
