/*
 * SimpleAdapter binder that sets CharSequence values, such as the Spanned results of
 * Html.fromHtml, straight into the cell's TextView so their styling reaches the screen.
 */
package jp.co.pelvodex.nfc.allinone;

import android.view.View;
import android.widget.SimpleAdapter;
import android.widget.TextView;

////////////////////////////////////////////////
// HTML対応のセルビューアダプター
//
class HistoryCellBinder implements SimpleAdapter.ViewBinder {
    final BalanceFragment owner;

    HistoryCellBinder(BalanceFragment owner) {
        this.owner = owner;
    }

    public boolean setViewValue(View view, Object data,
                                String textRepresentation) {
        // The cast is unconditional, so every view bound through this binder must be a TextView.
        TextView tv = (TextView)view;
        if (data instanceof CharSequence) {
            tv.setText((CharSequence)data);
        } else
        if (data instanceof String) {
            tv.setText((String)data);
        } else {
            // Returning true here tells SimpleAdapter the value was handled, so the view keeps its
            // old content and no default binding runs.
            return true;
        }
        return true;
    }
}
