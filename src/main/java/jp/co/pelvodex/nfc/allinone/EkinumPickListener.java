/*
 * Handles a pick in the station-number setting dialog. It stores the chosen index as a string in
 * slot 0 of a shared static settings array, shows the matching entry under the setting title,
 * persists it under "setting_ekinum", and closes the dialog.
 */
package jp.co.pelvodex.nfc.allinone;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.text.Html;
import android.widget.TextView;

class EkinumPickListener implements DialogInterface.OnClickListener {
    final SettingDisplay2Activity activity;
    final SharedPreferences prefs;

    EkinumPickListener(SettingDisplay2Activity owner, SharedPreferences prefs) {
        this.activity = owner;
        this.prefs = prefs;
    }
    
    @Override
    public void onClick(DialogInterface dialog, int which) {
        // which is the tapped row's index, so row 2 is stored as "2" and then read back to choose
        // the entry shown below.
        SettingDisplay2Activity.mSettingValues[0] = Integer.toString(which);
        String[] entries = activity.getResources().getStringArray(R.array.entries_list_ekinum);
        
        ((TextView) activity.findViewById(R.id.text_setting_ekinum)).setText(Html.fromHtml("<b>" + activity.getString(R.string.setting_dispekinum) + "</b><br><small>" + entries[MainActivity.nfcReader.toInt(SettingDisplay2Activity.mSettingValues[0])] + "</small>"));
        // commit writes synchronously, so the value is stored before the dialog is dismissed.
        prefs.edit().putString("setting_ekinum", SettingDisplay2Activity.mSettingValues[0]).commit();
        if (dialog != null) {
            try {
                // An IllegalArgumentException from dismiss is swallowed; the value has already
                // been saved by then.
                dialog.dismiss();
            } catch (IllegalArgumentException e) {
            }
        }
    }
}
