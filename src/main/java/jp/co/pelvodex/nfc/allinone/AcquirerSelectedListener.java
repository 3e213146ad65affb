/*
 * Handles a choice in an adapter view: it copies the chosen string into the shared
 * SalesSendActivity.shopData, reruns the activity's sprwid check and shows the error text only
 * when that check fails.
 */
package jp.co.pelvodex.nfc.allinone;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.TextView;

class AcquirerSelectedListener implements
		AdapterView.OnItemSelectedListener {

	final SalesSendActivity activity;
	final ArrayAdapter adapter;

	AcquirerSelectedListener(SalesSendActivity salesSendActivity,
			ArrayAdapter itemAdapter) {
		activity = salesSendActivity;
		adapter = itemAdapter;
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view,
			int position, long id) {
		int visibility;
		try {
			SalesSendActivity.shopData.sprwidNumber1b = (String)adapter.getItem(position);
		} catch(IndexOutOfBoundsException e) {
			// A position outside the adapter's items stores "" instead of keeping the previous
			// value.
			SalesSendActivity.shopData.sprwidNumber1b = "";
		}

		visibility = View.GONE;
		// 入力チェック
		if(!activity.updateSprwidHint()) {
			// エラー表示
			visibility = View.VISIBLE;
		}
		TextView textTermInfoSprwid1Err = (TextView)activity.findViewById(R.id.textTermInfoSprwid1Err);
		textTermInfoSprwid1Err.setVisibility(visibility);
	}

	/**
	 * Nothing changes here, so the last stored value stays.
	 */
	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}
}
