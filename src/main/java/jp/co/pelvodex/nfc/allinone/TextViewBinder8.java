/*
 * Binds list values into text views. Any CharSequence, String included, is set as the view's text;
 * any other value is skipped, but the binding is still reported as handled, so SimpleAdapter does
 * not apply its default binding.
 */
package jp.co.pelvodex.nfc.allinone;

import android.view.View;
import android.widget.SimpleAdapter;
import android.widget.TextView;

class TextViewBinder8 implements SimpleAdapter.ViewBinder {
    final NdefListFragment owner;

    TextViewBinder8(NdefListFragment owner) {
        this.owner = owner;
    }
    public boolean setViewValue(View view, Object data, String textRepresentation) {
        TextView tv = (TextView) view;
        CharSequence t = null;
        // Returning true for other value types leaves the view's existing text as it is.
        if (data instanceof CharSequence)
            t = (CharSequence) data;
        else if (data instanceof String)
            t = (String) data;
        else
            return true;
        tv.setText(t);
        return true;
    }
}
