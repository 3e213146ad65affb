/*
 * On a click, starts trial mode when the activity's ad controller allows it. Otherwise it shows a
 * dialog titled with the formatted trial-mode label, with the msg_start6 message and an OK button
 * that only dismisses it.
 */
package jp.co.pelvodex.nfc.allinone;

import android.app.AlertDialog;
import android.view.View;

class TrialModeClickListener implements View.OnClickListener {
    final MainActivity activity;

    TrialModeClickListener(MainActivity activity) {
        this.activity = activity;
    }
    @Override
    public void onClick(View v) {
        if (this.activity.adController.canStart()) {
            this.activity.adController.start();
        }
        else {
            // The dialog is attached to MainActivity.instance, while the label text comes from the
            // stored activity.
            new AlertDialog.Builder(MainActivity.instance)
                    .setCustomTitle(
                            MainActivity.nfcReader.createTitleView(
                                    MainActivity.instance,
                                    MainActivity.nfcReader.formatTitle(this.activity.getString(R.string.label_trialmode))
                                    )
                            )
                    .setMessage(R.string.msg_start6)
                    .setPositiveButton("OK", null)
                    .show();
        }
    }

}
