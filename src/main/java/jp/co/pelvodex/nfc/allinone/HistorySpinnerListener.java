/*
 * Keeps HistorySendActivity's static state in step with the vehicle spinner: the first row marks
 * sending done and any other row clears it. The button is refreshed before the selected text is
 * stored as the vehicle.
 */
package jp.co.pelvodex.nfc.allinone;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;

class HistorySpinnerListener implements AdapterView.OnItemSelectedListener {
final HistorySendActivity activity;
final ArrayAdapter adapter;

HistorySpinnerListener(HistorySendActivity activity, ArrayAdapter adapter) {
	this.activity = activity;
	this.adapter = adapter;
}

@Override
public void onItemSelected(AdapterView<?> listView, View itemView, int itemPosition, long itemId) {
	if (itemPosition == 0) {
		HistorySendActivity.sendState.done = true;
	} else {
		HistorySendActivity.sendState.done = false;
	}
	activity.updateSendButton();

	// When the position lies past the adapter's items, the first item is stored instead.
	try {
		HistorySendActivity.history.vehicle = (String) adapter.getItem(itemPosition);
	} catch (IndexOutOfBoundsException indexOutOfBoundsException) {
		HistorySendActivity.history.vehicle = (String) adapter.getItem(0);
	}
}

@Override
public void onNothingSelected(AdapterView<?> listView) {
}
}
