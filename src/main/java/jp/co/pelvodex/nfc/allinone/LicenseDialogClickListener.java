/*
 * Starts a purchase through the stored listener's licenseActivity with its orderType and
 * orderLabel, whichever dialog button was pressed.
 */
package jp.co.pelvodex.nfc.allinone;

import android.content.DialogInterface;

class LicenseDialogClickListener implements DialogInterface.OnClickListener{
	final PremiumMenuListener state;
	
	LicenseDialogClickListener(PremiumMenuListener state){
		this.state = state;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		state.licenseActivity.startPurchase(state.orderType, state.orderLabel);
	}
	
}
