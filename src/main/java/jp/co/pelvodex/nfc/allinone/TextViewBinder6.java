/*
 * SimpleAdapter binder that sets CharSequence data directly on the TextView, keeping spans that
 * the default toString binding drops. Other data leaves the view unchanged, and returning true
 * always skips default binding.
 */
package jp.co.pelvodex.nfc.allinone;

import android.view.View;
import android.widget.SimpleAdapter;
import android.widget.TextView;

class TextViewBinder6 implements SimpleAdapter.ViewBinder {
	final EnterSelectActivity activity;

	TextViewBinder6(EnterSelectActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean setViewValue(View view, Object data, String textRepresentation) {
		CharSequence cd = null;
		if (data instanceof CharSequence) {
			cd = (CharSequence) data;
		} else if ((data instanceof String)) {
			cd = (String) data;
		} else {
			return true;
		}

		TextView tv = (TextView) view;
		tv.setText(cd);
		return true;
	}

}
