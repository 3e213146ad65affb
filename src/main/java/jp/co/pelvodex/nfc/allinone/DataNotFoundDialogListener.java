/*
 * On a click, shows a dialog saying that no data was found. The title view is built by
 * MainActivity's static helper, and the single OK button only dismisses the dialog.
 */
package jp.co.pelvodex.nfc.allinone;

import android.app.AlertDialog;
import android.view.View;

class DataNotFoundDialogListener implements View.OnClickListener {
    final MainActivity activity;

    DataNotFoundDialogListener(MainActivity activity) {
        this.activity = activity;
    }
    @Override
    public void onClick(View v) {
        // Reads the static MainActivity.instance and nfcReader instead of the stored activity, so
        // both must be set when the click happens.
        new AlertDialog.Builder(MainActivity.instance)
                .setCustomTitle(
                        MainActivity.nfcReader.createTitleView(
                                MainActivity.instance,
                                MainActivity.instance.getString(R.string.info_datanotfound1)
                                )
                        )
                .setMessage(MainActivity.instance.getString(R.string.info_datanotfound2))
                .setPositiveButton("OK", null)
                .show();
    }

}
