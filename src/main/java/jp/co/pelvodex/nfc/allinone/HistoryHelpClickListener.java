/*
 * Click listener that opens the address held in the url_teiki string resource with an ACTION_VIEW
 * intent started from the stored activity.
 */
package jp.co.pelvodex.nfc.allinone;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

// 定期券のURLを開く
class HistoryHelpClickListener implements View.OnClickListener {
    final HistorySelectActivity activity;

    HistoryHelpClickListener(HistorySelectActivity activity) {
        this.activity = activity;
    }

    public void onClick(View v) {
        final Uri uri = Uri.parse(activity.getString(R.string.url_teiki));
        final Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        // If no installed app handles the intent, startActivity throws ActivityNotFoundException.
        activity.startActivity(intent);
    }
}
