/*
 * Dialog button handler that starts SettingDisplay2Activity from the activity held by the given
 * TrainCardSalesDialog; the dialog and button index are not read.
 */
package jp.co.pelvodex.nfc.allinone;

import android.content.DialogInterface;
import android.content.Intent;

class OpenSettingClickListener implements DialogInterface.OnClickListener
{
    final TrainCardSalesDialog info;
    OpenSettingClickListener ( TrainCardSalesDialog info )
    {
        this.info = info;
    }
    @Override
    public void onClick ( DialogInterface dialog, int which )
    {
        Intent intent;
        intent = new Intent ( info.activity, SettingDisplay2Activity.class );
        info.activity.startActivity ( intent );
    }
}
