/*
 * A SimpleAdapter binder that casts each view to TextView and sets its text when the data is a
 * CharSequence. It returns true even for other data, so the adapter's default binding never runs,
 * and any view it is given must be a TextView.
 */
package jp.co.pelvodex.nfc.allinone;

import android.view.View;
import android.widget.SimpleAdapter;
import android.widget.TextView;

class TextViewBinder10 implements SimpleAdapter.ViewBinder {
    final PointFragment owner;

    TextViewBinder10(PointFragment outer) {
        this.owner = outer;
    }

	@Override
	public boolean setViewValue(View view, Object data, String textRepresentation) {

		TextView textView = (TextView) view;
		CharSequence text;
		// Null data fails both checks and falls through to the else branch, leaving the view's old
		// text in place.
		if (data instanceof CharSequence) {
			text = (CharSequence) data;
		} else if (data instanceof String) {
			text = (String) data;
		} else {
			// サポートされてない場合は何もしない
			return true;
		}
		textView.setText(text);
		return true;
	}
}
