/*
 * Dialog click listener that opens WebViewActivity for card payment on a given ticket. It builds
 * the payment URL from the url_creditcard string plus the ticket, adding appnum and mail
 * parameters only when the license manager returns non-empty values. It passes those values as
 * extras, with the ticket as ordertype, and starts the activity for a result with request code 0.
 */
package jp.co.pelvodex.nfc.allinone;

import android.content.DialogInterface;
import android.content.Intent;

class SquareDialogListener implements android.content.DialogInterface.OnClickListener{
	final LicenseViewActivity owner;
	final String ticket;

	SquareDialogListener(LicenseViewActivity _owner, String _ticket){
		owner = _owner;
		ticket = _ticket;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {

		// クレジットカード決済画面
		Intent intent = new Intent(LicenseViewActivity.mainActivity, WebViewActivity.class);

		String mailAddr = LicenseViewActivity.licenseManager.getMailAddress(ticket);
		String orderNumber = LicenseViewActivity.licenseManager.getOrderNumber(ticket);

		// URLの設定
		String url = "" + owner.getString(R.string.url_creditcard)+"ticket=" + ticket;

		// isEmpty is called directly, so both getters must return non-null strings.
		if(!orderNumber.isEmpty()){
			url += "&appnum=" + orderNumber;
		}
		if(!mailAddr.isEmpty()){
			url += "&mail=" + mailAddr;
		}

		intent.putExtra("mailaddr", LicenseViewActivity.licenseManager.getMailAddress(ticket));
		intent.putExtra("ordernumber", LicenseViewActivity.licenseManager.getOrderNumber(ticket));
		intent.putExtra("ordertype", ticket);
		intent.putExtra("orderlen", "");
		intent.putExtra("memo", "");
		intent.putExtra("url", url);
		owner.startActivityForResult(intent, 0);

	}

}
