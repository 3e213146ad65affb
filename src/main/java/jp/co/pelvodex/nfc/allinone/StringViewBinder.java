/*
 * Binds SimpleAdapter data to text views by setting any CharSequence or String value as the view's
 * text.
 */
package jp.co.pelvodex.nfc.allinone;

import android.view.View;
import android.widget.SimpleAdapter;
import android.widget.TextView;

// データの表示前に呼ばれて画面に表示する際に、その項目をcharSequence/Stringの両方を対応させる(明示的に文字列型にする)
class StringViewBinder implements SimpleAdapter.ViewBinder {

    final GateBusSelectActivity activity;

    StringViewBinder(GateBusSelectActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean setViewValue(View aView, Object aData,
                                String aTextRepresentation) {
        // The cast requires every bound view to be a TextView; another view type throws
        // ClassCastException.
        TextView textView = (TextView) aView;
        if (aData instanceof CharSequence) {
            textView.setText((CharSequence) aData);
        } else if (aData instanceof String) {
            textView.setText((String) aData);
        }
        // Returning true tells the adapter not to do its own binding, so values of other types
        // leave the text unchanged.
        return true;
    }

}
