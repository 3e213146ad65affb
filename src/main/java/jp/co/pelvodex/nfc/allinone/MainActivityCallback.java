package jp.co.pelvodex.nfc.allinone;

class MainActivityCallback implements b.a.a.j.a_2 {

    final MainActivity activity;

    MainActivityCallback(MainActivity activity) {

        this.activity = activity;
    }

    @Override
    public void a(int slotNum, int eventType, int state) {
        activity.onReaderStateChanged(slotNum, eventType, state);
    }

}
