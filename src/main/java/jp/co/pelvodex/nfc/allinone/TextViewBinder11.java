package jp.co.pelvodex.nfc.allinone;

import android.view.View;
import android.widget.SimpleAdapter;
import android.widget.TextView;

/**
 * Sets text-like data straight onto the TextView so that HTML spans are kept, rather than using
 * SimpleAdapter's plain string binding.
 */
class TextViewBinder11 implements SimpleAdapter.ViewBinder {

	final ChargeHistoryFragment fragment;

	TextViewBinder11(ChargeHistoryFragment parent) {
		fragment = parent;
	}

	@Override
	public boolean setViewValue(View view, Object data, String textRepresentation) {
        TextView tv;
        CharSequence str;

        tv = (TextView) view;
        if (data instanceof CharSequence) {
            str = (CharSequence)data;
        } else if(data instanceof String) {
            str = (String)data;
        } else {
            // Returning true here tells SimpleAdapter the view is handled, so any other data type,
            // including null, leaves the view's text unchanged.
            return true;
        }
        tv.setText(str);

        return true;
	}
}
