/*
 * Binds SimpleAdapter values for a GateInfoEditorList: CharSequence data becomes the TextView's
 * text, other data leaves the view as it is, and returning true always skips the adapter's default
 * binding.
 */
package jp.co.pelvodex.nfc.allinone;

import android.view.View;
import android.widget.SimpleAdapter;
import android.widget.TextView;

class ListTextBinder implements SimpleAdapter.ViewBinder {

	final GateInfoEditorList editor;
	
	ListTextBinder(GateInfoEditorList pList) {
		this.editor = pList;
	}
	
	public boolean setViewValue(View view, Object data, String textRepresentation) {
			
		TextView textView = (TextView) view;
		CharSequence text = null;
		if (data instanceof CharSequence) text = (CharSequence) data;
		else if (data instanceof String) text = (String) data;
		else return true;
		textView.setText(text);
		return true;
	}
}
