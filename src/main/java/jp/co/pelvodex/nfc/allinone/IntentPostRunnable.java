/*
 * Runnable that, when run, posts an ActivityLaunchTask built around itself to StationInfoDialog's
 * static handler, so that task can reach the held listener and intent.
 */
package jp.co.pelvodex.nfc.allinone;

import android.content.Intent;

class IntentPostRunnable implements Runnable
{
	final ShopMenuItemClickListener owner;
	final Intent intent;
	
	IntentPostRunnable(ShopMenuItemClickListener owner, Intent intent)
	{
		this.owner = owner;
		this.intent = intent;
	}
	
	public void run()
	{ 
		StationInfoDialog.handler.post(new ActivityLaunchTask(this));
	}
}
