/*
 * Runs after a card scan: shows the card info, then either posts a CardPollTask or, in dump-only
 * mode, closes the progress dialog and opens NfcDumpActivity with the log and IDm. PaSoRi readers
 * are reset at the end in both cases.
 */
package jp.co.pelvodex.nfc.allinone;

import android.app.ProgressDialog;
import android.content.Intent;

class ScanFinishTask implements Runnable {
    final MainActivity activity;
    final boolean notify;
    final boolean reconnect;

    /**
     * The first flag becomes reconnect and the second becomes notify.
     */
    ScanFinishTask(MainActivity mainActivity, boolean z, boolean z2) {
        this.activity = mainActivity;
        this.reconnect = z;
        this.notify = z2;
    }

    public void run() {
        this.activity.showCardInfo(this.reconnect);
        if (!MainActivity.dumpOnly) {
            MainActivity.handler.post(new CardPollTask(this));
        } else {
            ProgressDialog dialog = MainActivity.progressDialog;
            if (dialog != null) {
                // dismiss can throw IllegalArgumentException, which is ignored here; the static
                // reference is cleared in either case.
                try {
                    dialog.dismiss();
                } catch (IllegalArgumentException e) {
                }
                MainActivity.progressDialog = null;
            }
            Intent intent = new Intent(this.activity, NfcDumpActivity.class);
            intent.putExtra("dumpdata", MainActivity.logBuffer.toString());
            String str = new String();
            // Builds the IDm as upper-case hex, two digits per byte: bytes 0x01 and 0xAB give
            // "01AB".
            for (int i = 0; i < MainActivity.settings.idm.length; i++) {
                str = str + String.format("%02X", MainActivity.settings.idm[i]);
            }
            intent.putExtra("idm", str);
            this.activity.startActivity(intent);
            // Cleared so that the next scan takes the polling path.
            MainActivity.dumpOnly = false;
            if (MainActivity.alertDialog != null) {
                MainActivity.alertDialog.dismiss();
            }
        }
        if (MainActivity.currentReader.type == MainActivity.ReaderType.PASORI_S956 || MainActivity.currentReader.type == MainActivity.ReaderType.PASORI_PORT100) {
            MainActivity.pasoriReader.reset();
        }
    }
}
