/*
 * Refreshes the screen after a card scan, reading the finished ScanFinishTask and the shared
 * MainActivity state. It rebuilds the card tabs, saves a balance record for a completed fresh read
 * whose card index is in neither group, and shows the tabs. It shows the notice when any loaded
 * card is unsaved or is the card just read. Then, for a fresh read that is not a notify and has
 * the express train type enabled, it starts or finishes the matching group read.
 */
package jp.co.pelvodex.nfc.allinone;

/**
 * カード読み込み後の表示を更新するタスク。
 *
 *
 */
class CardPollTask implements Runnable {

    /** カード読み込みタスク */
    final ScanFinishTask task;

    /**
     * コンストラクタ。
     * @param task カード読み込みタスク
     */
    CardPollTask(final ScanFinishTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        task.activity.rebuildCardTabs();

        // checkCardComplete runs on every pass, including reconnects, and the later tests run only
        // when it returns true. Cards in either group are not saved here; the group checks below
        // handle them.
        if(task.activity.checkCardComplete(task.reconnect)
        && !task.reconnect
        && !MainActivity.nfcReader.matchesFirstGroup(MainActivity.cardReader.index)
        && !MainActivity.nfcReader.matchesSecondGroup(MainActivity.cardReader.index)) {   // カード読み込みが完了
            task.activity.saveBalanceRecord();
        }

        task.activity.showTabs(true);

        // save済みのカードが残っているかどうかをチェック
        boolean hasStoredCard = false;
        // Checks a fixed 16 slots. A loaded slot counts if it is unsaved or is the slot just read,
        // so the notice can appear even when the current card was already saved.
        for(int i = 0; i < 16; i++) {
            if(CardData.cards[i].loaded) {
                if(!CardData.cards[i].saved || i == MainActivity.cardReader.index) {
                    hasStoredCard = true;
                }
            }
        }

        if(hasStoredCard) {
            // お知らせ表示チェック
            new NoticeAgreementHelper(MainActivity.instance).showNotice(false);
        }

        if(!task.reconnect
        && !task.notify
        && MainActivity.nfcReader.isEnabled(AppHelper.TrainType.EXPRESS_TRAIN)) {

            // The two group checks are separate ifs, so an index that matches both groups triggers
            // both. Only the card's first code, codes[0], decides between start and finish.
            if(MainActivity.nfcReader.matchesFirstGroup(MainActivity.cardReader.index)){
                if(!task.activity.isExcludedCode(CardData.cards[MainActivity.cardReader.index].details.codes[0])){
                    MainActivity.nfcReader.startFirstGroupRead();
                }else{
                    MainActivity.nfcReader.finishFirstGroupRead();
                }
            }

            if(MainActivity.nfcReader.matchesSecondGroup(MainActivity.cardReader.index)){
                if(!task.activity.isExcludedCode(CardData.cards[MainActivity.cardReader.index].details.codes[0])){
                    MainActivity.nfcReader.startSecondGroupRead();
                }else{
                    MainActivity.nfcReader.finishSecondGroupRead();
                }
            }
        }
    }
}
