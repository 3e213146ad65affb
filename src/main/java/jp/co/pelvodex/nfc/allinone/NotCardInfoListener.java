/*
 * On click, shows an alert whose custom title is built by the holder's createTitleView from
 * info_not_card1 and whose message joins info_not_card2 and info_not_card3.
 */
package jp.co.pelvodex.nfc.allinone;

import android.app.AlertDialog;
import android.view.View;

class NotCardInfoListener implements View.OnClickListener {
    final AppHelper activity;

    NotCardInfoListener(AppHelper activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        String title = AppHelper.activity.getString(R.string.info_not_card1);
        View titleView = activity.createTitleView(AppHelper.activity, title);
        // The two parts are joined with nothing between them, so any line break or space has to be
        // in the resources.
        String message = AppHelper.activity.getString(R.string.info_not_card2)
                + AppHelper.activity.getString(R.string.info_not_card3);

        // The dialog uses AppHelper.activity as its context. OK only closes it.
        new AlertDialog.Builder(AppHelper.activity)
                .setCustomTitle(titleView)
                .setMessage(message)
                .setPositiveButton("OK", null)
                .show();
    }
}
