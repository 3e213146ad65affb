/*
 * Runnable whose only work is calling refresh() on the held MainActivity's nfcReader.
 */
package jp.co.pelvodex.nfc.allinone;

class RefreshRunnable2 implements Runnable
{
	final MainActivity activity;
	
	RefreshRunnable2(MainActivity activity)
	{
		this.activity = activity;
	}
	
	@Override
	public void run()
	{ 
		activity.nfcReader.refresh();
	}
}
