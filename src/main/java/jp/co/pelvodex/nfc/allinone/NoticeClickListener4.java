/*
 * On click, opens a notice dialog that shows resource messages together with the current coin
 * count and coin limit from the static nfcReader.
 */
package jp.co.pelvodex.nfc.allinone;

import android.app.AlertDialog;
import android.text.Html;
import android.view.View;

class NoticeClickListener4 implements View.OnClickListener {

    final MainActivity activity;
    final MainActivity.IconImageGetter imageGetter;

    NoticeClickListener4(MainActivity activity, MainActivity.IconImageGetter imageGetter) {
        this.activity = activity;
        this.imageGetter = imageGetter;
    }
    @Override
    public void onClick(View v) {

        // The message is HTML: <big> wraps the whole text and <br> breaks lines. Resource strings
        // added here are parsed as markup too, and imageGetter resolves any <img> tags in them.
        String msg = "<big>" + activity.getString(R.string.msg_start5) + "<br>";
        msg += activity.getString(R.string.msg_start9) + "<br><br>";
        msg += activity.getString(R.string.msg_coin_msg1) + MainActivity.nfcReader.getCoinCount();
        msg += activity.getString(R.string.msg_coin_msg2) + MainActivity.nfcReader.getCoinLimit();
        msg += activity.getString(R.string.msg_coin_msg3) + "</big>";

        AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.instance);
        builder.setCustomTitle(MainActivity.nfcReader.createTitleView(
                MainActivity.instance, activity.getString(R.string.text_oshirase)));
        builder.setMessage(Html.fromHtml(msg, imageGetter, null));
        // The OK button has no listener, so tapping it only closes the dialog.
        builder.setPositiveButton("OK", null);
        builder.show();
    }
}
