/*
 * Binds list cell values to TextViews for a SimpleAdapter, setting the text only for CharSequence
 * values.
 */
package jp.co.pelvodex.nfc.allinone;

import android.view.View;
import android.widget.SimpleAdapter;
import android.widget.TextView;

class TextViewBinder9 implements SimpleAdapter.ViewBinder {

    final NearbyShopActivity activity;

    TextViewBinder9(NearbyShopActivity activity) {
        this.activity = activity;
    }
    @Override
    public boolean setViewValue(View view, Object data, String textRepresentation) {
        TextView textView = (TextView) view;

        CharSequence text;
        // Values of other types still return true, which tells SimpleAdapter the view is handled.
        // The default binding is skipped and the TextView keeps its earlier text.
        if (data instanceof CharSequence)
            text = (CharSequence) data;
        else if (data instanceof String)
            text = (String) data;
        else
            return true;

        textView.setText(text);
        return true;
    }
}
