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
    public void onCardChanged(PasoriReader.CardType oldCardType, PasoriReader.CardType newCardType) {
        // PasoriReader reports (from, to); MainActivity takes the new card type first.
        activity.onSensorStateChanged(newCardType, oldCardType);
    }
}
