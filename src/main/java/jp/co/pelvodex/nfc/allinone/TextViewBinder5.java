/*
 * SimpleAdapter binder that sets text for CharSequence values and returns true for every value, so
 * the adapter's default binding never runs.
 */
package jp.co.pelvodex.nfc.allinone;

import android.view.View;
import android.widget.SimpleAdapter;
import android.widget.TextView;

class TextViewBinder5 implements SimpleAdapter.ViewBinder {
    final KazasuFolderFragment fragment;

    TextViewBinder5(KazasuFolderFragment fragment) {
        this.fragment = fragment;
    }

    public boolean setViewValue(View view, Object obj, String string) {
        TextView textView = (TextView) view;
        CharSequence text;
        // Strings already match this branch; any non-text value returns true and leaves the view
        // untouched.
        if (obj instanceof CharSequence) {
            text = (CharSequence) obj;
        } else if (!(obj instanceof String)) {
            return true;
        } else {
            text = (String) obj;
        }
        textView.setText(text);
        return true;
    }
}
