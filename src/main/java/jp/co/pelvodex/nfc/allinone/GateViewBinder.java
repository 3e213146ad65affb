package jp.co.pelvodex.nfc.allinone;

import android.view.View;
import android.widget.SimpleAdapter;
import android.widget.TextView;

class GateViewBinder implements SimpleAdapter.ViewBinder {
	final GateBusOwner owner;
	GateViewBinder( GateBusOwner o ) {
		owner = o;
	}
	@Override
	public boolean setViewValue(View view, Object data, String textRepresentation) {
		final TextView tv = (TextView) view;
		final CharSequence cs;
		if(data instanceof CharSequence) {
			cs = (CharSequence) data;
		} else if(data instanceof String) {
			cs = (String)data;
		} else {
			return( true );
		}
		tv.setText( cs );
		return( true );
	}
}
