package jp.co.pelvodex.nfc.allinone;

import android.app.AlertDialog;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.RadioGroup;

class CategoryTypeSelectedListener
implements AdapterView.OnItemSelectedListener {

final SalesSendActivity activity;

final EditText nA, nB, nC, nD, nE, nF, nG, nH;

final RadioGroup posGender;

CategoryTypeSelectedListener(final SalesSendActivity _activity,
								  final EditText nameA,
								  final EditText nameB,
								  final EditText nameC,
								  final EditText nameD,
								  final EditText nameE,
								  final EditText nameF,
								  final EditText nameG,
								  final EditText nameH,
								  final RadioGroup gender) {
	activity = _activity;
	nA = nameA;
	nB = nameB;
	nC = nameC;
	nD = nameD;
	nE = nameE;
	nF = nameF;
	nG = nameG;
	nH = nameH;
	posGender = gender;
}

// スピナー項目をタップしたときのイベント....ショップ分類
@Override
public void onItemSelected(AdapterView<?> parent,
							   View view, int position, long id) {
	try {
		// The terminal kind (the codes termRegiFlags holds, which place this spinner) is stored
		// before the check, so it stays set even if the dialog below is cancelled; a position
		// outside the adapter falls back to item 0 in the catch.
		SalesSendActivity.shopData.termRegiFlags =
			(String) SalesSendActivity.categoryIdxAdapter.getItem(position);
		// Only kind "A" on a shop whose shop1 is not 自動販売機 asks first; OK passes this listener
		// to SwapFieldsClickListener.
		if(SalesSendActivity.shopData.termRegiFlags.equals("A") &&
		   !SalesSendActivity.shopData.shop1.equals("自動販売機")) {
			new AlertDialog.Builder(SalesSendActivity.activity)
			.setCustomTitle(SalesSendActivity.helper
							.createTitleView(SalesSendActivity.activity,
								   activity.getString(R.string.info_jidohanbaiki_caption)))
			.setMessage(R.string.info_jidohanbaiki_msg)
			.setPositiveButton("OK",
							   new SwapFieldsClickListener(this)
							   )
			.setNegativeButton(R.string.text_cancel, null)
			.show();
		}
	}
	catch(IndexOutOfBoundsException ex) {
		SalesSendActivity.shopData.termRegiFlags =
		(String) SalesSendActivity.categoryIdxAdapter.getItem(0);
	}
}

@Override
public void onNothingSelected(AdapterView<?> arg0) {

}

}
