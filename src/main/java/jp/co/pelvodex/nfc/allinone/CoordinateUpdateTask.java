/*
 * Puts a coordinate string into AppHelper's shared coordinate field when that field exists and
 * shows a long toast. Otherwise it opens the nearby-shop lookup with the string through
 * MainActivity.nfcReader. Null or empty coordinates do nothing.
 */
package jp.co.pelvodex.nfc.allinone;

import android.widget.Toast;

class CoordinateUpdateTask implements Runnable {
    final ResultCallback callback;
    final String coordinates;

    CoordinateUpdateTask(ResultCallback resultCallback, String str) {
        this.callback = resultCallback;
        this.coordinates = str;
    }

    @Override // java.lang.Runnable
    public void run() {
        if (this.coordinates != null && !this.coordinates.isEmpty()) {
            if (AppHelper.coordinateEdit != null) {
                AppHelper.coordinateEdit.setHint("xx.xxxxxx, xxx.xxxxxx");
                AppHelper.coordinateEdit.setText(this.coordinates);
                Toast.makeText(AppHelper.activity, AppHelper.activity.getString(R.string.send_msg0806), 1).show();
                return;
            }
            MainActivity.nfcReader.openNearbyShop(this.coordinates);
        }
    }
}
