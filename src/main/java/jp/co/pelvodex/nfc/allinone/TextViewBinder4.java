/*
 * Binds list data into TextViews for a SimpleAdapter in the history fragment, setting text data
 * directly and leaving the view alone for other data.
 */
package jp.co.pelvodex.nfc.allinone;

import android.view.View;
import android.widget.SimpleAdapter;
import android.widget.TextView;

class TextViewBinder4 implements SimpleAdapter.ViewBinder {
    final HistoryFragment owner;

    TextViewBinder4(HistoryFragment owner) {
        this.owner = owner;
    }

    @Override
    public boolean setViewValue(View view, Object data, String textRepresentation) {
        // Every bound view is cast to TextView, so binding to another view type throws
        // ClassCastException.
        TextView textView = (TextView) view;
        if (data instanceof CharSequence) {
            textView.setText((CharSequence) data);
        } else if (data instanceof String) {
            textView.setText((String) data);
        } else {
            // Returning true tells SimpleAdapter the view is handled, so it does no binding of its
            // own.
            return true;
        }

        return true;
    }
}
