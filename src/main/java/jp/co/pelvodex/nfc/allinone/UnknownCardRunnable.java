/*
 * Posted work that sets MainActivity.unknownCardShown and then shows the unknown-card message as a
 * long toast on the current MainActivity instance.
 */
package jp.co.pelvodex.nfc.allinone;

import android.widget.Toast;

class UnknownCardRunnable implements Runnable {

    final MainActivity activity;

    UnknownCardRunnable(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {

        MainActivity.unknownCardShown = true;
        Toast.makeText(MainActivity.instance,
                activity.getString(R.string.info_unknown_zangaku_card), Toast.LENGTH_LONG).show();
    }
}
