/*
 * Forwards every slot state change from the smart-card library's reader straight to
 * MainActivity.onReaderStateChanged, with the arguments unchanged.
 */
package jp.co.pelvodex.nfc.allinone;

class MainActivityCallback implements com.acs.smartcard.Reader.OnStateChangeListener {

    final MainActivity activity;

    MainActivityCallback(MainActivity activity) {

        this.activity = activity;
    }

    @Override
    public void onStateChange(int slotNum, int eventType, int state) {
        activity.onReaderStateChanged(slotNum, eventType, state);
    }

}
