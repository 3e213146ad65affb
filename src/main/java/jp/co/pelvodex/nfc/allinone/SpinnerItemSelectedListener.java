/*
 * Copies the selected spinner item into activity.form.orderLength. The item comes from the adapter
 * given at construction: position indexes that adapter, not the parent view.
 */
package jp.co.pelvodex.nfc.allinone;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;

class SpinnerItemSelectedListener implements AdapterView.OnItemSelectedListener {
	final PremiumApplActivity activity;
	final ArrayAdapter adapter;

	SpinnerItemSelectedListener(PremiumApplActivity activity,ArrayAdapter adapter) {
		this.activity = activity;
		this.adapter = adapter;
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		// Assumes the adapter holds Strings. onNothingSelected leaves the previous length in place.
		activity.form.orderLength = (String)this.adapter.getItem(position);
	}

	@Override
	public void onNothingSelected(AdapterView<?> arg0) {
	}
}
