package jp.co.pelvodex.nfc.allinone;

/**
 * リーダーの状態変化を MainActivity に伝えるリスナー
 */
class SelectionChangeListener implements PasoriReader.ReaderListener {
    /**
     * Passes reader card changes on to MainActivity.
     */
    final MainActivity activity;

    SelectionChangeListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCardChanged(PasoriReader.CardType newCardType, PasoriReader.CardType oldCardType) {
        // Forwards the new card type first and the old one second, in the same order it receives
        // them.
        activity.onSensorStateChanged(newCardType, oldCardType);
    }
}
