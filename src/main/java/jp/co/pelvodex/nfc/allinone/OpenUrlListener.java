/*
 * On click, opens the URL that MainActivity.adHelper currently reports with an ACTION_VIEW intent,
 * letting the system choose the app that handles it.
 */
package jp.co.pelvodex.nfc.allinone;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

class OpenUrlListener implements View.OnClickListener {
    final MainActivity activity;

    OpenUrlListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        String url = MainActivity.adHelper.getCurrentUrl();
        Uri uri = Uri.parse(url);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        activity.startActivity(intent);
    }
}
