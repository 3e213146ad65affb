/*
 * Sets character sequences, strings included, as a text view's text and leaves the view unchanged
 * for other values. It always returns true, so the adapter's default binding never runs, and each
 * view must be a TextView.
 */
package jp.co.pelvodex.nfc.allinone;

import android.view.View;
import android.widget.SimpleAdapter;
import android.widget.TextView;

class TextViewBinder7 implements SimpleAdapter.ViewBinder {
final ReservedSeatFragment2 owner;

TextViewBinder7(ReservedSeatFragment2 owner) {
this.owner = owner;
}

@Override
public boolean setViewValue(View view, Object data, String textRepresentation) {
	TextView	textView = (TextView) view;
	CharSequence	text;

	if (data instanceof CharSequence) {
		text = (CharSequence) data;
	} else if (data instanceof String) {
		text = (String) data;
	} else {
		return true;
	}

	textView.setText(text);
	return true;
}
}
