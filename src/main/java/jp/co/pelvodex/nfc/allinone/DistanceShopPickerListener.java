/*
 * Handles a pick in the distance-shop dialog: stores the chosen value in slot 2 of the shared
 * setting array, shows the matching label under the setting's title, saves it to preferences and
 * closes the dialog.
 */
package jp.co.pelvodex.nfc.allinone;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.text.Html;
import android.widget.TextView;

import java.util.List;

class DistanceShopPickerListener implements DialogInterface.OnClickListener {
    final SettingDisplay2Activity activity;

    final String[] values;

    final List list;

    final SharedPreferences preferences;

    DistanceShopPickerListener(SettingDisplay2Activity activity, String[] values,
                                      List list, SharedPreferences preferences) {
        this.activity = activity;
        this.values = values;
        this.list = list;
        this.preferences = preferences;
    }

    public void onClick(DialogInterface dialog, int i) {
        // Slot 2 of the static array is read back below and written to preferences, so it must
        // change first.
        SettingDisplay2Activity.mSettingValues[2] = values[i];

        // タイトルのサブメッセージを更新
        int t = list.indexOf(SettingDisplay2Activity.mSettingValues[2]);
        // The label is taken from entries_distanceshop at the same position i as values, so both
        // arrays must list the options in the same order.
        String[] distanceshopArray = activity.getResources().getStringArray(R.array.entries_distanceshop);
        TextView tv = (TextView) activity.findViewById(R.id.text_setting_distanceshop);
        CharSequence subtitle = Html.fromHtml("<b>" + activity.getString(R.string.setting_distanceshop) + "</b><br>"
                + "<small>" + distanceshopArray[i] + "</small>");
        tv.setText(subtitle);

        // コミット
        preferences.edit().putString("setting_distanceshop", SettingDisplay2Activity.mSettingValues[2]).commit();

        // ダイアログを消す
        if (dialog != null) {
            // An IllegalArgumentException from dismiss is ignored; the value is already saved by
            // then.
            try {
                dialog.dismiss();
            } catch (IllegalArgumentException e) {
                // nop
            }
        }
    }
}
