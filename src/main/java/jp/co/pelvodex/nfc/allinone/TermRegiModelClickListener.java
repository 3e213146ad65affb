package jp.co.pelvodex.nfc.allinone;

import android.content.DialogInterface;
import android.widget.EditText;

class TermRegiModelClickListener implements DialogInterface.OnClickListener{
	final TermRegiTypeAClickListener listener;
	final String[] termRegiModels;
	
	TermRegiModelClickListener(TermRegiTypeAClickListener terminal, String[] termRegiModels){
		listener = terminal;
		this.termRegiModels  = termRegiModels;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		// The register fields are shown first. Then the fixed maker and the model at index which are filled
		// in, and the IC reader fields are cleared.
		listener.activity.showTermRegiFields();
		((EditText)listener.activity.findViewById(R.id.editTermRegiMaker)).setText("OKI");
		((EditText)listener.activity.findViewById(R.id.editTermRegiModelName)).setText(termRegiModels[which]);
		((EditText)listener.activity.findViewById(R.id.editTermIcrwMaker)).setText("");
		((EditText)listener.activity.findViewById(R.id.editTermIcrwModelName)).setText("");
		
	}

}
