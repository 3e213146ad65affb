/*
 * Reports an unrecognised card picked in a dialog, for any button: it shows a long toast with a
 * resource message and logs an error under the tag AllInOne.
 */
package jp.co.pelvodex.nfc.allinone;

import android.content.DialogInterface;
import android.util.Log;
import android.widget.Toast;

class UnknownFelicaLiteClickListener implements DialogInterface.OnClickListener {

    final CardInfoFragment host;

    UnknownFelicaLiteClickListener(CardInfoFragment host) {
        this.host = host;
    }
    @Override
    public void onClick(DialogInterface dialog, int which) {
        MainActivity parent = (MainActivity) host.getActivity();
        // The toast is skipped when getActivity() gives null, but the error is always logged.
        if(parent != null) {
            // The message is read through the fragment's getString, and the toast uses the
            // activity as its context.
            Toast.makeText(parent, host.getString(R.string.info_unknown_felicalite), Toast.LENGTH_LONG).show();
        }
        Log.e("AllInOne", "unknown FeliCa Lite");
    }
}
