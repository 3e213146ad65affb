/*
 * Click listener that, for any clicked view, shows AgreementNotice on the static
 * MainActivity.instance with arguments false and true.
 */
package jp.co.pelvodex.nfc.allinone;

import android.view.View;

class MainMenuClickListener implements View.OnClickListener
{
	final MainTabListener owner;
	
	MainMenuClickListener(MainTabListener owner)
	{
		this.owner = owner;
	}
	
	@Override
	public void onClick(View arg0) 
	{
		new AgreementNotice(MainActivity.instance).showDialog(false, true);
	}
}
