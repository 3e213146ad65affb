/*
 * Binds list cells by setting text directly and always returning true, so SimpleAdapter does no
 * default binding. Data that is not a CharSequence leaves the view unchanged. Each bound view must
 * be a TextView.
 */
package jp.co.pelvodex.nfc.allinone;

import android.view.View;
import android.widget.SimpleAdapter;
import android.widget.TextView;

class TextViewBinder implements SimpleAdapter.ViewBinder {
	final ReservedSeatFragment fragment;

	TextViewBinder(ReservedSeatFragment reservedSeatFragment) {
		fragment = reservedSeatFragment;
	}

	@Override
	public boolean setViewValue(View view, Object data, String textRepresentation) {
		CharSequence text;
		if(data instanceof CharSequence) {
			text = (CharSequence)data;
		} else if(data instanceof String) {
			text = (String)data;
		} else {
			return true;
		}
		
		((TextView)view).setText(text);
		return true;
	}
}
