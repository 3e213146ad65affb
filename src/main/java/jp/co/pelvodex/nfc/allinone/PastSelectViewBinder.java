/*
 * ViewBinder for the past-card list that puts text-type data straight onto the bound TextView.
 */
package jp.co.pelvodex.nfc.allinone;

import android.view.View;
import android.widget.SimpleAdapter;
import android.widget.TextView;

class PastSelectViewBinder implements SimpleAdapter.ViewBinder {
    final PastSelectActivity activity;

    PastSelectViewBinder(PastSelectActivity activity) {
        super();

        // 親Activityを設定
        this.activity = activity;
    }

    @Override
    public boolean setViewValue(View view, Object data, String textRepresentation) {
        // Every bound view must be a TextView, or this cast throws.
        TextView textView = (TextView) view;
        if (data instanceof CharSequence) {
            textView.setText((CharSequence) data);
        } else if (data instanceof String) {
            textView.setText((String) data);
        } else {
            // Returning true for other data leaves the view unchanged and stops SimpleAdapter's
            // default binding.
            return true;
        }
        return true;
    }
}
