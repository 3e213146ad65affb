/*
 * Binds a SimpleAdapter value to its view by casting the view to TextView and setting its text
 * from any CharSequence, including String. For any other data it sets nothing but still returns
 * true, so the adapter does no default binding for it.
 */
package jp.co.pelvodex.nfc.allinone;

import android.view.View;
import android.widget.SimpleAdapter;
import android.widget.TextView;

class SalesViewBinder implements SimpleAdapter.ViewBinder {
    final SalesSelectActivity activity;
    SalesViewBinder(SalesSelectActivity activity) {
        this.activity = activity;
    }
    @Override
    public boolean setViewValue(View view, Object data, String textRepresentation) {
        TextView label = (TextView)view;
        CharSequence seq;
        if (data instanceof CharSequence) {
            seq = (CharSequence)data;
        } else if (data instanceof String) {
            seq = (String)data;
        } else {
            return true;
        }
        label.setText(seq);
        return true;
    }
}
