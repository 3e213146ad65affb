/*
 * Binds adapter values to TextViews. A CharSequence is set as-is, so the spans from Html text are
 * kept.
 */
package jp.co.pelvodex.nfc.allinone;

import android.view.View;
import android.widget.SimpleAdapter;
import android.widget.TextView;

class TextViewBinder2 implements SimpleAdapter.ViewBinder {
    final PocketFragment owner;

    TextViewBinder2(PocketFragment paramPocketFragment) {
        this.owner = paramPocketFragment;
    }

    @Override
    public boolean setViewValue(View paramView, Object paramObject, String paramString) {
        // Every view bound by this binder must be a TextView, or this cast throws.
        TextView localTextView = (TextView) paramView;
        if ((paramObject instanceof CharSequence)) {
            localTextView.setText((CharSequence) paramObject);
            return true;
        }
        if ((paramObject instanceof String)) {
            localTextView.setText((String) paramObject);
            return true;
        }
        // Returning true for any type means SimpleAdapter never applies its own binding. A value
        // that is not text leaves the view unchanged.
        return true;
    }
}
