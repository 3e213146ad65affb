/*
 * Dialog handler: any choice shows a long toast with the info_unknown_felicalite text when the
 * fragment is still attached to an activity. It then logs "unknown Octopus" under the AllInOne tag
 * in every case.
 */
package jp.co.pelvodex.nfc.allinone;

import android.content.DialogInterface;
import android.util.Log;
import android.widget.Toast;

class UnknownOctopusClickListener implements DialogInterface.OnClickListener {

final CardInfoFragment fragment;

UnknownOctopusClickListener(CardInfoFragment fragment) {

    this.fragment = fragment;
}

// ダイアログの項目がタップされた時の処理
@Override
public void onClick(DialogInterface dialog, int which) {

    MainActivity activity = (MainActivity) fragment.getActivity();
    if (activity != null) {
        Toast.makeText(activity, fragment.getString(R.string.info_unknown_felicalite), Toast.LENGTH_LONG).show();
    }

    Log.e("AllInOne", "unknown Octopus");
}

}
