/*
 * SimpleAdapter binder that sets CharSequence data, String included, as the view's text. It
 * returns true so the adapter skips its own binding, and any other data type leaves the text
 * unchanged. Every bound view must be a TextView, or the cast fails.
 */
package jp.co.pelvodex.nfc.allinone;

import android.view.View;
import android.widget.SimpleAdapter;
import android.widget.TextView;

class StationViewBinder implements SimpleAdapter.ViewBinder {

    final GateSelectActivity activity;

    StationViewBinder(GateSelectActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean setViewValue(View view, Object data, String textRepresentation) {
        TextView textView = (TextView) view;

        if (data instanceof CharSequence) {
            CharSequence cs = (CharSequence) data;
            textView.setText(cs);
        }
        else if (data instanceof String) {
            String s = (String) data;
            textView.setText(s);
        }

        return true;
    }
}
