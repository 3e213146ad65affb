/*
 * Runnable that calls applyLog on the shared MainActivity.nfcReader each time it runs.
 */
package jp.co.pelvodex.nfc.allinone;

class MainActivityRefreshTask2 implements Runnable
{
    final MainActivity activity;
    MainActivityRefreshTask2 ( MainActivity activity )
    {
        this.activity = activity;
    }
    @Override
    public void run () { MainActivity.nfcReader.applyLog(); }
}
