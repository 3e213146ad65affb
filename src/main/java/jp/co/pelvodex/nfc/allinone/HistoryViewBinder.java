/*
 * Binds history list text: text data is set on the view, cast to TextView, and every path returns
 * true, so the adapter never binds by itself and non-text data leaves the view as is.
 */
package jp.co.pelvodex.nfc.allinone;

import android.view.View;
import android.widget.SimpleAdapter;
import android.widget.TextView;

class HistoryViewBinder implements SimpleAdapter.ViewBinder {

	final HistorySelectActivity activity;
	HistoryViewBinder(HistorySelectActivity param) {
		activity = param;
	}

	@Override
	public boolean setViewValue(View view, Object data, String textRepresentation) {
		TextView textView = ((TextView) view);
		if (data instanceof CharSequence) {
			CharSequence text = (CharSequence) data;
			textView.setText(text);
			return true;
		} else if (data instanceof String) {
			String text = (String) data;
			textView.setText(text);
			return true;
		}
		return true;
	}
}
