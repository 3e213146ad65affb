/*
 * Shows the network import dialog when run. OK passes control to LicenseClickListener, and the
 * cancel button has no listener, so it only closes the dialog.
 */
package jp.co.pelvodex.nfc.allinone;

import android.app.AlertDialog;
import android.text.Html;

class NetImportDialogRunnable implements Runnable {
    final MainActivity activity;

    NetImportDialogRunnable(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // The message resource keeps its tags escaped; &lt; and &gt; are restored so Html.fromHtml
        // renders them as markup.
        new AlertDialog.Builder(MainActivity.instance).setCustomTitle(MainActivity.nfcReader.createTitleView(MainActivity.instance, activity.getString(R.string.msg_net_import1))).setMessage(Html.fromHtml(activity.getString(R.string.msg_net_import2).replaceAll("&lt;", "<").replaceAll("&gt;", ">"))).setPositiveButton("OK", new LicenseClickListener(this)).setNegativeButton(activity.getString(R.string.text_cancel), null).show();
    }
}
